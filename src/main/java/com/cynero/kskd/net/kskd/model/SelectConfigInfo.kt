/*
 * Groups four optional SelectItem option lists, each null when not supplied.
 */
package com.cynero.kskd.net.kskd.model

import java.util.ArrayList

data class SelectConfigInfo(
    val education: ArrayList<SelectItem>? = null,
    val profession: ArrayList<SelectItem>? = null,
    val relation: List<ArrayList<SelectItem>?>? = null,
    val purpose: ArrayList<SelectItem>? = null
)
