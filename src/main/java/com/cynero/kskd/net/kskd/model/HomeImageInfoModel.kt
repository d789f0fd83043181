/*
 * Holds an optional list of HomeImageInfoData entries and an image interval that defaults to 6.
 */
package com.cynero.kskd.net.kskd.model

data class HomeImageInfoModel(
    val image_info: List<HomeImageInfoData>? = null,
    val home_image_time: Int = 6 //首页图片切换的时间，单位（秒）
)
