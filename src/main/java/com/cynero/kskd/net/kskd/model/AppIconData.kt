package com.cynero.kskd.net.kskd.model

/**
 *      应用Icon保存类
 * @param title 标题
 * @param img_url icon地址链接
 * @param is_show 是否显示标识
 * @param position 位置
 */
data class AppIconData(
        val title:String ?= null,
        val img_url:String?= null,
        val is_show:Int =1,
        val position:String?= null,
        val phone_system:String=""
)
