/*
 * Keeps the latest upload result in imgUrlResult; each request posts a new Detailing from a fresh
 * UploadRequest. Both derived streams then switch to that result's data and network state, so
 * observers follow only the most recent upload.
 */
package com.zalrevo.business.main.user

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.zalrevo.business.main.request.UploadRequest
import com.zalrevo.business.request.Detailing

import java.io.File

class UserInfoViewModel : ViewModel() {

    val imgUrlResult = MutableLiveData<Detailing<List<String>>>()

    val imgUrlStatus = Transformations.switchMap(imgUrlResult, ImgUrlStatusFunction)

    val imgUrl = Transformations.switchMap(imgUrlResult, ImgUrlFunction)

    fun requestUpload(file: File) {
        imgUrlResult.postValue(UploadRequest().requestUpload(UploadRequest.FILE_TYPE_IMAGE, file))
    }

    fun requestUploadFiles(files: List<File>) {
        imgUrlResult.postValue(UploadRequest().requestUpload(UploadRequest.FILE_TYPE_IMAGE, files))
    }


}
