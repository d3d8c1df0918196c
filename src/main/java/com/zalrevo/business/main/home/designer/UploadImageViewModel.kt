/*
 * Holds the latest image upload result and exposes its network state and returned URLs as separate
 * streams. Each upload call posts a new result, and both derived streams switch to that result's
 * own LiveData, so observers follow only the newest upload.
 */
package com.zalrevo.business.main.home.designer

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.zalrevo.business.main.request.UploadRequest
import com.zalrevo.business.request.Detailing
import com.zalrevo.business.request.NetworkState

import java.io.File

class UploadImageViewModel : ViewModel() {

    /**
     * 图片上传结果
     */
    val imgUrlResult = MutableLiveData<Detailing<List<String>>>()

    /**
     * 图片上传状态
     */
    val imgUrlStatus: LiveData<NetworkState> = Transformations.switchMap(imgUrlResult) {
        it.networkState
    }

    /**
     * 图片Url
     */
    val imgUrl: LiveData<List<String>> = Transformations.switchMap(imgUrlResult) {
        it.data
    }

    fun requestUpload(file: File) {
        val detailing = UploadRequest().requestUpload(UploadRequest.FILE_TYPE_IMAGE, file)
        // postValue can be called off the main thread; observers get the value later on the main
        // thread.
        imgUrlResult.postValue(detailing)
    }

    fun requestUploadFiles(files: List<File>) {
        val detailing = UploadRequest().requestUpload(UploadRequest.FILE_TYPE_IMAGE, files)
        imgUrlResult.postValue(detailing)
    }
}
