/*
 * Mutable tracking record: code, type and description come from the constructor, and response is
 * set afterwards and stays empty otherwise.
 */
package com.cynero.kskd.config

/**
 * 埋点：code 事件或页面编号，type 状态(200成功/400失败/500错误)，type_desc 描述，response 失败原因
 */
class BiBean(@JvmField var code: Int, @JvmField var type: Int, @JvmField var type_desc: String) {

    @JvmField
    var response: String = ""

    fun setResponse(response: String) {
        this.response = response
    }
}
