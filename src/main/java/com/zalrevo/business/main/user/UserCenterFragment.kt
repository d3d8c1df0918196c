/*
 * Fragment for the user tab that shows the cached nickname and avatar and sends taps on its
 * entries to the matching activities. It registers for events when its view is created, binds
 * click listeners lazily once the view exists, and renders the profile from UserCache. Each
 * UserChange event posted afterwards renders the same data again, so edits made on other screens
 * show up here.
 */
package com.zalrevo.business.main.user

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrevo.business.R
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.eventbus.UserChange
import com.zalrevo.business.main.login.ChangePasswordActivity
import com.zalrevo.business.main.login.LoginActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserCenterFragment : BaseFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here lets userInfoChanged receive UserChange events from the moment the view
        // is created.
        registerEvent()
        return layoutInflater.inflate(R.layout.frg_user_center, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // If the view is gone, no listeners are bound and nothing is rendered.
        view?.let {
            initView(it)
        }
    }

    private fun initView(view: View) {
        view.findViewById<LinearLayout>(R.id.ly_user_info).setOnClickListener(this)
        view.findViewById<TextView>(R.id.login).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ly_change_password).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ly_feed_back).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.ly_setting).setOnClickListener(this)
        // First render happens here; later renders come only through UserChange events.
        refreshUserInfo()
    }

    private fun refreshUserInfo() {
        // view is null before creation and after destruction, so an event arriving then is ignored
        // instead of crashing.
        view?.run {
            val nickName = this.findViewById<TextView>(R.id.nick_name)
            // A null nickname shows as blank text.
            nickName.text = UserCache.getInstance().entry.nickname ?: ""
            // Glide is bound to this fragment, so the load is tied to the fragment's lifecycle.
            GlideApp.with(this@UserCenterFragment).load(UserCache.getInstance().entry.avatar)
                    .simpleAvatarOptions()
                    .into(this.findViewById<ImageView>(R.id.head_icon))
        }
    }

    /**
     * Left empty, so this fragment applies no immersion bar setup of its own.
     */
    override fun initImmersionBar() {

    }

    override fun onClick(v: View) {
        // Any id not matched here is ignored.
        when (v.id) {
            R.id.ly_user_info -> startActivity(Intent(_mActivity, UserInfoActivity::class.java))
            R.id.ly_change_password -> startActivity(Intent(_mActivity, ChangePasswordActivity::class.java))
            R.id.ly_feed_back -> startActivity(Intent(_mActivity, FeedbackActivity::class.java))
            R.id.ly_setting -> startActivity(Intent(_mActivity, SettingActivity::class.java))
            R.id.login -> startActivity(Intent(_mActivity, LoginActivity::class.java))
        }
    }

    /**
     * Delivered on the main thread, so views can be updated whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userInfoChanged(event: UserChange) {
        refreshUserInfo()
    }
}
