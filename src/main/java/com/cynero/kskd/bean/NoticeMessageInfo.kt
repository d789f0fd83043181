/*
 * Wraps a total count and a nullable list of NoticeMessageBean entries.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class NoticeMessageInfo : Serializable{
    var total: Int? = null
    var list: List<NoticeMessageBean>? = null
}
