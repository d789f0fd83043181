/*
 * Draws a thin grid of lines between RecyclerView cells. getItemOffsets reserves room to the right
 * of and below each cell, and onDraw paints into that room. Both use isLastColumn, which works
 * from the adapter position and the GridLayoutManager span count, so the last column gets no right
 * gap.
 */
package com.cynero.kskd.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jalrimex.comm.util.Common

/**
 * 网格分割线：每格右侧和下方各一条1dp的线，最右一列不画右侧线
 */
class GridItemDivider(context: Context?) : RecyclerView.ItemDecoration() {

    private val size = Common.dip2px(context, 1f)

    private val paint = Paint().apply { color = Color.parseColor("#EFF1F7") }

    /**
     * Any layout manager other than GridLayoutManager counts as one span, which makes every item a
     * last column.
     */
    private fun spanCount(parent: RecyclerView): Int = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1

    private fun isLastColumn(parent: RecyclerView, view: View): Boolean {
        // With 3 spans, positions 2, 5 and 8 end their rows, since (2+1)%3 == 0. A view with no
        // adapter position (-1) also gives 0 and is treated as last.
        return (parent.getChildAdapterPosition(view) + 1) % spanCount(parent) == 0
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, if (isLastColumn(parent, view)) 0 else size, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The bottom line runs size pixels past the right edge so that it meets the next
            // cell's vertical line at the corner.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), (child.right + size).toFloat(), (child.bottom + size).toFloat(), paint)
            if (!isLastColumn(parent, child)) {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + size).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
