/*
 * Runs as a started service that keeps its running instance in a static field, so static callers
 * can open DialogActivity with a message and register one callback that fires when that activity
 * stops. onCreate must have run before show or onDismiss is called, because both read the static
 * instance.
 */
package com.zalrevo.business.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AlertServer extends Service {
    private static AlertServer instance = null;
    private OnDismissListener listener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private void showActivity(String msg) {
        Intent intent = new Intent(this, DialogActivity.class);
        // The NEW_TASK flag is needed because the activity is started from a service context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg);
        startActivity(intent);
    }

    public static synchronized AlertServer show(String msg) {
        instance.showActivity(msg);
        return instance;
    }

    public static synchronized AlertServer show(int resId) {
        return show(instance.getString(resId));
    }

    public void addOndissmissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Called from DialogActivity.onStop. The listener fires at most once and is then cleared, so
     * each show needs a new addOndissmissListener call to be notified again.
     */
    public static void onDismiss() {
        if (instance.listener != null) {
            instance.listener.onDismiss();
            instance.listener = null;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
