/*
 * Pairs the news and header messages; either stays null when the data lacks it.
 */
package com.cynero.kskd.net.kskd.model

data class NewMsgModel(
    val newsMessage: NewsMessage? = null,
    val headerMessage: HeaderMessage? = null
)
