/*
 * A GridView that measures to the full height of all its rows instead of scrolling, and draws 1dp
 * divider lines over its cells. onMeasure replaces the height spec with a very large AT_MOST
 * limit. dispatchDraw first draws the children, then works out the column count from the first
 * child's width. It draws right and bottom edges based on each cell's position, then adds vertical
 * lines for the empty slots in an incomplete last row.
 */
package com.cynero.kskd.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

import cn.jalrimex.comm.util.Common

import com.cynero.kskd.R

/**
 * 功能： 重写的GridView
 */
class MyGridView(context: Context, attrs: AttributeSet) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Integer.MAX_VALUE shr 2 is the largest size that fits in MeasureSpec's size bits, so
        // AT_MOST lets every row be measured.
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)

        super.onMeasure(widthMeasureSpec, expandSpec)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the divider lines are painted on top of them.
        super.dispatchDraw(canvas)
        try {
            //1、获取item  获取GridView列数
            val childAt = getChildAt(0)
            // Columns are inferred from widths, for example 1080 / 360 = 3. With no children or a
            // zero width, the exception is caught below and no lines are drawn.
            val columns = width / childAt.width
            //获取子布局的个数
            val childCount = childCount
            //2、创建画笔  设置画笔
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = Common.dip2px(context, 1f).toFloat()
            paint.color = context.resources.getColor(R.color._F8F9FE)

            //3、循环遍历子布局  两个线
            (0 until childCount)
                    .forEach { index ->
                        val cellView = getChildAt(index)
                        //当前条目的位置+1 取余数 == 0 说明右边没有其他条目了
                        if ((index + 1) % columns == 0) {
                            // This branch is the last column (with 3 columns, indices 2, 5, 8…),
                            // which gets only a bottom line.
                            canvas.drawLine(cellView.left.toFloat(), cellView.bottom.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat(), paint)

                        } else if (index + 1 > childCount - childCount % columns) {
                            // Cells in an incomplete last row get only a right line; for example,
                            // with 7 children and 3 columns, 7 - 1 = 6, so only index 6 takes this
                            // branch.
                            canvas.drawLine(cellView.right.toFloat(), cellView.top.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat(), paint)

                        } else {

                            //画右边的线  右边 上-->下
                            canvas.drawLine(cellView.right.toFloat(), cellView.top.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat(), paint)
                            //画底部的线  左->右
                            canvas.drawLine(cellView.left.toFloat(), cellView.bottom.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat(), paint)
                        }
                    }
            //其余的单独补齐
            if (childCount % columns != 0) {
                // Each empty slot gets a vertical line, offset by whole cell widths. With 7
                // children and 3 columns that is 2 lines, at lastView.right and at lastView.right
                // + width.
                for (i in 0 until columns - childCount % columns) {
                    val lastView = getChildAt(childCount - 1)
                    canvas.drawLine((lastView.right + lastView.width * i).toFloat(),
                            lastView.top.toFloat(),
                            (lastView.right + lastView.width * i).toFloat(),
                            lastView.bottom.toFloat(),
                            paint)
                }
            }
        } catch (e: Exception) {
            //绘制分割线失败时忽略
        }
    }
}
