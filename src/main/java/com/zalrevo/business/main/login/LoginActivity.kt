/*
 * Lets a user sign in with phone number and password, and opens registration, password change or a
 * web page. requestLogin sends the credentials through a Retrofit service on the IO scheduler and
 * handles the result on the main thread. On success it stores the returned entry in UserCache and
 * calls checkIsLogin. checkIsLogin opens the screen for the user's type and then finishes all
 * activities. onActivityResult either fills in and submits the credentials returned by
 * registration, or just checks the login state again.
 */
package com.zalrevo.business.main.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.app.SimpleTitleWebActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.login.authentication.AuthenticationActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.user.LoginParameter
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {
    override fun init() {
        setContentView(R.layout.act_login)
        isUseImmersion = false
        immersionBar = ImmersionBar.with(this)
        immersionBar.transparentStatusBar().init()
        super.init()
    }

    override fun initDelivery() {
        // Request code 0, not 10, so an OK result from this registration goes to the else branch
        // of onActivityResult: it only checks the login state again and does not fill in the
        // credentials.
        if (intent.getBooleanExtra("register", false)) {
            startActivityForResult(Intent(this@LoginActivity, RegisterActivity::class.java), 0)
        }
    }

    override fun initAction() {
        tv_forget_password.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        iv_login_btn.setOnClickListener(this)
        tv_server_text.setOnClickListener(this)

        // Checked on start so that a user who is already logged in is forwarded without seeing the
        // form.
        checkIsLogin()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_login_btn -> requestLogin()
            R.id.tv_server_text -> {
                startActivity(Intent(this, SimpleTitleWebActivity::class.java)
                        .putExtra("url", "https://web.service.example/static/web/item/index.html"))
            }
            // Code 10 is the only request that onActivityResult treats as registration returning a
            // phone number and password.
            R.id.tv_register -> startActivityForResult(Intent(this@LoginActivity, RegisterActivity::class.java), 10)
            // With code 0, an OK result from this screen leads only to another login-state check.
            R.id.tv_forget_password -> startActivityForResult(Intent(this@LoginActivity, ChangePasswordActivity::class.java), 0)
        }
    }

    @SuppressLint("CheckResult")
    private fun requestLogin() {
        // Each callback below dismisses this progress, on success and on failure.
        showProgress(null)
        val service = RetrofitManager.getRetrofit().create(UserService::class.java)
        val parameter = LoginParameter()
        // Input is only trimmed; empty fields are sent as empty strings, with no check before the
        // request.
        parameter.phone = et_phone_number.text.toString().trim()
        parameter.password = et_password.text.toString().trim()
        service.login(parameter).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    MobclickAgent.onProfileSignIn(it.userId.toString())
                    // The entry must be stored before checkIsLogin, because both it and
                    // startToMain read the login state and user type from UserCache.
                    UserCache.getInstance().setEntry(it)
                    checkIsLogin()
                }) {
                    dismissProgress()
                    NetworkError.error(this@LoginActivity, it)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A code-10 result with null data falls through to the else branch and only checks the
            // login state again.
            if (requestCode == 10 && data != null) {
                // A missing extra becomes an empty string, and the login request is still sent.
                et_phone_number.setText(data.getStringExtra("phone") ?: "")
                et_password.setText(data.getStringExtra("password") ?: "")
                requestLogin()
            } else {
                checkIsLogin()
            }
        }
    }

    private fun checkIsLogin() {
        if (UserCache.isLogin()) {
            hideSoftWindow()
            startToMain()
            // Called after the next screen has been started, to clear the existing activities so
            // that Back does not return to the login flow.
            ActivityUtils.finishAllActivities()
        }
    }

    private fun startToMain() {
        // Uses the same type routing as FirstActivity but calls no finish here; checkIsLogin
        // closes the activities afterwards.
        if (UserCache.isLogin()) {
            // Route by user type: 2/3 merchant, 4 unauthenticated, 5 server
            when (UserCache.getInstance().entry.type) {
                2, 3 -> {
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }

                4 -> {
                    startActivity(Intent(this@LoginActivity, AuthenticationActivity::class.java))
                }

                5 -> {
                    startActivity(Intent(this@LoginActivity, MainServerActivity::class.java))
                }

                else -> {
                    startActivity(Intent(this@LoginActivity, AuthenticationActivity::class.java))
                }
            }
        }
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
        // After the default Back handling, every activity is finished, so leaving login also
        // closes the entry screen below it.
        ActivityUtils.finishAllActivities()
    }
}
