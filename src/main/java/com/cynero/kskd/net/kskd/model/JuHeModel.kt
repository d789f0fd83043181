package com.cynero.kskd.net.kskd.model

/***
 * 聚合支付参数
 */
data class JuHeModel(
    var pay_type:String,
    var url: String
)
