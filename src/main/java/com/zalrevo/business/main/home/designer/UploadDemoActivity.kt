/*
 * Lets a user assemble a renovation case (a community picked through the search view, a house
 * number, house details returned by HouseInfoActivity, a cover, grids of shape and effect images
 * and a description) and submit it. Pressing the title button validates the form, joins the cover,
 * shape and effect paths into one ordered list, compresses them with Luban off the main thread and
 * hands the files to UploadImageViewModel. The view model's imgUrl LiveData then delivers the
 * uploaded URLs, and requestService splits them by the adapters' counts into cover, house plans
 * and renderings before posting them through RenovateSerivce. Photo picking and house-info editing
 * both come back through onActivityResult, keyed by the companion request codes.
 */
package com.zalrevo.business.main.home.designer

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.business.R
import com.zalrevo.business.api.RenovateSerivce
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.app.GlideApp
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.HouseInfo
import com.zalrevo.business.main.data.RenovateDemo
import com.zalrevo.business.main.home.designer.search.MSearchView
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.NetworkState
import com.zalrevo.business.util.GlideEngine
import com.zalrevo.business.util.NumberFormat
import com.zalrevo.business.util.TitleHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import top.zibin.luban.Luban

/**
 * Form state is spread across the views, the two adapters and the coverUrl and houseInfo fields,
 * and isValid and requestService read all of them at submit time.
 */
class UploadDemoActivity : BaseActivity() {

    private lateinit var searchView :MSearchView

    /**
     * Holds the local file path of the picked cover and is set only through refreshCover; isValid
     * rejects the form while it is null or empty.
     */
    private var coverUrl: String? = null
    /**
     * Both grids hold string items: "add" marks the picker cell and the other entries are picked
     * file paths.
     */
    private val shapeAdapter = UploadPhotoAdapter()
    private val effectAdapter = UploadPhotoAdapter()

    /**
     * Filled from HouseInfoActivity's result and sent back to it as the starting value when the
     * user edits again; requestService reads it with !! because isValid blocks submission while it
     * is null.
     */
    private var houseInfo: HouseInfo? = null

    private lateinit var viewModel: UploadImageViewModel

    override fun init() {
        setContentView(R.layout.act_upload_demo)

        // The view model is assigned before super.init(), so anything reached from that call can
        // already observe it.
        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "上传案例")
        // The title button is the only way into submission, which then runs uploadDemo,
        // uploadImage, the view model upload, the imgUrl observer and requestService in turn.
        titleHolder.initBtns(R.string.over, View.OnClickListener { uploadDemo() })

        // Uploaded URLs arrive here and trigger the demo post. A null or empty result posts
        // nothing. The URLs are cleared once posted, so a recreated screen does not get them again.
        viewModel.imgUrl.observe(this, android.arch.lifecycle.Observer {
            if (it?.isNotEmpty() == true) {
                requestService(it as ArrayList<String>)
                viewModel.imgUrlResult.value?.data?.value = null
            }
        })

        // Drives the progress dialog for the upload itself: any state other than LOADING dismisses
        // it, and a state that carries a throwable is also reported.
        viewModel.imgUrlStatus.observe(this, android.arch.lifecycle.Observer {
            if (it == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            it?.throwable?.let { error ->
                NetworkError.error(this, error)
            }
        })

        findViewById<ImageView>(R.id.iv_upload_cover).setOnClickListener { choosePhoto(CHOOSE_COVER) }

        findViewById<RecyclerView>(R.id.rv_shape_icon).layoutManager = GridLayoutManager(this, 3)
        shapeAdapter.bindToRecyclerView(findViewById(R.id.rv_shape_icon))
        // Only a tap on the placeholder opens the picker; taps on picked images do nothing.
        shapeAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val item = shapeAdapter.getItem(position)
            when (item) {
                "add" -> {
                    choosePhoto(CHOOSE_SHAPE_ICON)
                }
                else -> {
                }
            }
        }
        // A child view tap removes that row, which frees room in the picker limit that choosePhoto
        // computes from itemCount.
        shapeAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
            shapeAdapter.remove(position)
        }
        // The grid starts with just the placeholder, which the itemCount checks treat as one extra
        // item.
        shapeAdapter.setNewData(arrayListOf("add"))

        findViewById<RecyclerView>(R.id.rv_effect_drawing).layoutManager = GridLayoutManager(this, 3)
        effectAdapter.bindToRecyclerView(findViewById(R.id.rv_effect_drawing))
        effectAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val item = effectAdapter.getItem(position)
            when (item) {
                "add" -> {
                    choosePhoto(CHOOSE_EFFECT_DRAWING)
                }
                else -> {
                }
            }
        }
        effectAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
            effectAdapter.remove(position)
        }
        effectAdapter.setNewData(arrayListOf("add"))

        findViewById<TextView>(R.id.tv_house_info).setOnClickListener {
            // EDIT_HOUSE_INFO routes the edited value back through onActivityResult.
            startActivityForResult(Intent(this, HouseInfoActivity::class.java)
                    .putExtra("houseInfo", houseInfo), EDIT_HOUSE_INFO)
        }

        // isValid later reads this view's etSearch text and selectData.
        searchView = MSearchView(this, findViewById(R.id.v_search_view))
    }

    private fun uploadDemo() {
        if (isValid()) {
            // cover first, then shape images, then effect images; each adapter ends with the "add"
            // placeholder unless it holds nine images
            val list = ArrayList<String>()
            // isValid has already rejected an empty cover, so the cover sits at index 0, which
            // requestService relies on.
            list.add(coverUrl ?: "")
            list.addAll(shapeAdapter.data)
            // remove drops only the first "add", so it has to run after each addAll; a single call
            // at the end would leave the second placeholder in the list.
            list.remove("add")
            list.addAll(effectAdapter.data)
            list.remove("add")
            uploadImage(list)
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false, so the
     * user sees one problem at a time.
     */
    private fun isValid(): Boolean {
        // Elvis binds tighter than <=, so a missing field counts as length 0 and fails.
        if (searchView.etSearch?.length() ?: 0 <= 0) {
            ToastUtils.showShort("请填写真实小区名称")
            return false
        } else if (searchView.selectData == null) {
            ToastUtils.showShort("请搜索后选择小区")
            return false
        } else if (searchView.etSearch!!.text.toString() != searchView.selectData?.cellName) {
            ToastUtils.showShort("小区名称有变化，请重新选择小区")
            return false
        } else if (findViewById<EditText>(R.id.et_house_number).length() <= 0) {
            ToastUtils.showShort("请填写户号")
            return false
        } else if (findViewById<TextView>(R.id.tv_house_info).length() <= 0 || houseInfo == null) {
            ToastUtils.showShort("请填写住宅信息")
            return false
        } else {
            if (TextUtils.isEmpty(coverUrl)) {
                ToastUtils.showShort("必须要有一张封面图!")
                return false
            } else if (shapeAdapter.itemCount <= 1) {
                ToastUtils.showShort("至少要有一张户型图")
                return false
            } else if (effectAdapter.itemCount <= 1) {
                ToastUtils.showShort("至少要有一张效果图")
                return false
            } else {
                if (findViewById<EditText>(R.id.et_description).length() <= 0) {
                    ToastUtils.showShort("请描述您的装修设计")
                    return false
                } else {
                    return true
                }
            }

        }
    }

    /**
     * An empty path hides the change-cover label and stores that empty value; Glide then loads the
     * path into the cover view.
     */
    private fun refreshCover(cover: String) {
        findViewById<TextView>(R.id.tv_change_cover).visibility = if (TextUtils.isEmpty(cover)) View.GONE else
            View.VISIBLE
        coverUrl = cover
        GlideApp.with(this).load(cover).simpleOptions().
                into(findViewById<ImageView>(R.id.iv_upload_cover))
    }

    @SuppressLint("SetTextI18n")
    private fun refreshHouseInfo() {
        if (houseInfo != null) {
            var roomLayout = ""
            houseInfo?.let {
                it.room?.let {
                    if (it > 0) {
                        roomLayout += NumberFormat.formatInteger(it) + "室"
                    }
                }
                it.hall?.let {
                    if (it > 0) {
                        roomLayout += NumberFormat.formatInteger(it) + "厅"
                    }
                }
                it.kitchen?.let {
                    if (it > 0) {
                        roomLayout += NumberFormat.formatInteger(it) + "厨"
                    }
                }
                it.toilet?.let {
                    if (it > 0) {
                        roomLayout += NumberFormat.formatInteger(it) + "卫"
                    }
                }
                findViewById<TextView>(R.id.tv_house_info).text = "${houseInfo?.houseArea}㎡|$roomLayout|${it.styleName ?: ""}"

            }
        }
    }

    /**
     * Runs for each upload result, with the URLs in the order uploadDemo built them; it takes the
     * cover from the front and splits the rest by the adapters' current counts.
     */
    private fun requestService(imageUrls: ArrayList<String>) {
        showProgress(null)

        val demo = RenovateDemo()
        demo.ciId = searchView.selectData?.ciId ?: 0
        demo.communityName = searchView.selectData?.cellName ?: ""
        demo.coverUrl = imageUrls[0]
        // Removing the cover shifts the indexes so that 0 is the first shape image; this changes
        // the list the observer passed in.
        imageUrls.removeAt(0)
        demo.designNote = findViewById<EditText>(R.id.et_description).text.toString()
        demo.houseNumber = findViewById<EditText>(R.id.et_house_number).text.toString()

        demo.dsId = houseInfo!!.dsId
        demo.room = houseInfo!!.room ?: 0
        demo.hall = houseInfo!!.hall ?: 0
        demo.kitchen = houseInfo!!.kitchen ?: 0
        demo.toilet = houseInfo!!.toilet ?: 0
        demo.houseArea = houseInfo!!.houseArea ?: 0


        // without the cover, the list holds the shape images followed by the effect images
        var i = shapeAdapter.data.count { it != "add" }
        val effectCount = effectAdapter.data.count { it != "add" }

        val housePlanImgs = ArrayList<String>()
        // With 2 shape and 3 effect images, 5 URLs remain after the cover: indexes 0 to 1 become
        // house plans, and the loop below takes 2 to 4 as renderings.
        for (j in 0 until imageUrls.size - effectCount) {
            housePlanImgs.add(imageUrls[j])
        }
        demo.housePlanImgs = housePlanImgs

        val renderings = ArrayList<String>()
        // The split lines up with the URLs only while the adapters still hold what uploadDemo
        // read.
        while (i < imageUrls.size) {
            renderings.add(imageUrls[i])
            i++
        }
        demo.renderings = renderings

        val serivce = RetrofitManager.retrofit.create(RenovateSerivce::class.java)
        // On success the caller gets RESULT_OK and the screen closes; on failure the form stays as
        // it is for another try.
        serivce.postRenovateDemo(UserCache.getInstance().entry.userId, demo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    ToastUtils.showShort("上传案例成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    /**
     * The request code both sets the limit and comes back in onActivityResult to decide where the
     * paths go.
     */
    private fun choosePhoto(requestCode: Int) {
        val limit = when (requestCode) {
            CHOOSE_COVER -> 1
            // itemCount includes the placeholder, so an empty grid (count 1) allows 9 picks and a
            // grid with 4 images (count 5) allows 5.
            CHOOSE_SHAPE_ICON -> (9 - shapeAdapter.itemCount + 1)
            CHOOSE_EFFECT_DRAWING -> (9 - effectAdapter.itemCount + 1)
            else -> 1
        }
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(limit)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.business.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        val list = ArrayList<String>()
        imgList.forEach {
            // The picker hands back file paths, which Luban loads as they are (a "%" in a name stays).
            list.add(it)
        }
        Observable.just(list)
                .subscribeOn(Schedulers.io())
                .map { Luban.with(this@UploadDemoActivity).load(it).get() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // This dialog covers only compression; the imgUrlStatus observer shows the
                    // upload's own progress.
                    dismissProgress()
                    viewModel.requestUploadFiles(it)
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or editor leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == EDIT_HOUSE_INFO) {
                houseInfo = data?.getSerializableExtra("houseInfo") as HouseInfo?
                refreshHouseInfo()
            } else {
                // Every request code other than EDIT_HOUSE_INFO is handled as a picker result.
                val list = Matisse.obtainPathResult(data)
                if (list.isNotEmpty()) {
                    when (requestCode) {
                        CHOOSE_COVER -> {
                            // Only the first path is used, which matches the limit of one that
                            // choosePhoto sets for the cover.
                            refreshCover(list[0] ?: "")
                        }
                        CHOOSE_SHAPE_ICON -> {
                            shapeAdapter.addData(list)
                        }
                        CHOOSE_EFFECT_DRAWING -> {
                            effectAdapter.addData(list)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }


    /**
     * The request codes are distinct, so onActivityResult can tell the four launches apart.
     */
    companion object {
        private const val CHOOSE_COVER = 100
        private const val CHOOSE_SHAPE_ICON = 200
        private const val CHOOSE_EFFECT_DRAWING = 300
        private const val EDIT_HOUSE_INFO = 400
    }
}
