/*
 * Holds the user data returned by login and carries it between Android components as a Parcelable.
 * fastjson builds it through the empty constructor and then fills the fields through their
 * setters. The Parcel constructor must read fields in exactly the order writeToParcel writes them,
 * nested objects included, so a new field has to go in the same position in both. isLogin works
 * out the login state from userId and token alone.
 */
package com.zalrevo.business.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 用户登录返回的信息
 */
class UserInfo  @JSONCreator constructor() : Parcelable {

    var userId: Int = 0
    var phone: String? = null
    var type: Int = 0
    var nickname: String? = null
    var avatar: String? = null// 头像URL
    var token: String? = null
    var createTime: String? = null// 创建时间
    var userInfoCommon: UserInfoCommon? = null// 通用数据
    var belongToInfo: BelongToInfo? = null// 用户归属信息

    /**
     * True only when userId is not zero and token has non-blank text; userId 5 with token "  "
     * gives false.
     */
    val isLogin: Boolean
        get() = userId != 0 && !token.isNullOrBlank()

    constructor(source: Parcel) : this() {
        userId = source.readInt()
        phone = source.readString()
        type = source.readInt()
        nickname = source.readString()
        avatar = source.readString()
        token = source.readString()
        createTime = source.readString()
        // The nested objects are read with their own class loader, and a null written by
        // writeParcelable comes back as null.
        userInfoCommon = source.readParcelable(UserInfoCommon::class.java.classLoader)
        belongToInfo = source.readParcelable(BelongToInfo::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(userId)
        writeString(phone)
        writeInt(type)
        writeString(nickname)
        writeString(avatar)
        writeString(token)
        writeString(createTime)
        writeParcelable(userInfoCommon, 0)
        writeParcelable(belongToInfo, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = object : Parcelable.Creator<UserInfo> {
            override fun createFromParcel(source: Parcel): UserInfo = UserInfo(source)
            override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
        }
    }
}
