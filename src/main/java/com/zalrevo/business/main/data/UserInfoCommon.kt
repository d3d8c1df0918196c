/*
 * Holds the common data returned by the login call and moves it through a Parcel. fastjson fills
 * it after calling the empty constructor. The Parcel constructor reads the two ints and three
 * strings in the same order that writeToParcel writes them. Any change to one side must be made to
 * the other as well, or later fields get read into the wrong slots.
 */
package com.zalrevo.business.main.data

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 登陆接口返回的通用信息
 */

class UserInfoCommon @JSONCreator constructor() : Parcelable {
    var userId: Int = 0
    var os: Int = 0
    var device: String? = null
    var chatAccount: String? = null// 聊天的账号
    var chatPwd: String? = null// 聊天的密码

    constructor(source: Parcel) : this() {
        userId = source.readInt()
        os = source.readInt()
        device = source.readString()
        chatAccount = source.readString()
        chatPwd = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(userId)
        writeInt(os)
        writeString(device)
        writeString(chatAccount)
        writeString(chatPwd)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfoCommon> = object : Parcelable.Creator<UserInfoCommon> {
            override fun createFromParcel(source: Parcel): UserInfoCommon = UserInfoCommon(source)
            override fun newArray(size: Int): Array<UserInfoCommon?> = arrayOfNulls(size)
        }
    }
}
