// Stand-in for Fragmentation's SupportActivity: an AppCompatActivity holding a fragment stack, with back handled by the top fragment first.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        if (SupportFragment.dispatchBackPressed(getSupportFragmentManager())) return;
        onBackPressedSupport();
    }

    /** Pops the fragment stack while more than the root is on it, else finishes. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /** Puts the first fragment of this activity's stack into containerId. */
    public void loadRootFragment(int containerId, SupportFragment fragment) {
        SupportFragment.loadRoot(getSupportFragmentManager(), containerId, fragment);
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }
}
