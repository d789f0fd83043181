/*
 * Holds title and detail text, an isAuthen flag defaulting to false, and a nullable resId.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class PromoteBean : Serializable {
    var title: String = ""
    var detail: String = ""
    var isAuthen : Boolean = false
    var resId: Int? = null

}
