/*
 * Declares Retrofit endpoints shared across features: sending an SMS code, uploading files,
 * saving, deleting and querying image URLs tied to a target id and image type, and searching
 * communities. Each call returns an RxJava Observable of the decoded response. The upload methods
 * return stored paths, which is the kind of string list saveImageUrls takes as its body.
 */
package com.zalrevo.business.api

import com.zalrevo.business.main.data.Community
import com.zalrevo.business.main.data.Image
import com.zalrevo.business.request.Result
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface CommonService {

    /**
     * 短信请求接口
     */
    @POST("common/SMS/sendAuthCode")
    fun smsRequest(@Body code: Map<String, String>): Observable<Result>

    /**
     * 单图片上传
     * 返回图片上传路径
     */
    @Multipart
    @POST("common/file/fileUpload")
    fun uploadFile(@Query("userId") userId: Int,@Part file: MultipartBody.Part): Observable<String>

    /**
     * 多图片上传
     * 返回图片上传路径
     */
    @Multipart
    @POST("common/file/fileUploadBatch")
    fun uploadFile(@Query("userId") userId: Int,@Part files:List<MultipartBody.Part>): Observable<List<String>>

    /**
     * 保存图片路径
     */
    @POST("common/image/{userId}/{targetId}/{imageType}")
    fun saveImageUrls(@Path("userId") userId: Int, @Path("targetId") targetId: Int, @Path("imageType") imageType: Int, @Body list:ArrayList<String>): Observable<Result>

    /**
     * 删除图片路径
     */
    @HTTP(method = "DELETE", path = "common/image/{userId}",hasBody = true)
    fun deleteImageUrls(@Path("userId") userId: Int,@Body list:ArrayList<Int>): Observable<Result>

    /**
     * 图片查询接口
     */
    @GET("common/image/{targetId}/{imageType}")
    fun getImageList(@Path("targetId") targetId: Int,@Path("imageType") imageType: Int):Observable<List<Image>>

    /**
     * 搜索小区
     */
    @GET("common/community/searchCommunity")
    fun searchCommunity(@Query("searchContent")searchContent:String,@Query("pageNo")pageNo:Int): Observable<List<Community>>
}
