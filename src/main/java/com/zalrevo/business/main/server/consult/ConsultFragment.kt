/*
 * Lists the current user's letters and keeps the list fresh by polling, and opens a chat when a
 * letter is confirmed. onSupportVisible starts requestList, whose chain repeats or retries every 4
 * seconds while the fragment stays resumed and visible. The requestCount field lets a newer call
 * end older chains. Result code 1011 from either request, or a tap on the hint, leads to
 * showConfirmErrorPop, which restarts the list request and shows a popup that closes itself.
 */
package com.zalrevo.business.main.server.consult

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalrevo.business.R
import com.zalrevo.business.api.MessageService
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.Letter
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.NullToastException
import com.zalrevo.business.request.converter.CodeErrorException
import com.zalrevo.business.util.TitleHolder
import com.zalrevo.business.weiget.easypopup.EasyPopup
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class ConsultFragment : BaseFragment() {
    private val adapter: ConsultAdapter = ConsultAdapter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = layoutInflater.inflate(R.layout.fgt_consult, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.let {
            initView(it)
        }
    }

    /**
     * This runs on every return to visibility, so each return starts a fresh polling chain and
     * ends any older one.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        requestList()
    }

    /**
     * Each requestList call increments this field. A chain keeps polling only while the field
     * still equals the value it captured when it started.
     */
    private var requestCount = 0

    private fun initView(contentView: View) {
        titleHolder = TitleHolder.initSimpleTitle(_mActivity, contentView, R.string.new_user_consult).apply {
            initBtns(R.string.back_home, View.OnClickListener {
                pop()
            })
        }
        // The hint uses the same popup path as an error, so tapping it also restarts the list
        // request.
        contentView.findViewById<TextView>(R.id.hint).setOnClickListener {
            showConfirmErrorPop()
        }
        adapter.bindToRecyclerView(contentView.findViewById(R.id.rv_order))
        // Tapping a row confirms that row's letter. The non-null assertion relies on the position
        // coming from the adapter itself.
        adapter.setOnItemClickListener { _, _, i ->
            val letter = adapter.getItem(i)!!
            confirmLetter(letter)

        }
    }

    /**
     * Sends the user's id and the letter's plId. On success it opens a one-to-one chat with the
     * letter's chatAccount.
     */
    private fun confirmLetter(letter: Letter) {
        RetrofitManager.retrofit
            .create(MessageService::class.java)
            .confirmLetter(UserCache.getInstance().entry.userId, letter.plId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ImInit.navToChat(_mActivity, letter.chatAccount, TIMConversationType.C2C)
            }) {
                if (it is CodeErrorException && it.resultCode == 1011) {
                    showConfirmErrorPop()

                } else {
                    NetworkError.error(_mActivity, it)
                }
            }
    }

    private fun requestList() {
        val requestCount = ++requestCount
        // The third argument is 1 when the user's type is 5 and 2 otherwise. A missing
        // belongToInfo or companyId sends 0.
        val entry = UserCache.getInstance().entry
        // Polls every 4 seconds while this screen is resumed and visible; a newer request stops the older one.
        RetrofitManager.retrofit
            .create(MessageService::class.java)
            .letterList(entry.userId, entry.belongToInfo?.companyId
                         ?: 0, if (entry.type == 5) 1 else 2, null)
            .repeatWhen {
                // After each successful completion, this waits 4 seconds and then resubscribes by
                // emitting 0. It ends the chain with NullToastException instead if the fragment
                // has left the resumed, visible state or a newer request has begun.
                it.delay(4, TimeUnit.SECONDS)
                    .flatMap {
                        if (lifecycle.currentState == Lifecycle.State.RESUMED
                            && isSupportVisible) {
                            if (this@ConsultFragment.requestCount != requestCount) {
                                Observable.error(NullToastException())
                            } else {
                                Observable.just(0)
                            }
                        } else {
                            Observable.error(NullToastException())
                        }
                    }

            }
            .retryWhen {
                // Failed requests are retried under the same 4-second rule. A stop error from
                // repeatWhen also arrives here, so it is checked once more after another 4 seconds
                // before the chain ends.
                it.delay(4, TimeUnit.SECONDS)
                    .flatMap {
                        if (lifecycle.currentState == Lifecycle.State.RESUMED
                            && isSupportVisible) {
                            if (this@ConsultFragment.requestCount != requestCount) {
                                Observable.error(NullToastException())
                            } else {
                                Observable.just(0)
                            }
                        } else {
                            Observable.error(NullToastException())
                        }
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Every poll replaces the whole list with the latest response.
                adapter.setNewData(it)
            }) {
                // Errors that end the chain reach this handler, including the NullToastException
                // raised by the stop checks.
                if (it is CodeErrorException && it.resultCode == 1011) {
                    showConfirmErrorPop()
                } else {
                    NetworkError.error(_mActivity, it)
                }
            }
    }

    private var confirmErrorPopup: EasyPopup? = null

    /**
     * For example, if the popup is shown twice 1 second apart, the timers carry 1 and 2. At 2
     * seconds the first timer sees 1 != 2 and leaves the popup open, and at 3 seconds the second
     * timer closes it.
     */
    private var showPopup = 0

    private fun showConfirmErrorPop() {
        // Restarting the request here supersedes any poll already running.
        requestList()
        // The popup is built on first use and reused afterwards.
        if (confirmErrorPopup == null) {
            initPop()
        }
        confirmErrorPopup?.showAtLocation(view?.findViewById<RecyclerView>(R.id.rv_order), Gravity.CENTER, 0, 0)
        // Dismisses the popup after 2 seconds unless it was shown again in the meantime.
        Observable.just(showPopup)
            .map {
                // This runs at subscription on the calling thread, before the delay, and emits this
                // show's number. After 2 seconds the popup is dismissed only if no later show
                // came.
                showPopup++
                showPopup
            }
            .delay(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it == showPopup) {
                    confirmErrorPopup?.dismiss()
                }
            })

    }

    private fun initPop() {
        confirmErrorPopup = EasyPopup(_mActivity)
            .setContentView(R.layout.pop_confirm_letter_error)
    }

}
