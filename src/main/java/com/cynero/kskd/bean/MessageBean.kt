/*
 * Holds one message; its numeric fields are nullable and stay null when unset, while its text
 * fields default to empty strings.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class MessageBean : Serializable {
    var collection_id: Int? = null
    var id: Int? = null
    var message_type: Int? = null
    var should_pay: String? = null
    var status: Int? = null
    var url: String = ""

    var title: String = ""
    var content: String = ""
    var key_word: String = ""
    var created_at: String = ""
    var desc: String = ""
}
