// Stand-in for Bugly's Beta: no upgrade service is reachable, so the installed version is the newest.
package com.tencent.bugly.beta;

import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.Bugly;

public final class Beta {
    private Beta() {
    }

    /** A manual, non-silent check tells the user there is nothing newer. */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.d("Beta", "no newer version");
        if (isManual && !isSilence && Bugly.applicationContext != null) {
            Toast.makeText(Bugly.applicationContext, "已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
