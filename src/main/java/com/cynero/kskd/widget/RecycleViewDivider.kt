/*
 * Adds a solid divider after each RecyclerView item. getItemOffsets leaves dividerHeight pixels
 * below each item (VERTICAL) or to its right (any other value), and onDraw fills that gap.
 * Orientation is compared only with LinearLayout.VERTICAL, so every other value gets the
 * horizontal behaviour.
 */
package com.cynero.kskd.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分割线：VERTICAL列表在每项下方画一条横线，HORIZONTAL列表在每项右侧画一条竖线
 */
class RecycleViewDivider(
    context: Context?,
    private val orientation: Int,
    private val dividerHeight: Int,
    dividerColor: Int = Color.parseColor("#EFF1F7")
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dividerColor
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight)
        } else {
            outRect.set(0, 0, dividerHeight, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Children of a RecyclerView carry RecyclerView.LayoutParams. The margin is added so
            // the line sits outside the item's margin.
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayout.VERTICAL) {
                val top = child.bottom + params.bottomMargin
                // A horizontal line spans the parent's width inside its padding: with width 1080
                // and padding 16 on each side, it runs from 16 to 1064.
                c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), (top + dividerHeight).toFloat(), paint)
            } else {
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), parent.paddingTop.toFloat(), (left + dividerHeight).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
