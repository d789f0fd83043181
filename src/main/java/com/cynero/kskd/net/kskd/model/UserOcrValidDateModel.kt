/*
 * Both fields are non-null; code defaults to 1003 when not passed.
 */
package com.cynero.kskd.net.kskd.model

data class UserOcrValidDateModel(
    val code: Int = 1003,
    val msg: String = ""
)
