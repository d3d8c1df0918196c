/*
 * Shows a four-cell SMS code entry for the phone number passed in arguments, and mirrors what is
 * typed into et_code across four TextView cells while highlighting the next cell to fill. Once
 * four characters are entered, it verifies the code with the server and, on success, opens
 * PasswrodFragment with the phone, code and isPassword flag. The fragment is itself the Runnable
 * for a one-second Handler countdown: startCountDownTime posts it, and run decrements time and
 * reposts until zero. The tv_get_code label doubles as the state that allows a resend only once it
 * is empty, and onDestroy removes pending posts.
 */
package com.zalrevo.business.main.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zalrevo.business.R
import com.zalrevo.business.api.CommonService
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.Result
import com.zalrevo.business.request.converter.CodeErrorException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fgt_sms_code.view.*

class CodeFragment : BaseFragment(), Runnable {

    // Filled in onLazyInitView; the display watcher indexes it by character position, so it has to
    // be assigned before any text arrives.
    lateinit var codes: Array<TextView>
    // Seconds left in the countdown; run decrements before checking, so starting from 60 the label
    // first shows 59.
    var time = 60
    // Handler() binds to the looper of the thread that first touches it, which here is the main
    // thread through onLazyInitView.
    private val handler by lazy { Handler() }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_sms_code, container, false)
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        view?.run {
            // A missing phone argument becomes an empty string rather than null.
            val mobile: String = arguments?.getString("phone") ?: ""
            val showText = tv_notice.text.toString().replace("xx", mobile)
            val spanText = SpannableString(showText)
            val color = ContextCompat.getColor(_mActivity, R.color.orange)
            val span = ForegroundColorSpan(color)
            // The span starts at the fixed offset 8 of the text after "xx" is replaced, so it
            // colours the number only when the placeholder sits there; an 11-digit number covers
            // characters 8 to 19.
            spanText.setSpan(span, 8, mobile.length + 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tv_notice.text = spanText
            codes = arrayOf(tv_code_0, tv_code_1, tv_code_2, tv_code_3)
            // The first cell starts highlighted, which matches the empty input.
            codes[0].isSelected = true
            et_code.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.run {
                        for (i in indices) {
                            codes[i].text = this[i].toString()
                        }
                        // Cells past the typed length are cleared, so deleting a digit empties its
                        // box.
                        for (i in length until codes.size) {
                            codes[i].text = ""
                        }
                        for (i in codes.indices) {
                            // The highlighted cell is the next empty one, capped at the last. For
                            // example, length 2 highlights cell 2, while length 4 highlights cell
                            // 3.
                            if (i == Math.min(length, codes.size - 1)) {
                                codes[Math.min(length, codes.size - 1)].isSelected = true
                            } else {
                                codes[i].isSelected = false
                            }
                        }
                    }
                    // Any edit hides the previous error message.
                    tv_error_code.visibility = View.INVISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // The cursor moves to the end before each change, so typed characters append.
                    et_code.setSelection(et_code.length())
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            et_code.requestFocus()
            et_code.setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_GO -> {
                        // The GO key triggers verification only when isLogin is false, and this
                        // line requires arguments to be set.
                        val isLogin = arguments!!.getBoolean("isLogin", false)
                        if (!isLogin) {
                            checkCode()
                        }

                    }
                }
                // Returning true consumes every editor action, GO or not.
                true
            }
            et_code.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // This second watcher runs after the display watcher and submits as soon as
                    // the fourth character arrives.
                    if (s != null && s.length == 4) {
                        checkCode()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            back.setOnClickListener {
                pop()
            }
            tv_get_code.setOnClickListener {
                val text = (it as TextView).text
                // An empty label means run has finished the countdown, so taps are ignored while
                // seconds are still shown.
                if (text.isEmpty()) {
                    showProgress(null)
                    val service = RetrofitManager.getRetrofit().create(CommonService::class.java)
                    val params = HashMap<String, String>()
                    params["phone"] = mobile
                    // Mirrors the flow that opened this fragment: "2" when isPassword is true,
                    // otherwise "1".
                    params["opeType"] = if (arguments?.get("isPassword") == true) "2" else "1"
                    service.smsRequest(params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<Result> { result ->
                                dismissProgress()
                                // Resets the counter so that a resend restarts from 60 seconds.
                                time = 60
                                startCountDownTime()
                            }, Consumer<Throwable> { throwable ->
                                dismissProgress()
                                NetworkError.error(_mActivity, throwable)
                            })
                }
            }
        }
        // The first countdown starts as soon as the view is set up, without a request from this
        // fragment.
        startCountDownTime()

    }

    private fun checkCode() {
        view?.run {
            // The length check is repeated because the GO key can call this method with fewer than
            // four characters.
            if (et_code.length() == 4) {
                val mobile: String = arguments?.getString("phone") ?: ""
                val service = RetrofitManager.getRetrofit().create(UserService::class.java)
                service.checkCode(mobile, et_code.text.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Result> { result ->
                            dismissProgress()
                            val code = et_code.text.toString()
                            val isPassword = arguments!!.getBoolean("isPassword", false)
                            // The code is read again from the field when the response arrives,
                            // rather than taken from the value that was sent.
                            start(PasswrodFragment.newInstance(mobile, code, isPassword))
                        }, Consumer<Throwable> { throwable ->
                            dismissProgress()
                            // A CodeErrorException shows its resultMessage inline, or empty text
                            // when that is null; every other error goes to NetworkError.
                            if (throwable is CodeErrorException) {
                                view?.let {
                                    it.tv_error_code?.text = throwable.resultMessage
                                            ?: ""
                                }
                                view?.findViewById<TextView>(R.id.tv_error_code)?.visibility = View.VISIBLE
                            } else {
                                NetworkError.error(_mActivity, throwable)
                            }
                        })
            }
        }
    }

    override fun initImmersionBar() {

    }

    @SuppressLint("SetTextI18n")
    override fun run() {
        // The counter is decremented first. From time 1 it reaches 0, so the label is cleared and
        // no further post is made.
        time--
        if (time > 0) {
            handler.postDelayed(this, 1000)
            // The label shows the remaining seconds while the countdown runs.
            view?.findViewById<TextView>(R.id.tv_get_code)?.text = "重新发送（${time}s）"
        } else {
            view?.findViewById<TextView>(R.id.tv_get_code)?.text = ""
        }
    }

    internal fun startCountDownTime() {
        // The first tick happens one second after this call.
        handler.postDelayed(this, 1000)
    }

    override fun onDestroy() {
        // Removing pending posts stops run from firing after the fragment is destroyed.
        handler.removeCallbacks(this)
        super.onDestroy()
    }
}
