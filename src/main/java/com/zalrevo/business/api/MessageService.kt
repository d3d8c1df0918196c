/*
 * Declares Retrofit endpoints for two message kinds. Private letters live under
 * order/private-letter and can be listed, added, counted and marked read for a user. Notify
 * messages live under order/notify-message and can be listed, counted, updated and have their
 * count reset. Each call returns an RxJava Observable.
 */
package com.zalrevo.business.api

import com.zalrevo.business.main.data.Letter
import com.zalrevo.business.main.data.LetterRequest
import com.zalrevo.business.main.data.Notice
import com.zalrevo.business.request.Result
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * letterCount binds its userType and status arguments to the same "type" and "content" query keys
 * that letterList uses. A null content or status is left out of the query by Retrofit.
 * updateMessage and resetMessageCount are addressed by nmId rather than by user id.
 */
interface MessageService {
    /**
     * 私信接口
     */

    /**
     * 获取私信列表
     */
    @GET("order/private-letter/{userId}/list")
    fun letterList(@Path("userId") userId: Int, @Query("companyId")companyId:Int, @Query("type")type:Int, @Query("content")content:String?): Observable<List<Letter>>

    /**
     * 私信添加
     */
    @POST("order/private-letter/{userId}")
    fun letter(@Path("userId") userId: Int,@Body request : LetterRequest): Observable<Result>

    /**
     * 本公司未查看的消息数量
     */
    @GET("order/private-letter/{userId}/count")
    fun letterCount(@Path("userId") userId: Int, @Query("companyId")companyId:Int, @Query("type")userType:Int, @Query("content")status:String?): Observable<Int>

    /**
     * 将消息改为已读取
     */
    @PUT("order/private-letter/{userId}/{plId}")
    fun confirmLetter(@Path("userId") userId: Int, @Path("plId")plId:Int): Observable<Result>


    /**
     * 消息管理接口
     */

    /**
     * 消息列表
     */
    @GET("order/notify-message/{userId}/list")
    fun messageList(@Path("userId") userId: Int): Observable<List<Notice>>

    /**
     * 未读取消息条数
     */
    @GET("order/notify-message/{userId}/count")
    fun messageCount(@Path("userId") userId: Int): Observable<Int>

    /**
     * 更新消息
     */
    @PUT("order/notify-message/{nmId}")
    fun updateMessage(@Path("nmId") nmId: Int,@Body request: Notice): Observable<Result>

    /**
     * 重置消息条数
     */
    @PUT("order/notify-message/{nmId}/count")
    fun resetMessageCount(@Path("nmId") nmId: Int): Observable<Result>
}
