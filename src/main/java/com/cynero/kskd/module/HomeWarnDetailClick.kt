/*
 * Runs showDetail on a TextView click, but only when both title and url are non-null.
 */
package com.cynero.kskd.module

import android.widget.TextView

internal class HomeWarnDetailClick(
    private val title: String?,
    private val url: String?,
    private val showDetail: () -> Unit
) : (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (title != null && url != null) showDetail()
    }
}
