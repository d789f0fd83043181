/*
 * Tests the home activity's shell: tab selection by local broadcast, tabs hidden by server
 * switches, the update and first-run agreement dialogs, popups, the floating ad, the expired ID
 * card prompt and the loan-market popup. Each test sets the stub config with Db.cfgSet where
 * needed and starts home through home() or startApp(). Where the agreement would block, it agrees
 * first. It then works dialogs found by their text and checks the next started activity and the
 * recorded event codes.
 */
package com.cynero.kskd.module.home

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import cn.jalrimex.comm.util.SpUtils
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardScanActivity
import com.cynero.kskd.module.start.StartTestBase
import com.cynero.kskd.webview.WebActivity
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.activity_home.*
import kskd.stub.Db
import kskd.stub.obj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeShellTest : StartTestBase() {

    /**
     * A started intent opens url only if it targets WebActivity and carries that address in its
     * content extra.
     */
    private fun Intent.opens(url: String) {
        assertEquals(WebActivity::class.java.name, component?.className)
        assertEquals(url, getStringExtra("content"))
    }

    private fun sendHome(select: String) {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered there see
        // it, and the select extra names the tab.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("Home").putExtra("select", select))
        pass(0)
    }

    @Test
    fun theHomeBroadcastSelectsATabAndATabShowsItsScreen() {
        val home = startApp()
        agree()
        // recommend selects tab index 1 and shows the recommend fragment while hiding the home
        // one. home returns to index 0.
        sendHome("recommend")
        assertEquals(1, home.bottom_layout.selectedTabPosition)
        assertTrue(home.recommendFragment!!.isVisible)
        assertFalse(home.homeNewFragment!!.isVisible)
        sendHome("home")
        assertEquals(0, home.bottom_layout.selectedTabPosition)
        assertTrue(home.homeNewFragment!!.isVisible)
    }

    @Test
    fun aSwitchOffHidesItsTab() {
        // With switch 4 off, three tabs remain, compared by their label text in order.
        Db.cfgSet("switches.4", JsonPrimitive("off"))
        val home = startApp()
        assertEquals(listOf("首页", "推荐", "我的"), tabs(home).map { it.findViewById<TextView>(R.id.tab_text_tv).text })
    }

    @Test
    fun aForcedUpdateCannotBeDeclinedAndOpensTheDownload() {
        Db.cfgSet("version.version", JsonPrimitive("v1.0.1"))
        // With is_force set to 1, the decline button is hidden and the dialog cannot be cancelled.
        Db.cfgSet("version.is_force", JsonPrimitive(1))
        home()
        val update = dialog("发现新版本 v1.0.1")
        assertFalse(update.findViewById<View>(R.id.tv_left).isShown)
        assertFalse(shadowOf(update).isCancelable)
        update.click(R.id.tv_right)
        val browser = started()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The right button opens the apk address with ACTION_VIEW.
        assertEquals("$backend/static/app.apk", browser.dataString)
    }

    @Test
    fun aNewerMinorVersionIsOfferedOverATwoDigitPatch() {
        // The installed version is 1.0.10 and the offered one is v1.1.0. The minor part 1 exceeds
        // 0, so the dialog must show even though the installed patch has two digits.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.10"
        Db.cfgSet("version.version", JsonPrimitive("v1.1.0"))
        home()
        dialog("发现新版本 v1.1.0")
    }

    @Test
    fun anOptionalUpdateCanBeDeclinedAndTheAgreementFollows() {
        Db.cfgSet("version.version", JsonPrimitive("v1.0.1"))
        home()
        val update = dialog("发现新版本 v1.0.1")
        // Declining an optional update closes it, and the agreement dialog shows next.
        update.click(R.id.tv_left)
        assertFalse(update.isShowing)
        dialog("用户协议与隐私政策")
    }

    @Test
    fun firstRunAgreementOpensItsProtocolsAndAgreeIsKept() {
        val home = home()
        val agreement = dialog("用户协议与隐私政策")
        val content = agreement.findViewById<TextView>(R.id.tv_content)
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)[0].onClick(content)
        // The first link in the agreement text opens the registration protocol, and the agreement
        // hides while that page is open.
        val protocol = started()
        protocol.opens("$backend/h5/doc/register")
        assertFalse(agreement.isShowing)
        // Coming back from the protocol with RESULT_OK shows the agreement again.
        shadowOf(home).receiveResult(protocol, Activity.RESULT_OK, null)
        assertTrue(agreement.isShowing)
        agreement.click(R.id.tv_right)
        assertFalse(agreement.isShowing)
        // Agreeing stores device_record under the user_agree_dialog key.
        assertEquals("device_record", SpUtils.open(app).getSpData("user_agree_dialog", ""))
    }

    @Test
    fun refusingTwiceClosesTheAppWhileRefusingOnceCanStillAgree() {
        val first = home()
        dialog("用户协议与隐私政策").click(R.id.tv_left)
        // Refusing the agreement shows a second prompt. Refusing that as well finishes the
        // activity and leaves the stored value at its default.
        dialog("温馨提示").click(R.id.tv_left)
        assertTrue(first.isFinishing)
        assertEquals("", SpUtils.open(app).getSpData("user_agree_dialog", ""))

        // A new start asks again. This time the second prompt's right button leads back to the
        // agreement, which agree() accepts.
        home()
        dialog("用户协议与隐私政策").click(R.id.tv_left)
        dialog("温馨提示").click(R.id.tv_right)
        agree()
        assertEquals("device_record", SpUtils.open(app).getSpData("user_agree_dialog", ""))
    }

    @Test
    fun theWarningPopupShowsItsDetailPage() {
        // Setting popup 8 to status 1 makes the warning popup show after the agreement.
        Db.cfgSet("popups.8.status", JsonPrimitive(1))
        home()
        agree()
        val warning = dialog("查看详情")
        warning.click(R.id.tv_detail)
        started().opens("$backend/h5/warning")
        // Opening the detail page must record event 1026.
        waitUntil { recorded(1026) }
    }

    @Test
    fun theFloatingAdOpensItsPage() {
        val home = home()
        waitUntil { home.float_view.isShown }
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point and the same time form a tap, which the float view
        // treats as a click.
        home.float_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        home.float_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, 5f, 0))
        started().opens("$backend/h5/activity")
        // The ad opens its page and records event 1025.
        waitUntil { recorded(1025) }
    }

    @Test
    fun anExpiredIdCardAsksForANewOne() {
        login("13900000002")
        // The user's ID card record is replaced with one whose end date has passed, before home
        // starts, so the check sees it.
        Db.byPhone("13900000002")!!.idCard = obj("name" to "张三", "valid_date_end" to "20200101")
        home()
        agree()
        dialog("身份证已过期").click(R.id.tv_sure)
        val ocr = started()
        assertEquals(IdCardScanActivity::class.java.name, ocr.component?.className)
        // Renewal opens the ID card scanner with ocrSource set to ocrUserDetail.
        assertEquals("ocrUserDetail", ocr.getStringExtra("ocrSource"))
    }

    @Test
    fun leavingTheRecommendTabOffersLoanMarketProducts() {
        val home = startApp()
        agree()
        // Leaving the recommend tab for the home tab brings up the loan-market popup.
        home.bottom_layout.getTabAt(1)!!.select()
        home.bottom_layout.getTabAt(0)!!.select()
        val popup = dialog("闪电贷")
        val list = popup.findViewById<RecyclerView>(R.id.rv_product)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_apply).performClick()
        // Applying from the first product opens its market page with phone=0 in the address, and
        // event 6001 is recorded.
        started().opens("$backend/h5/market/prod/1?phone=0")
        waitUntil { recorded(6001) }
    }
}
