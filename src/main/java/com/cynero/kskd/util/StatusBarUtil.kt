/*
 * Adjusts the status bar of an Activity's window: transparency with content drawn under it, icon
 * colour, plain colour and a scroll-driven fade, plus a lookup of the bar's height. All methods
 * act directly on window or decor view flags, so calls layer on each other. darkMode keeps the
 * layout flags set by setTransparent because it toggles only one bit.
 */
package com.cynero.kskd.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏：透明沉浸、深色图标、颜色、高度
 */
object StatusBarUtil {

    /**
     * Lays the content out under a transparent status bar.
     */
    fun setTransparent(activity: Activity) {
        val window = activity.window
        // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
        // because statusBarColor only takes effect with that combination.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Existing visibility flags are kept by OR-ing in the new ones. LAYOUT_FULLSCREEN places
        // the content under the bar.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun immersive(activity: Activity?) {
        activity?.let { setTransparent(it) }
    }

    /**
     * Dark status bar icons on a light bar (API 23 and above).
     */
    fun darkMode(activity: Activity?, dark: Boolean) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (dark) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clearing only the light-bar bit leaves the other visibility flags intact.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The platform dimen is looked up by name; if it is not found, the height is 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Fades the status bar from transparent to white while scrollY goes from start to end.
     */
    fun changeStatusColor(activity: Activity?, start: Int, end: Int, scrollY: Int) {
        if (activity == null) {
            return
        }
        // fraction is the position of scrollY between start and end, clamped to 0..1. With start
        // 0, end 200 and scrollY 50 it is 0.25, giving alpha 63. An empty or reversed range gives
        // a fully opaque bar.
        val fraction = if (end <= start) 1f else ((scrollY - start).toFloat() / (end - start)).coerceIn(0f, 1f)
        setStatusBarColor(activity, Color.argb((fraction * 255).toInt(), 255, 255, 255))
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}
