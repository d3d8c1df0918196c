/*
 * Entry screen of the login flow. It shows a transparent status bar and offers two ways into
 * LoginActivity: the login button opens it with a shared-element animation, and the new-user
 * button passes the "register" extra so LoginActivity opens registration right away. After the
 * listeners are set, a user already cached as logged in is sent straight to the screen for their
 * type, and this screen closes.
 */
package com.zalrevo.business.main.login

import android.app.ActivityOptions
import android.content.Intent
import android.util.Pair
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.zalrevo.business.main.server.MainServerActivity
import kotlinx.android.synthetic.main.act_login_register.*

/**
 * 过度页面
 */
class FirstActivity : BaseActivity() {
    override fun init() {
        setContentView(R.layout.act_login_register)
        isUseImmersion = false
        immersionBar = ImmersionBar.with(this)
        immersionBar.transparentStatusBar().init()
        super.init()
    }

    override fun initAction() {
        iv_login_btn.setOnClickListener {
            shareLogin()
        }
        iv_login_new_user.setOnClickListener {
            startActivity(Intent(this@FirstActivity, LoginActivity::class.java)
                .putExtra("register", true))
        }

        // Runs after the listeners are attached, but a logged-in user leaves at once, so the
        // buttons only matter when no one is logged in.
        startToMain()
    }

    private fun startToMain() {
        if (UserCache.isLogin()) {
            // Route by user type: 2/3 merchant, 4 unauthenticated, 5 server
            when (UserCache.getInstance().entry.type) {
                // Example: type 3 opens MainActivity, while type 4 and any unlisted value, such as
                // 0, both open AuthenticationActivity.
                2, 3 -> {
                    startActivity(Intent(this@FirstActivity, MainActivity::class.java))
                }

                4 -> {
                    startActivity(Intent(this@FirstActivity, AuthenticationActivity::class.java))
                }

                5 -> {
                    startActivity(Intent(this@FirstActivity, MainServerActivity::class.java))
                }

                else -> {
                    startActivity(Intent(this@FirstActivity, AuthenticationActivity::class.java))
                }
            }
            // Only reached when logged in, so this screen drops out of the back stack; otherwise
            // it stays open for the buttons.
            finish()
        }
    }

    private fun shareLogin() {
        // The names "share_login" and "share_logo" pair these views with the views that have the
        // same transition names in the login layout, so the animation can link them.
        val options = ActivityOptions.makeSceneTransitionAnimation(this,
            Pair.create(iv_login_btn, "share_login"),
            Pair.create(iv_login_logo, "share_logo")
        )
        startActivity(Intent(this@FirstActivity, LoginActivity::class.java), options.toBundle())
    }
}
