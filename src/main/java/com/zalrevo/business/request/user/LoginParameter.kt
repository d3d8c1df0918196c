package com.zalrevo.business.request.user

/**
 * Body of login and changePassword: authCode is the SMS code, sent only when changing the
 * password.
 */
class LoginParameter {
    var phone: String? = null
    var password: String? = null
    var authCode: String? = null
}
