/*
 * Covers the review-passed page at step 3: accepting the offer with the risk plan, leaving while
 * the plan is processed, an insurance agreement link that follows the config, and a card that must
 * be signed again. The plan flow passes through dialogs in order: the suggestion, the plan dialog
 * holding a WebView, the signed-file dialog opened by the page's agreement message, then back to
 * the plan. Joining is recorded in SpUtils under examineSuccessStatus as the phone followed by #1,
 * which the first two tests read and the last one presets.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.app.DownloadManager
import android.view.ViewGroup
import android.webkit.WebView
import cn.jalrimex.comm.util.SpUtils
import com.cynero.kskd.R
import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.LoanStatusFragment
import kotlinx.android.synthetic.main.fragment_loan_status.*
import kotlinx.android.synthetic.main.fragment_loan_status_review_success.*
import kskd.stub.Db
import kskd.stub.int
import kskd.stub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoanStatusReviewSuccessFragmentTest : HomeTestBase() {

    @Test
    fun acceptingTheOfferJoinsThePlanAndGetsTheMoney() {
        reach(3)
        val a = home()
        val f = a.shown<LoanStatusReviewSuccessFragment>()
        // Both the amount and the agreement text must have arrived before the link can be tapped.
        waitUntil { f.tv_sure_money.text == "¥ 3000" && f.tv_agree_content.text.contains("《平台服务协议》") }
        // The signature is read before the flow so its file_url can later be compared with the
        // download request.
        val sign = Db.byPhone(phone)!!.signs[2]!! // the loan contract's trust signature is asked for
        f.tv_agree_content.tapLink("《平台服务协议》")
        // The service agreement opens with its address as content and openJSBridge set to true.
        started().let { assertEquals("$backend/h5/doc/service", it.getStringExtra("content")); assertTrue(it.getBooleanExtra("openJSBridge", false)) }
        f.btn_continue_pay.performClick()
        // The 2000 ms and 200 ms waits let the suggestion dialog and then the plan dialog appear
        // before they are looked up.
        pass(2000)
        dialog("建议您加入风险保障计划").click(R.id.ll_pay)
        pass(200)
        val plan = ShadowDialog.getLatestDialog()
        val page = plan.findViewById<ViewGroup>(R.id.fl_web).getChildAt(0) as WebView
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith("$backend/h5/insurance/aggregate?"))
        plan.pageSays("agreement") // 同意并加入: the signed file is shown
        // The signed-file dialog takes the plan's place as the latest dialog; the wait ends once a
        // different dialog is on top.
        waitUntil { ShadowDialog.getLatestDialog() != plan }
        val file = ShadowDialog.getLatestDialog()
        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Showing the signed file queues a download whose uri is the signature's file_url.
        assertEquals(sign.str("file_url"), shadowOf(dm.getRequest(0)).uri.toString())
        file.click(R.id.btn_confirm)
        // Once the file is confirmed, the page's agree message joins the plan; pass(3000) covers
        // the processing before the plan closes.
        plan.pageSays("agree")
        pass(3000)
        assertTrue(f.layout_review_success.isShown && !plan.isShowing)
        assertEquals("$phone#1", SpUtils.open(app).getSpData("examineSuccessStatus", ""))
        f.iv_checked.performClick()
        // iv_checked ticks the terms before get money; without it the last test shows a
        // read-and-agree dialog instead.
        f.btn_get_money.performClick()
        a.shown<LoanStatusLoaningFragment>()
        // After get money the account's global value is 40.
        assertEquals(40, Db.byPhone(phone)!!.global)
    }

    @Test
    fun leavingWhileTheJoinedPlanIsProcessedKeepsItJoined() {
        reach(3)
        val f = home().shown<LoanStatusReviewSuccessFragment>()
        waitUntil { f.tv_sure_money.text == "¥ 3000" }
        f.btn_continue_pay.performClick()
        pass(2000)
        dialog("建议您加入风险保障计划").click(R.id.ll_pay)
        pass(200)
        ShadowDialog.getLatestDialog().pageSays("agree")
        // Home closes right after agree and before the 3000 ms of processing; the stored
        // examineSuccessStatus shows the join still completed.
        closeHome()
        pass(3000)
        assertEquals("$phone#1", SpUtils.open(app).getSpData("examineSuccessStatus", ""))
    }

    @Test
    fun theInsuranceAgreementFollowsTheLoanInfoOnce() {
        // Values are JSON, so the type is a quoted string; insurance starts off, so the first
        // agreement text holds only the service agreement.
        admin("config", "key" to "loan.pre_type", "value" to "\"POLICY\"")
        admin("config", "key" to "loan.insurance_status", "value" to "0")
        reach(3)
        val a = home()
        val f = a.shown<LoanStatusReviewSuccessFragment>()
        val agree = f.tv_agree_content
        waitUntil { f.tv_sure_money.text == "¥ 3000" && agree.text.contains("《平台服务协议》") }
        // Turning insurance on takes effect only after the refresh, which adds the insurance
        // agreement link.
        admin("config", "key" to "loan.insurance_status", "value" to "1")
        pull(a.shown<LoanStatusFragment>().refresh)
        waitUntil { agree.text.contains("《保险协议》") }
        admin("config", "key" to "loan.insurance_title", "value" to "\"保险条款\"")
        // Only the title changes; the refresh must replace the old link text rather than add a
        // second one, which the assertFalse checks.
        pass(500)
        pull(a.shown<LoanStatusFragment>().refresh)
        waitUntil { agree.text.contains("《保险条款》") }
        assertFalse(agree.text.contains("《保险协议》"))
    }

    @Test
    fun aCardThatMustBeSignedAgainGoesToTheResignScreen() {
        reach(3)
        // The resign call plus the preset join make get money lead to the resign screen instead of
        // the plan.
        admin("resign")
        SpUtils.open(app).putSpData("examineSuccessStatus", "$phone#1") // the plan was joined before
        val f = home().shown<LoanStatusReviewSuccessFragment>()
        waitUntil { f.tv_money.text == "¥ 3000" }
        f.btn_get_money.performClick()
        // The first tap without the box ticked only shows the read-and-agree dialog.
        dialog("请阅读并同意相关条款")
        f.iv_checked.performClick()
        tapAgain(f.btn_get_money)
        val resign = started()
        assertEquals("bankCardResign", resign.getStringExtra("changeBankCard"))
        // The card info passed on contains the full card number so the resign screen can show it.
        assertTrue(resign.getStringExtra("bankCardInfo")!!.contains("6214830000000001"))
        // global stays at 3: nothing moves on until the card is signed again.
        assertEquals(3, Db.byPhone(phone)!!.global)
    }
}
