package com.cynero.kskd.net.kskd.model

/**
 * bind_status defaults to 1 (bound); source is the only nullable field.
 */
data class WXInfoResultModel(
        val id: String = "",//授权id
        val bind_status: Int = 1,//绑定状态 1:已绑定 2:未绑定
        val token: String = "",//凭证票据
        val source: String? = ""//识别码，绑定手机号后各渠道必传
)
