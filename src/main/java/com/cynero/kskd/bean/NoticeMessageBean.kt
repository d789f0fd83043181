/*
 * Holds one notice; is_h5 and is_read are non-null Ints defaulting to 0, while the other fields
 * may be null.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class NoticeMessageBean : Serializable {
    var id: Int? = null
    var title: String? = null
    var content: String? = null
    var is_h5: Int = 0
    var url: String? = null
    var created_at: String? = null
    var desc: String? = null
    var is_read: Int = 0
}
