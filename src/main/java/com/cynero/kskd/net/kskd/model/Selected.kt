/*
 * Immutable item record with no defaults, so all five fields must be supplied.
 */
package com.cynero.kskd.net.kskd.model

data class Selected(
        val sid: Int,
        val title: String,
        val card_img_url: String,
        val url_status: Int,
        val url: String
)
