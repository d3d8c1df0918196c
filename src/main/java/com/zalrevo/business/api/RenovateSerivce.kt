/*
 * Declares Retrofit endpoints for renovation data: the style list, company lists and details, and
 * case lists, details and submission. Each returns an RxJava Observable.
 */
package com.zalrevo.business.api

import com.zalrevo.business.main.data.RenovateCompany
import com.zalrevo.business.main.data.RenovateDemo
import com.zalrevo.business.main.data.RenovateStyle
import com.zalrevo.business.request.Result
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The list calls take nullable filters and page ids; Retrofit omits a null query parameter, so
 * passing null leaves that filter out of the request. sort is always sent.
 */
interface RenovateSerivce {

    /**
     * 获取装修风格列表
     */
    @GET("order/style/list")
    fun styleList(): Observable<ArrayList<RenovateStyle>>

    /**
     * 获取设计师列表
     */
    @GET("order/company/list")
    fun renovateCompanyList(@Query("searchContent") searchContent: String?, @Query("sort") sort: Int, @Query("pageId") pageId: Int?): Observable<List<RenovateCompany>>

    /**
     * 获取设计师详情
     */
    @GET("order/company/{userId}/{dciId}")
    fun renovateCompanyDetail(@Path("userId") userId: Int, @Path("dciId") dciId: Int): Observable<RenovateCompany>


    /**
     * 获取装修案例列表
     */
    @GET("order/case/list")
    fun renovateDemoList(@Query("searchContent") searchContent: String?, @Query("sort") sort: Int, @Query("dciId") dciId: Int?, @Query("styleId") styleId: Int?, @Query("area") area: String?, @Query("pageId") pageId: Int?): Observable<List<RenovateDemo>>

    /**
     * 获取装修案例详情
     */
    @GET("order/case/detail/{dcId}")
    fun renovateDemoDetail(@Path("dcId") dcId: Int): Observable<RenovateDemo>


    /**
     * 提交装修案例
     */
    @POST("order/case/{userId}")
    fun postRenovateDemo(@Path("userId") userId: Int, @Body request: RenovateDemo): Observable<Result>
}
