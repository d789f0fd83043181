/*
 * Tests the pre-loan home page: its ticker, cards and links, the pull-to-refresh that follows the
 * certification step, the banner after a refresh, the apply button with and without the
 * partner-app guide, the re-apply countdown after refusal and the read state of notices. Each test
 * prepares the user and config through HomeTestBase's certified, reach and admin config calls. It
 * then opens home and takes the LoanBeforeFragment once it shows. Checks cover views, started
 * intents and Db, and pass moves the clock that drives the ticker and banner.
 */
package com.cynero.kskd.module.home.loan

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardScanActivity
import com.cynero.kskd.module.certification.face_plus.liveness.LivenessActivity
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.message.MessagesActivity
import com.cynero.kskd.module.mine.busy
import com.cynero.kskd.net.request.JsonRequestBody
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.fragment_loan_before.*
import kotlinx.android.synthetic.main.view_banner.view.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoanBeforeFragmentTest : HomeTestBase() {

    @Test
    fun preLoanHomeShowsTickerCardsAndOpensTheirPages() {
        login(phone)
        val f = home().shown<LoanBeforeFragment>()
        // The ticker lines and the activity image appear only after the page shows, so both are
        // awaited.
        waitUntil { f.limitScroll.childCount > 0 && f.iv_act.isShown }
        // One of the ticker's lines must be the loan message with the masked phone.
        assertTrue(texts(f.limitScroll).contains("用户138****0001成功借款3000元"))
        assertTrue(f.loan_card1.isShown)
        pass(3000) // the ticker moves on to the notice; tapping it reads it
        // The notice is the ticker's last child. Tapping it opens its content and marks notice 1
        // as read for this user in Db.
        f.limitScroll.getChildAt(f.limitScroll.childCount - 1).performClick()
        assertEquals("<p>KSKD系统维护通知</p>", started().getStringExtra("content"))
        assertEquals(setOf(1), Db.byPhone(phone)!!.noticeRead)
        f.iv_class.performClick()
        assertEquals("$backend/h5/shanyou", started().getStringExtra("content"))
        f.iv_act.performClick()
        assertEquals("$backend/h5/selected", started().getStringExtra("content"))
        // The title bar's right button opens the message list.
        f.title_view.findViewById<View>(R.id.title_right).performClick()
        assertEquals(MessagesActivity::class.java.name, started().component!!.className)
        f.tv_hot_line.performClick()
        // The hotline places a call to the number the view shows.
        started().let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:${f.tv_hot_line.text}", it.dataString) }
    }

    @Test
    fun pullToRefreshShowsTheStepAndContinueOpensIt() {
        login(phone)
        val f = home().shown<LoanBeforeFragment>()
        certified(step = 3) // ID card and face done on the certification screens
        pull(f.refresh)
        waitUntil { Store.getUser()!!.step == 3 }
        waitUntil { pass(50); f.loan_card2.isShown && !f.loan_card1.isShown } // the cards follow 200 ms after the pull
        // The step 2 label turns white once the user reaches step 3.
        assertEquals(f.resources.getColor(R.color.white_ff), f.tv_step2.currentTextColor)
        f.iv_card2_loan.performClick()
        val next = started()
        assertEquals(CertifyPersonalInfoActivity::class.java.name, next.component!!.className)
        // Continuing from step 3 opens the base-info certification step.
        assertEquals("certifyStepBasicInfo", next.getStringExtra("certifyPersonalInfo"))
    }

    @Test
    fun continueAfterTheIdCardOpensTheLiveness() {
        certified(step = 2) // the ID card saved, no face check yet
        // refreshUser copies the server's step into Store before home opens, so the page starts at
        // this step without a pull.
        refreshUser()
        val f = home().shown<LoanBeforeFragment>()
        waitUntil { f.loan_card2.isShown }
        f.iv_card2_loan.performClick()
        val next = started()
        assertEquals(LivenessActivity::class.java.name, next.component!!.className)
        // The liveness check opens with realNameSource set to face++.
        assertEquals("face++", next.getStringExtra("realNameSource"))
    }

    @Test
    fun bannerTakesTheBannersOfARefresh() {
        // Builds n banners for the admin config, with sid, title and url all numbered 1 to n and
        // the list wrapped in brackets by joinToString. For n = 2 the value is a two-element array
        // whose urls end in a1 and a2.
        fun banners(n: Int) = admin("config", "key" to "home_basic.selected", "value" to (1..n).joinToString(",", "[", "]") {
            """{"sid":$it,"title":"活动$it","card_img_url":"","url_status":1,"url":"$backend/h5/a$it"}""" })
        banners(3)
        val f = home().shown<LoanBeforeFragment>()
        waitUntil { f.banner_view.isShown }
        val vp = f.banner_view.auto_vp
        pass(6100) // the banner turns to its third page
        vp.computeScroll() // the frame that ends the turn (this host draws none)
        // The config drops to two banners while the banner is on its third page.
        banners(2)
        pull(f.refresh)
        // The test waits in 50 ms steps until the refresh has ended.
        waitUntil { pass(50); !f.refresh.busy }
        (0 until vp.childCount).map { vp.getChildAt(it) }.single { it.left == vp.scrollX }.performClick()
        // The page in view after the refresh, the child whose left edge equals the scroll offset,
        // must be the first banner.
        assertEquals("$backend/h5/a1", started().getStringExtra("content"))
    }

    @Test
    fun jdStoreCardOpensJd() {
        // Sets a class card whose url is jd_store, with phone_system 1.
        admin("config", "key" to "home_basic.shan_you", "value" to """[{"title":"京东","card_img_url":"","url_status":1,"url":"jd_store","phone_system":1}]""")
        val f = home().shown<LoanBeforeFragment>()
        waitUntil { f.iv_class.hasOnClickListeners() }
        f.iv_class.performClick()
        // The jd_store url opens an external address with ACTION_VIEW instead of a web page.
        started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://m.jd.com", it.dataString) }
    }

    @Test
    fun applyAsksLoanConfigThenOpensIdCardScan() {
        login(phone)
        home().shown<LoanBeforeFragment>().iv_loan.performClick()
        assertEquals(IdCardScanActivity::class.java.name, started().component!!.className)
        // After applying, the user's step in Db is 1.
        assertEquals(1, Db.byPhone(phone)!!.step)
    }

    @Test
    fun xcGuideWhenOnOffersTheDownloadInstead() {
        // The guide switch is stored as a JSON string, hence the quotes inside the value.
        admin("config", "key" to "guide_xc.guide_status", "value" to "\"1\"")
        login(phone)
        val f = home().shown<LoanBeforeFragment>()
        f.iv_loan.performClick()
        dialog("下载合作应用获取更高额度").click(R.id.tv_left)
        started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("$backend/static/xc.apk", it.dataString) }
        // Choosing the download leaves the user's step at 0, so the application is not counted.
        assertEquals(0, Db.byPhone(phone)!!.step)
        // without an address from the server the fallback is fetched over https
        admin("config", "key" to "guide_xc.guide_msg.android_url", "value" to "\"\"")
        // Passing iv_loan taps it again, which reopens the guide dialog with the changed config.
        dialog("下载合作应用获取更高额度", f.iv_loan).click(R.id.tv_left)
        assertEquals("https://download.example/app_prod.apk", started().dataString)
    }

    @Test
    fun reApplyAfterRefusalTellsTheDaysLeftOrOpensTheMarket() {
        reach(2)
        // reset puts global_status 2 back on the server, and refreshUser copies it into Store
        // before home opens.
        ok(api.reset(JsonRequestBody.create(mapOf("global_status" to 2))))
        refreshUser()
        val f = home().shown<LoanBeforeFragment>()
        assertTrue(f.loan_card3.isShown)
        // The third card shows 30 days left, and the apply button's dialog states the same count.
        assertEquals("30", f.tv_loan_next.text.toString())
        dialog("距离再次申请还剩30天", f.iv_apply_loan)
        admin("config", "key" to "refuse_market.status", "value" to "1")
        // With refuse_market on, tapping apply again opens the market page instead of the
        // countdown dialog.
        tapAgain(f.iv_apply_loan)
        assertEquals("$backend/h5/market", started().getStringExtra("content"))
    }

    @Test
    fun aNoticeReadBeforeShowsNoDotInTheTicker() {
        login(phone)
        // Notice 1 is marked as read before home opens.
        Db.byPhone(phone)!!.noticeRead += 1
        val f = home().shown<LoanBeforeFragment>()
        waitUntil { f.limitScroll.childCount > 0 }
        pass(3000) // the ticker moves on to the notice
        val notice = f.limitScroll.getChildAt(f.limitScroll.childCount - 1)
        assertEquals("公告", notice.findViewById<TextView>(R.id.tv_type).text.toString())
        // A read notice keeps its type label, but its dot is GONE.
        assertEquals(View.GONE, notice.findViewById<View>(R.id.view_notice).visibility)
    }
}
