/*
 * Checks the Mine tab when signed in and when signed out: the header texts, which screen each row
 * starts, and how the customer-service chat is set up. mine hosts a new MineFragment in a plain
 * AppCompatActivity. tap clicks a view, lets 150 ms pass, and checks the started intent with
 * started. Because started takes each intent off the queue, taps are checked in the order they are
 * made.
 */
package com.cynero.kskd.module.mine

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.udesk.UdeskSDKManager
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.login.PhoneLoginActivity
import com.cynero.kskd.module.mine.bankcard.BankCardManageActivity
import com.cynero.kskd.module.mine.common.AboutActivity
import com.cynero.kskd.module.mine.common.SystemDetectionActivity
import com.cynero.kskd.module.mine.detail.UserDetailActivity
import com.cynero.kskd.module.mine.loanrecord.LoanRecordActivity
import com.cynero.kskd.module.mine.promote.PromoteLimitActivity
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.webview.WebActivity
import kotlinx.android.synthetic.main.fragment_mine.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MineFragmentTest : AppTestBase() {

    /** The Mine tab as the home screen shows it. */
    private fun mine(): MineFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow creates the fragment's view before the method returns, so the synthetic view
        // fields can be used at once.
        return MineFragment().also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    private fun MineFragment.tap(id: Int, opens: Class<*>): Intent {
        view!!.findViewById<View>(id).performClick()
        pass(150)
        return started(opens)
    }

    @Test
    fun loggedInHeaderAndRowsOpenTheirScreens() {
        login("13900000021")
        val mine = mine()
        // The header masks the phone: 13900000021 keeps its first three and last four digits, with
        // asterisks in between.
        assertEquals("139 **** 0021", mine.tv_name.text.toString())
        assertEquals("星河是你最坚实的后盾", mine.tv_login_status.text.toString())
        mine.tap(R.id.cons_login, UserDetailActivity::class.java)
        mine.tap(R.id.ll_borrow_record, LoanRecordActivity::class.java)
        mine.tap(R.id.ll_bank, BankCardManageActivity::class.java)
        mine.tap(R.id.ll_promote_amount, PromoteLimitActivity::class.java)
        mine.tap(R.id.ll_about, AboutActivity::class.java)
        mine.tap(R.id.ll_system_detection, SystemDetectionActivity::class.java)

        // The WeChat row shows a dialog instead of opening a screen.
        mine.ll_wx.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        mine.ll_share.performClick()
        // The share page starts later, so the loop lets 50 ms pass on each poll until an intent is
        // waiting.
        waitUntil { pass(50); shadowOf(app).peekNextStartedActivity() != null }
        val invite = started(WebActivity::class.java)
        // Both the invite page and its share url are built on backend.
        assertEquals("$backend/h5/invite", invite.getStringExtra("content"))
        assertEquals("$backend/h5/invite/share", invite.getStringExtra("shareUrl"))
    }

    @Test
    fun loggedOutHeaderAndGatedRowsAskForLogin() {
        val mine = mine()
        assertEquals("登录／注册", mine.tv_name.text.toString())
        assertEquals("您还没有登录哦", mine.tv_login_status.text.toString())
        // Each gated row sends a signed-out user to PhoneLoginActivity instead of its own screen.
        listOf(R.id.cons_login, R.id.ll_borrow_record, R.id.ll_bank, R.id.ll_promote_amount).forEach { mine.tap(it, PhoneLoginActivity::class.java) }
        // about needs no login
        mine.tap(R.id.ll_about, AboutActivity::class.java)
    }

    @Test
    fun customerServiceChatsAsTheUserOrAsAGuest() {
        val udesk = UdeskSDKManager.getInstance()
        val guest = mine()
        guest.ll_customer.performClick()
        pass(150)
        assertEquals("访客", udesk.lastConfig.defaultUserInfo["nick_name"])
        // A guest chats with the device IMEI as the sdk token.
        assertEquals(DeviceUtil.getIMEI(app), udesk.lastSdkToken)

        // A new Mine tab is made after certified signs in, so it reads the signed-in user and the
        // stored card name.
        certified("13900000022")
        val user = mine()
        user.ll_customer.performClick()
        pass(150)
        val info = udesk.lastConfig.defaultUserInfo
        // Once signed in, the phone is both the sdk token and the cellphone, and the ID card name
        // is the nick name.
        assertEquals(listOf("13900000022", "张三", "13900000022"), listOf(info["sdk_token"], info["nick_name"], info["cellphone"]))
        assertEquals("13900000022", udesk.lastSdkToken)
    }
}
