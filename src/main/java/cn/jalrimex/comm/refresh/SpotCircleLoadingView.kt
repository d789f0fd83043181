/*
 * Draws a ring of spotCount dots and animates it with a Runnable that moves the highlight to the
 * next dot every 100 ms, redraws and posts itself again. The loop runs only while the view is
 * shown. Every path that posts it first removes it, so at most one copy is queued at a time.
 */
package cn.jalrimex.comm.refresh

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 加载中：一圈圆点依次变亮的转圈动画，只在显示时转动
 */
class SpotCircleLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val spotCount = 8

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4A6AFF") }

    /**
     * Index of the brightest dot, always in 0 until spotCount.
     */
    private var current = 0

    private val step = object : Runnable {
        override fun run() {
            current = (current + 1) % spotCount
            invalidate()
            postDelayed(this, 100)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        if (size <= 0) {
            return
        }
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val spotRadius = size / 10f
        // The ring radius leaves one spot radius of room, so the spots touch the padded square but
        // do not cross it. Dot 0 sits at the top and the index grows clockwise, because sin gives
        // the x offset and minus cos gives the y offset.
        val radius = size / 2f - spotRadius
        // With current 3, dot 3 gets alpha 255, dot 2 gets 255*7/8 = 223, and dot 4, which is next
        // in line, gets 255*1/8 = 31. Adding spotCount keeps the modulo non-negative.
        for (i in 0 until spotCount) {
            // The current spot is opaque and the ones behind it fade out.
            paint.alpha = 255 * (spotCount - (current - i + spotCount) % spotCount) / spotCount
            val angle = Math.toRadians(360.0 * i / spotCount)
            canvas.drawCircle(cx + radius * Math.sin(angle).toFloat(), cy - radius * Math.cos(angle).toFloat(), spotRadius, paint)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        removeCallbacks(step)
        // isShown also needs every ancestor to be visible and the view to be attached, so a hidden
        // parent stops the loop too.
        if (isShown) {
            postDelayed(step, 100)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(step)
        super.onDetachedFromWindow()
    }
}
