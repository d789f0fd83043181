/*
 * Invitation text with url and share_url; all three are required.
 */
package com.cynero.kskd.net.kskd.model

data class FriendInviteModel(
    val content: String,
    val url: String,
    val share_url: String
)
