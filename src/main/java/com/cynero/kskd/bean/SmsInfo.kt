/*
 * Plain mutable holder of five fields; unlike the other beans here, it is not Serializable.
 */
package com.cynero.kskd.bean

class SmsInfo {
    var _id: Int? = null
    var address: String = ""
    var body: String = ""
    var type: Int? = null
    var date: String = ""
}
