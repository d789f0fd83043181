package com.cynero.kskd.net.kskd.model

import com.google.gson.annotations.SerializedName

/***
 * 首页 信用卡、推荐分享 等功能开关
 */
class HomeMenuSwitchModel(
    @SerializedName(value = "4")
    val creditCardStatus: String = "on",
    @SerializedName(value = "5")
    val recommendStatus: String = "off"
)
