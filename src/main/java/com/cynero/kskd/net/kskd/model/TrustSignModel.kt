/*
 * Optional sign_url and file_url strings, and a status that defaults to 1 when omitted.
 */
package com.cynero.kskd.net.kskd.model

data class TrustSignModel(
    val sign_url: String? = null,
    val status: Int = 1,
    val file_url: String? = null
)
