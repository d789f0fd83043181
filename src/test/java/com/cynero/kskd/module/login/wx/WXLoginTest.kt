/*
 * Tests the phone-binding step of the WeChat login screen against the stub backend Db. bindPhone
 * seeds a WeChat record whose user_id is 0 and opens the screen with that record's id and openid
 * as extras. It then requests a code, passes the captcha, copies the SMS that the stub recorded
 * into the form and submits, waiting for the screen to finish. The two tests then check the stored
 * user and the WeChat record, or the screen that starts next.
 */
package com.cynero.kskd.module.login.wx

import android.content.Intent
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.login.SetPasswordActivity
import com.cynero.kskd.util.Store
import com.welronia.capatcha.captchaDialog
import com.welronia.capatcha.captchaPasses
import kotlinx.android.synthetic.main.activity_wx_login.*
import kskd.stub.Db
import kskd.stub.int
import kskd.stub.obj
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class WXLoginTest : AppTestBase() {

    /** The binding screen for a WeChat account that signed in but has no phone yet; the user binds [phone]. */
    private fun bindPhone(phone: String): WXLoginActivity {
        Db.wx["wx1"] = obj("id" to "wx1", "openid" to "wx-openid-0001", "user_id" to 0)
        val intent = Intent(app, WXLoginActivity::class.java).putExtra("loginWXId", "wx1").putExtra("loginWXOpenId", "wx-openid-0001")
        val screen = Robolectric.buildActivity(WXLoginActivity::class.java, intent).setup().get()
        screen.et_phone.setText(phone)
        screen.tv_code.performClick()
        waitUntil { captchaDialog != null }
        captchaPasses()
        // The countdown label shows that the code request went through, and only then is the code
        // read from Db.lastSms.
        waitUntil { screen.tv_code.text == "重新发送59s" }
        screen.et_code.setText(Db.lastSms[phone])
        screen.tv_next.performClick()
        waitUntil { screen.isFinishing }
        return screen
    }

    @Test
    fun bindingARegisteredPhoneLogsIn() {
        login("13900000015")
        Store.clearUser()
        bindPhone("13900000015")
        assertEquals("13900000015", Store.user!!.phone_num)
        // The WeChat record's user_id, seeded as 0, must now hold the id of the user already
        // registered with this phone.
        assertEquals(Db.byPhone("13900000015")!!.id, Db.wx["wx1"]!!.int("user_id"))
    }

    @Test
    fun bindingANewPhoneGoesToSetPassword() {
        bindPhone("13900000016")
        val set = next<SetPasswordActivity>()
        // Comparing pairs checks both the source and the phone in one assertion.
        assertEquals("wx" to "13900000016", set.setPasswordSource to set.loginPhoneNum)
    }
}
