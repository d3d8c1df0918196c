/*
 * Declares Retrofit endpoints for user accounts, covering login, registration, password change,
 * auth-code and phone checks, and profile reads and updates. It also covers collecting renovation
 * cases, following other users, answering invites, and fetching or resetting chat identities. Each
 * call returns an RxJava Observable of the decoded response.
 */
package com.zalrevo.business.api

import com.zalrevo.business.main.data.ChatUser
import com.zalrevo.business.main.data.CheckInviteResult
import com.zalrevo.business.main.data.LinkMan
import com.zalrevo.business.main.data.RenovateDemo
import com.zalrevo.business.main.data.User
import com.zalrevo.business.main.data.UserInfo
import com.zalrevo.business.request.Result
import com.zalrevo.business.request.user.LoginParameter
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * login and changePassword send the same LoginParameter body to different paths and methods.
 * attentionUserList and searchAttentionUser share one GET path and differ only in their query
 * parameters.
 */
interface UserService {
    /**
     * 用户登入接口
     */
    @POST("user/user/login")
    fun login(@Body parameter: LoginParameter): Observable<UserInfo>

    /**
     * 修改用户密码
     */
    @PUT("user/user/password")
    fun changePassword(@Body parameter: LoginParameter): Observable<Result>

    /**
     * 用户注册接口
     */
    @POST("user/user/register")
    fun register(@Body info: Map<String, String>): Observable<User>

    /**
     * 根据id获取用户详情
     */
    @GET("user/user/userId/{userId}")
    fun getUserInfo(@Path("userId") userId: Int): Observable<UserInfo>

    /**
     * 用户验证码验证
     */
    @GET("user/user/checkAuthCode")
    fun checkCode(@Query("phone") phone: String, @Query("authCode") authCode: String): Observable<Result>

    /**
     * 根据手机号获取用户详情
     */
    @GET("user/user/phone/{phone}")
    fun getUserInfoByPhone(@Path("phone") phone: String, @Query("userType") userType: Int): Observable<User>

    /**
     * 根据id修改用户信息
     */
    @PUT("user/user/{userId}")
    fun changeUserInfo(@Path("userId") userId: Int, @Body user: User): Observable<Result>

    /**
     * 用户反馈接口
     */
    @POST("user/feedback/{userId}")
    fun feedBack(@Path("userId") userId: Int, @Body feedback: Map<String, String>): Observable<Result>

    /**
     * 检测是否存在
     */
    @GET("user/user/checkPhoneIsExist")
    fun checkUserIsExist(@Query("phone") phone: String, @Query("userType") userType: Int): Observable<Boolean>

    /**
     * 收藏功能
     */
    @POST("user/collect/{userId}/{collectId}/{collectType}")
    fun collect(@Path("userId") userId: Int, @Path("collectId") collectId: Int, @Path("collectType") collectType: Int): Observable<Result>

    /**
     * Uses the same three path values as collect but with DELETE, so passing the values used to
     * collect an item undoes it.
     */
    @DELETE("user/collect/{userId}/{collectId}/{collectType}")
    fun cancelCollect(@Path("userId") userId: Int, @Path("collectId") collectId: Int, @Path("collectType") collectType: Int): Observable<Result>

    /**
     * Fixes the collectType path segment at 3 and returns the result as a list of RenovateDemo,
     * paged by pageNo.
     */
    @GET("user/collect/{userId}/3")
    fun collectionRenovateCase(@Path("userId") userId: Int, @Query("pageNo") pageNo: Int): Observable<List<RenovateDemo>>

    /**
     * 关注功能
     */
    @POST("user/follow/{userId}/{followUserId}")
    fun attentionUser(@Path("userId") userId: Int, @Path("followUserId") followUserId: Int): Observable<Result>

    /**
     * 取消关注用户
     */
    @DELETE("user/follow/{userId}/{followUserId}")
    fun cancelAttention(@Path("userId") userId: Int, @Path("followUserId") followUserId: Int): Observable<Result>

    /**
     * 更新关注的用户信息
     */
    @PUT("user/follow/{userId}/{followUserId}")
    fun changeAttentionUserInfo(@Path("userId") userId: Int, @Path("followUserId") followUserId: Int, @Body user: LinkMan): Observable<Result>

    /**
     * 获取关注用户列表
     */
    @GET("user/follow/{userId}")
    fun attentionUserList(@Path("userId") userId: Int,@Query("pageId")pageId:Int?): Observable<List<LinkMan>>

    /**
     * 搜索关注用户
     */
    @GET("user/follow/{userId}")
    fun searchAttentionUser(@Path("userId") userId: Int, @Query("searchContent") searchContent: String, @Query("pageNo") pageNo: Int): Observable<List<LinkMan>>


    // 邀请列表
    @GET("user/invite/{userId}/checkInvite")
    fun checkInvite(@Path("userId") userId: Int): Observable<CheckInviteResult>

    /**
     * The invite is named by ciId in the path and the reply is sent as a string map in the body.
     */
    @PUT("user/invite/{userId}/{ciId}")
    fun agreeInvite(@Path("userId") userId: Int, @Path("ciId") ciId: Int, @Body request: HashMap<String, String>): Observable<Result>

    /**
     * chatUserId and chatAccount are both nullable; Retrofit drops a null query, so a caller can
     * send just one of them.
     */
    @GET("user/chat/{userId}")
    fun chatUser(@Path("userId") userId: Int, @Query("chatUserId") chatUserId: Int?, @Query("chatAccount") chatAccount: String?): Observable<ChatUser>

    /**
     * There is no user id in the path, so whatever identifies the chat user has to travel in the
     * map body.
     */
    @PUT("user/chat/resetChatInfo")
    fun resetChatUser(@Body request:HashMap<String, Any>): Observable<ChatUser>
}
