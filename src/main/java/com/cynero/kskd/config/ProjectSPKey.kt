package com.cynero.kskd.config

/**
 * SharedPreferences的key
 */
object ProjectSPKey {

    /** 用户渠道来源 */
    const val USER_SOURCE = "user_source"
}
