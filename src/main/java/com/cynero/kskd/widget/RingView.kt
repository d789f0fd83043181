/*
 * Draws a full background ring and, over it, an arc that starts at the top. When show() is called,
 * the arc's sweep grows from 0 to offset times 360 degrees over one second. setOffset only stores
 * the target, so it must be called before show(). onDraw reads sweep, the animated state.
 * stopAnimation cancels the animator on restart and on detach.
 */
package com.cynero.kskd.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import cn.jalrimex.comm.util.Common

/**
 * 圆环进度：灰色底环上画出offset(0到1)比例的彩色圆弧，show()时从0转到offset
 */
class RingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val ringWidth = Common.dip2px(context, 6f).toFloat()

    private val backPaint = ringPaint(Color.parseColor("#EFF1F7"))

    private val ringPaint = ringPaint(Color.parseColor("#4A6AFF"))

    private val oval = RectF()

    private var offset = 0f

    private var sweep = 0f

    private var animator: ValueAnimator? = null

    private fun ringPaint(ringColor: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ringColor
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
    }

    fun setOffset(offset: Float) {
        // Values outside 0..1 are clamped; 0.25 later becomes a 90-degree arc.
        this.offset = offset.coerceIn(0f, 1f)
    }

    fun show() {
        // Any running animation is cancelled first so that two animators never write sweep at
        // once.
        stopAnimation()
        animator = ValueAnimator.ofFloat(0f, offset * 360f).apply {
            duration = 1000
            addUpdateListener {
                sweep = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = ringWidth / 2
        // The oval is inset by half the stroke width beyond the padding so the stroke stays inside
        // the view. With width 100, no padding and a 12px stroke, it spans 6 to 94.
        oval.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(oval, 0f, 360f, false, backPaint)
        // -90 degrees is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90f, sweep, false, ringPaint)
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }
}
