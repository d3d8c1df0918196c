/*
 * Lets the signed-in user send free-text feedback to the server and closes the screen once the
 * server accepts it. The layout is set before the base class init runs. Each tap on submit builds
 * one request from the cached user id and the trimmed text, runs it on a background thread, and
 * handles the result on the main thread.
 */
package com.zalrevo.business.main.user

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.Result
import com.zalrevo.business.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_feedback.*

class FeedbackActivity : BaseActivity() {
    override fun init() {
        setContentView(R.layout.act_feedback)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "意见反馈")
        titleHolder.titleDivide.visibility = View.GONE
        submit.setOnClickListener {
            // A fresh service proxy is created on every tap; nothing is kept between submissions.
            val userService = RetrofitManager.getRetrofit().create(UserService::class.java)
            val userId = UserCache.getInstance().entry.userId
            val param = HashMap<String, String>()
            val content = et_feed_back.text.toString()
            // Surrounding whitespace is stripped, and labelType is fixed to "1" for every
            // submission from this screen.
            param["content"] = content.trim()
            param["labelType"] = "1"
            userService.feedBack(userId, param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Result> {
                        // On success the toast is shown and the activity finishes, so the user
                        // lands back on the previous screen.
                        dismissProgress()
                        ToastUtils.showShort("反馈已提交")
                        finish()
                    }, Consumer<Throwable> {
                        // On failure the screen stays open with the typed text intact, and
                        // NetworkError reports the error against this activity.
                        dismissProgress()
                        NetworkError.error(this, it)
                    })
        }
    }
}
