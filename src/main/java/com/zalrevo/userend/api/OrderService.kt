/*
 * Declares the order REST API as a Retrofit interface, with every call returning an RxJava
 * Observable. Retrofit builds the implementation, and the base URL comes from whichever Retrofit
 * instance creates it. Most resources follow one pattern: GET or POST under a user id and order
 * id, then PUT or DELETE under a user id and a record id. The remaining calls read or create
 * orders and read progress types, progress entries and notices. Two calls, finishProject and
 * confirmStartOrder, change an order's state.
 */
package com.zalrevo.userend.api

import com.zalrevo.business.main.data.PlaceOrderRequest
import com.zalrevo.business.main.data.ProgressType
import com.zalrevo.business.main.data.RenovateGroupUser
import com.zalrevo.business.main.data.RenovateMedium
import com.zalrevo.business.main.data.RenovateOrder
import com.zalrevo.business.main.data.RenovatePlanNotice
import com.zalrevo.business.main.data.RenovateProgress
import com.zalrevo.business.main.data.RenovateProgressRequest
import com.zalrevo.business.main.data.RenovateWork
import com.zalrevo.business.request.Result

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 订单接口
 *
 */
interface OrderService {

    @GET("order/order/{userId}/{orderId}")
    fun orderInfo(@Path("userId") userId: Int, @Path("orderId") orderId: Int): Observable<RenovateWork>

    /**
     * Creates an order from the request body and returns only a generic Result.
     */
    @POST("order/order/save")
    fun postOrder(@Body request: PlaceOrderRequest): Observable<Result>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null date sends no date
     * filter. status and pageNo are always sent.
     */
    @GET("order/order/{userId}/{userType}/getOrderList")
    fun orderList(@Path("userId") userId: Int, @Path("userType") userType: Int, @Query("date") date: String?, @Query("status") status: Int, @Query("pageNo") pageNo: Int): Observable<List<RenovateOrder>>

    @GET("order/consume-list/{userId}/{orderId}")
    fun consumeList(@Path("userId") userId: Int, @Path("orderId") orderId: Int): Observable<List<RenovateMedium>>

    /**
     * Unlike the other writes, this returns a bare Int instead of a Result.
     */
    @POST("order/consume-list/{userId}/{orderId}")
    fun saveConsume(@Path("userId") userId: Int, @Path("orderId") orderId: Int, @Body request: RenovateMedium): Observable<Int>

    /**
     * Shares a URL shape with consumeList, but the second segment here identifies one consumption
     * record, not an order.
     */
    @DELETE("order/consume-list/{userId}/{doclId}")
    fun deleteConsume(@Path("userId") userId: Int, @Path("doclId") doclId: Int): Observable<Result>

    @PUT("order/consume-list/{userId}/{doclId}")
    fun putConsume(@Path("userId") userId: Int, @Path("doclId") doclId: Int, @Body request: RenovateMedium): Observable<Result>

    @GET("order/contacts/{userId}/{orderId}")
    fun contactsList(@Path("userId") userId: Int, @Path("orderId") orderId: Int): Observable<List<RenovateGroupUser>>

    @POST("order/contacts/{userId}/{orderId}")
    fun saveContacts(@Path("userId") userId: Int, @Path("orderId") orderId: Int, @Body request: RenovateGroupUser): Observable<Result>

    /**
     * docId is a contact record id, not an order id, and only the HTTP method separates this from
     * the contacts GET and POST.
     */
    @DELETE("order/contacts/{userId}/{docId}")
    fun deleteContacts(@Path("userId") userId: Int, @Path("docId") docId: Int): Observable<Result>

    @PUT("order/contacts/{userId}/{docId}")
    fun putContacts(@Path("userId") userId: Int, @Path("docId") docId: Int, @Body request: RenovateGroupUser): Observable<Result>

    /**
     * Looks up progress types by a type code in the path, with no user or order scoping.
     */
    @GET("order/progress-type/{type}")
    fun projectTypeList(@Path("type") type: Int): Observable<List<ProgressType>>

    @GET("order/projectProgress/{userId}/{orderId}")
    fun projectProgressList(@Path("userId") userId: Int, @Path("orderId") orderId: Int): Observable<List<RenovateProgress>>

    /**
     * The body carries a whole RenovateProgressRequest; only userId goes in the path.
     */
    @POST("order/projectProgress/{userId}")
    fun saveProjectProgress(@Path("userId") userId: Int, @Body request: RenovateProgressRequest): Observable<Result>

    @GET("order/notify-decorate/{userId}/{orderId}")
    fun projectNotifyList(@Path("userId") userId: Int, @Path("orderId") orderId: Int): Observable<List<RenovatePlanNotice>>

    /**
     * Marks progress finished with a PUT on the fixed finish segment; the target is carried in the
     * body, as in saveProjectProgress.
     */
    @PUT("order/projectProgress/{userId}/finish")
    fun finishProject(@Path("userId") userId: Int, @Body request: RenovateProgressRequest): Observable<Result>

    /**
     * Sends a PUT with no body, so the server acts on the path ids alone.
     */
    @PUT("order/order/{userId}/{orderId}")
    fun confirmStartOrder(@Path("userId") userId: Int, @Path("orderId") orderId: Int): Observable<Result>
}
