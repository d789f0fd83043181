package com.cynero.kskd.net.kskd.model

import com.google.gson.annotations.SerializedName

/**
 * 模型 - 系统消息
 */
data class HeaderMessage (
        @SerializedName("is_h5")
        var ish5: Int = 0,
        @SerializedName("switch")
        var status: String?=null,
        val id: Int=0,
        val content: String?=null,
        var desc: String?=null,
        var title: String?=null,
        var url: String?=null,
        @SerializedName("is_read")
        var isread:Int = 0,
        var type: Int = 0//类型(0 上下滚动 1 悬浮框)
)
