/*
 * Wraps a no-argument refuse callback as a TextView click handler, ignoring the view.
 */
package com.cynero.kskd.module

import android.widget.TextView

internal class AgainRefuseAction(private val refuse: () -> Unit?) : (TextView) -> Unit {

    override fun invoke(p1: TextView) {
        refuse()
    }

}
