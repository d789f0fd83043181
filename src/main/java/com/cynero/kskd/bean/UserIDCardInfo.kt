/*
 * Holds ID card data such as image fields, name, number, address, issuer and validity dates, all
 * strings defaulting to empty, plus nullable Int fields is_valid and audit that stay null until
 * set.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class UserIDCardInfo : Serializable {

    var id: String = ""
    var user_id: String = ""
    var id_card_front: String = ""
    var id_card_back: String = ""
    var hand_cert: String = ""
    var name: String = ""
    var num: String = ""
    var domicile_address: String = ""
    var is_valid: Int? = null
    var issuing_authority: String = ""
    var issue_gov_code: String = ""
    var valid_date_begin: String = ""
    var valid_date_end: String = ""
    var audit: Int? = null
}
