/*
 * Holds one activity banner's fields; each defaults to empty, and isClick defaults to "0".
 */
package com.cynero.kskd.module.recommand

data class ActivityInfo(
    val bannerUrl: String = "",
    val clickUrl: String = "",
    val id: String = "",
    val isClick: String = "0",
    val title: String = ""
)
