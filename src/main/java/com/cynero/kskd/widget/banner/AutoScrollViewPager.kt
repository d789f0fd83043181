/*
 * Turns the ViewPager to the next page on a timer, using a runnable that reposts itself, and wraps
 * to the first page after the last. startAutoScroll and stopAutoScroll start and stop the cycle
 * and keep isAutoScrolling in step.
 */
package com.cynero.kskd.widget.banner

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * 自动轮播的ViewPager：startAutoScroll后每隔interval毫秒翻到下一页
 */
class AutoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var interval = 3000L

    var isAutoScrolling = false
        private set

    private val scrollNext = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 0) {
                // With 4 pages, page 3 goes to (3+1)%4 = 0. An empty or missing adapter skips the
                // turn but keeps the timer running.
                setCurrentItem((currentItem + 1) % count, true)
            }
            postDelayed(this, interval)
        }
    }

    /**
     * A new interval takes effect from the next repost.
     */
    fun setInterval(interval: Long) {
        this.interval = interval
    }

    /**
     * The first page turn comes after delayTimeInMills, the later ones every interval.
     */
    fun startAutoScroll(delayTimeInMills: Int) {
        // Pending callbacks are removed first so that repeated calls never run two timers.
        removeCallbacks(scrollNext)
        isAutoScrolling = true
        postDelayed(scrollNext, delayTimeInMills.toLong())
    }

    fun stopAutoScroll() {
        isAutoScrolling = false
        removeCallbacks(scrollNext)
    }
}
