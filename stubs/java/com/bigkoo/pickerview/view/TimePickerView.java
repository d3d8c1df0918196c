// Stand-in for Android-PickerView's TimePickerView: NumberPicker wheels for a date, in a dialog or inside a container.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView {
    private static final String[] IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final Object PICKER_TAG = new Object();

    private final PickerOptions options;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar start;
    private final Calendar end;
    private View rootView;
    private Dialog dialog;
    private View clickView;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        if (options.layoutRes != 0) {
            rootView = LayoutInflater.from(context).inflate(options.layoutRes, options.isDialog ? null : options.decorView, false);
            for (int i = 0; i < 6; i++) {
                // The custom layout must hold NumberPicker views under these ids; the library's
                // own custom layouts put its WheelView there instead, and such a view cannot be
                // stored in this array.
                pickers[i] = rootView.findViewById(context.getResources().getIdentifier(IDS[i], "id", context.getPackageName()));
            }
            if (options.customListener != null) options.customListener.customLayout(rootView);
        } else {
            buildDefaultLayout(context);
        }
        rootView.setTag(PICKER_TAG);

        start = options.startDate != null ? options.startDate : dayOf(1900, 1, 1);
        end = options.endDate != null ? options.endDate : dayOf(2100, 12, 31);
        Calendar date = (Calendar) (options.date != null ? options.date : Calendar.getInstance()).clone();
        if (date.before(start)) date = (Calendar) start.clone();
        if (date.after(end)) date = (Calendar) end.clone();
        int[] values = {date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND)};
        NumberPicker.OnValueChangeListener onChange = (picker, oldVal, newVal) -> updateRanges();
        for (int i = 0; i < 6; i++) {
            NumberPicker p = pickers[i];
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            p.setVisibility(options.type != null && i < options.type.length && options.type[i] ? View.VISIBLE : View.GONE);
            p.setMinValue(0);
            p.setMaxValue(Math.max(values[i], 59));
            p.setValue(values[i]);
            p.setOnValueChangedListener(onChange);
        }
        updateRanges();
    }

    private void buildDefaultLayout(Context context) {
        // The default layout shows bare numbers on NumberPicker wheels, without the unit label the
        // library writes after each wheel.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = barButton(context, "取消", options.textColorCancel);
        TextView confirm = barButton(context, "确定", options.textColorConfirm);
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            pickers[i] = new NumberPicker(context);
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            clickView = v;
            returnData();
            dismiss();
        });
        rootView = root;
    }

    private static TextView barButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    private static Calendar dayOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    /** Keeps each wheel within startDate..endDate and the length of the chosen month. */
    private void updateRanges() {
        int sy = start.get(Calendar.YEAR), sm = start.get(Calendar.MONTH) + 1, sd = start.get(Calendar.DAY_OF_MONTH);
        int ey = end.get(Calendar.YEAR), em = end.get(Calendar.MONTH) + 1, ed = end.get(Calendar.DAY_OF_MONTH);
        setRange(pickers[0], sy, ey);
        int year = pickers[0].getValue();
        setRange(pickers[1], year == sy ? sm : 1, year == ey ? em : 12);
        int month = pickers[1].getValue();
        int days = dayOf(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(pickers[2], year == sy && month == sm ? sd : 1, year == ey && month == em ? Math.min(ed, days) : days);
        setRange(pickers[3], 0, 23);
        setRange(pickers[4], 0, 59);
        setRange(pickers[5], 0, 59);
    }

    private static void setRange(NumberPicker picker, int min, int max) {
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
    }

    public void show() {
        show(true);
    }

    /**
     * withAnim is ignored, and the picker always appears at once; in the library, true plays the
     * slide-in animation. A tap outside the picker does not dismiss it here either.
     */
    public void show(boolean withAnim) {
        if (options.isDialog) {
            if (dialog == null) {
                dialog = new Dialog(options.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(rootView);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            return;
        }
        if (rootView.getParent() == null) {
            ViewGroup parent = options.decorView;
            // A picker built earlier for the same container is replaced, not stacked.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                if (parent.getChildAt(i).getTag() == PICKER_TAG) parent.removeViewAt(i);
            }
            parent.addView(rootView);
        }
    }

    /** Hands the date on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(pickers[0].getValue(), pickers[1].getValue() - 1, pickers[2].getValue(),
                pickers[3].getValue(), pickers[4].getValue(), pickers[5].getValue());
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(c.getTime(), clickView);
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
