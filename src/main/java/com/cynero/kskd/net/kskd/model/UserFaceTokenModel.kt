/*
 * Pairs a nullable status, default 0, with optional UserFaceData carrying the token.
 */
package com.cynero.kskd.net.kskd.model

data class UserFaceTokenModel(
    val status: Int? = 0,
    val data: UserFaceData? = null
)
