/*
 * Settings screen that shows the installed version name, starts a manual upgrade check, and logs
 * out after the user confirms. Logging out ends the analytics profile, the IM session and both
 * local caches, then clears the activity stack and opens the login screen.
 */
package com.zalrevo.business.main.user

import android.content.Intent
import android.support.v7.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.zalrevo.business.R
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.ChatUserCache
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.login.LoginActivity
import com.zalrevo.business.util.ApplicationUtil
import com.zalrevo.business.util.TitleHolder
import com.tencent.bugly.beta.Beta
import com.tencent.imsdk.TIMManager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.act_setting.*

class SettingActivity : BaseActivity() {
    override fun init() {
        setContentView(R.layout.act_setting)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "设置")
        vision_code.text = ApplicationUtil.getApplicationVersionName(this)

        login_out.setOnClickListener {
            showLoginOutDialog()
        }
        check_update.setOnClickListener {
            // Bugly's manual, non-silent check, so the user sees the result of the check they
            // asked for.
            Beta.checkUpgrade(true,false)
        }
    }

    private fun showLoginOutDialog() {
        AlertDialog.Builder(this)
                .setTitle("退出登录")
                .setMessage("是否确认退出登录？")
                .setPositiveButton("确定", { _, _ -> loginOut() })
                .setNegativeButton("取消", null)
                .show()
    }

    private fun loginOut() {
        MobclickAgent.onProfileSignOff()
        // The null callback means the IM logout result is not observed; local cleanup proceeds
        // regardless.
        TIMManager.getInstance().logout(null)
        UserCache.getInstance().clearCache()
        ChatUserCache.getInstance().clearCache()
        // Every open activity, including this one, is finished before login starts, so the user
        // cannot navigate back into signed-in screens.
        ActivityUtils.finishAllActivities()
        startActivity(Intent(this,LoginActivity::class.java))
    }
}
