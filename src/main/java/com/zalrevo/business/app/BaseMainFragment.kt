package com.zalrevo.business.app

import android.widget.Toast
import com.zalrevo.business.R

/**
 * Base of the main screen's tab containers. Back pops the tab's own stack; at its root, back twice
 * within 2 seconds leaves, as BaseActivity.toastBack does.
 */
abstract class BaseMainFragment : BaseFragment() {

    override fun onBackPressedSupport(): Boolean {
        if (childFragmentManager.backStackEntryCount > 1) {
            popChild()
        } else {
            val time = System.currentTimeMillis()
            if (time - BaseApplication.getInstance().backTime < 2000) {
                _mActivity.finish()
            } else {
                Toast.makeText(_mActivity, R.string.back_remind, Toast.LENGTH_SHORT).show()
                BaseApplication.getInstance().backTime = time
            }
        }
        return true
    }
}
