/*
 * Shows the signed-in user's designer profile: masked phone, name, company, served-customer count
 * and uploaded-case count, fetched from the user service. A button opens UploadDemoActivity for a
 * result. Any RESULT_OK coming back triggers a fresh fetch, so the counts reflect a new upload.
 */
package com.zalrevo.business.main.home.designer

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.zalrevo.business.R
import com.zalrevo.business.api.UserService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.zalrevo.business.main.data.UserInfo

class DesignerActivity : BaseActivity() {

    override fun init() {
        setContentView(R.layout.act_desinger_info)
        super.init()
    }


    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "我是设计师")
        findViewById<TextView>(R.id.tv_upload_demo).setOnClickListener {
            // The request code 100 is not checked in onActivityResult. Any activity returning
            // RESULT_OK here causes a refetch.
            startActivityForResult(Intent(this, UploadDemoActivity::class.java), 100)
        }

        requestInfo()
    }


    private fun requestInfo() {
        // The progress indicator is dismissed on both success and error. A failed fetch otherwise
        // leaves the previous text unchanged.
        showProgress(null)
        val userService = RetrofitManager.retrofit.create(UserService::class.java)
        // The user id comes from the UserCache singleton's current entry.
        userService.getUserInfo(UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    it?.let {
                        refreshUI(it)
                    }
                }, {
                    dismissProgress()
                })
    }

    /**
     * Example: "13812345678" becomes "138****5678". A phone without 11 consecutive digits is shown
     * unmasked, and a missing phone or company gives empty text (the counts too, without a company).
     */
    private fun refreshUI(userInfo: UserInfo) {
        // mask the middle four digits of the phone number
        findViewById<TextView>(R.id.link_phone).text = userInfo.phone?.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2") ?: ""
        // These fields all come from belongToInfo. When it is null, all four views are set to
        // empty text.
        findViewById<TextView>(R.id.tv_name).text = userInfo.belongToInfo?.remarkName ?: ""
        findViewById<TextView>(R.id.tv_company_name).text = userInfo.belongToInfo?.companyName ?: ""
        findViewById<TextView>(R.id.tv_server_customer_count).text = userInfo.belongToInfo?.serviceCount?.toString() ?: ""
        findViewById<TextView>(R.id.tv_upload_demo_count).text = userInfo.belongToInfo?.caseCount?.toString() ?: ""
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            requestInfo()
        }
    }
}
