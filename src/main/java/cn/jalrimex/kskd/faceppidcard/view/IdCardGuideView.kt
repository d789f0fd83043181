/*
 * Draws an ID-card scanning frame and reports it to callers. frame() computes the rectangle from
 * the current view size, and onDraw draws the mask and guides around it. getPosition and
 * getScreenPosition return the same rectangle as view fractions or as screen pixels. The chosen
 * card side and the line switch are the only state, and each setter redraws.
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
import com.megvii.idcardquality.bean.IDCardAttr

/**
 * 身份证扫描的取景框：框外压暗，框上画边线，框内按正反面画人像或国徽的位置
 */
class IdCardGuideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Starts on the front side. The back side swaps the inner rectangle guide for a circle.
     */
    private var cardSide = IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT
    private var drawLine = true
    private val maskPaint = Paint().apply { color = Color.parseColor("#99000000") }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    fun setCardSide(side: IDCardAttr.IDCardSide) {
        cardSide = side
        invalidate()
    }

    fun setDrawLine(drawLine: Boolean) {
        this.drawLine = drawLine
        invalidate()
    }

    /**
     * 取景框在本控件中的位置，按宽高的比例（0~1）给出。rectType 为调用方的框类型，只有一种框。
     */
    fun getPosition(rectType: Int): RectF {
        val frame = frame()
        // rectType does not change the result. Before layout the sizes are 0 and the fractions are
        // not numbers.
        return RectF(frame.left / width, frame.top / height, frame.right / width, frame.bottom / height)
    }

    /**
     * 取景框在屏幕上的像素位置
     */
    fun getScreenPosition(rectType: Int): RectF {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val frame = frame()
        // Adding the view's own screen offset turns view pixels into screen pixels.
        frame.offset(location[0].toFloat(), location[1].toFloat())
        return frame
    }

    /**
     * 横放的身份证（85.6mm x 54mm），宽为控件宽度的 80%，居中
     */
    private fun frame(): RectF {
        val w = width * 0.8f
        // On a 1080-wide view, w is 864 px and h is 864*54/85.6 ≈ 545 px, centered in both
        // directions.
        val h = w * 54f / 85.6f
        val left = (width - w) / 2
        val top = (height - h) / 2
        return RectF(left, top, left + w, top + h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = frame()
        val path = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(frame, Path.Direction.CW)
        }
        canvas.drawPath(path, maskPaint)
        // With lines off, only the darkened surround is drawn.
        if (!drawLine) return
        canvas.drawRect(frame, linePaint)
        if (cardSide == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT) {
            // 人像在右侧
            canvas.drawRect(frame.left + frame.width() * 0.62f, frame.top + frame.height() * 0.15f,
                frame.left + frame.width() * 0.92f, frame.top + frame.height() * 0.75f, linePaint)
        } else {
            // 国徽在左上
            val r = frame.height() * 0.16f
            // The circle's centre is at 14% of the frame width and 25% of its height, and its
            // radius is 16% of the frame height.
            canvas.drawCircle(frame.left + frame.width() * 0.14f, frame.top + frame.height() * 0.25f, r, linePaint)
        }
    }
}
