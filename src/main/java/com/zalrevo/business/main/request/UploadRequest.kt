/*
 * Uploads one file or a list of files as multipart form parts to CommonService.uploadFile, tagged
 * with the cached userId. Progress goes into networkState and the returned URLs go into fileUrl.
 * Both are fields, so repeated calls and retries post into the same LiveData a caller is already
 * observing. Each call returns a Detailing that bundles the two LiveData with a lambda that
 * repeats the same upload.
 */
package com.zalrevo.business.main.request

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.zalrevo.business.api.CommonService
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.request.Detailing
import com.zalrevo.business.request.NetworkState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 文件上传 兼容多文件上传
 * 如果传文件list 则返回的LiveData 也是个list
 */
class UploadRequest {


    private var files: List<File>? = null
    private val fileUrl = MutableLiveData<List<String>>()
    private val networkState = MutableLiveData<NetworkState>()
    private var fileType = FILE_TYPE_IMAGE

    /**
     * CheckResult is suppressed because the Disposable from subscribe is discarded, so the upload
     * cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    fun requestUpload(fileType: String, file: File): Detailing<List<String>> {
        // A single file is stored as a one-element list, and its single returned URL is wrapped
        // the same way, so both overloads produce List<String>.
        files = arrayListOf(file)
        // LOADING is posted before the request starts, so observers see it before any LOADED or
        // error state.
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.getRetrofit().create(CommonService::class.java).uploadFile(
            UserCache.getInstance().entry.userId,
            MultipartBody.Part.createFormData(
                fileType, file.name,
                RequestBody.create(MediaType.parse("multipart/form-data"), file)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                fileUrl.postValue(arrayListOf(it))
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        return Detailing(fileUrl, networkState, {
            // files was assigned at the top of this call, so the retry always re-uploads the same
            // file.
            files?.let {
                requestUpload(fileType, file)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun requestUpload(fileType: String, files: List<File>): Detailing<List<String>> {

        this.files = files
        val parts = ArrayList<MultipartBody.Part>()
        // Every file becomes a part under the same form field name. For example, fileType "image"
        // with two files yields two parts, both named "image".
        for (i in 0 until files.size) {
            parts.add(
                MultipartBody.Part.createFormData(
                    fileType, files[i].name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), files[i])
                )
            )
        }

        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.getRetrofit().create(CommonService::class.java)
            .uploadFile(UserCache.getInstance().entry.userId, parts)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                fileUrl.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })

        return Detailing(fileUrl, networkState, {
            // The retry uses the files list passed to this call, not whatever this.files holds
            // later.
            this.requestUpload(fileType, files)
        })
    }


    companion object {
        /**
         * These values are used as the multipart field name passed in fileType.
         */
        const val FILE_TYPE_IMAGE = "image"
        const val FILE_TYPE_VIDEO = "video"
    }
}
