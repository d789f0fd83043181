package com.cynero.kskd.net.kskd.model

/**
 * exists_status defaults to 2, so the account counts as absent unless set.
 */
data class WXIdCheckModel(
        val id: String = "",
        val exists_status: Int = 2//微信账号是否存在 { 1: 是 2: 否 }
)
