/*
 * Clips the image to a rounded rectangle the size of the whole view before the ImageView draws it.
 */
package com.cynero.kskd.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import cn.jalrimex.comm.util.Common

/**
 * 圆角图片，圆角半径8dp
 */
class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val radius = Common.dip2px(context, 8f).toFloat()

    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // The path is rebuilt on every draw so it follows size changes, and save/restore keeps the
        // clip to this drawing only.
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
