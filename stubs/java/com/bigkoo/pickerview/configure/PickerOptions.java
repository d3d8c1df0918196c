// Stand-in for Android-PickerView's PickerOptions: the settings a TimePickerView is built from.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    /** Shown in a dialog; otherwise added to decorView. */
    public boolean isDialog;
    public ViewGroup decorView;
    /** Which of year, month, day, hour, minute, second are shown. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** A layout holding the NumberPickers `year` .. `second`; 0 uses the built-in one. */
    public int layoutRes;
    public CustomListener customListener;
    public OnTimeSelectListener timeSelectListener;
    public int textColorCancel = Color.GRAY;
    public int textColorConfirm = Color.BLUE;

    public PickerOptions(int pickerType) {
    }
}
