/*
 * Wraps each Kskd reply; success means code 200, and hasData also requires non-null data.
 */
package com.cynero.kskd.net.kskd

/**
 * Kskd Api Http 响应实体
 */
class KskdResponse<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null

    var exception: Throwable? = null

    fun isOk(): Boolean {
        return code == 200
    }

    @get:JvmName("isOkValue")
    val isOk: Boolean
        get() = isOk()

    val hasData: Boolean
        get() = isOk() && data != null

}
