/*
 * Pairs an optional GuideMsg with a guide_status string that defaults to "0".
 */
package com.cynero.kskd.net.kskd.model

data class GuideXCModel(
    val guide_msg: GuideMsg?=null,
    val guide_status: String="0"
)
