/*
 * Tests the recommend tab and gives the helpers for dragging, reading text and waiting for a
 * started screen that the market tests share. The fragment is hosted and then waited on until its
 * list, notice or web container reflects the backend config. Config changes made through Db.cfgSet
 * take effect on the next load, such as a pull-to-refresh done with drag.
 */
package com.cynero.kskd.module.recommand

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.webview.host
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.fragment_recommend.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class RecommendFragmentTest : AppTestBase() {

    @Test
    fun productsOpenTheirPageThroughJoinLogin() {
        // The user is logged in first, because a product page URL carries the phone number and the
        // tap records a joinLogin event.
        login("13900000063")
        val tab = host(RecommendFragment())
        waitUntil { tab.rl_loan_market_list.adapter?.itemCount == 2 }
        assertEquals("正规持牌机构，放心借款", tab.tv_content.text)
        pass(100)
        // The first row is read after a short pause, since its view holder exists only after
        // layout.
        val row = tab.rl_loan_market_list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("闪电贷 日利率：0.05%", "${row.text(R.id.tv_company_name)} ${row.text(R.id.tv_loan_rate)}")
        row.performClick()
        val page = waitForStart()
        // Both the title and the URL are checked together; the URL ends with the user's phone as a
        // query parameter.
        assertEquals("闪电贷" to "$backend/h5/market/prod/1?phone=13900000063", page.getStringExtra("title") to page.getStringExtra("content"))
        // One tap must record exactly one joinLogin event on the backend.
        assertEquals(1, Db.events.count { it.asJsonObject["kind"].asString == "joinLogin" })
    }

    @Test
    fun marketClosedShowsItsDefaultPageInTheTab() {
        // With the market status set to 2, the tab swaps its product list for a web page.
        Db.cfgSet("market.status", JsonPrimitive(2))
        val tab = host(RecommendFragment())
        waitUntil { tab.web_container.visibility == View.VISIBLE }
        assertEquals(View.GONE, tab.ll_loan_market_container.visibility)
        // The web view is the first child of the container and loads the market's default h5 page.
        assertEquals("$backend/h5/market", shadowOf(tab.web_container.getChildAt(0) as WebView).lastLoadedUrl)
    }

    @Test
    fun aRefreshKeepsOneDividerBetweenTheProducts() {
        val tab = host(RecommendFragment())
        waitUntil { tab.rl_loan_market_list.adapter?.itemCount == 2 }
        Db.cfgSet("market.notice", JsonPrimitive("新品上架"))
        // Dragging down 400 px from the top refreshes the tab with the changed notice.
        tab.refresh.drag(0f, 400f)
        waitUntil { tab.tv_content.text == "新品上架" }
        // After the refresh the list still has exactly one item decoration.
        assertEquals(1, tab.rl_loan_market_list.itemDecorationCount)
    }
}

/** The user drags this view from [from] to [to] (y): down from the top refreshes, up from the end loads more. */
fun View.drag(from: Float, to: Float) {
    // Down, move and up share one down time and event time, and they all use x = 100. Only the
    // start and end y matter, so the move jumps straight to the target.
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to).forEach { (a, y) ->
        dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100f, y, 0))
    }
}

/**
 * Reads a child TextView's text as a plain String.
 */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Waits for the app's call to answer and start the next screen; returns its intent. */
fun AppTestBase.waitForStart(): android.content.Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // peek leaves the intent in place while polling. nextStartedActivity then takes it, so a later
    // check will not see it again.
    waitUntil { app.peekNextStartedActivity() != null }
    return app.nextStartedActivity
}
