/*
 * The base class brings a user to a loan state in a fixed order. It calls the app's own KskdApi
 * service for the user's steps and the stub's admin endpoint for back-office decisions. certified
 * runs the certification calls in order, and reach builds on it with the submission and the
 * decisions for a status. home closes any earlier screen before it builds a new HomeActivity under
 * a Robolectric controller, and closeHome also runs after every test. The remaining helpers find
 * visible fragments, send messages into a web view's bridge, tap text links and pull to refresh.
 */
package com.cynero.kskd.module.home

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.kskd.KskdResponse
import com.cynero.kskd.net.request.JsonRequestBody
import com.cynero.kskd.util.Store
import com.google.gson.JsonParser
import io.reactivex.Observable
import kskd.stub.Db
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What the home-tab tests share: a user brought to a loan state through the app's service (the user's own steps)
 * and the back office's admin calls, the home screen as the app starts it, and reading what it shows.
 */
abstract class HomeTestBase : AppTestBase() {

    /**
     * This is the phone that admin, certified and changeCard all send, so a test must change it
     * before calling them.
     */
    var phone = "13900000001"
    /**
     * Being a getter, api asks KskdApi.getService for the service on every use.
     */
    val api get() = KskdApi.getService(app)

    /**
     * Blocks for the first response and fails with the response's msg unless it is ok. It returns
     * the data, which may be null.
     */
    fun <T> ok(call: Observable<KskdResponse<T>>): T? = call.blockingFirst().also { check(it.isOk) { "${it.msg}" } }.data

    /** The back office: POST /admin/<action> for the test user. */
    fun admin(action: String, vararg p: Pair<String, Any>) {
        val form = FormBody.Builder().add("phone", phone)
        // Every extra value is sent as its toString(), so numbers and strings alike become plain
        // form fields.
        p.forEach { form.add(it.first, it.second.toString()) }
        val body = OkHttpClient().newCall(Request.Builder().url("$backend/admin/$action").post(form.build()).build()).execute().body()!!.string()
        // Any code other than 200 in the JSON reply fails the test, with the whole body as the
        // message.
        check(JsonParser.parseString(body).asJsonObject["code"].asInt == 200) { body }
    }

    /**
     * From the card row [row] of a status page on [a], the user chooses 更换; on the change screen they bind and choose
     * another debit card, which answers 200. Returns the change screen's intent and the new card's id.
     */
    fun changeCard(a: HomeActivity, row: View): Pair<Intent, Int> {
        // Tapping the row opens the 收款账户 dialog, whose change button starts the change screen.
        dialog("收款账户", tap = row).click(R.id.tv_change)
        val change = started()
        // Binding takes two calls: applyBindCard returns a signId, and bindCardConfirm takes it
        // together with the SMS code that Db recorded for this phone.
        val sign = ok(api.applyBindCard("6222020000000002", "工商银行", phone, "张三", 0))!!.signId!!
        val card = ok(api.bindCardConfirm("6222020000000002", "工商银行", phone, "张三", Db.lastSms[phone]!!, sign, "工商银行", 0))!!.card_id!!
        // Type 2 makes the new card the chosen debit card.
        ok(api.chooseCard(2, card))
        // The change screen's answer reaches the activity with result code 200 instead of
        // RESULT_OK.
        shadowOf(a).receiveResult(change, 200, null)
        return change to card.toInt()
    }

    /** Stores the user as the backend now holds it, as the app's getUserInfo does. */
    fun refreshUser() = Store.setUser(ok(api.getUserInfo())!!.user!!)

    /**
     * A logged-in user who asked to borrow (loanConfig) and went through certification up to [step]
     * (1 nothing yet, 3 ID card and face done, 7 all done with a debit card); returns the card id.
     */
    fun certified(step: Int = 7): Int {
        // Logs in only when Store holds no login, so a test may log in first with its own phone.
        if (!Store.checkLogin()) login(phone)
        ok(api.loanConfig("127.0.0.1", null, null, null, "", "", "1.0", "", null, "", "", "", ""))
        // Uploads an 8-byte image part named a.jpg and returns the path from the reply. The OCR
        // call below uses it twice.
        fun file() = ok(api.uploadFile(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), ByteArray(8))).build()))!!["path"].asString
        // The step number gates the calls: certified(2) stops after the ID card OCR, and
        // certified(3) stops after the face token and result.
        if (step > 1) ok(api.userIdCardOcr(file(), file(), "张三", "110101199001011234", "北京市", "北京市公安局", "20150101-20350101", "汉"))
        if (step > 2) {
            ok(api.getUserFaceToken())
            ok(api.getUserFaceResult())
        }
        // At step 3 or below no card is bound, and -1 is returned.
        if (step <= 3) return -1
        ok(api.saveUserInfo(JsonRequestBody.create(mapOf("education" to "1"))))
        val tasks = ok(api.getCertificationCache())!!
        // The phone and zhima task ids come from the certification cache read just before, so
        // these calls must follow getCertificationCache.
        ok(api.userPhoneService(mapOf("task_id" to tasks.phone_data!!.phone_task_id)))
        ok(api.userZhiMaService(mapOf("task_id" to tasks.zhima_data!!.zhima_task_id)))
        val sign = ok(api.applyBindCard("6214830000000001", "招商银行", phone, "张三", 0))!!.signId!!
        // This is the same two-call bind as in changeCard with another card, which is then chosen
        // as the debit card with type 2.
        val card = ok(api.bindCardConfirm("6214830000000001", "招商银行", phone, "张三", Db.lastSms[phone]!!, sign, "招商银行", 0))!!.card_id!!
        ok(api.chooseCard(2, card))
        // Certification ends with trustSignRequest(1). reach later sends trustSignRequest(2)
        // before applyLoan.
        ok(api.trustSignRequest(1))
        return card.toInt()
    }

    /** A user whose loan is at [status] (global_status), by the user's steps and the back office's decisions. */
    fun reach(status: Int): Int {
        val card = certified()
        ok(api.submitLoan("01", card))
        // Status 1 stops after submitting, 2 is a refused review, and 4 expires without a review.
        // Any other status passes review and adds more steps. For example, reach(61) passes
        // review, sends trustSignRequest(2) and applyLoan, and has the payout succeed. reach(71)
        // goes further, with a repayment that fails.
        when (status) {
            2 -> admin("review", "result" to "fail")
            4 -> admin("expire")
            1 -> {}
            else -> {
                admin("review", "result" to "pass")
                // Status 5 is a passed review that then expires.
                if (status == 5) admin("expire")
                if (status >= 40) {
                    ok(api.trustSignRequest(2))
                    ok(api.applyLoan(card))
                }
                // Statuses 45 and 50 are failed payouts: 50 fails with card_fail and 45 with fail.
                if (status == 45 || status == 50) admin("payout", "result" to if (status == 50) "card_fail" else "fail")
                if (status >= 61) admin("payout", "result" to "success")
                if (status >= 65) ok(api.repay(1, card))
                // Status 70 records a successful repayment, and any status above 70 a failed one.
                if (status >= 70) admin("repay", "result" to if (status == 70) "success" else "fail")
            }
        }
        return card
    }

    /** The home screen's host, to take it through what Android does to it (stop, restart ...). */
    var screen: ActivityController<HomeActivity>? = null

    @After
    fun closeHome() {
        // The safe calls skip teardown when no screen is open. Otherwise the activity is paused,
        // stopped and destroyed in that order.
        screen?.pause()?.stop()?.destroy()
        screen = null
    }

    /** The home screen as the app opens it for a returning user (hints stored); the one opened before is closed. */
    fun home(): HomeActivity {
        closeHome()
        storeHints()
        // setup() takes the activity through create, start and resume. The controller is kept in
        // screen, so tests can stop or restart it later.
        return Robolectric.buildActivity(HomeActivity::class.java).also { screen = it }.setup().get()
    }

    /**
     * Depth first: each visible fragment comes before the visible fragments of its child manager.
     */
    fun visible(fm: FragmentManager): List<Fragment> = fm.fragments.filter { it.isVisible }.flatMap { listOf(it) + visible(it.childFragmentManager) }

    /** The visible fragment of type [T] on [this] screen, once the app shows it. */
    inline fun <reified T : Fragment> HomeActivity.shown(): T = shown(T::class.java)

    fun <T : Fragment> HomeActivity.shown(type: Class<T>): T {
        // Polls until a fragment of the type is visible, then returns the first match in
        // depth-first order.
        waitUntil { visible(supportFragmentManager).any { type.isInstance(it) } }
        return type.cast(visible(supportFragmentManager).first { type.isInstance(it) })!!
    }

    /** The page in this dialog's web view calls the app's bridge handler with {type}. */
    fun Dialog.pageSays(type: String) {
        // The web view is taken as the first child of fl_web.
        val web = findViewById<ViewGroup>(R.id.fl_web).getChildAt(0) as WebView
        val msg = JSONObject().put("handlerName", "toAppHandler").put("data", JSONObject().put("type", type))
        // The JSON is URI-encoded into the bridge's queue URL and handed to the client's
        // shouldOverrideUrlLoading, as a call from the page would arrive.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "wvjbscheme://__WVJB_QUEUE_MESSAGE__/" + Uri.encode(msg.toString()))
    }

    /** A tap on the link [text] in this text. */
    fun TextView.tapLink(text: String) {
        val s = this.text as Spanned
        // Spans are matched by the exact text each one covers, and first() throws if no span
        // covers exactly that text.
        s.getSpans(0, s.length, ClickableSpan::class.java).first { s.substring(s.getSpanStart(it), s.getSpanEnd(it)) == text }.onClick(this)
    }

    /** A user's pull-down on [v]. */
    fun pull(v: View) {
        val t = SystemClock.uptimeMillis()
        // The gesture goes down at y 0, moves to y 1500 and lifts there, all at x 10 and with one
        // timestamp, making a long downward drag on the view.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1500f, MotionEvent.ACTION_UP to 1500f).forEach { (a, y) ->
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 10f, y, 0))
        }
    }
}
