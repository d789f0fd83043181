/*
 * Drives the password tab of the phone login screen under Robolectric and checks that a wrong
 * password keeps the user on that tab, warned and logged out. passwordLogin builds the activity,
 * switches tabs, idles the main looper so the tab's fragment is attached, then fills and submits
 * the form.
 */
package com.cynero.kskd.module.login.password

import android.os.Looper
import android.view.View
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.login.PhoneLoginActivity
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.activity_phone_login.*
import kotlinx.android.synthetic.main.fragment_login_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** On the login screen's password tab the user logs in as [phone] with [password]. */
fun passwordLogin(phone: String, password: String): LoginPasswordFragment {
    val screen = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
    screen.tv_password_login.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // single() fails the test if the tab switch left no LoginPasswordFragment or more than one.
    val tab = screen.supportFragmentManager.fragments.filterIsInstance<LoginPasswordFragment>().single()
    tab.et_phone.setText(phone)
    tab.et_password.setText(password)
    tab.tv_next.performClick()
    return tab
}

class LoginPasswordTest : AppTestBase() {

    @Test
    fun wrongPasswordShowsTheWarning() {
        login("13900000012", "abc123")
        // The user is cleared from Store, so only the password typed next can sign them in again.
        Store.clearUser()
        val tab = passwordLogin("13900000012", "abc124")
        waitUntil { tab.tv_tips.text == "手机号或密码错误" }
        assertEquals(View.VISIBLE, tab.ll_warn.visibility)
        assertFalse(tab.requireActivity().isFinishing || Store.checkLogin())
    }
}
