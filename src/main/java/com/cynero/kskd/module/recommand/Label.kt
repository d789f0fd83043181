/*
 * Holds a label's id, name and URL, each defaulting to an empty string.
 */
package com.cynero.kskd.module.recommand

data class Label(
    val id: String = "",
    val labelName: String = "",
    val labelUrl: String = ""
)
