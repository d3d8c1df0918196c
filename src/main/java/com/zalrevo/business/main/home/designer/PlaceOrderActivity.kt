/*
 * Collects a designer's new-site order: the client's phone and name, a community picked through
 * MSearchView, the house number, area, cost and contract type, plus optional effect pictures. The
 * confirm button runs placeOrder, which checks the fields with isValid. Without pictures it calls
 * requestService directly. With pictures, uploadImage compresses them with Luban on an IO thread
 * and passes the files to the view model, whose imgUrl LiveData then calls requestService with the
 * returned URLs. The photo grid keeps an "add" placeholder next to the picked paths, and Matisse
 * picks come back in onActivityResult under request code 100.
 */
package com.zalrevo.business.main.home.designer

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.PopupMenu
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.business.R
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.PlaceOrderRequest
import com.zalrevo.business.main.home.designer.search.MSearchView
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.NetworkState
import com.zalrevo.business.request.Result
import com.zalrevo.business.util.GlideEngine
import com.zalrevo.business.util.TitleHolder
import com.zalrevo.userend.api.OrderService
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.act_place_order.*

import top.zibin.luban.Luban

class PlaceOrderActivity : BaseActivity() {

    /**
     * Obtained in init before super.init(); initAction observes its imgUrl and imgUrlStatus.
     */
    private lateinit var viewModel: UploadImageViewModel
    /**
     * Built on the first tap of the project type field and reused on later taps.
     */
    private var popupMenu: PopupMenu? = null
    //效果图
    private val effectAdapter = UploadPhotoAdapter()
    /**
     * Holds the community picked from search (selectData), which isValid checks and requestService
     * reads.
     */
    private lateinit var searchView: MSearchView

    override fun init() {
        setContentView(R.layout.act_place_order)
        // Scoped to this activity through ViewModelProviders, so the model and its LiveData
        // survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "新建工地")
        titleHolder.initBtns(R.string.confirmation_of_invitation, View.OnClickListener {
            placeOrder()
        })

        // Uploaded image URLs are what trigger the order request. An empty or null list is
        // ignored, so no order is sent for it. The URLs are cleared once sent, so a recreated
        // screen does not get them again.
        viewModel.imgUrl.observe(this, Observer<List<String>> {
            if (it != null && it.isNotEmpty()) {
                requestService(it as ArrayList<String>)
                viewModel.imgUrlResult.value?.data?.value = null
            }
        })

        // Only LOADING shows the dialog; any other state, null included, dismisses it, and an
        // attached throwable is reported.
        viewModel.imgUrlStatus.observe(this, Observer<NetworkState> { networkState ->
            if (networkState == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            val error = networkState?.throwable
            if (error != null) {
                NetworkError.error(this, error)
            }
        })


        rv_effect_drawing.layoutManager = GridLayoutManager(this, 3)
        effectAdapter.bindToRecyclerView(rv_effect_drawing)
        // Only the placeholder entry opens the picker; tapping a picked photo does nothing here.
        effectAdapter.setOnItemClickListener { _, _, position ->
            val item = effectAdapter.getItem(position)
            if (item.equals("add", false)) {
                choosePhoto(100)
            }
        }
        // Any child click removes the entry at that position from the adapter's data.
        effectAdapter.setOnItemChildClickListener { _, _, position ->
            effectAdapter.remove(position)
        }
        //占位项 "add"，点击时选择图片
        val arrayList = ArrayList<String>()
        arrayList.add("add")
        effectAdapter.setNewData(arrayList)


        //选择工程类型
        tv_project_type.setOnClickListener {
            showPop()
        }

        val viewRoot = findViewById<View>(R.id.v_search_view)
        searchView = MSearchView(this, viewRoot)

    }


    /**
     * A null imageUrls means the order has no effect pictures. The ciId 0 and empty community name
     * are fallbacks for when no community is selected.
     */
    private fun requestService(imageUrls: ArrayList<String>?) {
        showProgress(null)
        val orderService = RetrofitManager.getRetrofit().create(OrderService::class.java)
        val request = PlaceOrderRequest()
        request.phone = et_user_phone.text.toString()
        request.userNickname = et_user_name.text.toString()
        request.ciId = searchView.selectData?.ciId ?: 0
        request.communityName = searchView.selectData?.cellName ?: ""
        request.houseNumber = et_house_number.text.toString()
        // getInt gives 0 for empty or unparseable text, but isValid has already required positive
        // integers here.
        request.houseArea = getInt(et_house_area)
        request.enginCost = getInt(et_project_money)
        // The tag holds the menu item id (1, 2 or 3) stored by showPop.
        request.contractType = tv_project_type.tag as Int
        request.designerId = UserCache.getInstance().entry.userId
        request.decorateEffectPicture = imageUrls
        // The request runs on IO and returns on the main thread. Success closes the screen with
        // RESULT_OK; failure reports the error and keeps the form open.
        orderService.postOrder(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result> {
                    dismissProgress()
                    ToastUtils.showShort("邀请已发起")
                    setResult(Activity.RESULT_OK)
                    finish()
                }, Consumer<Throwable> {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    private fun placeOrder() {
        if (isValid()) {
            // itemCount includes the placeholder, so 1 means no picked photos. With the
            // placeholder plus 2 photos, itemCount is 3 and a list of 2 paths is uploaded.
            if (effectAdapter.itemCount <= 1) {
                requestService(null)
            } else {
                val list = arrayListOf<String>()
                list.addAll(effectAdapter.data)
                // a full grid of nine photos has no "add" placeholder
                list.remove("add")
                uploadImage(list)
            }
        }
    }


    private fun isValid(): Boolean {
        // Only the length is checked, so any 11 or more characters pass.
        if (et_user_phone.length() < 11) {
            ToastUtils.showShort("请填写" + "11位手机号码")
            return false
        }
        if (et_user_name.length() <= 0) {
            ToastUtils.showShort("请填写客户称呼")
            return false
        }

        // These community checks run in order: the text must be non-empty, a suggestion must be
        // selected, and the text must still equal the selected cellName. Picking a community and
        // then editing the text is rejected.
        if ((searchView.etSearch?.length() ?: 0) <= 0) {
            ToastUtils.showShort("请填写真实小区")
            return false
        }

        if (searchView.selectData == null) {
            ToastUtils.showShort("请搜索后选择小区")
            return false
        }

        if (searchView.etSearch!!.text.toString() != searchView.selectData?.cellName) {
            ToastUtils.showShort("小区名称有变化，请重新选择小区")
            return false
        }

        if (et_house_number.length() <= 0) {
            ToastUtils.showShort("请填写户号")
            return false
        }
        // isValidInt accepts only positive integers, so "0", "12.5" or "" fail.
        if (!isValidInt(et_house_area)) {
            ToastUtils.showShort("请填住宅面积")
            return false
        }

        if (!isValidInt(et_project_money)) {
            ToastUtils.showShort("请填工程造价")
            return false
        }
        if (tv_project_type.length() <= 0) {
            ToastUtils.showShort("请填选择工程类型")
            return false
        }
        return true
    }


    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        val list = ArrayList<String>()
        for (path in imgList) {
            // The picker hands back file paths, which Luban loads as they are (a "%" in a name stays).
            list.add(path)
        }
        // Luban's get() blocks, so compression runs on the IO scheduler. The map turns the path
        // list into compressed files, and the upload result comes back through the imgUrl
        // observer.
        Observable.just(list)
                .subscribeOn(Schedulers.io())
                .map {
                    return@map Luban.with(this@PlaceOrderActivity)
                            .load(it)
                            .get()
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<File>> {
                    dismissProgress()
                    viewModel.requestUploadFiles(it)
                }, Consumer<Throwable> {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }


    private fun choosePhoto(requestCode: Int) {
        // The limit is 9 photos in total, and itemCount counts the placeholder. With the
        // placeholder plus 3 photos, itemCount is 4 and max is 9 - 4 + 1 = 6.
        val max = 9 - effectAdapter.itemCount + 1
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(max)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.business.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }


    private fun showPop() {
        if (popupMenu == null) {
            popupMenu = PopupMenu(this, tv_project_type)
            popupMenu?.setOnMenuItemClickListener {
                tv_project_type.text = it.title ?: ""
                tv_project_type.tag = it.itemId
                return@setOnMenuItemClickListener true
            }
            // Item ids 1, 2 and 3 become the contractType sent with the order.
            popupMenu!!.menu.add(0, 1, 0, "半包")
            popupMenu!!.menu.add(0, 2, 0, "全包")
            popupMenu!!.menu.add(0, 3, 0, "整装")
        }
        popupMenu?.show()
    }


    /**
     * Only a RESULT_OK under request code 100 is handled; new paths are appended after the
     * existing entries.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                val list = Matisse.obtainPathResult(data)
                if (list.isNotEmpty()) {
                    effectAdapter.addData(list)
                }
            }
        }
    }


    /**
     * Overflowing input such as "99999999999", or non-digits, throws during parsing and yields
     * false.
     */
    private fun isValidInt(editText: EditText): Boolean {
        return try {
            editText.length() > 0 && Integer.parseInt(editText.text.toString()) > 0
        } catch (e: Exception) {
            false
        }
    }

    private fun getInt(editText: EditText): Int {
        return try {
            if (editText.length() > 0) Integer.parseInt(editText.text.toString())
            else 0
        } catch (e: Exception) {
            0
        }
    }
}
