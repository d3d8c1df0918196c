/*
 * Holds the SharedPreferences key names, the database file name and the default server address.
 */
package com.zalrevo.business.main.request

/**
 * 常量类
 */
object Constants {

    /**
     * RetrofitManager reads this key and falls back to BASE_URL when no address is stored.
     */
    const val SP_BASE_URL = "base_url"

    //商家id
    const val SP_MERCHANT_ID = "merchant_id"

    //商家名字
    const val SP_MERCHANT_NAME = "merchant_name"

    //商家头像
    const val SP_MERCHANT_AVATAR = "merchant_avatar"

    //用户id
    const val SP_UID = "uid"

    //电话号码
    const val SP_PHONE = "phone"

    //token
    const val SP_TOKEN = "token"


    const val SP_HUAWEI_PUSH_TOKEN = "huawei_push_token"

    const val DB_NAME = "city-group.db"

    const val BASE_URL = "https://service.backend.example/"
}
