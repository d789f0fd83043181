/*
 * Base class for the app's Robolectric tests. Before each test it resets the backend's data and
 * the app's process-wide state, points every server URL at one backend started for the whole run,
 * clears the stored user and grants every permission; after each test it drops the router. The
 * helpers step the main looper while the app's background calls finish, find started screens and
 * dialogs, and create a logged-in user through the app's own service, so that tests read like a
 * user's taps.
 */
package com.cynero.kskd

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jalrimex.comm.util.SpUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.EnvUtil
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.Store
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import kskd.stub.Backend
import kskd.stub.Db
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * What the job tests share: the stand-in backend on a free port with the app's hosts pointed at it,
 * a clean stored user and router for each test, and waiting for the app's background calls.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        /**
         * Started once per test JVM, on first use. Port 0 lets the system pick a free port, and
         * the returned base URL is shared by every test class.
         */
        val backend: String by lazy { Backend.start(0) }
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun pointAppAtBackend() {
        // Runs first, so each test starts with empty backend data.
        Db.reset()
        // a new process: the app's process-wide state starts as it does when the app starts (SpUtils keeps the first
        // preferences it opened, LocalBroadcastManager the receivers of earlier tests' screens)
        SpUtils::class.java.getDeclaredField("sPrefs").apply { isAccessible = true }.set(null, null)
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // These globals carry screen state across tests; setting them back to fixed start values
        // keeps one test's screens from affecting the next.
        ProjectGlobal.appTabSubscriptUrl = null
        ProjectGlobal.recommendPosition = -1
        ProjectGlobal.creditCardPosition = -1
        ProjectGlobal.minePosition = 1
        ProjectGlobal.certifyWarningDialogIsShow = false
        ProjectGlobal.homeWarningDialogIsShow = false
        ProjectGlobal.ocrOverDueDialog = null
        // Every host the app calls, including the captcha SDK's ServerUrl.HOST_CURRENT, now goes
        // to the backend.
        ServerUrl.HOST_CURRENT = backend
        ServerUrl.HOST_H5_CURRENT = "$backend/h5"
        ServerUrl.HOST_LOAN_CURRENT = backend
        ServerUrl.HOST_FACE_PLUS = backend
        EnvUtil.isChangeEnv = true
        Store.clearUser()
        // the user allows what the app asks for; a test of a refusal takes it back
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        // requestedPermissions must not be null, so the manifest has to request at least one
        // permission.
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
    }

    @After
    fun resetRouter() {
        ARouter.openDebug()
        // ARouter's destroy only acts in debug mode, so openDebug is called first; each test then
        // starts without the previous test's router state.
        ARouter.getInstance().destroy()
    }

    /** Runs what the main looper has (the app's calls answer on io threads and post back) until [done] holds. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The deadline uses the wall clock rather than app time, because the app's io threads work
        // in real time.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // done is checked before the deadline, so a condition that is already true passes even
            // with a timeout of 0.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short real sleep lets io threads run and post their results between looper runs.
            Thread.sleep(10)
        }
        // One more idle runs whatever the last post queued, such as a view update after the data
        // arrived.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets [ms] of app time pass on the main looper (countdowns, delayed posts). */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /** The next activity the app started, checked to be [T] and brought up as the host would. */
    inline fun <reified T : Activity> next(): T {
        // nextStartedActivity removes the intent from Robolectric's queue, so each call sees the
        // next started screen.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertNotNull("no activity was started", intent)
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** A registered, logged-in user made through the app's own service, as the login screens do. */
    fun login(phone: String = "13900000001", password: String = "abc123"): String {
        val api = KskdApi.getService(app)
        api.sendSmsCode(phone, "captcha", "token").blockingFirst()
        val code = Db.lastSms[phone]!!
        // When the verify-code login gives any has_register other than 3, or no data at all, a
        // password is set before the password login below.
        if (api.loginRegisterVerifyCode(phone, code, "", "", "").blockingFirst().data?.has_register != 3) {
            api.setPassword(phone, password, password).blockingFirst()
        }
        val res = api.loginPassword(phone, password, "").blockingFirst()
        // The stored user carries the token from this same login answer.
        Store.setUser(res.data!!.user!!.also { it.token = res.data!!.token })
        return res.data!!.token
    }

    /**
     * Depth-first walk that keeps the text of every shown TextView and skips hidden TextViews and
     * all other views.
     */
    fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /**
     * A showing dialog (dialogs and the app's toasts) with a text containing [text], once it shows; [tap] is tapped
     * again until then (a tap before the screen has its data does nothing).
     */
    fun dialog(text: String, tap: View? = null): Dialog {
        // lastOrNull picks the newest matching dialog that is still showing.
        fun find() = ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && texts(d.window!!.decorView).any { text in it } }
        tap?.performClick()
        // When tap is given, each check that finds nothing taps again after tapAgain's wait. The
        // let makes that tap count as false, so only find() can end the wait. runCatching turns a
        // timeout into the AssertionError below, which lists the texts of every showing dialog.
        runCatching { waitUntil { find() != null || tap != null && tapAgain(tap).let { false } } }
        return find() ?: throw AssertionError("no dialog with $text; showing: " +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { texts(it.window!!.decorView) })
    }

    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /** Taps [v] again: the app takes one tap per half second of real time on a view. */
    fun tapAgain(v: View) {
        // A real sleep of 510 ms is just over that half second, so the second tap is not dropped.
        Thread.sleep(510)
        v.performClick()
    }

    /** The next intent the app started (an activity of its own or an outside app), once it starts one. */
    fun started(): Intent {
        var intent: Intent? = null
        // Each check advances app time by 100 ms so delayed starts can fire, then takes the next
        // started intent if there is one.
        waitUntil { pass(100); shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /**
     * The album (EasyPhotos) that [from] started for a result with [album]: the user picks an image of the device's
     * media store in the host's picker, which answers with its content Uri; the album's answer goes back to [from].
     */
    fun pickFromAlbum(from: Activity, album: Intent) {
        assertEquals(EasyPhotosActivity::class.java.name, album.component?.className)
        // The album screen is built from the intent it was started with; it then starts the system
        // pick intent that is checked below.
        val screen = Robolectric.buildActivity(EasyPhotosActivity::class.java, album).setup().get()
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val image = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") })!!
        // A real 320x240 JPEG is written, so the album has an image it can decode.
        app.contentResolver.openOutputStream(image)!!.use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        // Forwards whatever the album set as its result, which may be a cancel, back to from.
        shadowOf(from).receiveResult(album, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The hint texts that an earlier start of home fetched (getHintMessage) and stored. */
    fun storeHints() = HintMessageUtil.save(app, KskdApi.getService(app).getHintMessage().blockingFirst().data!!)
}
