/*
 * Stores a list of hint messages in shared preferences under "hint_message" and reads it back,
 * either as the whole list or as the content of the first message whose type matches.
 */
package com.cynero.kskd.util

import android.content.Context

import cn.jalrimex.comm.util.SpUtils

import com.cynero.kskd.net.kskd.model.HintMessageModel

object HintMessageUtil {

    fun save(context: Context, list: List<HintMessageModel>) {
        SpUtils.open(context).run {
            putSpData("hint_message", list)
        }
    }

    fun readAll(context: Context): List<HintMessageModel> {
        return SpUtils.open(context).let {
            // The stored value is read as a String, with "" as the default when nothing has been
            // saved, and SpUtils.stringToArray converts it into the model array.
            val value = it.getSpData("hint_message", "") as String
            SpUtils.stringToArray(value, Array<HintMessageModel>::class.java)
        }
    }

    fun readContentByType(context: Context, type: Int): String {
        readAll(context).let {
            // The first item whose non-null type equals the argument wins. Items with a null type
            // are skipped, and "" is returned when there is no match.
            if (it.isNotEmpty()) {
                it.forEach { item ->
                    if (item.type != null && type == item.type) return item.content
                }
                return ""
            } else {
                return ""
            }
        }
    }
}
