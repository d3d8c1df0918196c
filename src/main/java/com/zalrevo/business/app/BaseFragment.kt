/*
 * Gives fragments an ImmersionBar that is created lazily and an opt-in EventBus registration, and
 * undoes both in onDestroy. Progress calls are passed to the host activity only when it is a
 * BaseActivity. The isRegisterEvent flag ties registerEvent and onDestroy together, so a fragment
 * registers at most once.
 */
package com.zalrevo.business.app

import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.business.util.TitleHolder
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : SupportFragment() {

    /**
     * Set only by registerEvent, so onDestroy unregisters only an instance that was actually
     * registered.
     */
    private var isRegisterEvent = false
    protected var mImmersionBar: ImmersionBar? = null
    protected var titleHolder: TitleHolder? = null

    override fun onDestroy() {
        super.onDestroy()
        mImmersionBar?.destroy()

        if (isRegisterEvent) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 注册EventBus
     */
    protected fun registerEvent() {
        if (!isRegisterEvent) {
            isRegisterEvent = true
            EventBus.getDefault().register(this)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    /**
     * 状态栏透明和防止软键盘遮挡输入框
     */
    protected open fun initImmersionBar() {
        // Repeated calls reuse the same bar and only re-run its settings and init.
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this)
        }
        mImmersionBar!!.keyboardEnable(true).navigationBarWithKitkatEnable(false).init()
    }

    /**
     * 设置进度圈
     */
    fun showProgress(msg: String?) {
        // If the host is not a BaseActivity, nothing happens.
        if (activity is BaseActivity) {
            (activity as BaseActivity).showProgress(msg)
        }
    }

    /**
     * 取消进度圈
     */
    fun dismissProgress() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).dismissProgress()
        }
    }

    /**
     * The default does nothing, and getData returns null for every type.
     */
    fun update(data: Any) {}

    fun getData(type: Int): Any? {
        return null
    }
}
