/*
 * Tests the "more" market screen, which has one RecommendLoanChooseFragment per product type. Each
 * fragment is found by its productType argument and is read through its rv_loan_list and refresh
 * views. Products are added to or retyped in the live Db config before the screen loads or
 * refreshes, and pullUp drags to ask for the next page.
 */
package com.cynero.kskd.module.recommand

import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.webview.host
import com.google.gson.JsonArray
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_recommend.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test

class RecommendLoanMoreActivityTest : AppTestBase() {

    @Test
    fun threeProductTypesPageByFifteenAndApply() {
        login("13900000064")
        // The market's products are read from the live config, so the changes below reach later
        // loads.
        val products = Db.cfg.getAsJsonObject("market").getAsJsonArray("products")
        // 15 more of type 1: that type now has a full page of 15 and two more
        repeat(15) { i ->
            products.add(products[1].asJsonObject.deepCopy().apply { addProperty("id", 10 + i); add("types", JsonArray().apply { add(1) }) })
        }
        host(RecommendFragment()).tv_more.performClick()
        val more = next<RecommendLoanMoreActivity>()
        pass(100)
        // Fragments are keyed by their productType argument, "1" to "3". A duplicate type would
        // keep the last fragment.
        val lists = more.supportFragmentManager.fragments.filterIsInstance<RecommendLoanChooseFragment>()
            .associateBy { it.requireArguments().getString("productType")!! }
        // Type 1 shows its first page of 15 of the 17 products, and types 2 and 3 show one product
        // each.
        waitUntil { listOf("1", "2", "3").map { rows(lists[it]!!).adapter!!.itemCount } == listOf(15, 1, 1) }

        pullUp(lists["1"]!!)
        // The pull up loads the remaining 2 products, bringing the count to 15 + 2 = 17.
        waitUntil { rows(lists["1"]!!).adapter!!.itemCount == 17 }
        pass(100)

        // Type 3's one product is the one with id 2, so its apply button leads to that product's
        // page with the phone attached.
        val apply = rows(lists["3"]!!).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("安心借", apply.text(R.id.tv_company_name))
        apply.findViewById<android.view.View>(R.id.tv_loan_apply).performClick()
        val page = waitForStart()
        assertEquals("安心借" to "$backend/h5/market/prod/2?phone=13900000064", page.getStringExtra("title") to page.getStringExtra("content"))
    }

    @Test
    fun productsAfterAnEmptyListHideTheEmptyView() {
        val second = Db.cfg.getAsJsonObject("market").getAsJsonArray("products")[1].asJsonObject
        // The second product keeps only type 1, which leaves the type 3 list empty.
        second.add("types", JsonArray().apply { add(1) }) // no product of type 3 yet
        host(RecommendFragment()).tv_more.performClick()
        val more = next<RecommendLoanMoreActivity>()
        pass(100)
        val list = more.supportFragmentManager.fragments.filterIsInstance<RecommendLoanChooseFragment>().first { it.requireArguments().getString("productType") == "3" }
        val empty = list.requireView().findViewById<android.view.View>(R.id.rl_empty)
        waitUntil { empty.visibility == android.view.View.VISIBLE }
        // Type 3 is added back in the config, and a pull-down refresh then brings that product in.
        second.getAsJsonArray("types").add(3)
        list.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).drag(0f, 400f)
        waitUntil { rows(list).adapter!!.itemCount == 1 }
        // The empty view must hide once rows arrive after an empty load.
        assertEquals(android.view.View.GONE, empty.visibility)
    }

    private fun rows(list: Fragment) = list.requireView().findViewById<RecyclerView>(R.id.rv_loan_list)

    /** The user drags the list up from its end, which asks for the next page. */
    private fun pullUp(list: Fragment) {
        // Down at 400 and move and up at 0, with a shared time: an upward drag from the list's end
        // that loads more.
        val refresh = list.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f).forEach { (action, y) ->
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
    }
}
