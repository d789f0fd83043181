/*
 * Holds screen-size fields that are filled once from an activity, plus helpers for dp conversion,
 * the last known location and measuring views before layout. The helpers keep no state of their
 * own.
 */
package cn.jalrimex.comm.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.location.LocationManager
import android.util.DisplayMetrics
import android.view.View

/**
 * 通用：屏幕宽高、dp换算、定位、未显示View的尺寸
 */
object Common {

    /**
     * Screen width and height in pixels. Both stay 0 until initScreenWandH runs.
     */
    @JvmField
    var W = 0

    @JvmField
    var H = 0

    fun initScreenWandH(activity: Activity) {
        val metrics = DisplayMetrics()
        // The size is read once, at the rotation current during the call, and is not refreshed
        // later.
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        W = metrics.widthPixels
        H = metrics.heightPixels
    }

    fun dip2px(context: Context?, dpValue: Float): Int {
        // Without a context the system density is used.
        val scale = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * The last known position as "longitude,latitude", or null when there is none or the location
     * permission is not granted.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(activity: Activity): String? {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            // Only enabled providers are asked, and among their cached fixes the one with the
            // newest time wins. No new fix is requested, so a device with no cached fix gives
            // null.
            val location = manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            location?.let { "${it.longitude},${it.latitude}" }
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Measures a view that has not been laid out yet: [0] is its width and [1] its height.
     */
    fun getUnDisplayViewSize(view: View): IntArray {
        // UNSPECIFIED puts no limit on either side, so the result is the size the view asks for
        // from its own content.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        return intArrayOf(view.measuredWidth, view.measuredHeight)
    }
}
