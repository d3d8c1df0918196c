package com.zalrevo.business.main.server

import com.zalrevo.business.R
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.chat.MyChatStart

/**
 * Home of the decoration company's service staff (type 5), and the IM session.
 */
class MainServerActivity : BaseActivity() {

    private val chatStart = MyChatStart()

    override fun init() {
        setContentView(R.layout.act_main)
        super.init()
    }

    override fun initView() {
        if (supportFragmentManager.findFragmentById(R.id.fl_main) == null) {
            loadRootFragment(R.id.fl_main, MainServerFragment())
        }
    }

    override fun initAction() {
        if (UserCache.isLogin()) {
            chatStart.navToHome()
        }
    }

    /**
     * A screen opened from the home is popped; on the home itself, back twice leaves.
     */
    override fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressedSupport()
        } else {
            toastBack()
        }
    }
}
