/*
 * Shows one order's renovation images in a two-column grid and lets some users add, remove and
 * save them. Images come from the server through requestList; the adapter holds plain strings:
 * server URLs starting with "http", local file paths from the picker, and an "add" entry. When
 * edit mode is left, requestPhotos compresses the new local files with Luban and hands them to
 * viewModel. The URLs it reports through imgUrl go to requestService, which pairs them with the
 * ids of removed server images. requestPhotos then merges the delete and save calls, and on
 * completion reloads the list from the server.
 */
package com.zalrevo.business.main.home

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalrevo.business.PagerActivity
import com.zalrevo.business.R
import com.zalrevo.business.api.CommonService
import com.zalrevo.business.app.BaseActivity
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.main.data.Image
import com.zalrevo.business.main.home.designer.UploadImageViewModel
import com.zalrevo.business.main.request.RetrofitManager
import com.zalrevo.business.request.NetworkError
import com.zalrevo.business.request.NetworkState
import com.zalrevo.business.request.Result
import com.zalrevo.business.util.GlideEngine
import com.zalrevo.business.util.TitleHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import kotlinx.android.synthetic.main.act_renovate_icon_list.*
import top.zibin.luban.Luban

class RenovateIconActivity : BaseActivity() {

    private val adapter: RenovatePhotoManagerAdapter = RenovatePhotoManagerAdapter()

    private var imageList: List<Image>? = null

    /**
     * Read once on first use; if the extra is missing it is 0, and that 0 is used in both the list
     * and save requests.
     */
    private val orderId: Int by lazy {
        intent.getIntExtra("orderId", 0)
    }

    private lateinit var viewModel: UploadImageViewModel

    override fun init() {
        setContentView(R.layout.act_renovate_icon_list)
        // initAction observes viewModel, so it must be assigned before anything calls initAction.
        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    override fun initDelivery() {
        if (intent.getSerializableExtra("icons") != null) {
            // Unchecked cast; imageList stays null when no "icons" extra was passed.
            imageList = intent.getSerializableExtra("icons") as List<Image>
        }
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "装修效果图")

        recycler.layoutManager = GridLayoutManager(this, 2)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        adapter.setOnItemChildClickListener { _, _, position ->
            val photo = adapter.getItem(position)
            // Only server images are recorded for deletion; a local path that has not been
            // uploaded yet is just dropped from the grid.
            if (photo != null && photo.startsWith("http")) {
                adapter.deletePhotos.add(photo)
            }
            adapter.remove(position)
        }

        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.getItem(position) == "add") {
                choosePhoto(100)
            } else {
                val intent = Intent(this, PagerActivity::class.java)
                intent.putExtra("photo_url", adapter.getItem(position))
                if (adapter.data is ArrayList<*>) {
                    // In edit mode the data ends with the "add" entry (none once full), which is
                    // cut before the list goes to the pager.
                    if (adapter.isChange()) {
                        val photoList = ArrayList(adapter.data)
                        photoList.remove("add")
                        intent.putExtra("photo_list", photoList)
                    } else {
                        // Outside edit mode the data has no "add" entry, so it goes to the pager
                        // as it is.
                        intent.putExtra("photo_list", adapter.data as Serializable)
                    }
                }
                this.startActivity(intent)
            }
        }

        // A null imageList gives setNewData(null), an empty grid, until requestList answers.
        adapter.setNewData(imageList?.map { it.imgUrl } as MutableList<String>?)

        // Fires once the view model has uploaded the compressed files; the returned URLs are saved
        // together with any pending deletions.
        viewModel.imgUrl.observe(this, Observer { urls ->
            if (urls != null && urls.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                requestService(urls as ArrayList<String>)
            }
        })
        // Progress is shown only while the state is LOADING, and any other state hides it; a
        // throwable is reported either way.
        viewModel.imgUrlStatus.observe(this, Observer { state ->
            if (state == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            if (state?.throwable != null) {
                NetworkError.error(this, state.throwable!!)
            }
        })

        refreshUserTypeInfo()

        // The spinner is cleared in onError and onComplete of requestList.
        refresh_layout.setOnRefreshListener { requestList() }
        refresh_layout.isRefreshing = true
        requestList()
    }

    private fun requestList() {
        // Type 4 here must match the 4 passed to saveImageUrls, or saved images would not appear
        // in this list.
        RetrofitManager.retrofit.create(CommonService::class.java)
                .getImageList(orderId, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ images ->
                    imageList = images
                    adapter.setNewData(imageList?.map { it.imgUrl } as MutableList<String>?)
                }, { error ->
                    refresh_layout.isRefreshing = false
                    NetworkError.error(this, error)
                }, {
                    refresh_layout.isRefreshing = false
                })
    }

    private fun refreshUserTypeInfo() {
        val instance = UserCache.getInstance()
        // The edit button is added only for user type 2; other users get a read-only grid.
        if (instance.entry.type == 2) {
            // 设置顶部标题栏：修改按钮
            titleHolder.initBtns(R.string.change, View.OnClickListener {
                // isChange is still true here when the user taps to finish, so saving happens on
                // leaving edit mode, before the flag flips.
                if (adapter.isChange()) {
                    requestPhotos()
                }
                adapter.setIsChange(!adapter.isChange())
                titleHolder.rightBtn.text = if (adapter.isChange()) "完成修改" else "修改"
            })
        }
    }

    private fun requestService(imgUrl: ArrayList<String>) {
        val deleteImageIds = ArrayList<Int>()
        if (adapter.deletePhotos.isNotEmpty()) {
            for (deleteUrl in adapter.deletePhotos) {
                // Maps each deleted URL back to its imgId through the last fetched imageList;
                // break keeps one id per URL even if URLs repeat.
                for (item in imageList!!) {
                    if (deleteUrl == item.imgUrl) {
                        deleteImageIds.add(item.imgId)
                        break
                    }
                }
            }
        }
        requestPhotos(imgUrl, deleteImageIds)
    }

    private fun requestPhotos(imgUrl: ArrayList<String>, deleteImageIds: ArrayList<Int>) {
        showProgress(null)
        // A placeholder Result keeps merge working when there is nothing to delete, so onComplete
        // still fires and the list refreshes.
        val deleteResult = if (deleteImageIds.isEmpty()) Observable.just(Result())
        else RetrofitManager.retrofit.create(CommonService::class.java).deleteImageUrls(
                UserCache.getInstance().entry.userId, deleteImageIds)

        val uploadResult = if (imgUrl.isEmpty()) Observable.just(Result())
        else RetrofitManager.retrofit.create(CommonService::class.java).saveImageUrls(
                UserCache.getInstance().entry.userId, orderId, 4, imgUrl)

        // merge runs both calls at once; an error in either ends the stream, and onComplete is
        // never reached.
        Observable.merge(deleteResult, uploadResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    // 结果不处理，完成后统一刷新列表
                }, { error ->
                    dismissProgress()
                    NetworkError.error(this, error)
                }, {
                    dismissProgress()
                    // Clears the grid so the refreshed server list replaces the edited data,
                    // including the "add" entry and any local paths.
                    adapter.setNewData(null)
                    requestList()
                })
    }

    private fun requestPhotos() {
        val needUploadImgList = ArrayList<String>()
        for (path in adapter.data) {
            if (path.startsWith("http")) continue
            if (path != "add") needUploadImgList.add(path)
        }
        if (needUploadImgList.isNotEmpty()) {
            uploadImage(needUploadImgList)
        } else {
            // Still called with no new files, so that deletions alone are sent.
            requestService(ArrayList())
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        val array = ArrayList<String>()
        for (item in imgList) {
            // The picker hands back file paths, which Luban loads as they are (a "%" in a name stays).
            array.add(item)
        }
        // Compression runs on the io scheduler, because Luban's get() works synchronously on the
        // calling thread.
        Observable.just(array)
                .subscribeOn(Schedulers.io())
                .map { paths ->
                    Luban.with(this)
                            .load(paths)
                            .get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ files ->
                    dismissProgress()
                    // Hands the compressed files to the view model; the upload result comes back
                    // through the imgUrl observer in initAction.
                    viewModel.requestUploadFiles(files)
                }, { error ->
                    dismissProgress()
                    NetworkError.error(this, error)
                })
    }

    /**
     * Up to nine images per pick; photos taken with the camera are stored privately and shared
     * through the fileProvider authority.
     */
    private fun choosePhoto(requestCode: Int) {
        // 调用相对应的开发库，链式调用方式配置
        Matisse.from(this)                          //// 选择activity
                .choose(MimeType.ofImage()) //// 选择图片类型
                .countable(true)                     //// true:选中后显示数字;false:选中后显示对号
                .maxSelectable(9)                    //// 可选的最大数
                .thumbnailScale(0.75f)               //// 显示比例
                .capture(true)                       //// 选择照片时，是否显示拍照
                .captureStrategy(
                        CaptureStrategy(false, "com.zalrevo.business.fileProvider"))  ////参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2与 AndroidManifest中authorities值相同，用于适配7.0系统 必须设置
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine()) //// 图片加载器
                .forResult(requestCode) //// 请求码-回调方法
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 100, the code used by choosePhoto, is handled;
        // picked paths are appended after the current entries.
        if (Activity.RESULT_OK == resultCode) when (requestCode) {
            100 -> {
                val paths = Matisse.obtainPathResult(data)
                if (paths.isNotEmpty()) {
                    adapter.addData(paths)
                }
            }
        }
    }

}
