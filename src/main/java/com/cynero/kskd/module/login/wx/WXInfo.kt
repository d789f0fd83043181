/*
 * Serializable holder for a user's login and profile strings, each defaulting to empty, plus
 * nullable expiry values that stay null until set.
 */
package com.cynero.kskd.module.login.wx

import java.io.Serializable

class WXInfo: Serializable{
    var userID:String = ""
    var token:String = ""
    var openid:String = ""
    var nickname:String = ""
    var gender:String = ""
    var icon:String = ""
    var country:String = ""
    var province:String = ""
    var city:String = ""
    var unionid:String = ""
    var refresh_token:String = ""
    var expiresIn: Int? = null
    var expiresTime:Long? = null
}
