/*
 * Converts dp and sp values to pixels using the context's display metrics. toInt() truncates, so
 * 1.5dp at density 1.5 gives 2 (from 2.25).
 */
package com.cynero.kskd.util

import android.content.Context
import android.util.TypedValue

/**
 * dp、sp转px
 */
object SizeUtil {

    fun dp2px(context: Context, dpValue: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics).toInt()
    }
}
