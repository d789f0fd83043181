/*
 * Holds two optional strings, url and url_image, both null when not given.
 */
package com.cynero.kskd.net.kskd.model

data class SplashUrlModel(
    val url: String? = null,
    val url_image: String? = null
)
