package com.zalrevo.business.app

/**
 * Base of the main screen's tab containers. Back pops the tab's own stack; at its root, back twice
 * leaves, as BaseActivity.toastBack does.
 */
abstract class BaseMainFragment : BaseFragment() {

    override fun onBackPressedSupport(): Boolean {
        if (childFragmentManager.backStackEntryCount > 1) {
            popChild()
        } else {
            (_mActivity as BaseActivity).toastBack()
        }
        return true
    }
}
