/*
 * Draws a card-shaped scanning frame whose geometry comes from the view's current size. position
 * and bankCardPosition give the frame as 0-to-1 fractions for callers, and onDraw scales the same
 * fractions to pixels, so what is drawn and what is reported always match.
 */
package cn.jalrimex.kskd.faceppidcard.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 银行卡扫描的取景框：框外压暗，框上画边线，卡号所在的一条用上下两条线标出
 */
class BankCardIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val maskPaint = Paint().apply { color = Color.parseColor("#99000000") }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    /**
     * 卡片框，按控件宽高的比例（0~1）给出：横放的银行卡（85.6mm x 54mm），宽为控件宽度的 85%，居中
     */
    val position: RectF
        get() {
            val w = 0.85f
            // The card height is worked out in pixels from the width and then turned into a
            // fraction of the view height. On a 1080x1920 view, the card is 918 px wide and
            // 918*54/85.6 ≈ 579 px high, so h ≈ 0.30. Before layout both sizes are 0 and the
            // result is not a number.
            val h = w * width * 54f / 85.6f / height
            return RectF((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2)
        }

    /**
     * 卡号所在的一条：卡片高度的 50% 到 80%
     */
    val bankCardPosition: RectF
        get() {
            val card = position
            return RectF(card.left, card.top + card.height() * 0.5f, card.right, card.top + card.height() * 0.8f)
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val card = scaled(position)
        val path = Path().apply {
            // EVEN_ODD turns the inner rectangle into a hole, so the mask darkens only the area
            // outside the card.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(card, Path.Direction.CW)
        }
        canvas.drawPath(path, maskPaint)
        canvas.drawRect(card, linePaint)
        val number = scaled(bankCardPosition)
        canvas.drawLine(number.left, number.top, number.right, number.top, linePaint)
        canvas.drawLine(number.left, number.bottom, number.right, number.bottom, linePaint)
    }

    /**
     * Turns fractions back into pixels using the same width and height that position divided by.
     */
    private fun scaled(rect: RectF) = RectF(rect.left * width, rect.top * height, rect.right * width, rect.bottom * height)
}
