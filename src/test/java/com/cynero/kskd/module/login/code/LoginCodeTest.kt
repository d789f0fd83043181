/*
 * Drives the code login tab and shares helpers with the other login tests: codeTab builds the
 * login screen and returns its code fragment, askCode fills the phone, taps for a code, passes the
 * captcha and returns the code last sent to that phone, and enter types a code and taps next. The
 * tests cover a known user, phone checks that stop before the captcha, a wrong code and a
 * cancelled captcha. askCode's wait on the 59s label is what proves the code was sent.
 */
package com.cynero.kskd.module.login.code

import android.graphics.Color
import android.view.View
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.login.PhoneLoginActivity
import com.cynero.kskd.util.Store
import com.welronia.capatcha.captchaDialog
import com.welronia.capatcha.captchaPasses
import kotlinx.android.synthetic.main.fragment_login_code.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The login screen, on its code tab. */
fun codeTab(): LoginCodeFragment = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
    .supportFragmentManager.fragments.filterIsInstance<LoginCodeFragment>().single()

/** The user asks for a code for [phone] and passes the captcha; the resend countdown starts. The code the backend sent. */
fun AppTestBase.askCode(tab: LoginCodeFragment, phone: String): String {
    tab.et_phone.setText(phone)
    tab.tv_code.performClick()
    captchaPasses()
    // The label at 59s marks the countdown start, so the send has finished before Db.lastSms is
    // read.
    waitUntil { tab.tv_code.text == "重新发送59s" }
    // Throws at the !! if nothing was sent to this phone.
    return Db.lastSms[phone]!!
}

/**
 * Types the code and taps next without waiting; callers wait for the result themselves.
 */
fun LoginCodeFragment.enter(code: String) {
    et_code.setText(code)
    tv_next.performClick()
}

class LoginCodeTest : AppTestBase() {

    /** The presenter logs a registered user in by code against the stand-in; the stored user is read back. */
    @Test
    fun knownUserLogsInByCode() {
        // Logging in then clearing the user leaves the phone registered but no user stored, so the
        // tab starts logged out.
        login("13900000007")
        Store.clearUser()
        val tab = codeTab()
        val code = askCode(tab, "13900000007")
        // The button stays disabled during the countdown.
        assertFalse(tab.tv_code.isEnabled)
        assertEquals(Color.parseColor("#6E7185"), tab.tv_code.currentTextColor) // grey on white while counting down
        // 60,000 ms outlasts a countdown that began at 59 s, so the label returns to its idle text
        // and the button is enabled again.
        pass(60_000)
        assertEquals("获取验证码", tab.tv_code.text)
        assertTrue(tab.tv_code.isEnabled)
        tab.enter(code)
        waitUntil { tab.requireActivity().isFinishing }
        val user = Store.user!!
        assertEquals("13900000007", user.phone_num)
        assertEquals(Db.byPhone("13900000007")!!.id, Db.sessions[user.token])
    }

    @Test
    fun malformedPhoneIsRefusedBeforeTheCaptcha() {
        val tab = codeTab()
        tab.tv_code.performClick()
        assertEquals("手机号不能为空", tab.tv_tips.text)
        Thread.sleep(600) // the next tap comes after the button's 500 ms guard
        // A ten-digit number is refused with a different tip than an empty field.
        tab.et_phone.setText("1390000000")
        tab.tv_code.performClick()
        assertEquals("请输入正确的手机号", tab.tv_tips.text)
        // captchaDialog stays null because neither tap got past the phone check.
        assertNull(captchaDialog)
    }

    @Test
    fun wrongCodeIsRefused() {
        val tab = codeTab()
        askCode(tab, "13900000008")
        tab.enter("000000")
        waitUntil { tab.tv_tips.text == "验证码错误" }
        // The warning row is made visible along with the wrong-code tip, and no user is stored.
        assertEquals(View.VISIBLE, tab.ll_warn.visibility)
        assertFalse(Store.checkLogin())
    }

    @Test
    fun cancelledCaptchaSendsNoCode() {
        val tab = codeTab()
        tab.et_phone.setText("13900000009")
        tab.tv_code.performClick()
        // Closing through qp_close_iv dismisses the captcha; the code button keeps its idle label
        // and no SMS is recorded for the phone.
        captchaDialog!!.findViewById<View>(R.id.qp_close_iv).performClick()
        assertFalse(captchaDialog!!.isShowing)
        assertEquals("获取验证码", tab.tv_code.text)
        assertNull(Db.lastSms["13900000009"])
    }
}
