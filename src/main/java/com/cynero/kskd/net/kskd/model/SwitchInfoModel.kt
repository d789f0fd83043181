/*
 * Mutable Serializable record whose strings start null and id starts at 0, with an optional nested
 * Child.
 */
package com.cynero.kskd.net.kskd.model

import java.io.Serializable

class SwitchInfoModel : Serializable {
    var desc: String? = null

    var url: String? = null

    var id = 0

    var status: String? = null

    var title: String? = null

    var has_child: String? = null

    var child: Child? = null

    /**
     * Child must stay Serializable, or serializing a parent whose child is set would fail.
     */
    class Child : Serializable {
        var id = 0
        var status: String? = null
        var title: String? = null
        var desc: String? = null
        var url: String? = null
    }
}
