/*
 * Same five fields and phone_system default of 1 as ShanYou, but a distinct type.
 */
package com.cynero.kskd.net.kskd.model

data class Shop(
    val title: String,
    val card_img_url: String,
    val url_status: Int,
    val url: String,
    val phone_system: Int = 1,
)
