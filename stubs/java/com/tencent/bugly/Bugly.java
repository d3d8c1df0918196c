// Stand-in for Bugly's entry point: keeps the application context for the upgrade check.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public final class Bugly {
    /** Set by init; Beta shows its answers with it. */
    public static Context applicationContext;

    private Bugly() {
    }

    public static void init(Context context, String appId, boolean isDebug) {
        applicationContext = context.getApplicationContext();
        Log.d("Bugly", "init debug=" + isDebug);
    }
}
