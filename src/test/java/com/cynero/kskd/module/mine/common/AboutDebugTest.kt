/*
 * Tests the debug tools on the About screen. One types a token to sign in as that token's user;
 * the other is a log switch that either shows a floating bubble opening the log screen or sends
 * the user to a permission editor. The screen is opened through ARouter by its path and taken with
 * next. The @Before step checks for the debug build and clears FloatViewManager's static instance.
 * windows lists the views the window manager's shadow holds, and denyOverlay replaces the app-ops
 * service with a proxy.
 */
package com.cynero.kskd.module.mine.common

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jalrimex.comm.log.FloatViewManager
import cn.jalrimex.comm.log.ui.LogActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.BuildConfig
import com.cynero.kskd.R
import com.cynero.kskd.module.home.HomeActivity
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.activity_about.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The About screen's debug-build tools (the tests run the debug build). */
class AboutDebugTest : AppTestBase() {

    @Before
    fun freshProcess() {
        // Fails at once if the tests are not running the debug build that this class relies on.
        assertTrue(BuildConfig.DEBUG)
        // the bubble's manager keeps the first context of the process; each test is a new process
        FloatViewManager::class.java.getDeclaredField("mFloatViewManager").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun tokenEditSignsInAsThatTokensUserAndGoesHome() {
        // login returns the user's token, and the user is then cleared from Store so that only the
        // typed token can sign in again.
        val token = login("13900000055")
        Store.clearUser()
        openAbout().tv_token_edit.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText(token)
        dialog.findViewById<View>(R.id.btn_sure).performClick()
        val home = started()
        assertEquals("13900000055" to token, Store.getUser()!!.phone_num to Store.getUser()!!.token)
        // home comes to the front, over what was opened above it
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // CLEAR_TOP is checked through a mask, since other flags may be set as well.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun logSwitchOnXiaomiWithOverlayAllowedShowsABubbleThatOpensTheLog() {
        // The manufacturer is set through ShadowBuild before the screen opens, so the switch takes
        // that manufacturer's path.
        ShadowBuild.setManufacturer("Xiaomi")
        val about = openAbout()
        about.switch_log.isChecked = true // its row is hidden in the code as written
        // single() expects exactly one TextView among the windows: the bubble.
        val bubble = windows().filterIsInstance<TextView>().single()
        // Down, move and up share one down time, so they form a single gesture.
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) = bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5f, 0))
        // Drags sideways from x 5 to x 200, keeping y at 5.
        listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f).forEach { touch(it.first, it.second) }
        assertEquals(null, shadowOf(app).nextStartedActivity) // a sideways drag moves the bubble only
        // A down and an up at the same point with no move between them count as a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touch(it, 5f) }
        next<LogActivity>()

        about.switch_log.isChecked = false
        // Turning the switch off removes the bubble's window and clears the manager's added flag.
        assertFalse(windows().contains(bubble))
        assertFalse(FloatViewManager.getInstance(app).isAddFloatView)
    }

    @Test
    fun logSwitchOnXiaomiWithoutOverlaySendsToItsPermissionEditor() {
        ShadowBuild.setManufacturer("Xiaomi")
        // This runs before openAbout, so the screen's check already meets the proxy.
        denyOverlay()
        val about = openAbout()
        about.switch_log.isChecked = true
        assertEquals("去设置页面打开悬浮窗权限", ShadowToast.getTextOfLatestToast())
        // The switch turns itself back off when the permission is missing.
        assertFalse(about.switch_log.isChecked)
        // Lets a moment pass, because the permission-editor intent is started after the toast.
        pass(1)
        assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(app).nextStartedActivity.action)
        assertTrue(windows().none { it is TextView })
    }

    /** The user has not let the app draw over others: the host's app-ops service answers "ignored" for it. */
    private fun denyOverlay() {
        val ops = app.getSystemService(AppOpsManager::class.java)
        // Keeps the real service so that every other call is forwarded to it.
        val host = ReflectionHelpers.getField<Any>(ops, "mService")
        val service = Class.forName("com.android.internal.app.IAppOpsService")
        // A dynamic proxy of IAppOpsService answers checkOperationForDevice for op code 24 with
        // MODE_IGNORED and forwards every other call; args is null for methods with no arguments,
        // hence the empty array.
        ReflectionHelpers.setField(ops, "mService", Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
            if (method.name == "checkOperationForDevice" && args?.get(0) == 24) AppOpsManager.MODE_IGNORED else method.invoke(host, *(args ?: arrayOf()))
        })
    }

    /**
     * Shadow.extract reaches Robolectric's shadow of the window manager, and its views list holds
     * the views added as windows.
     */
    private fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    private fun openAbout(): AboutActivity {
        // Navigates by route path, and next then returns the activity that was started.
        ARouter.getInstance().build("/mine/common/about").navigation()
        return next()
    }
}
