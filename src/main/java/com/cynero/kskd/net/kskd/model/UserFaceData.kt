/*
 * Wraps one optional token string, which is null unless passed in.
 */
package com.cynero.kskd.net.kskd.model

data class UserFaceData(
    val token: String? = null
)
