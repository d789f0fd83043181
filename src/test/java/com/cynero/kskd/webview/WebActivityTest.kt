/*
 * Drives WebActivity under Robolectric through its router route and checks what the page does with
 * its extras: the title bar, how url and html content load, the back key and close button, the
 * JavaScript bridge reached through wvjbscheme URLs, links to other apps, the click interface, the
 * camera file chooser and downloads. openWeb builds each page through ARouter and takes it from
 * next, and call posts a bridge message and parses the JavaScript the page evaluates in reply.
 * Both read the WebView that web takes as the first child of web_container. installFor registers
 * an app in Robolectric's package manager so that intents for a scheme resolve, and lastToast
 * reads the latest shown dialog.
 */
package com.cynero.kskd.webview

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import cn.sharesdk.framework.ShareSDK
import com.alibaba.android.arouter.launcher.ARouter
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import kotlinx.android.synthetic.main.activity_web.*
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WebActivityTest : AppTestBase() {

    @Test
    fun urlPageUnderItsTitleWalksBackThroughItsHistory() {
        val page = openWeb("title" to "关于我们", "type" to "url", "content" to "$backend/h5/about")
        assertEquals("关于我们", page.findViewById<TextView>(R.id.title_center).text)
        val wv = shadowOf(page.web)
        assertEquals("$backend/h5/about", wv.lastLoadedUrl)
        // With two entries in the shadow's history, the back key is expected to call goBack once
        // and keep the page open, while the title_left click is expected to finish it whatever the
        // history holds.
        wv.pushEntryToHistory("$backend/h5/about")
        wv.pushEntryToHistory("$backend/h5/about/team")
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, wv.goBackInvocations)
        assertFalse(page.isFinishing)
        page.findViewById<View>(R.id.title_left).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun htmlContentIsWrappedWithMargins() {
        // type html with loadType 0 is expected to go through loadDataWithBaseURL, wrapped in a
        // centred div, and isShowBack false to hide title_left as INVISIBLE rather than GONE.
        val page = openWeb("title" to "借款合同", "type" to "html", "content" to "<p>借款人同意按期还款。</p>", "loadType" to 0, "isShowBack" to false)
        val html = shadowOf(page.web).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<div style='width: 90%;margin: 0 auto;line-height: 1.5em; text-align:justify'><p>借款人同意按期还款。</p></div>"))
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.title_left).visibility)
    }

    @Test
    fun bridgeAnswersThePageFromTheSignedInUser() {
        val token = login("13900000068")
        // The bridge is expected to report this shadowed device id as deviceCode, and the
        // logged-in phone as phone_num.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceId("860000000000068")
        val page = openWeb("title" to "还款", "type" to "url", "content" to "$backend/h5/repay", "openJSBridge" to true,
            "repayMoney" to "1030.00", "repayCollectionId" to "77")
        val wv = page.web
        // The page's script first navigates to the BRIDGE_LOADED URL; the client must consume it
        // (true) and inject the bridge script, which the next line recognises by its
        // window.WebViewJavascriptBridge assignment.
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, "wvjbscheme://__BRIDGE_LOADED__"))
        assertTrue(shadowOf(wv).lastEvaluatedJavascript.contains("window.WebViewJavascriptBridge = {"))

        // Each answer's responseData is itself a JSON string, so it is parsed a second time.
        val device = JSONObject(page.call("toAppHandler", """{"type":"device"}""").getString("responseData"))
        assertEquals("860000000000068", device.getString("deviceCode"))
        assertEquals("13900000068", device.getString("phone_num"))
        assertEquals(token, JSONObject(page.call("toAppHandler", """{"type":"getToken"}""").getString("responseData")).getString("token"))
        val repay = JSONObject(page.call("toAppHandler", """{"type":"getRepaymentInfo"}""").getString("responseData"))
        // The repayMoney and repayCollectionId extras are expected back as amount and
        // collection_id next to the session token; joining the three checks them in one assertion.
        assertEquals("1030.00 77 $token", "${repay["amount"]} ${repay["collection_id"]} ${repay["token"]}")

        // getInfoError gets no reply, so answered = false skips reading the evaluated script; its
        // errMsg is expected as a toast instead.
        page.call("toAppHandler", """{"type":"getInfoError","data":{"code":"500","errMsg":"银行卡余额不足"}}""", answered = false)
        assertEquals("银行卡余额不足", lastToast())
    }

    @Test
    fun bridgeAnswersAnUnknownHandlerWithAnError() {
        val page = openWeb("title" to "活动", "type" to "url", "content" to "$backend/h5/activity", "openJSBridge" to true)
        // A handler name the page never registered still gets a reply, whose error field names the
        // handler.
        assertEquals("no handler: openCamera", JSONObject(page.call("openCamera", "{}").getString("responseData")).getString("error"))
    }

    @Test
    fun linksToAppsOpenThemOrAskToInstallAndTheHomeUrlCloses() {
        installFor("tel")
        val page = openWeb("title" to "活动", "type" to "url", "content" to "$backend/h5/activity")
        val wv = page.web
        val client = shadowOf(wv).webViewClient
        // No app handles weixin links here, so the page is expected to show the install toast yet
        // still consume the URL.
        assertTrue(client.shouldOverrideUrlLoading(wv, "weixin://dl/business"))
        assertEquals("请安装最新版微信", lastToast())
        // A plain backend URL returns false, so the WebView loads it itself and the page stays
        // open.
        assertFalse(client.shouldOverrideUrlLoading(wv, "$backend/h5/activity/2"))
        assertFalse(page.isFinishing)
        // A tel link resolves to the app installed above; the page is expected to start it with
        // the same Uri and then finish.
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:4000000000"))
        assertEquals(Uri.parse("tel:4000000000"), shadowOf(app).nextStartedActivity.data)
        assertTrue(page.isFinishing)

        val bridged = openWeb("title" to "支付", "type" to "url", "content" to "$backend/h5/pay", "openJSBridge" to true)
        installFor("alipays")
        // The alipays handler is installed only after this page opened, so resolving happens when
        // the link is clicked, not at load.
        assertTrue(shadowOf(bridged.web).webViewClient.shouldOverrideUrlLoading(bridged.web, "alipays://platformapi/startapp?appId=1"))
        assertEquals("alipays", shadowOf(app).nextStartedActivity.data!!.scheme)
        assertTrue(bridged.isFinishing)

        val closing = openWeb("title" to "活动", "type" to "url", "content" to "$backend/h5/activity")
        // Following the home URL is expected to be consumed and to close the page.
        assertTrue(shadowOf(closing.web).webViewClient.shouldOverrideUrlLoading(closing.web, "https://www.home.example/"))
        assertTrue(closing.isFinishing)
    }

    @Test
    fun pageSharesToWeChatAndCallsThroughTheClickInterface() {
        val page = openWeb("title" to "邀请好友", "type" to "url", "content" to "$backend/h5/invite",
            "shareContent" to "邀请好友一起来借款", "shareUrl" to "$backend/h5/invite/share")
        // The page exposes a JavaScript interface named click whose object is a
        // WebActivity.JSInteractive.
        val click = shadowOf(page.web).getJavascriptInterface("click") as WebActivity.JSInteractive
        click.shareToWeChat(0)
        // Idling the main looper runs whatever the share posted before the dialog check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, ShadowDialog.getLatestDialog())
        // Setting ShareSDK.clientValid false is expected to make the share show the install toast;
        // the finally block restores it so later tests see the default.
        ShareSDK.clientValid = false
        try {
            click.shareToWeChat(1)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("请安装最新版微信", lastToast())
        } finally {
            ShareSDK.clientValid = true
        }
        // choiceType with a number is expected to open the dialer, not place the call.
        click.choiceType("4000000000")
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:4000000000"), call.action to call.data) // the user places the call
    }

    @Test
    fun fileChooserTakesAPhotoAndDownloadsGoToTheBrowser() {
        // a new process: FileProvider keeps the storage roots it resolved first
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val page = openWeb("title" to "上传", "type" to "url", "content" to "$backend/h5/upload")
        var chosen: Array<Uri>? = null
        // With capture enabled and an image type, the chrome client is expected to accept the
        // request and start the camera for a result.
        assertTrue(shadowOf(page.web).webChromeClient.onShowFileChooser(page.web, { chosen = it }, capture("image/*")))
        val camera = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // RESULT_OK with no data intent is expected to hand back the EXTRA_OUTPUT uri, the file
        // the camera was told to write.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), chosen!!.single())
        // a camera that answers with an intent without data, then one the user cancels: the photo, then no file
        val answers = listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED).map { code ->
            var answer: Array<Uri>? = arrayOf()
            // answer starts as an empty array, so a null in answers[1] proves the callback was
            // called with null rather than never called.
            assertTrue(shadowOf(page.web).webChromeClient.onShowFileChooser(page.web, { answer = it }, capture("image/*")))
            val shot = shadowOf(page).nextStartedActivityForResult.intent
            shadowOf(page).receiveResult(shot, code, Intent())
            shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) to answer
        }
        assertEquals(answers[0].first, answers[0].second!!.single())
        assertEquals(null, answers[1].second)

        // CATEGORY_BROWSABLE lets a browser resolve the download URL; clearing the queue drops the
        // camera intents so the next started activity is the download's.
        installFor("http", Intent.CATEGORY_BROWSABLE)
        shadowOf(app).clearNextStartedActivities()
        // An apk download is expected to be handed to the browser as ACTION_VIEW on the same URL.
        shadowOf(page.web).downloadListener.onDownloadStart("http://localhost/static/app.apk", "", "", "application/vnd.android.package-archive", 10)
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://localhost/static/app.apk", browser.action to browser.dataString)
    }

    /**
     * Builds chooser params with one accept type and capture on; createIntent gives a GET_CONTENT
     * intent for the non-camera path.
     */
    private fun capture(type: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(type)
        override fun isCaptureEnabled() = true
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /** What the page's script does: posts a message through the bridge's URL and reads the answer it gets back. */
    private fun WebActivity.call(handler: String, data: String, answered: Boolean = true): JSONObject {
        // data is inlined raw, so it must already be JSON text; the callbackId cb_<handler> is
        // checked back as responseId below.
        val message = """{"handlerName":"$handler","data":$data,"callbackId":"cb_$handler"}"""
        // The message is Uri.encoded into the path after __WVJB_QUEUE_MESSAGE__/, as the bridge
        // script sends it.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "wvjbscheme://__WVJB_QUEUE_MESSAGE__/" + Uri.encode(message))
        // The handler's reply is evaluated from the main looper, so it is idled before reading
        // lastEvaluatedJavascript.
        shadowOf(Looper.getMainLooper()).idle()
        if (!answered) return JSONObject()
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("))
        // The reply is passed as a JavaScript string literal; wrapping the argument in brackets
        // lets JSONArray parse that literal, and getString(0) gives the unescaped JSON.
        val answer = JSONObject(JSONArray("[" + js.substringAfter("(").substringBeforeLast(")") + "]").getString(0))
        assertEquals("cb_$handler", answer.getString("responseId"))
        return answer
    }
}

/**
 * Assumes the WebView is child 0 of web_container; any other child there makes the cast throw.
 */
val WebActivity.web: WebView get() = web_container.getChildAt(0) as WebView

/** Opens the web page by its route with these extras, as the app's callers do, and lets its load delay pass. */
fun AppTestBase.openWeb(vararg extras: Pair<String, Any>): WebActivity {
    val card = ARouter.getInstance().build("/webview/normal")
    // Booleans and Ints go as typed extras; every other value is sent as its toString, so a Long
    // or Double arrives as a string.
    extras.forEach { (k, v) ->
        when (v) {
            is Boolean -> card.withBoolean(k, v)
            is Int -> card.withInt(k, v)
            else -> card.withString(k, v.toString())
        }
    }
    card.navigation()
    return next<WebActivity>().also { pass(200) }
}

/** An installed app that opens links of this scheme. */
fun installFor(scheme: String, category: String = Intent.CATEGORY_DEFAULT) {
    // Component names come from the scheme, so "tel" gives app.tel/app.tel.Main;
    // addActivityIfNotPresent lets the same scheme be installed twice.
    val app = ComponentName("app.$scheme", "app.$scheme.Main")
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.addActivityIfNotPresent(app)
    // CATEGORY_DEFAULT is always added because implicit startActivity only resolves filters that
    // have it; the second category adds e.g. BROWSABLE.
    pm.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addCategory(category)
        addDataScheme(scheme)
    })
}

/** The text of the last toast dialog (BaseDialog's toasts). */
fun lastToast(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.toast_content).text.toString()

/** Hosts [fragment] in a plain activity, as a tab of the home screen would be. */
fun <F : Fragment> host(fragment: F): F {
    // setup brings the activity to resumed, and commitNow attaches the fragment synchronously, so
    // its views exist when it is returned.
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}
