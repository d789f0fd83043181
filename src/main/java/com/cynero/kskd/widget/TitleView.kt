/*
 * A title bar that inflates a shared layout holding a left back area, a centre title, a right text
 * and icon area, and an underline, then styles them from XML attributes. Construction reads the
 * attributes into private fields first. viewInit then inflates the layout and passes each field
 * through its public setter, so XML values and later code calls take the same paths. The setters
 * change only the child views and never write back into the fields. Clicks on the left and right
 * areas reach onClick, which runs a caller's listener or, for the back area, finishes the hosting
 * Activity.
 */
package com.cynero.kskd.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.cynero.kskd.R
import com.cynero.kskd.util.SizeUtil
import kotlinx.android.synthetic.main.title_bar_common.view.*

@NBSInstrumented
class TitleView : FrameLayout, View.OnClickListener {

    /**
     * 标题栏背景色
     */
    private var mTitleLayoutBackground: Int = 0

    /**
     * 标题栏中间标题内容
     */
    private var mTitleContent: String? = null

    /**
     * 标题内容的颜色
     */
    private var mTitleColor: Int = 0

    /**
     * 标题内容的大小
     */
    private var mTitleSize: Float = 0f

    /**
     * 标题内容的样式
     */
    private var mTitleStyle: Int = 0

    /**
     * 返回键的图标
     */
    private var mTitleBackSrc: Int = 0

    /**
     * 返回键是否显示
     */
    private var mTitleBackShow: Boolean = false

    /**
     * 右侧文字内容
     */
    private var mRightContent: String? = null

    /**
     * 右侧内容的颜色
     */
    private var mRightColor: Int = 0

    /**
     * 右侧内容字体大小
     */
    private var mRightSize: Float = 0f

    /**
     * 右侧内容字体样式
     */
    private var mRightStyle: Int = 0

    /**
     * 右侧图标
     */
    private var mRightSrc = -1

    /**
     * 右侧按钮是否显示
     */
    private var mRightShow: Boolean = false

    /**
     * 标题栏下方是否显示分割线
     */
    private var mTitleLineShow: Boolean = false


    // Left without a default so onClick can use isInitialized to tell whether a caller supplied a
    // handler; once set it can be replaced but not cleared.
    private lateinit var mOnTitleBackListener: (View) -> Unit
    private lateinit var mOnTitleRightListener: (View) -> Unit

    // This constructor only reads attributes and does not inflate, so when it is used alone the
    // child views stay absent and each setter's null check skips its work.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initFromAttributes(context, attrs)
    }

    constructor(context: Context) : this(context, null)

    // The one-argument constructor also ends up here, so both inflate the layout, and the
    // delegated constructor has already parsed the attributes that viewInit applies.
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        viewInit(context)
    }

    // With null attrs nothing is read and the fields keep their declared defaults, for example
    // false for mTitleBackShow and mTitleLineShow and -1 for mRightSrc, which viewInit then
    // applies.
    private fun initFromAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val attr = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
            mTitleLayoutBackground = attr.getColor(R.styleable.TitleView_tvLayoutBackground, 0)
            mTitleContent = attr.getString(R.styleable.TitleView_tvTitleContent)
            mTitleColor = attr.getColor(R.styleable.TitleView_tvTitleColor, 0)
            // getDimensionPixelSize returns pixels, and the fallback is 18sp converted by
            // SizeUtil, so the stored value is already in px and setTitleSize applies it with
            // COMPLEX_UNIT_PX to avoid scaling it twice.
            mTitleSize = attr.getDimensionPixelSize(
                R.styleable.TitleView_tvTitleSize,
                SizeUtil.sp2px(context, 18f)
            ).toFloat()
            // -1 marks the attribute as unset; setTitleStyle treats any other integer as a request
            // for bold.
            mTitleStyle = attr.getInteger(R.styleable.TitleView_tvTitleStyle, -1)
            // -1 means no attribute, and setBackSrc then keeps the icon defined by the layout.
            mTitleBackSrc = attr.getResourceId(R.styleable.TitleView_tvTitleBackSrc, -1)
            mTitleBackShow = attr.getBoolean(R.styleable.TitleView_tvTitleBackShow, true)
            mRightContent = attr.getString(R.styleable.TitleView_tvRightTitle)
            mRightColor = attr.getColor(R.styleable.TitleView_tvRightTitleColor, 0)
            mRightSize = attr.getDimensionPixelSize(
                R.styleable.TitleView_tvRightTitleSize,
                SizeUtil.sp2px(context, 14f)
            ).toFloat()
            mRightStyle = attr.getInteger(R.styleable.TitleView_tvRightTitleStyle, -1)
            mRightSrc = attr.getResourceId(R.styleable.TitleView_tvRightSrc, -1)
            mRightShow = attr.getBoolean(R.styleable.TitleView_tvRightShow, false)
            mTitleLineShow = attr.getBoolean(R.styleable.TitleView_tvLineShow, true)
            // The TypedArray is recycled only after the last read, because it must not be used
            // once recycled.
            attr.recycle()
        }
    }

    private fun viewInit(context: Context) {

        // With attachToRoot set to true the inflated children join this FrameLayout, and only
        // after that do synthetic references such as title_center resolve to non-null views.
        LayoutInflater.from(context).inflate(R.layout.title_bar_common, this, true)

        setTitleLayoutBackground(mTitleLayoutBackground)
        setTitleContent(mTitleContent)
        setTitleColor(mTitleColor)
        setTitleSize(mTitleSize)
        setTitleStyle(mTitleStyle)
        setBackSrc(mTitleBackSrc)
        setBackShow(mTitleBackShow)
        setRightContent(mRightContent)
        setRightColor(mRightColor)
        setRightSize(mRightSize)
        setRightStyle(mRightStyle)
        setRightSrc(mRightSrc)
        setRightShow(mRightShow)
        setLineShow(mTitleLineShow)

        // Both areas share this view as their listener, and onClick tells them apart by view id.
        title_left.setOnClickListener(this)
        title_right.setOnClickListener(this)
    }

    /**
     * 设置标题栏的背景颜色
     */
    fun setTitleLayoutBackground(backgroundColor: Int) {
        common_title_layout?.setBackgroundColor(backgroundColor)
    }

    /**
     * 设置标题栏中间标题内容
     */
    fun setTitleContent(content: String?) {
        // A null content leaves the current text in place, so passing null cannot clear the title.
        if (title_center != null && content != null) {
            title_center.text = content
        }
    }

    /***透明度*/
    fun setTitleAlpha(alpha: Float = 1.0f) {
        // Only the centre title fades; the back and right areas keep their own alpha.
        if (title_center != null) {
            title_center.alpha = alpha
        }
    }

    /**
     * 设置标题内容的颜色
     */
    fun setTitleColor(color: Int) {
        title_center?.setTextColor(color)
    }

    /**
     * 设置标题内容的大小
     */
    fun setTitleSize(size: Float) {
        // The size is in pixels; only -1 is skipped as unset, and any other value, including 0, is
        // applied.
        if (title_center != null && size != (-1).toFloat()) {
            title_center.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    /**
     * 设置标题内容的样式
     */
    fun setTitleStyle(style: Int) {
        // The style value acts only as a flag: any value except -1 turns on fake bold, and nothing
        // here turns it off again.
        if (title_center != null && style != -1) {
            title_center.paint.isFakeBoldText = true
        }
    }

    /**
     * 设置返回键的图标
     */
    fun setBackSrc(src: Int) {
        if (title_left_icon != null && src != -1) {
            title_left_icon.setImageResource(src)
        }
    }

    /**
     * 返回键是否显示
     */
    fun setBackShow(show: Boolean) {
        // INVISIBLE keeps the back area's space, so the views around it do not shift, and
        // clickability is switched together with visibility.
        if (title_left != null) {
            if (show) {
                title_left.visibility = VISIBLE
                title_left.isClickable = true
            } else {
                title_left.visibility = INVISIBLE
                title_left.isClickable = false
            }
        }
    }

    /**
     * 设置右侧文字内容
     */
    fun setRightContent(content: String?) {
        // Non-null content also reveals the text view; null leaves both the text and its
        // visibility unchanged.
        if (title_right_text != null && content != null) {
            title_right_text.visibility = VISIBLE
            title_right_text.text = content
        }
    }

    /**
     * 设置右侧字体颜色
     */
    fun setRightColor(color: Int) {
        // The text view is shown even when the colour is 0, so after viewInit title_right_text is
        // always visible once inflated.
        if (title_right_text != null) {
            title_right_text.visibility = VISIBLE
            title_right_text.setTextColor(color)
        }
    }

    /**
     * 设置右侧字体大小
     */
    fun setRightSize(size: Float) {
        // This follows the same -1 rule as setTitleSize; the attribute fallback is 14sp in pixels.
        if (title_right_text != null && size != (-1).toFloat()) {
            title_right_text.visibility = VISIBLE
            title_right_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    /**
     * 设置右侧字体样式
     */
    fun setRightStyle(style: Int) {
        // This follows the same flag rule as setTitleStyle and also reveals the right text.
        if (title_right_text != null && style != -1) {
            title_right_text.visibility = VISIBLE
            title_right_text.paint.isFakeBoldText = true
        }
    }

    /**
     * 设置右侧图标
     */
    fun setRightSrc(src: Int) {
        // The icon is shown only for a resource id other than -1, and no setter here hides it
        // again.
        if (title_right_icon != null && src != -1) {
            title_right_icon.visibility = VISIBLE
            title_right_icon.setImageResource(src)
        }
    }

    /**
     * 显示右侧按钮是否显示
     */
    fun setRightShow(show: Boolean) {
        // This mirrors setBackShow for the right area, whose attribute default is hidden.
        if (title_right != null) {
            if (show) {
                title_right.visibility = VISIBLE
                title_right.isClickable = true
            } else {
                title_right.visibility = INVISIBLE
                title_right.isClickable = false
            }
        }
    }

    /**
     * 标题栏下方是否显示分割线
     */
    fun setLineShow(show: Boolean) {
        if (title_underline != null) {
            // Unlike the two buttons, the line uses GONE, so it takes no space when hidden.
            title_underline.visibility = if (show) VISIBLE else GONE
        }
    }

    override fun onClick(v: View) {
        // The enter and exit calls bracket the whole dispatch so that the instrumentation sees the
        // complete click.
        NBSActionInstrumentation.onClickEventEnter(v, this)
        when (v.id) {
            // Without a back listener, the default action is to finish the hosting Activity.
            R.id.title_left -> if (::mOnTitleBackListener.isInitialized) {
                mOnTitleBackListener.invoke(v)
            } else {
                sendKeyBackEvent()
            }
            // The right area has no default action, so a click with no listener set does nothing.
            R.id.title_right -> if (::mOnTitleRightListener.isInitialized) {
                mOnTitleRightListener.invoke(v)
            }
        }
        NBSActionInstrumentation.onClickEventExit()
    }

    /**
     * 结束当前所在的 Activity
     */
    private fun sendKeyBackEvent() {
        // Only a context that is itself an Activity is finished; a wrapped context fails the check
        // and the click does nothing.
        if (context is Activity) {
          (context as Activity).finish()
        }
    }

    fun setOnTitleBackListener(onTitleBackListener: (View) -> Unit) {
       // Setting this replaces any earlier handler and turns off the default finish for this view.
       mOnTitleBackListener = onTitleBackListener
    }

    fun setOnTitleRightListener(onTitleRightListener: (View) -> Unit) {
       // Each later call replaces the earlier right-side handler.
       mOnTitleRightListener = onTitleRightListener
    }
}
