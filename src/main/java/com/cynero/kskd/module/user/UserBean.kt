/*
 * Serializable holder for one user's token, contact details, status flags and step number, with
 * non-null defaults for most fields.
 */
package com.cynero.kskd.module.user

import java.io.Serializable

class UserBean : Serializable {

    var token: String? = null
    var phone_num: String = ""
    var name: String = ""
    var avatar_url: String = ""
    var global_status: Int? = 0
    var is_ocr: Boolean = false
    var black_list_days: String = ""
    var source: String? = ""
    var face_discern_source: String = "ali"
    var step: Int = 0
}
