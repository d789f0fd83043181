/*
 * Tests the splash screen in three cases: with an ad that loads, with an ad that fails to load,
 * and with no ad configured. It checks which image shows, that the ad URL is saved and cached, the
 * countdown, and the opening of home. StartTestBase runs io work on the calling thread, so the
 * splash config and the image answer in order before the checks.
 */
package com.cynero.kskd.module.start

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jalrimex.comm.util.ImageUtil
import cn.jalrimex.comm.util.SpUtils
import com.cynero.kskd.R
import com.cynero.kskd.module.home.HomeActivity
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.activity_splash.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The io work runs on the calling thread through StartTestBase.
 */
class SplashTest : StartTestBase() {

    @Test
    fun splashShowsTheAdCountsDownThenOpensHomeWithTheSwitchedTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The timer shows once the ad is displayed, so the image is checked only after that.
        waitUntil { splash.ll_timer.visibility == View.VISIBLE }
        assertTrue(splash.iv_adv.drawable is BitmapDrawable)
        assertNotEquals(R.drawable.splash, shadowOf(splash.iv_adv.drawable).createdFromResId) // the ad, not the local image
        // The ad's URL is kept under splashUrl.
        assertEquals("$backend/static/splash.png", SpUtils.open(app).getSpData("splashUrl", ""))
        assertNotNull(ImageUtil.readCacheImage(app, "$backend/static/splash.png")) // the next start shows it from the cache
        // The countdown starts at 3 seconds.
        assertEquals("3s", splash.tv_timer.text)
        // Once 2000 ms of clock time have passed, the splash has started home and is finishing.
        pass(2000)
        val home = next<HomeActivity>()
        assertTrue(splash.isFinishing)
        // the menu switch: recommend and credit card on; the icon badge on the recommend tab
        val tabs = tabs(home)
        // The four tab labels and the recommend badge reflect the menu switches the splash read.
        assertEquals(listOf("首页", "推荐", "信用卡", "我的"), tabs.map { it.findViewById<TextView>(R.id.tab_text_tv).text })
        assertEquals(View.VISIBLE, tabs[1].findViewById<ImageView>(R.id.tab_icon_subscript_iv).visibility)
    }

    @Test
    fun anAdThatFailsToLoadShowsTheLocalImageAndCountsDown() {
        // The ad points at an image path the backend has no file for.
        Db.cfgSet("splash.url_image", JsonPrimitive("{host}/files/none.png"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.ll_timer.isShown }
        // When the ad fails, the local splash drawable is shown instead.
        assertEquals(R.drawable.splash, shadowOf(splash.iv_adv.drawable).createdFromResId)
    }

    @Test
    fun withoutAnAdTheLocalImageShowsAndSkipOpensHomeAtOnce() {
        // A null splash config means there is no ad at all.
        Db.cfgSet("splash", JsonNull.INSTANCE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.ll_timer.isShown }
        assertEquals(R.drawable.splash, shadowOf(splash.iv_adv.drawable).createdFromResId)
        splash.ll_timer.performClick()
        next<HomeActivity>()
        assertTrue(splash.isFinishing)
        // After skipping, a further 2000 ms must not start home a second time.
        pass(2000)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
