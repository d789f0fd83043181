/*
 * Wraps a total count and a nullable list of MessageBean entries.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class MessageInfo : Serializable {

    var total: Int? = null
    var list: List<MessageBean>? = null


}
