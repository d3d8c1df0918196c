/*
 * Collects a new password twice, then sends either a password change or a registration request,
 * chosen by the "isPassword" argument that newInstance stores. Two text watchers call
 * checkSelectButton after every edit. That keeps the next button's selected state matching the
 * validation and preloads the error label's text. A click reaches the server only while the button
 * is selected; otherwise it reveals the preloaded message. Both requests run on the io scheduler
 * and report back on the main thread. On success they return phone and typed password to the host
 * activity with RESULT_OK and finish it; server-coded errors appear in the shared error label.
 */
package com.zalrevo.business.main.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.app.BaseFragment
import com.zalrevo.business.main.data.User
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.Result
import com.zalrevo.business.request.converter.CodeErrorException
import com.zalrevo.business.request.user.LoginParameter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class PasswrodFragment : BaseFragment() {
    /**
     * Left empty, so this fragment adds no immersion bar setup of its own.
     */
    override fun initImmersionBar() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgt_password, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Runs only when the inflated view exists; if view is null, no listeners are attached.
        view?.let {rootView ->
            val passwordEditTextImp = object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // The clear icon is shown only while this field has text, e.g. "a" shows it
                    // and "" hides it.
                    rootView.findViewById<ImageView>(R.id.iv_clean_password).visibility = if (!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                    // Passes the other field's current text so every check compares both entries,
                    // whichever one changed.
                    checkSelectButton(s, rootView.findViewById<AppCompatEditText>(R.id.et_password_2).text)
                    // Each edit hides the error label, so the text checkSelectButton just set
                    // stays invisible until a blocked click reveals it.
                    rootView.findViewById<TextView>(R.id.tv_error_password).visibility = View.INVISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            rootView.findViewById<AppCompatEditText>(R.id.et_password).addTextChangedListener(passwordEditTextImp)

            val password2EditTextImp = object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    rootView.findViewById<ImageView>(R.id.iv_clean_password2).visibility = if (!TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
                    // Mirrors the first watcher with the arguments swapped, keeping the check
                    // symmetric.
                    checkSelectButton(s, rootView.findViewById<AppCompatEditText>(R.id.et_password).text)
                    rootView.findViewById<TextView>(R.id.tv_error_password).visibility = View.INVISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            rootView.findViewById<AppCompatEditText>(R.id.et_password_2).addTextChangedListener(password2EditTextImp)

            rootView.findViewById<TextView>(R.id.tv_next).setOnClickListener {button ->
                if (button.isSelected) {
                    // Throws only when the fragment has no arguments bundle; a missing key reads
                    // as false. newInstance(phone, code) defaults to false, so it leads to
                    // registerUser.
                    when (arguments?.getBoolean("isPassword")?:throw KotlinNullPointerException()) {
                        true -> changePassword()
                        false -> registerUser()
                    }
                }else {
                    // Shows whichever message checkSelectButton last wrote: the length one or the
                    // mismatch one.
                    rootView.findViewById<TextView>(R.id.tv_error_password).visibility = View.VISIBLE
                }
            }

            rootView.findViewById<TextView>(R.id.back).setOnClickListener {
                pop()
            }

            rootView.findViewById<ImageView>(R.id.iv_clean_password).setOnClickListener {
                // Clearing the text fires the watcher, which hides the icon and deselects the next
                // button.
                rootView.findViewById<AppCompatEditText>(R.id.et_password).setText("")
            }

            rootView.findViewById<ImageView>(R.id.iv_clean_password2).setOnClickListener {
                rootView.findViewById<AppCompatEditText>(R.id.et_password_2).setText("")
            }
        }
    }

    private fun changePassword(){
        view?.let{rootView ->
            val userService = RetrofitManager.retrofit.create(UserService::class.java)
            val loginParameter = LoginParameter()
            // Missing arguments become empty strings rather than nulls.
            loginParameter.phone = arguments?.getString("phone")?:""
            loginParameter.authCode = arguments?.getString("code")?:""
            // The password is sent here as typed, while registerUser sends its MD5 hex digest
            // instead.
            loginParameter.password = rootView.findViewById<AppCompatEditText>(R.id.et_password).text.toString()

            userService.changePassword(loginParameter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe( Consumer<Result>{
                dismissProgress()
                (_mActivity as BaseActivity).hideSoftWindow()
                _mActivity.setResult(Activity.RESULT_OK, Intent().putExtra("password", view?.findViewById<AppCompatEditText>(R.id.et_password)?.text.toString()).putExtra("phone", arguments?.getString("phone")))
                _mActivity.finish()
            }, Consumer<Throwable> {
                dismissProgress()
                // Only CodeErrorException carries a server message for the label, and a null
                // message shows as empty text. All other throwables go to NetworkError.error.
                if (it is CodeErrorException){
                    view?.findViewById<TextView>(R.id.tv_error_password)?.text = it.resultMessage?:""
                    view?.findViewById<TextView>(R.id.tv_error_password)?.visibility = View.VISIBLE
                }else{
                    NetworkError.error(_mActivity, it)
                }
            })
        }

    }

    private fun registerUser(){
        view?.let{rootView ->
            val userService = RetrofitManager.retrofit.create(UserService::class.java)
            val parameters = HashMap<String, String>()
            parameters["phone"] = arguments?.getString("phone")?:""
            parameters["authCode"] = arguments?.getString("code")?:""
            // encryptMD5ToString turns the typed text into its MD5 digest as a hex string, and
            // that string is the value sent.
            parameters["password"] = EncryptUtils.encryptMD5ToString(rootView.findViewById<AppCompatEditText>(R.id.et_password).text.toString())
            // The device field is always the fixed string "1" for this request.
            parameters["device"] = "1"
            userService.register(parameters).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<User> {
                dismissProgress()
                (_mActivity as BaseActivity).hideSoftWindow()
                ToastUtils.showShort("注册成功")
                // The returned extra holds the typed text read from the field, not the digest sent
                // to the server.
                _mActivity.setResult(Activity.RESULT_OK, Intent().putExtra("phone", arguments?.getString("phone")?:"").putExtra("password", this.view?.findViewById<AppCompatEditText>(R.id.et_password)?.text.toString()))
                _mActivity.finish()
            },Consumer<Throwable> {
                dismissProgress()
                if (it is CodeErrorException){
                    view?.findViewById<TextView>(R.id.tv_error_password)?.text = it.resultMessage?:""
                    view?.findViewById<TextView>(R.id.tv_error_password)?.visibility = View.VISIBLE
                }else{
                    NetworkError.error(_mActivity, it)
                }
            })
        }
    }

    private fun checkSelectButton(password_1: Editable?, password_2: Editable?){
        // Both entries need at least 6 characters. For example, "abc12" (5 characters) fails here
        // even when both fields match, and the short-password text is set instead of the mismatch
        // text.
        if (password_1 == null || password_2 == null || password_1.length < 6 || password_2.length < 6) {
            this.view?.findViewById<TextView>(R.id.tv_next)?.isSelected = false
            this.view?.findViewById<TextView>(R.id.tv_error_password)?.text = "密码长度过短"
            return
        }

        // Compares contents through toString. For example, "abcdef" and "abcdeg" pass the length
        // check but fail here.
        if (password_1.toString() != password_2.toString()){
            this.view?.findViewById<TextView>(R.id.tv_next)?.isSelected = false
            this.view?.findViewById<TextView>(R.id.tv_error_password)?.text = "两次密码输入不同，请重新输入"
            return
        }

        // Reached only when both entries are 6 or more characters long and identical.
        this.view?.findViewById<TextView>(R.id.tv_next)?.isSelected = true
    }

    companion object {

        /**
         * Lets Java callers invoke this without the Companion qualifier. Because isPassword
         * defaults to false, callers get the registration flow unless they pass true.
         */
        @JvmStatic
        fun newInstance(phone: String, code: String, isPassword: Boolean = false) =
            PasswrodFragment().apply {
                // The values live in the arguments bundle, which Android keeps when the fragment
                // is recreated. That is why the handlers read them back from arguments instead of
                // from fields.
                arguments = Bundle()
                arguments?.putString("phone", phone)
                arguments?.putString("code", code)
                arguments?.putBoolean("isPassword", isPassword)
            }
    }
}
