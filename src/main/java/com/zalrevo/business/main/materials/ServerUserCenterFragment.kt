/*
 * Shows the signed-in user's nickname and avatar and opens the user-info, login, change-password,
 * feedback and settings screens when their rows are tapped. The fragment registers for events in
 * onCreateView, binds click listeners and fills the header in onLazyInitView, and repaints the
 * header whenever a UserChange event arrives. Header data is always read fresh from UserCache, so
 * the fragment keeps no user state of its own.
 */
package com.zalrevo.business.main.materials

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
import com.zalrevo.business.main.user.FeedbackActivity
import com.zalrevo.business.main.user.SettingActivity
import com.zalrevo.business.main.user.UserInfoActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ServerUserCenterFragment :   BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration happens before the view exists, so a UserChange event can arrive while view
        // is null; refreshUserInfo tolerates that through its view?.let guard.
        registerEvent()
        return layoutInflater.inflate(R.layout.frg_user_center, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // initView is skipped if the view is already gone, so no listener is bound to a detached
        // layout.
        view?.let { initView(it) }
    }
    private fun initView(rootView: View) {
        rootView.findViewById<LinearLayout>(R.id.ly_user_info).setOnClickListener (this)
        rootView.findViewById<TextView>(R.id.login).setOnClickListener (this)
        rootView.findViewById<LinearLayout>(R.id.ly_change_password).setOnClickListener (this)
        rootView.findViewById<LinearLayout>(R.id.ly_feed_back).setOnClickListener (this)
        rootView.findViewById<LinearLayout>(R.id.ly_setting).setOnClickListener (this)
        refreshUserInfo()
    }
    private fun refreshUserInfo(){
        view?.let {
            // A null nickname becomes an empty string, so the label is cleared rather than left
            // showing an older name.
            it.findViewById<TextView>(R.id.nick_name).text=   UserCache.getInstance().getEntry().nickname?:""
            // Loading through this fragment ties the image request to its lifecycle, and
            // simpleAvatarOptions decides how the avatar is rendered.
            GlideApp.with(this)
                .load(UserCache.getInstance().getEntry().avatar)
                .simpleAvatarOptions().into(it.findViewById<ImageView>(R.id.head_icon))
        }
    }

    /**
     * Taps from views other than the five rows bound in initView fall through the when and do
     * nothing.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.ly_user_info ->{
                startActivity(Intent(_mActivity, UserInfoActivity::class.java))
            }
            R.id.login ->{
                startActivity(Intent(_mActivity, LoginActivity::class.java))
            }
            R.id.ly_change_password ->{
                startActivity(Intent(_mActivity, ChangePasswordActivity::class.java))
            }
            R.id.ly_feed_back ->{
                startActivity(Intent(_mActivity, FeedbackActivity::class.java))
            }
            R.id.ly_setting ->{
                startActivity(Intent(_mActivity, SettingActivity::class.java))
            }
        }
    }

    /**
     * MAIN delivery keeps the view updates in refreshUserInfo on the UI thread, even when the
     * event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userInfoChanged(event: UserChange) {
        refreshUserInfo()
    }
    override fun initImmersionBar() {
    }
}
