package com.cynero.kskd.module.start

import android.view.View
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.home.HomeActivity
import kotlinx.android.synthetic.main.activity_splash.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SplashTest : AppTestBase() {

    @Test
    fun splashCountsDownThenOpensHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.ll_timer.visibility == View.VISIBLE }
        pass(2000)
        next<HomeActivity>()
        assertTrue(splash.isFinishing)
    }
}
