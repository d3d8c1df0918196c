package com.zalrevo.business

import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.chat.MyChatStart

/**
 * Main screen of user types 2, 3 and 4: the tabs of MainFragment, and the IM session.
 */
class MainActivity : BaseActivity() {

    private val chatStart = MyChatStart()

    override fun init() {
        setContentView(R.layout.act_main)
        super.init()
    }

    override fun initView() {
        if (supportFragmentManager.findFragmentById(R.id.fl_main) == null) {
            loadRootFragment(R.id.fl_main, MainFragment.newInstance())
        }
    }

    override fun initAction() {
        if (UserCache.isLogin()) {
            chatStart.navToHome()
        }
    }

    /**
     * A fragment opened over the tabs is popped; on the tabs themselves, back twice leaves.
     */
    override fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressedSupport()
        } else {
            toastBack()
        }
    }
}
