/*
 * Immutable data class with title, card image URL, URL status, URL and phone_system, which
 * defaults to 1.
 */
package com.cynero.kskd.net.kskd.model

data class ShanYou(
    val title: String,
    val card_img_url: String,
    val url_status: Int,
    val url: String,
    val phone_system: Int = 1,
)
