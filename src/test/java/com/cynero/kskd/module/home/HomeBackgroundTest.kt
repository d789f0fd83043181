/*
 * Covers what the home screen does in the background: reacting to an ended session and to lost
 * connectivity, storing server hints for the next start, and sending device, advertising and
 * buried-point pings. Tests arrange state in the stub Db or through Android's secure settings and
 * Robolectric shadows, and then start home. They then poll Store, Db or the views until the
 * expected effect appears.
 */
package com.cynero.kskd.module.home

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.provider.Settings
import android.widget.TextView
import com.cynero.kskd.R
import com.cynero.kskd.module.login.PhoneLoginActivity
import com.cynero.kskd.module.start.StartTestBase
import com.cynero.kskd.util.Store
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_home.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeBackgroundTest : StartTestBase() {

    @Test
    fun anExpiredSessionClearsTheUserAndOpensLogin() {
        login()
        synchronized(Db) { Db.sessions.clear() } // the backend ends the session: its calls now answer 401
        home()
        // Logout shows first as Store no longer reporting a login, and then as PhoneLoginActivity
        // being started.
        waitUntil { !Store.checkLogin() }
        next<PhoneLoginActivity>()
        // each call answered 401 opens login: the host keeps one login screen on top
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.packageManager.getActivityInfo(ComponentName(app, PhoneLoginActivity::class.java), 0).launchMode)
    }

    @Test
    fun losingTheNetworkShowsTheOfflineNotice() {
        home()
        // The active network is removed first and the connectivity broadcast sent after, so
        // whatever receives it sees no network.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        dialog("网络异常，请检查网络连接")
    }

    @Test
    fun theServersHintTextsAreStoredAndShownOnTheNextStart() {
        // One hint of type 16 carries the hotline text that tv_hot_line shows later.
        Db.cfgSet("hints", JsonParser.parseString("""[{"type": 16, "content": "400-123-4567"}]"""))
        home()
        // The first start stores the hints, and only the second, a fresh HomeActivity, is expected
        // to show them.
        val next = home()
        waitUntil { next.findViewById<TextView>(R.id.tv_hot_line)?.isShown == true }
        assertEquals("400-123-4567", next.findViewById<TextView>(R.id.tv_hot_line).text)
    }

    @Test
    fun homeSendsTheDeviceAndAdvertisingPingsAndTabBuriedPoints() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val home = home()
        // Both pings keyed by the device id must arrive, and Db is read under its lock as
        // elsewhere in these tests.
        waitUntil { synchronized(Db) { Db.ads.containsAll(listOf("active:a1b2c3d4", "apiActive:a1b2c3d4")) } }
        home.bottom_layout.getTabAt(1)!!.select() // 我的
        // Selecting the tab must record event 1080.
        waitUntil { recorded(1080) }
    }
}
