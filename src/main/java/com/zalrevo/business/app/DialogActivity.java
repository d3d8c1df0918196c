/*
 * Shows a single message taken from the "msg" extra, centred and without buttons. When it stops,
 * it calls AlertServer.onDismiss so the listener registered there fires.
 */
package com.zalrevo.business.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zalrevo.business.R;

public class DialogActivity extends Activity {
    public TextView remind;
    public String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_common_dialog_nobtn);

        getWindow().getAttributes().gravity = Gravity.CENTER;

        remind = (TextView) findViewById(R.id.remind);
        msg = getIntent().getStringExtra("msg");
        // A missing extra leaves the layout's default text in place.
        if (msg != null) {
            remind.setText(msg);
        }
    }

    public void setMsg(String msg) {
        this.msg = msg;
        if (remind != null && msg != null) {
            remind.setText(msg);
        }
    }

    /**
     * The resolved string is passed to setMsg(String), which also updates the view once it exists.
     */
    public void setMsg(int resId) {
        msg = getString(resId);
        setMsg(msg);
    }

    @Override
    protected void onStop() {
        // Runs on any stop, including when another activity covers this one, not only when it
        // finishes.
        AlertServer.onDismiss();
        super.onStop();
    }
}
