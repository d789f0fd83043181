/*
 * Exercises the message center under Robolectric against the stub backend: its system-message and
 * notice tabs, the all-read button in the title bar, paging, row taps, and calls that fail or are
 * refused. Each test signs a user in with signedIn, opens MessagesActivity and finds both tab
 * fragments through the fragment manager. It waits for their lists to fill before acting. Rows
 * come from the shared row helper and gestures from pull, and busy tells when a refresh or
 * load-more has settled. callsTo sends later calls to another host, so a test must point them back
 * at backend before calls are meant to succeed again.
 */
package com.cynero.kskd.module.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.util.EnvUtil
import com.cynero.kskd.webview.WebActivity
import com.cynero.kskd.module.mine.busy
import com.cynero.kskd.module.mine.pull
import com.cynero.kskd.module.mine.row
import com.cynero.kskd.module.mine.signedIn
import com.cynero.kskd.module.mine.started
import com.cynero.kskd.module.mine.waitOutTapGuard
import com.sun.net.httpserver.HttpServer
import kotlinx.android.synthetic.main.activity_messages.*
import kotlinx.android.synthetic.main.fragment_message.*
import kskd.stub.Db
import kskd.stub.obj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

class MessagesActivityTest : AppTestBase() {

    private fun open() = Robolectric.buildActivity(MessagesActivity::class.java).setup().get()

    /**
     * Returns the first fragment of type F that the activity's fragment manager holds; the type is
     * reified so it is known at run time, and first() throws when no such fragment exists.
     */
    private inline fun <reified F> MessagesActivity.page() = supportFragmentManager.fragments.filterIsInstance<F>().first()

    private fun startedWeb() = started(WebActivity::class.java)

    /**
     * A row counts as unread while its view_sys marker is visible; row scrolls the list first, so
     * i may start off screen.
     */
    private fun RecyclerView.unread(i: Int) = row(i).findViewById<View>(R.id.view_sys).visibility == View.VISIBLE

    /** The app's calls go to [host] from now on (where nothing listens: a network error). */
    private fun callsTo(host: String) { ServerUrl.HOST_CURRENT = host; EnvUtil.isChangeEnv = true }

    @Test
    fun allReadMarksTheShownTab() {
        val user = signedIn("13900000011")
        val center = open()
        val system = center.page<SystemMessageFragment>()
        val notices = center.page<NoticeMessageFragment>()
        // Waits until both tabs show exactly one row, the single message and the single notice
        // that the assertions below expect a new user to have.
        waitUntil { system.rv_message.adapter!!.itemCount == 1 && notices.rv_message.adapter!!.itemCount == 1 }

        // title_right is the all-read button; with the system tab shown it marks only system
        // messages, as the still-empty noticeRead set confirms.
        center.title_view.findViewById<View>(R.id.title_right).performClick()
        waitUntil { !system.rv_message.unread(0) }
        assertTrue(user.messages.all { it.get("status").asInt == 1 })
        assertTrue(user.noticeRead.isEmpty())

        // Selecting the second tab must move the pager too, so that the next all-read applies to
        // notices.
        center.tab.getTabAt(1)!!.select()
        assertEquals(1, center.view_paper.currentItem)
        // Without this wait, the second title_right tap, coming within 500 ms of the first, would
        // be ignored.
        waitOutTapGuard()
        center.title_view.findViewById<View>(R.id.title_right).performClick()
        waitUntil { !notices.rv_message.unread(0) }
        // noticeRead holds notice ids, and the seeded notice has id 1.
        assertEquals(setOf(1), user.noticeRead)
    }

    @Test
    fun systemMessagesPageReadOnTapAndPayNow() {
        val user = signedIn("13900000012")
        // With the one message the user already has, these ten and the reminder make 12: the first
        // page shows 10 and the load-more adds the other 2.
        repeat(10) { Db.notify(user, "通知$it", "内容$it") }
        // The extra 2 and the amount make this row the one with a pay-now button and a repayMoney
        // extra, as the checks below show.
        Db.notify(user, "还款提醒", "本期应还100.00元", 2, "100.00")
        val system = open().page<SystemMessageFragment>()
        val list = system.rv_message
        waitUntil { list.adapter!!.itemCount == 10 }

        // down = false drags up from the end of the list, which asks for the next page.
        system.refresh.pull(list, down = false)
        waitUntil { list.adapter!!.itemCount == 12 && !system.refresh.busy }
        // the last page is empty: the rows stay as they are
        system.refresh.pull(list, down = false)
        waitUntil { !system.refresh.busy }
        assertEquals(12, list.adapter!!.itemCount)
        // a refresh starts again from the first page
        system.refresh.pull(list, down = true)
        waitUntil { list.adapter!!.itemCount == 10 }
        // Lets 300 ms pass so the header can close before busy is checked.
        pass(300)
        assertFalse(system.refresh.busy)

        // Newest first: row 0 is the reminder added last, and row 1 is the tenth plain message,
        // held at index 10 of user.messages after the original one at index 0.
        assertTrue(list.unread(1))
        list.row(1).performClick()
        waitUntil { !list.unread(1) }
        assertEquals(1, user.messages[10].get("status").asInt)

        // Paying now opens WebActivity on the repayment page with the JS bridge on, and it also
        // marks the reminder read, which is awaited last.
        list.row(0).findViewById<View>(R.id.tv_pay_now).performClick()
        pass(150)
        val pay = startedWeb()
        assertTrue(pay.getStringExtra("content")!!.endsWith("/h5/#/toApp/aliRepayment"))
        assertEquals("100.00", pay.getStringExtra("repayMoney"))
        assertTrue(pay.getBooleanExtra("openJSBridge", false))
        waitUntil { user.messages.last().get("status").asInt == 1 }
    }

    @Test
    fun pageWhoseViewIsMadeAgainStillRefreshes() {
        signedIn("13900000014")
        val center = open()
        val system = center.page<SystemMessageFragment>()
        // the page's view is destroyed and made again while the page is kept, as a pager or the back stack does
        center.supportFragmentManager.beginTransaction().detach(system).commitNow()
        center.supportFragmentManager.beginTransaction().attach(system).commitNow()
        waitUntil { system.rv_message.adapter!!.itemCount == 1 }
        system.refresh.pull(system.rv_message, down = true)
        // busy must turn true right after the pull, which shows that the recreated refresh layout
        // took the gesture.
        assertTrue(system.refresh.busy)
        // Calling pass inside the condition moves time on at each poll so the refresh can finish.
        waitUntil { pass(50); !system.refresh.busy }
    }

    @Test
    fun noticesOpenAsPageOrHtmlAndAreRead() {
        val user = signedIn("13900000013")
        // The added notice has is_h5 set to 1 and a url; the test expects it to be row 0 and the
        // seeded notice to be row 1.
        Db.cfg.getAsJsonArray("notices").add(obj("id" to 2, "title" to "活动", "content" to "", "desc" to "新活动", "is_h5" to 1,
            "url" to "$backend/h5/activity", "created_at" to "2020-02-01 10:00:00"))
        val center = open()
        center.tab.getTabAt(1)!!.select()
        val list = center.page<NoticeMessageFragment>().rv_message
        waitUntil { list.adapter!!.itemCount == 2 }

        // The h5 notice opens WebActivity with type url and its url, while the seeded notice opens
        // with type html and its content.
        list.row(0).performClick()
        pass(150)
        val page = startedWeb()
        assertEquals("url", page.getStringExtra("type"))
        assertEquals("$backend/h5/activity", page.getStringExtra("content"))

        list.row(1).performClick()
        pass(150)
        val html = startedWeb()
        assertEquals("html", html.getStringExtra("type"))
        assertEquals("<p>KSKD系统维护通知</p>", html.getStringExtra("content"))
        // Both notices, ids 1 and 2, end up read.
        waitUntil { user.noticeRead == setOf(1, 2) }
    }

    @Test
    fun allReadRefusedWithoutAReasonShowsAFailToast() {
        val user = signedIn("13900000014")
        val center = open()
        // Port 0 lets the system pick a free port; the server answers every path with status 200
        // and a body carrying code 500 and no message.
        val refusing = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        refusing.createContext("/") { ex -> ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write("{\"code\":500}".toByteArray()) } }
        refusing.start()
        callsTo("http://localhost:${refusing.address.port}")
        center.title_view.findViewById<View>(R.id.title_right).performClick()
        // The app's toast is a dialog, so the test polls until the latest dialog's toast_content
        // is shown.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.toast_content)?.isShown == true }
        // Stops the server with no delay, so it does not outlive the test.
        refusing.stop(0)
        assertFalse(center.isFinishing)
        // The refused all-read leaves the first message unread and the screen open.
        assertEquals(0, user.messages[0].get("status").asInt)
    }

    @Test
    fun emptyListsFillOnRefreshAndAPageTheNetworkLostIsAskedAgain() {
        val user = signedIn("13900000015")
        // Clearing the messages and removing the only notice makes both tabs start empty, and the
        // notice is kept so it can be put back.
        user.messages.clear()
        val notice = Db.cfg.getAsJsonArray("notices").remove(0)
        val center = open()
        val system = center.page<SystemMessageFragment>()
        val board = center.page<NoticeMessageFragment>()
        waitUntil { system.rl_empty.visibility == View.VISIBLE && board.rl_empty.visibility == View.VISIBLE }

        Db.cfg.getAsJsonArray("notices").add(notice)
        board.refresh.pull(board.rv_message, down = true)
        waitUntil { board.rv_message.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, board.rl_empty.visibility)
        // There are 25 messages: the refresh shows 10, the failed load-more adds none, and the
        // retried load-more adds the second page, for a total of 20.
        repeat(25) { Db.notify(user, "通知$it", "内容$it") }
        val list = system.rv_message
        system.refresh.pull(list, down = true)
        waitUntil { list.adapter!!.itemCount == 10 }
        assertEquals(View.GONE, system.rl_empty.visibility)
        pass(300)

        // Nothing listens on localhost port 1, so the load-more fails with a network error and
        // adds no rows.
        callsTo("http://localhost:1")
        system.refresh.pull(list, down = false)
        waitUntil { !system.refresh.busy }
        // Back on the stub backend, the same page is asked for again, so the count is exactly 20
        // and not the 15 that skipping to the third page of 5 would give.
        callsTo(backend)
        system.refresh.pull(list, down = false)
        waitUntil { list.adapter!!.itemCount > 10 && !system.refresh.busy }
        assertEquals(20, list.adapter!!.itemCount)
    }
}
