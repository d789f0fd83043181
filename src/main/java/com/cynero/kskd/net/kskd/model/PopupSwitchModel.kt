/*
 * Immutable popup record; data-class equality compares every field, including parent_id.
 */
package com.cynero.kskd.net.kskd.model

data class PopupSwitchModel(
    val id: Int,
    val channel: Int,
    val status: Int,
    val title: String,
    val url: String,
    val img_url: String,
    val img_url_oss: String,
    val parent_id: Int
)
