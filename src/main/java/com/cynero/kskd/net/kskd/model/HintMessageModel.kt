package com.cynero.kskd.net.kskd.model

/**
 * 首页文字提示数据
 */
data class HintMessageModel(
    val type: Int? = -1,
    val content: String,
    val msg: String?=null
)
