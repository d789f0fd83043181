/*
 * Advertisement entry with image, title, subtitle, button label and link, all defaulted.
 */
package com.cynero.kskd.net.kskd.model

data class ADModel (
        val id: Int = 0,
        val img_url: String = "",
        val title: String = "",
        val subtitle: String = "",
        val button_name: String = "",
        val url_set: String = ""
)
