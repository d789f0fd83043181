/*
 * Checks how ProtocolUtil.goToActivity opens agreements fetched from KskdApi.document. An
 * agreement made of several parts opens a list screen whose rows each open one part in the web
 * screen. A single-part agreement opens the web screen directly. A linked agreement loads its URL
 * directly. A bare Activity serves as the screen the calls start from.
 */
package com.cynero.kskd.module.protocol

import android.app.Activity
import android.widget.TextView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.webview.WebActivity
import com.cynero.kskd.webview.web
import kotlinx.android.synthetic.main.activity_protocol.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProtocolListActivityTest : AppTestBase() {

    /**
     * A plain activity, built only on first use, that serves as the starting screen for
     * goToActivity.
     */
    private val caller: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun agreementOfSeveralPartsListsThemAndOpensEach() {
        // document(3) must answer with exactly one agreement, or single() throws.
        val agreement = KskdApi.getService(app).document(3).blockingFirst().data!!.single()
        ProtocolUtil.goToActivity(caller, agreement)
        val list = next<ProtocolListActivity>().also { pass(100) }
        assertEquals("借款协议", list.findViewById<TextView>(R.id.title_center).text)
        // Rows are read through their view holders, which exist only after the list has laid out,
        // hence the pause of 100 ms above.
        val rows = (0..1).map { list.rv_protocols.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("《借款合同》", "《委托扣款协议》"), rows.map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        rows[1].performClick()
        val part = next<WebActivity>().also { pass(200) }
        assertEquals("委托扣款协议", part.findViewById<TextView>(R.id.title_center).text)
        // A part's HTML body is loaded as data with a base URL, not fetched by URL.
        assertTrue(shadowOf(part.web).lastLoadDataWithBaseURL.data.contains("<p>借款人授权从绑定银行卡扣款。</p>"))
    }

    @Test
    fun singlePartOrLinkedAgreementOpensDirectly() {
        // document(2) answers with two agreements, taken in order as the linked one and then the
        // single one.
        val (linked, single) = KskdApi.getService(app).document(2).blockingFirst().data!!
        ProtocolUtil.goToActivity(caller, single)
        assertEquals("晋商消费金融借款合同", next<WebActivity>().findViewById<TextView>(R.id.title_center).text)
        ProtocolUtil.goToActivity(caller, linked)
        val page = next<WebActivity>().also { pass(200) }
        // A linked agreement loads its backend URL directly in the web view.
        assertEquals("$backend/h5/doc/authorization", shadowOf(page.web).lastLoadedUrl)
    }
}
