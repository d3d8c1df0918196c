/*
 * Checks with the server whether the logged-in user has a pending invitation and shows a dialog to
 * accept or reject it. The check runs when the screen opens and again on each refresh tap. After
 * acceptance, the user info is reloaded into UserCache and the user is routed by type. A check
 * that fails with result code 1012 also routes straight on. Logging out clears both user caches
 * and every open activity, then opens LoginActivity.
 */
package com.zalrevo.business.main.login.authentication

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.zalrevo.business.MainActivity
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.CheckInviteResult
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.main.server.MainServerActivity
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.converter.CodeErrorException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuthenticationActivity : BaseActivity() {

    override fun init() {
        setContentView(R.layout.act_authentication)
        super.init()
    }

    override fun initAction() {
        checkInvite()
        findViewById<TextView>(R.id.et_login_out).setOnClickListener {
            loginOut()
        }
        findViewById<TextView>(R.id.et_refresh).setOnClickListener {
            checkInvite()
        }
    }

    private fun loginOut() {
        // Both caches are cleared before the activities close, so the login screen starts with no
        // cached user.
        UserCache.getInstance().clearCache()
        ChatUserCache.getInstance().clearCache()
        ActivityUtils.finishAllActivities()
        startActivity(Intent(this@AuthenticationActivity, LoginActivity::class.java))
    }

    private fun checkInvite() {
        showProgress(null)
        // Requires a cached user entry, because a null entry makes the !! throw.
        RetrofitManager.retrofit
                .create(UserService::class.java)
                .checkInvite(UserCache.getInstance().entry!!.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // A null result shows no dialog and leaves the screen waiting for a refresh.
                    if (it != null) {
                        showAlert(it)
                    }
                }, {
                    dismissProgress()
                    NetworkError.error(this@AuthenticationActivity, it)
                    // The error is always reported first, and only a CodeErrorException with
                    // result code 1012 also goes on to startToMain.
                    if (it is CodeErrorException && it.resultCode == 1012) {
                        startToMain()
                    }
                })
    }

    private fun showAlert(result: CheckInviteResult) {
        type = result.userType
        // Maps userType values 2 to 5 to role labels, and any other value to a fallback label.
        val name = when (result.userType) {
            2 -> {
                "设计师"
            }
            3 -> {
                "材料商家客服"
            }
            4 -> {
                "工程部经理"
            }
            5 -> {
                "装修公司客服"
            }
            else -> {
                "其他"
            }
        }
        val companyName = result.companyName.orEmpty()
        val message = SpannableString("“$companyName”邀请您成为本公司$name。")
        // The message ends with the role name followed by a one-character full stop, so the span
        // colours exactly the name. For example, with a three-character name in a 20-character
        // message, the span is 16 to 19, covering indices 16 to 18.
        message.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@AuthenticationActivity, R.color.orange)), message.length - name.length - 1, message.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        AlertDialog.Builder(this@AuthenticationActivity)
                .setTitle("认证邀请通知！")
                .setMessage(message)
                .setNegativeButton("拒绝") { _, _ ->
                    updateInvite(false, result)
                }
                .setPositiveButton("确定") { _, _ ->
                    updateInvite(true, result)
                }
                .show()
    }

    /**
     * Holds the userType of the last invitation shown, and in this file it is written only in
     * showAlert.
     */
    private var type = 0

    private fun updateInvite(isAgree: Boolean, result: CheckInviteResult) {
        showProgress(null)
        RetrofitManager.retrofit
                .create(UserService::class.java)
                .agreeInvite(UserCache.getInstance().entry!!.userId,
                        result.ciId,
                        HashMap<String, String>().apply { put("status", if (isAgree) "2" else "1") })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // A rejection only dismisses progress and leaves the user on this screen.
                    if (isAgree) {
                        requestInfo()
                    }
                }, {
                    dismissProgress()
                    NetworkError.error(this@AuthenticationActivity, it)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestInfo() {
        showProgress(null)
        RetrofitManager
                .retrofit.create(UserService::class.java)
                .getUserInfo(UserCache.getInstance().entry!!.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    if (it != null) {
                        // Replaces the cached entry, so startToMain routes by the newly loaded
                        // type.
                        UserCache.getInstance().entry = it
                        startToMain()
                    }
                }, {
                    dismissProgress()
                    NetworkError.error(this@AuthenticationActivity, it)
                })
    }

    private fun startToMain() {
        // If no user is logged in, nothing happens and this screen stays open.
        if (UserCache.isLogin()) {
            // Types 2, 3 and 4 open MainActivity, type 5 opens MainServerActivity, and any other
            // type opens this activity again. The current instance finishes in every case.
            when (UserCache.getInstance().entry!!.type) {
                2, 3, 4 -> {
                    startActivity(Intent(this@AuthenticationActivity, MainActivity::class.java))
                }
                5 -> {
                    startActivity(Intent(this@AuthenticationActivity, MainServerActivity::class.java))
                }
                else -> {
                    startActivity(Intent(this@AuthenticationActivity, AuthenticationActivity::class.java))
                }
            }
            finish()
        }
    }
}
