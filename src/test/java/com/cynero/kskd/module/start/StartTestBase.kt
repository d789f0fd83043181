/*
 * Gives the start and home-shell tests their shared setup and helpers. Before each test the io
 * scheduler is replaced with a trampoline, and after it RxJavaPlugins is reset so later tests get
 * the default schedulers. startApp goes from the splash to home by tapping skip. The other helpers
 * build home directly, read its tab views, accept the first-run agreement, and look for an
 * analytics code the backend received.
 */
package com.cynero.kskd.module.start

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.home.HomeActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_splash.*
import kskd.stub.Db
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric

/**
 * What the start and home-shell tests share. The app's calls answer in the order they are made (their io work runs
 * on the calling thread), so what a screen shows does not depend on which answer comes first.
 */
abstract class StartTestBase : AppTestBase() {

    @Before
    fun freshProcess() {
        // With the trampoline, work scheduled on io runs at once on the thread that subscribes, in
        // subscription order.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** The app from its launcher screen: the splash reads the switches, the user taps "skip", home opens. */
    fun startApp(): HomeActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Skip is tapped only once the timer is shown, which is after the splash has its config.
        waitUntil { splash.ll_timer.isShown }
        splash.ll_timer.performClick()
        return next()
    }

    /**
     * Builds home directly, without going through the splash.
     */
    fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Each tab's custom view. A tab without one makes this throw.
     */
    fun tabs(home: HomeActivity) = (0 until home.bottom_layout.tabCount).map { home.bottom_layout.getTabAt(it)!!.customView!! }

    /** The user agrees to the first-run agreement. */
    fun agree() = dialog("用户协议与隐私政策").click(R.id.tv_right)

    /** A buried point (analytics event) with [code] that the backend received. */
    fun recorded(code: Int) = synchronized(Db) { Db.events.any { it.asJsonObject["params"]?.asJsonObject?.get("code")?.asString == "$code" } }
}
