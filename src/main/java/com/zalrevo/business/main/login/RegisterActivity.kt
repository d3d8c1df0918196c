/*
 * Collects a phone number, asks the server to send an SMS code to it, and on success shows a
 * CodeFragment carrying that number. The text watcher controls the next button through its
 * selected state, and the click handler only sends the request while that state is set. The
 * request runs on the io scheduler, and its callbacks run on the main thread, where the progress
 * indicator is always dismissed before either outcome. A back press first pops fragments off the
 * stack before it finishes the activity.
 */
package com.zalrevo.business.main.login

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrevo.business.R
import com.zalrevo.business.api.CommonService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.app.SimpleTitleWebActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RegisterActivity : BaseActivity() {

    override fun init() {
        // The layout is set before super.init() so that the base initialisation runs with these
        // views in place.
        setContentView(R.layout.act_register_phone)
        super.init()
    }

    override fun initAction() {
        initNoticeText()
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        findViewById<AppCompatEditText>(R.id.et_phone_number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.iv_clean_phone).visibility = if (!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                // The selected flag acts as the enabled state and is true only at exactly 11
                // characters: 10 or 12 gives false, and null gives false. The length is checked on
                // the raw text, while the click handler sends the trimmed text.
                findViewById<TextView>(R.id.tv_next).isSelected = s != null && s.length == 11
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<TextView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_clean_phone).setOnClickListener {
            // Clearing the text fires the watcher above, which hides this icon and deselects the
            // next button.
            findViewById<AppCompatEditText>(R.id.et_phone_number).setText("")
        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Clicks while the button is deselected do nothing, so a request is only sent for an
            // 11-character entry.
            if (findViewById<TextView>(R.id.tv_next).isSelected) {
                val phone = findViewById<AppCompatEditText>(R.id.et_phone_number).text.toString().trim()
                showProgress(null)
                RetrofitManager.retrofit
                        .create(CommonService::class.java)
                        .smsRequest(HashMap<String, String>().apply {
                            this["phone"] = phone
                            this["opeType"] = "1"
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            dismissProgress()
                            // The fragment is loaded as the root of fl_content, and the number is
                            // passed to it under the "phone" key.
                            loadRootFragment(R.id.fl_content, CodeFragment().apply {
                                arguments = Bundle().apply {
                                    putString("phone", phone)
                                }
                            })
                        }, Consumer {
                            dismissProgress()
                            NetworkError.error(this@RegisterActivity, it)
                        })
            }
        }
    }

    /**
     * 协议文本
     */
    private fun initNoticeText() {
        // Works on the text already set on tv_notice, so the span indexes below depend on that
        // text.
        val noticeTextView = findViewById<TextView>(R.id.tv_notice)
        val text = noticeTextView.text
        SpannableString(text).apply {
            // The span covers indices 10 to 13, since 14 is exclusive, and a tap opens
            // SimpleTitleWebActivity with a page address in the "url" extra.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(this@RegisterActivity, SimpleTitleWebActivity::class.java)
                            .putExtra("url", "https://web.company.example/static/web/item/index.html"))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The linked part is drawn in the orange colour with no underline, instead of
                    // the default link look.
                    ds.color = ContextCompat.getColor(this@RegisterActivity, R.color.orange)
                    ds.isUnderlineText = false
                }
            }, 10, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.tv_notice).text = this
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            findViewById<TextView>(R.id.tv_notice).movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onBackPressedSupport() {
        // While fragments such as CodeFragment are stacked, back returns to the previous one
        // instead of leaving the screen.
        if (supportFragmentManager.backStackEntryCount > 0) {
            pop()
        } else {
            hideSoftWindow()
            finish()
        }
    }
}
