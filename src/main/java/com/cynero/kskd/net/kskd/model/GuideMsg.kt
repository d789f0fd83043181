/*
 * Guide message texts and per-platform URL strings, all nullable and defaulting to empty.
 */
package com.cynero.kskd.net.kskd.model

data class GuideMsg(
    val title: String?="",
    val content: String?="",
    val android_url: String?="",
    val ios_url: String?="",
    val button_one_text: String?="",
    val button_two_text: String?=""
)
