/*
 * Serializable holder for a floating window's link, image, title and display flag.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class FloatWindowBean : Serializable {
    var url: String = ""
    var img_url: String = ""
    var is_show: String = "2"
    var title: String = ""
}
