package com.cynero.kskd.net.kskd.model

/**
 * 首页图片
 */
data class HomeImageInfoData(
    val img_url: String? = null
)
