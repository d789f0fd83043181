/*
 * Drives QPCaptchaDialog from the page's side: show inits QPCapatcha with an app id, starts verify
 * with a listener that records every callback into heard, and returns the latest shown dialog.
 * pageSends plays the page's script by handing the dialog's WebViewClient a yunpian: URL carrying
 * a functionName, data and callbackId cb1, and expects the client to consume it. The tests check
 * the javascript: reply the dialog loads, the loading bar, which callbacks close the dialog and
 * that the init time gets stored.
 */
package com.welronia.capatcha

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.cynero.kskd.AppTestBase
import com.welronia.capatcha.ui.QPCaptchaDialog
import com.welronia.capatcha.utils.QPUtils
import com.welronia.capatcha.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The captcha dialog last put on screen. */
val captchaDialog: QPCaptchaDialog?
    get() = ShadowDialog.getShownDialogs().filterIsInstance<QPCaptchaDialog>().lastOrNull()

/** The page's side of the bridge (no JS runs here): what its script sends to the dialog as a yunpian: URL. */
fun pageSends(function: String, data: String = "{}") {
    val web = captchaDialog!!.findViewById<WebView>(R.id.qp_webview)
    // data is inlined raw, so it must be JSON text; the fixed callbackId cb1 is what startVerify's
    // reply echoes as responseId.
    val url = "yunpian:{\"functionName\":\"$function\",\"data\":$data,\"callbackId\":\"cb1\"}"
    // The WebResourceRequest overload is used; only getUrl carries meaning, the other members just
    // satisfy the interface.
    assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }))
}

/** The user answers the stand-in page right: it hands back the app id and a token. */
fun captchaPasses() = pageSends("onSuccess", """{"authenticate":"YOUR_QPCAPTCHA_APP_ID","token":"5f3a9c0e"}""")

class QPCaptchaTest : AppTestBase() {

    private val heard = ArrayList<String>()

    private fun show(): QPCaptchaDialog {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        QPCapatcha.getInstance().init(activity, "app-7")
        QPCapatcha.getInstance().verify(QPCaptchaConfig.Builder(activity).setCallback(object : QPCaptchaListener {
            override fun onSuccess(msg: String) { heard += "success $msg" }
            override fun onFail(msg: String) { heard += "fail $msg" }
            override fun onError(msg: String) { heard += "error $msg" }
            override fun onCancel() { heard += "cancel" }
            override fun onLoaded() { heard += "loaded" }
        }).build())
        return captchaDialog!!
    }

    @Test
    fun captchaStartsAndHandsBackTheToken() {
        // Zeroing the stored init time makes the final waitUntil pass only once init writes a
        // later time.
        SpUtils.getInstance(app).putLong("KEY_LONG_LAST_INIT_TIME", 0)
        val dialog = show()
        val web = dialog.findViewById<WebView>(R.id.qp_webview)
        assertEquals("file://" + QPUtils.getSDKH5File(app).absolutePath, shadowOf(web).lastLoadedUrl)
        pageSends("startVerify")
        val reply = shadowOf(web).lastLoadedUrl
        // The reply is given as the assertion message, so a failure prints it.
        assertTrue(reply, reply.startsWith("javascript:_sendResponseMessage('{\"responseId\":\"cb1\"") && "\"appId\":\"app-7\"" in reply)
        pageSends("afterStart")
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.qp_loading_pb).visibility)
        // onFail is expected to reach the listener but leave the dialog open; only onSuccess below
        // closes it.
        pageSends("onFail", """{"code":2}""")
        assertTrue(dialog.isShowing)
        pageSends("onSuccess", """{"token":"t1"}""")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("loaded", "fail {\"code\":2}", "success {\"token\":\"t1\"}"), heard)
        // the daily init reached the captcha service and was answered 200
        waitUntil { SpUtils.getInstance(app).getLong("KEY_LONG_LAST_INIT_TIME", 0) > 0 }
    }

    @Test
    fun errorAndCancelCloseTheDialog() {
        val failing = show()
        pageSends("onError", """{"code":1}""")
        // The first dialog was closed by onError before this one opens; loaded is absent from
        // heard because neither got startVerify or afterStart.
        val closed = show()
        closed.findViewById<View>(R.id.qp_close_iv).performClick()
        assertFalse(failing.isShowing || closed.isShowing)
        assertEquals(listOf("error {\"code\":1}", "cancel"), heard)
    }
}
