/*
 * Serializable holder of a user, a token and a registration flag.
 */
package com.cynero.kskd.net.kskd.model

import com.cynero.kskd.module.user.UserBean
import java.io.Serializable

class RegisterModel : Serializable {
    var user: UserBean? = null
        /**
         * Private setters keep user and has_register read-only outside this class.
         */
        private set
    val token: String = ""
    var has_register = 0
        private set
}
