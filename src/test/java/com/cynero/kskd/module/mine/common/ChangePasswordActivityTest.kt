/*
 * Tests the change-password screen. A valid change stores the new hash in the stub backend, signs
 * the user out and opens phone login. Each broken rule, or a wrong old password, shows its message
 * in tv_tips and leaves the stored password unchanged. submit fills the three fields and taps
 * confirm after waiting out the tap guard, so repeated submits within one test are all taken.
 */
package com.cynero.kskd.module.mine.common

import android.view.View
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.login.PhoneLoginActivity
import com.cynero.kskd.module.mine.signedIn
import com.cynero.kskd.module.mine.started
import com.cynero.kskd.module.mine.waitOutTapGuard
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.activity_modifi_password.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class ChangePasswordActivityTest : AppTestBase() {

    private fun open() = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()

    private fun ChangePasswordActivity.submit(old: String, new: String, confirm: String) {
        et_old_password.setText(old)
        et_new_password.setText(new)
        et_confirm_password.setText(confirm)
        // Without the 510 ms wait, submits less than 500 ms apart would be dropped.
        waitOutTapGuard()
        tv_confirm.performClick()
    }

    @Test
    fun newPasswordIsSavedAndTheUserLogsInAgain() {
        val user = signedIn("13900000041")
        val screen = open()
        // abc123 is the password the signed-in user is expected to have, as the later hash check
        // shows.
        screen.submit("abc123", "abc456", "abc456")
        waitUntil { screen.isFinishing }
        assertEquals(Db.hash("abc456"), user.password)
        assertFalse(Store.checkLogin())
        started(PhoneLoginActivity::class.java)
    }

    @Test
    fun rulesAndAWrongOldPasswordKeepThePassword() {
        val user = signedIn("13900000042")
        val screen = open()
        // The rule checks answer at once, so tv_tips is read straight after the tap.
        fun warning(old: String, new: String, confirm: String) = screen.submit(old, new, confirm).let { screen.tv_tips.text.toString() }
        assertEquals("密码不能为空", warning("", "abc456", "abc456"))
        assertEquals("新密码不能为空", warning("abc123", "", ""))
        // abc45 has five characters, one below the minimum of six.
        assertEquals("密码为6-18位数字或字母组合", warning("abc123", "abc45", "abc45"))
        assertEquals("新密码与旧密码不能相同", warning("abc123", "abc123", "abc123"))
        assertEquals("确认密码不能为空", warning("abc123", "abc456", ""))
        assertEquals("两次密码要输入一致", warning("abc123", "abc456", "abc457"))

        screen.submit("abc999", "abc456", "abc456")
        // A wrong old password is only known after the server answers, so the test waits for the
        // message.
        waitUntil { screen.tv_tips.text == "原密码错误" }
        assertEquals(View.VISIBLE, screen.ll_warn.visibility)
        assertEquals(Db.hash("abc123"), user.password)
    }
}
