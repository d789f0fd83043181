/*
 * Tests setting a password after the code step. The first test registers a new phone: the code tab
 * hands it to the set-password screen with source smsCode, a valid password logs in, a register
 * entry with phone and device id is recorded, and the same password then works on the password
 * tab. The second opens the screen directly and checks the length rule, the match rule and the
 * refusal for a phone that never passed the code step. submit fills both fields and sleeps before
 * tapping, so every tap clears the button's guard.
 */
package com.cynero.kskd.module.login

import android.content.Intent
import android.telephony.TelephonyManager
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.login.code.askCode
import com.cynero.kskd.module.login.code.codeTab
import com.cynero.kskd.module.login.code.enter
import com.cynero.kskd.module.login.password.passwordLogin
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.activity_set_password.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SetPasswordTest : AppTestBase() {

    private fun SetPasswordActivity.submit(password: String, confirm: String) {
        et_password.setText(password)
        et_password_confirm.setText(confirm)
        Thread.sleep(600) // each tap comes after the button's 500 ms guard
        tv_login.performClick()
    }

    @Test
    fun newPhoneRegistersThenLogsInByPassword() {
        // This device id is the one expected in the register entry below.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceId("860000000000017")
        val tab = codeTab()
        tab.enter(askCode(tab, "13900000010"))
        waitUntil { tab.requireActivity().isFinishing }
        val set = next<SetPasswordActivity>()
        assertEquals("smsCode", set.setPasswordSource)
        assertEquals("用户注册协议", set.tv_protocol_document_1.text)
        set.submit("abc123", "abc123")
        waitUntil { set.isFinishing }
        assertEquals("13900000010", Store.user!!.phone_num)
        // The entry takes the form register, phone and device id joined by colons.
        waitUntil { "register:13900000010:860000000000017" in Db.ads }
        Store.clearUser()
        val login = passwordLogin("13900000010", "abc123")
        waitUntil { login.requireActivity().isFinishing }
        assertEquals(Db.byPhone("13900000010")!!.id, Db.sessions[Store.user!!.token])
    }

    @Test
    fun shortOrMismatchedPasswordsAreRefused() {
        val intent = Intent(app, SetPasswordActivity::class.java)
            .putExtra("loginPhoneNum", "13900000011").putExtra("setPasswordSource", "smsCode")
        val set = Robolectric.buildActivity(SetPasswordActivity::class.java, intent).setup().get()
        set.submit("abc12", "abc12")
        // Five characters fall below the 6 to 18 length rule.
        assertEquals("密码为6-18位数字或字母组合", set.tv_tips.text)
        set.submit("abc123", "abc124")
        assertEquals("两次密码要输入一致", set.tv_tips.text)
        // Only a valid matching pair gets past the local checks; the refusal then shows in tv_tips
        // and the screen stays open.
        set.submit("abc123", "abc123")
        // this phone never passed the code step
        waitUntil { set.tv_tips.text == "请先验证手机号" }
        assertFalse(set.isFinishing)
    }
}
