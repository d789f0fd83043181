/*
 * Tests the phone login screen built with Robolectric: the code and password tabs are fragments of
 * one activity, one hidden at a time, and a phone typed on one tab shows on the other. The
 * protocol links open the web screen with the register document. The WeChat test runs the screen
 * twice: first the WeChat id has no user, so the screen finishes and opens binding; once the id is
 * linked to a registered user, the second run logs straight in.
 */
package com.cynero.kskd.module.login

import android.widget.EditText
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.login.code.LoginCodeFragment
import com.cynero.kskd.module.login.password.LoginPasswordFragment
import com.cynero.kskd.module.login.wx.WXLoginActivity
import com.cynero.kskd.util.Store
import com.cynero.kskd.webview.WebActivity
import kotlinx.android.synthetic.main.activity_phone_login.*
import kskd.stub.Db
import kskd.stub.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PhoneLoginTest : AppTestBase() {

    /**
     * setup drives the activity to the resumed state, so each call gives a fresh screen with its
     * fragments attached.
     */
    private fun screen() = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()

    @Test
    fun screenSwitchesTabsAndOpensProtocols() {
        val screen = screen()
        val code = screen.supportFragmentManager.fragments.filterIsInstance<LoginCodeFragment>().single()
        code.requireView().findViewById<EditText>(R.id.et_phone).setText("13900000013")
        screen.tv_password_login.performClick()
        // pass(0) runs before the fragments are looked up, so the tab switch has been applied when
        // the hidden state is read.
        pass(0)
        val password = screen.supportFragmentManager.fragments.filterIsInstance<LoginPasswordFragment>().single()
        assertTrue(code.isHidden && !password.isHidden)
        assertEquals("13900000013", password.requireView().findViewById<EditText>(R.id.et_phone).text.toString())
        screen.tv_code_login.performClick()
        pass(0)
        assertTrue(password.isHidden && !code.isHidden)
        // The protocol titles arrive later, so the test waits on the second title before reading
        // the first.
        waitUntil { screen.tv_protocol_document_2.text == "隐私政策" }
        assertEquals("用户注册协议", screen.tv_protocol_document_1.text)
        screen.tv_protocol_document_1.performClick()
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("$backend/h5/doc/register", web.getStringExtra("content"))
    }

    @Test
    fun wechatLoginOpensBindingThenLogsInOnceBound() {
        val first = screen()
        first.tv_wx.performClick()
        waitUntil { first.isFinishing }
        val bind = next<WXLoginActivity>()
        // The binding screen receives the WeChat open id of the account that tapped.
        assertEquals("wx-openid-0001", bind.loginWXOpenId)
        // the account gets bound to a registered phone
        login("13900000014")
        Store.clearUser()
        // Linking writes user_id into the WeChat record kept under the binding screen's loginWXId.
        Db.wx[bind.loginWXId]!!.addProperty("user_id", Db.byPhone("13900000014")!!.id)
        val second = screen()
        second.tv_wx.performClick()
        waitUntil { second.isFinishing }
        assertEquals("13900000014", Store.user!!.phone_num)
        // The session for the new token belongs to the user the WeChat record points at.
        assertEquals(Db.wx[bind.loginWXId]!!.int("user_id"), Db.sessions[Store.user!!.token])
    }
}
