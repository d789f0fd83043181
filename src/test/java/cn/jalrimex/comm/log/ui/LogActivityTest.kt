/*
 * Drives the log list screen and its detail screen over two stored calls: a successful one made
 * first and a failed one made second. It checks their order, colours, detail text and the clear
 * button.
 */
package cn.jalrimex.comm.log.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import cn.jalrimex.comm.R
import cn.jalrimex.comm.log.LogRealmManager
import cn.jalrimex.comm.log.recorded
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.net.faceplus.FacePlusApi
import com.cynero.kskd.net.kskd.KskdApi
import kotlinx.android.synthetic.main.activity_log.*
import kotlinx.android.synthetic.main.activity_log_detail.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

class LogActivityTest : AppTestBase() {

    @Before
    fun twoCalls() {
        LogRealmManager.deleteAllData()
        KskdApi.getService(app).document(1).blockingFirst()
        pass(5)
        // runCatching swallows the failed call's exception; only its log entry matters here.
        runCatching { FacePlusApi.getService(app).getBizToken(RequestBody.create(MediaType.parse("application/json"), "{}")).blockingFirst() }
        // Waits until both entries are stored, so the screen opens over a full list.
        recorded(2)
    }

    @Test
    fun listsCallsNewestFirstWithFailuresInRedAndShowsOne() {
        val log = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        // Gives the list time to load and lay out its rows before they are looked up.
        pass(100)
        // Positions 0 and 1 must already have view holders; otherwise the !! fails the test.
        val rows = (0..1).map { log.rv_list.findViewHolderForAdapterPosition(it)!!.itemView }
        val urls = rows.map { it.findViewById<TextView>(R.id.tv_url) }
        assertEquals(listOf("$backend/faceid/v3/sdk/get_biz_token", "$backend/api/document"), urls.map { it.text.toString() })
        // The failed call's URL is shown in red and the successful one in dark gray.
        assertEquals(listOf(Color.RED, Color.DKGRAY), urls.map { it.currentTextColor })

        // Tapping the failed row starts the detail screen, which next picks up from the
        // started-activity queue.
        rows[0].performClick()
        val detail = next<LogDetailActivity>()
        assertEquals("(code = 400)", detail.tv_response_code.text.toString())
        // The response body is shown re-indented with two spaces per level.
        assertEquals("{\n  \"error\": \"MISSING_ARGUMENTS: sign\"\n}", detail.tv_response_body.text.toString())
        assertTrue(detail.tv_request_header.text.contains("\n  \"accept\": ["))
        // The first tap hides both header blocks, and the second tap shows them again.
        detail.show_header.performClick()
        assertEquals(listOf(View.GONE, View.GONE), listOf(detail.ll_request_header.visibility, detail.ll_response_header.visibility))
        detail.show_header.performClick()
        assertEquals(View.VISIBLE, detail.ll_response_header.visibility)
    }

    @Test
    fun clearAllEmptiesTheListAndTheStore() {
        val log = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        // Clear must empty both the adapter and the stored entries.
        log.tv_clear.performClick()
        assertEquals(0, log.rv_list.adapter!!.itemCount)
        assertEquals(0, LogRealmManager.queryAllByTimeDesc()!!.size)
    }
}
