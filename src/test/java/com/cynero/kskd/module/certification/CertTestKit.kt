/*
 * Shared helpers for the certification tests, in three layers. Screen helpers open and reach
 * activities, find fragments, tap views, links and dialog buttons, and answer screens started for
 * a result. The "Done" functions call the app's service directly, each running the one before it,
 * so the user is left certified up to a step without going through any screens. The last group
 * drives each step's screen as a user would, in the order the flow shows them, and waits on the
 * backend's Db or on the screen for each step to finish.
 */
package com.cynero.kskd.module.certification

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.jalrimex.comm.util.ImageUtil
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardBean
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardCameraScanActivity
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardScanActivity
import com.cynero.kskd.module.certification.face_plus.liveness.LivenessActivity
import com.cynero.kskd.module.certification.face_plus.liveness.LivenessResultActivity
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.cynero.kskd.module.certification.step.baseinfo.StepBaseInfoFragment
import com.cynero.kskd.module.certification.step.card.creditcard.StepCreditCardFragment
import com.cynero.kskd.module.certification.step.card.debitcard.StepDebitCardFragment
import com.cynero.kskd.module.certification.step.creditcertification.StepCertificationFragment
import com.cynero.kskd.module.certification.step.submit.SubmitCreditActivity
import com.cynero.kskd.module.home.HomeActivity
import com.cynero.kskd.module.home.loan.LoanBeforeFragment
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.request.JsonRequestBody
import com.cynero.kskd.util.Store
import com.google.gson.Gson
import kskd.stub.Db
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the certification tests share: the app's toasts and dialogs, started screens, and a user already certified up to a step. */

const val PHONE = "13900000001"

/**
 * A getter, so every use asks KskdApi for the service of the current application.
 */
val api get() = KskdApi.getService(RuntimeEnvironment.getApplication())

/** Opens [T] with the extras its route takes, as ARouter would. */
inline fun <reified T : Activity> open(vararg extras: Pair<String, String>): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
    // Only string extras can be passed.
    extras.forEach { (k, v) -> intent.putExtra(k, v) }
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Waits until the app starts [T] (passing over the other screens it started) and brings it up. */
inline fun <reified T : Activity> AppTestBase.reach(): T {
    var intent: Intent? = null
    waitUntil {
        // generateSequence keeps taking started intents until one is for T. The intents before it
        // are removed from the queue and lost; a check that finds none tries again on the next
        // round.
        intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.component?.className == T::class.java.name }
        intent != null
    }
    // Built with the started intent, so the screen sees the extras the app sent.
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** The home screen's apply button (HomeActivity's loan tab), as a logged-in user taps it; returns the screen it leads to. */
inline fun <reified T : Activity> AppTestBase.applyFromHome(): T {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    // The loan tab's fragment appears only after the home screen has loaded, so the test waits for
    // its view before tapping.
    waitUntil { fragment(home, LoanBeforeFragment::class.java)?.view != null }
    fragment(home, LoanBeforeFragment::class.java)!!.requireView().findViewById<View>(R.id.iv_loan).performClick()
    return reach()
}

/** The fragment of [type] anywhere in [activity]'s fragments. */
fun <T : Fragment> fragment(activity: FragmentActivity, type: Class<T>): T? {
    // Each level's own list is searched before any child manager, then child managers are searched
    // depth-first in order; type.cast turns a miss into null.
    fun walk(list: List<Fragment>): Fragment? = list.firstOrNull { type.isInstance(it) } ?: list.asSequence().mapNotNull { walk(it.childFragmentManager.fragments) }.firstOrNull()
    return type.cast(walk(activity.supportFragmentManager.fragments))
}

/** Waits until [host] shows the step fragment [type]. */
fun AppTestBase.awaitStep(host: FragmentActivity, type: Class<out Fragment>) = waitUntil { fragment(host, type)?.isVisible == true }

/** The screens started since the last look, by class name. */
fun startedNames(): List<String> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.map { it.component!!.className }.toList()

fun View.tap(id: Int) = findViewById<View>(id).performClick()
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun View.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
/**
 * The decor view holds the whole window, so tap and text can reach any view of the activity.
 */
val Activity.screen: View get() = window.decorView

/** Taps [view] every 0.6 s (its debounce is 0.5 s of wall time) until [done], as a user taps a button that did not respond. */
fun AppTestBase.tapUntil(view: View, done: () -> Boolean) {
    var last = 0L
    waitUntil {
        // last starts at 0, so the first check taps at once. After that, a tap comes at most every
        // 600 ms of real time, and done is checked on every round.
        if (System.currentTimeMillis() - last > 600) view.performClick().also { last = System.currentTimeMillis() }
        done()
    }
}

/** Taps the link [name] in [view]'s text, as a finger on that span would. */
fun tapLink(view: TextView, name: String) {
    val text = view.text as Spanned
    // Calls the first span whose covered text equals name exactly; first throws when no span
    // matches.
    text.getSpans(0, text.length, ClickableSpan::class.java).first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == name }.onClick(view)
}

/** The texts of the app's toasts (BaseDialog's toast dialogs) shown so far. */
fun toasts(): List<String> = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.toast_content)?.text?.toString() }

/** Taps the button [id] of the latest dialog. */
fun tapDialog(id: Int) {
    // The id must belong to a TextView in the latest dialog; a missing id fails on the null view.
    ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()
}

/** Answers the screen that [from] started for a result; returns what was started. */
fun answer(from: Activity, resultCode: Int, data: Intent?): Intent {
    // Takes the screen most recently started for a result off the queue; if none was started, the
    // call fails.
    val started = shadowOf(from).nextStartedActivityForResult
    shadowOf(from).receiveResult(started.intent, resultCode, data)
    return started.intent
}

/** A picture in the app's cache, as the camera screens leave it. */
fun cachePicture(name: String) =
    ImageUtil.saveCacheImage(RuntimeEnvironment.getApplication(), name, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), ".jpg")

/** A photo file as a camera or the album leaves it; returns its path. */
fun photo(name: String, dir: File = RuntimeEnvironment.getApplication().cacheDir): String {
    val file = File(dir.apply { mkdirs() }, name)
    // A blank 40x30 bitmap saved as JPEG at quality 100; mkdirs creates the folder when it is
    // missing.
    file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
    return file.path
}

/** Rows a content provider (the phone's contacts) answers with, for ShadowContentResolver.setCursor. */
class Rows(private val columns: Array<String>, private vararg val rows: Array<String>) : BaseCursor() {
    private var at = -1
    /**
     * moveToFirst sets the position to 0 and returns true only when there are rows.
     */
    override fun moveToFirst(): Boolean = rows.isNotEmpty().also { at = 0 }
    /**
     * The position starts at -1, so calling moveToNext alone also starts at row 0; it returns
     * false past the last row.
     */
    override fun moveToNext(): Boolean = ++at < rows.size
    /**
     * An unknown column gives -1, and getString then throws on that index.
     */
    override fun getColumnIndex(name: String): Int = columns.indexOf(name)
    override fun getString(index: Int): String = rows[at][index]
    /**
     * close does nothing, so the same Rows can be read again after a moveToFirst.
     */
    override fun close() {}
}

/**
 * Uploads 16 zero bytes as card.jpg and returns the stored path from the answer's data.
 */
private fun upload(): String = api.uploadFile(MultipartBody.Builder().setType(MultipartBody.FORM)
    .addFormDataPart("file", "card.jpg", RequestBody.create(MediaType.parse("image/jpeg"), ByteArray(16))).build())
    .blockingFirst().data!!["path"].asString

/** The user's ID card saved, as the ID card step leaves it. */
fun AppTestBase.idCardDone() {
    // The two uploads serve as the two sides of the card. After the OCR save, the card info the
    // server returns is stored on the device, as the ID card step leaves it.
    api.userIdCardOcr(upload(), upload(), "张三", "110101199001011234", "北京市东城区", "北京市公安局", "2015.01.01-2035.01.01", "汉").blockingFirst()
    Store.saveUserIDCardInfo(api.getUserIDCardInfo().blockingFirst().data!!)
}

/** ID card and face (by the ali check, which passes on the stand-in) done. */
fun AppTestBase.faceDone() {
    idCardDone()
    // The face token is requested before the result, in the same order the face step uses.
    api.getUserFaceToken().blockingFirst()
    api.getUserFaceResult().blockingFirst()
}

/** ... and the personal info saved. */
fun AppTestBase.infoDone() {
    faceDone()
    api.saveUserInfo(JsonRequestBody.create(hashMapOf<String, Any>("education" to "大专"))).blockingFirst()
}

/** ... and a debit card bound and chosen; returns its id. */
fun AppTestBase.debitCardDone(): String {
    infoDone()
    val phone = Store.user!!.phone_num
    // The bind request's signId and the SMS code the backend recorded for the user's phone confirm
    // the card; the confirmed card id is then chosen.
    val sign = api.applyBindCard("6214830000000001", "招商银行", phone, "张三", 0).blockingFirst().data!!.signId!!
    val id = api.bindCardConfirm("6214830000000001", "招商银行", phone, "张三", Db.lastSms[phone]!!, sign, "招商银行", 0).blockingFirst().data!!.card_id!!
    api.chooseCard(2, id).blockingFirst()
    return id
}

/** ... and the credit data authorised (phone and ZhiMa tasks). */
fun AppTestBase.tasksDone() {
    val cache = api.getCertificationCache().blockingFirst().data!!
    val phone = Store.user!!.phone_num
    // Both task ids come from the certification cache, so the cache must hold phone and zhima
    // data; otherwise the !! fails.
    api.userPhoneService(hashMapOf<String, Any>("phone" to phone, "task_id" to cache.phone_data!!.phone_task_id, "code" to 2)).blockingFirst()
    api.userZhiMaService(hashMapOf<String, Any>("phone" to phone, "task_id" to cache.zhima_data!!.zhima_task_id, "code" to 2)).blockingFirst()
}

// ---- the steps as a user takes them, screen by screen (shared by the job tests and the whole-flow test)

/** Both ID card sides taken on the hub, as the camera scan hands them back: the card's fields and its cached picture. */
fun AppTestBase.scanIdCard(hub: IdCardScanActivity, number: String = "110101199001011234") {
    // The backend's file count before the scan; the end of the method waits for exactly two more.
    val files = Db.files.size
    hub.screen.tap(R.id.iv_face)
    // The front picture is cached under the name the app reads before the camera's answer arrives,
    // as the camera screen would leave it.
    cachePicture(ProjectGlobal.idCardFrontFileName)
    val front = IdCardBean().apply { name = "张三"; idCardNumber = number; address = "北京市东城区"; nationality = "汉" }
    // answer sends the front side's fields as JSON under idCardData and returns the intent the hub
    // had started.
    val sent = answer(hub, Activity.RESULT_OK, Intent().putExtra("idCardData", Gson().toJson(front)))
    assertEquals(IdCardCameraScanActivity::class.java.name, sent.component?.className)
    assertEquals(16, sent.getIntExtra("idCardSide", 0))
    hub.screen.tap(R.id.iv_emblem)
    cachePicture(ProjectGlobal.idCardBackFileName)
    val back = IdCardBean().apply { issuedBy = "北京市公安局"; validDateStart = "2015.01.01"; validDateEnd = "2035.01.01" }
    answer(hub, Activity.RESULT_OK, Intent().putExtra("idCardData", Gson().toJson(back)))
    // The uploads run in the background, so this waits until the backend holds both pictures.
    waitUntil { Db.files.size == files + 2 }
}

/** Submits the scanned card; the uploads land unseen, so a tap before they did is refused and the user taps again. */
fun AppTestBase.submitScannedCard(hub: IdCardScanActivity, done: () -> Boolean = { hub.isFinishing }) =
    tapUntil(hub.screen.findViewById(R.id.tv_submit), done)

/** Face++ liveness (MegLive and the Face++ cloud of the stand-ins); returns the result screen it opens. */
fun AppTestBase.passLiveness(screen: LivenessActivity): LivenessResultActivity {
    // The button gets this text once the screen is ready; only then is it tapped, and the result
    // screen is awaited.
    waitUntil { screen.screen.text(R.id.tv_face) == "我已了解，现在进入人脸识别" }
    screen.screen.tap(R.id.tv_face)
    return reach()
}

/** The result screen saves the face; its next button opens the personal info. */
fun AppTestBase.saveFace(result: LivenessResultActivity): CertifyPersonalInfoActivity {
    // The loading overlay goes away once the face is saved; the next button is tapped only after
    // that.
    waitUntil { result.screen.findViewById<View>(R.id.fl_loading).visibility == View.GONE }
    result.screen.tap(R.id.tv_next)
    return reach()
}

/** Basic info: the first choice of every picker, two contacts from the phone's contacts, the edits; then saved. */
fun AppTestBase.fillBaseInfo(host: CertifyPersonalInfoActivity) {
    val f = fragment(host, StepBaseInfoFragment::class.java)!!.requireView()
    val columns = arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)
    // The general phone-contacts cursor holds both rows.
    shadowOf(host.contentResolver).setCursor(Phone.CONTENT_URI, Rows(columns, arrayOf("李四", "+86 138-0000-0002"), arrayOf("王五", "13800000003")))
    listOf(R.id.tv_contact_first to arrayOf("李四", "+86 138-0000-0002"), R.id.tv_contact_second to arrayOf("王五", "13800000003")).forEach { (id, row) ->
        f.tap(id)
        // The URI's last segment is the view id, which only keeps the two picked URIs apart.
        val picked = Uri.parse("content://com.android.contacts/data/phones/$id")
        shadowOf(host.contentResolver).setCursor(picked, Rows(columns, row))
        // The picked row gets its own one-row cursor, and answer returns its URI as the contact
        // picker's result.
        answer(host, Activity.RESULT_OK, Intent().setData(picked))
    }
    listOf(R.id.tv_education, R.id.tv_profession, R.id.tv_marital_status, R.id.tv_company_category,
        R.id.tv_linkman_first_relation, R.id.tv_linkman_second_relation).forEach { f.tap(it); tapDialog(R.id.tv_confirm) }
    f.type(R.id.et_company, "某某科技有限公司")
    f.type(R.id.et_work_address, "北京市海淀区")
    f.type(R.id.et_work_phone, "01012345678")
    f.tap(R.id.tv_submit)
}

/** A new debit card: its number typed (the bank is looked up from it), the SMS code sent and entered. */
fun AppTestBase.bindNewDebitCard(host: CertifyPersonalInfoActivity) {
    val f = fragment(host, StepDebitCardFragment::class.java)!!.requireView()
    // The add-card row is shown once the card list has loaded.
    waitUntil { f.findViewById<View>(R.id.item_add_bank).visibility == View.VISIBLE }
    f.findViewById<View>(R.id.et_card).requestFocus()
    f.type(R.id.et_card, "6214830000000001")
    // The bank is looked up from the typed number; this waits until its name appears.
    waitUntil { f.text(R.id.tv_bank_select) == "招商银行" }
    f.tap(R.id.tv_code)
    // The code is read from the backend only after the send is confirmed by its toast.
    waitUntil { "发送成功" in toasts() }
    f.type(R.id.et_code, Db.lastSms[Store.user!!.phone_num]!!)
    f.tap(R.id.tv_submit)
}

/** No credit card: skip, and say so in the tips. */
fun skipCreditCard(host: CertifyPersonalInfoActivity) {
    fragment(host, StepCreditCardFragment::class.java)!!.requireView().tap(R.id.tv_skip)
    tapDialog(R.id.tv_left) // 我没有信用卡
}

/** Credit data authorised; returns the submit screen it opens. */
fun AppTestBase.authoriseCreditData(host: CertifyPersonalInfoActivity): SubmitCreditActivity {
    val f = fragment(host, StepCertificationFragment::class.java)!!.requireView()
    // the button does nothing until the task ids have loaded, which shows nowhere: tap again as a user would
    tapUntil(f.findViewById(R.id.btn_apply)) { Db.byPhone(PHONE)?.tasks?.get("zhima_done")?.asBoolean == true }
    return reach()
}

/** The submit screen: loan use, the trust signature, the authorisation and the contract read, the box ticked; submitted. */
fun AppTestBase.submitApplication(submit: SubmitCreditActivity) {
    val s = submit.screen
    val agree = s.findViewById<TextView>(R.id.tv_agree_content)
    // The agreement text, the bank name and the loan-use click listener all come from loads, and
    // the taps below need all three.
    waitUntil { agree.text.contains("晋商") && s.text(R.id.tv_bank_name).isNotEmpty() && s.findViewById<View>(R.id.tv_loan_use).hasOnClickListeners() }
    s.tap(R.id.tv_loan_use)
    // Confirms the loan-use picker at once.
    tapDialog(R.id.tv_confirm)
    // the trust signature's state loads unseen: a tap before it did starts it again, one after it polls ("加载中...")
    waitUntil { tapLink(agree, "《电子签章授权委托书》"); ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tip)?.text == "加载中..." }
    // Two seconds of app time for the dialog's polling to finish.
    pass(2000)
    // The authorisation dialog is ready once its btn_agree exists in the latest dialog.
    waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_agree) != null }
    pass(5000) // the authorisation's reading countdown
    tapDialog(R.id.btn_agree)
    // The contract link only has to be opened; nothing in it is answered.
    tapLink(agree, "《晋商消费金融借款合同》")
    s.tap(R.id.iv_checked)
    s.tap(R.id.tv_submit)
    // The submit result dialog, recognised by its tv_sure button, marks the end of the flow.
    waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure) != null }
}
