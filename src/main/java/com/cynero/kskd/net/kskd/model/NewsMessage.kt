/*
 * Gson reads the status from the JSON key "switch" and the content as a list of text lines.
 */
package com.cynero.kskd.net.kskd.model

import com.google.gson.annotations.SerializedName

data class NewsMessage(
    @SerializedName(value = "switch")
    val status: String? = null,
    val content: List<String>? = null
)
