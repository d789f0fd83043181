/*
 * Adds vertical spacing to RecyclerView items. Adapter position 0 also gets space above it, so the
 * gap above the first item matches the gaps between items, and every item gets space below.
 */
package com.cynero.kskd.widget

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.jalrimex.comm.util.Common

/**
 * 列表项间距：第一项上方和每项下方留spaceDp的空白
 */
class SpacesItemDecoration(context: Context?, spaceDp: Float) : RecyclerView.ItemDecoration() {

    private val space = Common.dip2px(context, spaceDp)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) space else 0
        outRect.bottom = space
    }
}
