/*
 * Shows one item view at a time from a LimitScrollAdapter. Once startScroll is called, it replaces
 * the item every interval with the next one, sliding the new view up from below while the old view
 * slides out. The repeating scrollNext runnable and setDataAdapter share index, the adapter and
 * the scrolling flag. cancel stops the cycle and also runs on detach. Clicking an item passes its
 * view tag to the listener.
 */
package com.cynero.kskd.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * 上下滚动的公告条：一次显示一条，每隔3秒向上滚出下一条，点击回调这一条的tag
 */
class LimitScrollerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface LimitScrollAdapter {
        val count: Int

        fun getView(index: Int): View?
    }

    fun interface OnItemClickListener {
        fun onItemClick(data: Any?)
    }

    private val interval = 3000L

    private val duration = 500L

    private var adapter: LimitScrollAdapter? = null

    private var itemClickListener: OnItemClickListener? = null

    private var index = 0

    private var scrolling = false

    private val scrollNext = object : Runnable {
        override fun run() {
            // The runnable reposts itself every time, even with zero or one item, so items added
            // later still scroll. index wraps: with 3 items, 2 goes to 0.
            val count = adapter?.count ?: 0
            if (count > 1) {
                index = (index + 1) % count
                showItem(true)
            }
            postDelayed(this, interval)
        }
    }

    /**
     * Shows the first item of the new adapter; a running scroll goes on with the new items.
     */
    fun setDataAdapter(adapter: LimitScrollAdapter?) {
        this.adapter = adapter
        index = 0
        showItem(false)
    }

    fun startScroll() {
        // The flag stops a second call from posting a second runnable, which would double the
        // rate.
        if (scrolling) {
            return
        }
        scrolling = true
        postDelayed(scrollNext, interval)
    }

    fun cancel() {
        scrolling = false
        removeCallbacks(scrollNext)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    private fun showItem(animate: Boolean) {
        val old = if (childCount > 0) getChildAt(childCount - 1) else null
        // An index past the adapter's count, or a null view from the adapter, clears the view.
        val item = if ((adapter?.count ?: 0) > index) adapter?.getView(index) else null
        if (item == null) {
            removeAllViews()
            return
        }
        item.setOnClickListener { itemClickListener?.onItemClick(it.tag) }
        addView(item)
        // Without animation, with no previous view, or before layout when height is 0, the old
        // view is swapped out at once.
        if (!animate || old == null || height == 0) {
            removeView(old)
            return
        }
        // The new view starts one height below and the old view moves one height up, both over
        // duration ms. The old view is removed only when its animation ends, so two children exist
        // briefly.
        item.translationY = height.toFloat()
        item.animate().translationY(0f).setDuration(duration).start()
        old.animate().translationY(-height.toFloat()).setDuration(duration).withEndAction { removeView(old) }.start()
    }

    override fun onDetachedFromWindow() {
        cancel()
        super.onDetachedFromWindow()
    }
}
