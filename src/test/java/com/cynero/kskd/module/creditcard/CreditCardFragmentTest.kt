/*
 * Checks the credit-card tab hosted on its own. Once the hot list shows one card, taps on the
 * card, on the first banner page and on the progress row must each start a web page. The title and
 * content extras of each page are asserted. opened() advances the clock before it reads the next
 * started activity, so each tap is checked in turn.
 */
package com.cynero.kskd.module.creditcard

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.recommand.text
import com.cynero.kskd.webview.host
import kotlinx.android.synthetic.main.fragment_creditcard.*
import kotlinx.android.synthetic.main.view_banner.view.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CreditCardFragmentTest : AppTestBase() {

    @Test
    fun banksCardsAndProgressOpenTheirPages() {
        val tab = host(CreditCardFragment())
        // The banner is asserted visible only after the list holds one item and a further 100 ms
        // have passed.
        waitUntil { tab.rv_hot_recommend.adapter!!.itemCount == 1 }
        pass(100)
        assertEquals(View.VISIBLE, tab.banner_hot_bank.visibility)
        val card = (tab.rv_hot_recommend as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        // Title, description and limit are joined with single spaces, so one comparison covers all
        // three.
        assertEquals("招行Young卡 首年免年费 免年费", "${card.text(R.id.tv_title)} ${card.text(R.id.tv_des)} ${card.text(R.id.tv_limit)}")

        card.performClick()
        assertEquals("招行Young卡" to "$backend/h5/card/young", opened())
        (tab.banner_hot_bank.auto_vp as ViewGroup).getChildAt(0).performClick()
        assertEquals("招商银行信用卡" to "$backend/h5/card/cmb", opened())
        tab.rl_bankcard_progress.performClick()
        assertEquals("办卡进度查询" to "$backend/h5/card/progress", opened())
    }

    /** Title and address of the web page the last tap opened (the tab opens it 150 ms after the tap). */
    private fun opened(): Pair<String?, String?> {
        pass(150)
        // nextStartedActivity removes the intent it returns, so each call sees the page of the
        // latest tap.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return page.getStringExtra("title") to page.getStringExtra("content")
    }
}
