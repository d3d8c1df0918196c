/*
 * Collects a phone number, asks the server to send an SMS code to it, and on success shows
 * CodeFragment in fl_content with that number and isPassword set to true. A text watcher keeps the
 * clear icon visible only while the field has text, and marks tv_next selected only at exactly 11
 * characters. The click handler checks that selected flag before it makes any request. Back
 * presses pop a stacked fragment first and finish the activity only when none is left.
 */
package com.zalrevo.business.main.login

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.zalrevo.business.R
import com.zalrevo.business.api.CommonService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.Result
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_login_phone.*

class ChangePasswordActivity : BaseActivity() {


    override fun init() {
        setContentView(R.layout.act_login_phone)
        super.init()
    }

    override fun initAction() {
        et_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iv_clean_phone.visibility = if (!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                // The selected state acts as the enabled flag. For example, 10 characters leaves
                // it false so clicks do nothing, and 11 sets it true; the length counts raw
                // characters, spaces included.
                tv_next.isSelected = s != null && s.length == 11
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        back.setOnClickListener {
            onBackPressed()
        }
        iv_clean_phone.setOnClickListener {
            et_phone_number.setText("")
        }
        tv_next.setOnClickListener {
            if (tv_next.isSelected) {
                var phoneNuber = et_phone_number.text.toString()
                // The trimmed value is both sent in the request and passed on to CodeFragment, so
                // the two screens work with the same number.
                phoneNuber = phoneNuber.trim()
                showProgress(null)
                val service = RetrofitManager.getRetrofit().create(CommonService::class.java)
                val params = HashMap<String, String>()
                params["phone"] = phoneNuber
                // This is the same opeType value that CodeFragment sends on resend when isPassword
                // is true.
                params["opeType"] = "2"
                service.smsRequest(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Result> { result ->
                            dismissProgress()
                            // The result body is not inspected; any successful emission moves on
                            // to the code screen.
                            loadRootFragment(R.id.fl_content, CodeFragment().apply {
                                arguments = Bundle().apply {
                                    putString("phone", phoneNuber)
                                    putBoolean("isPassword", true)
                                }
                            })
                        }, Consumer<Throwable> { throwable ->
                            dismissProgress()
                            // On failure the error goes to NetworkError with this activity as
                            // context, and the user stays on the number screen.
                            NetworkError.error(this, throwable)
                        })
            }
        }
    }


    // While fragments remain on the back stack they are popped one at a time; only with none left
    // is the keyboard hidden and the activity closed.
    override fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            pop()
        } else {
            hideSoftWindow()
            finish()
        }
    }
}
