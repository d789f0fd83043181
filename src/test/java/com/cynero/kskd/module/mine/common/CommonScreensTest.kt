/*
 * Checks four small Mine screens, each built and resumed through Robolectric's setup: the
 * certification info, the permission settings, the system detection and the about screen. Each
 * test first puts the user or stored state in place, opens the screen, and then either reads its
 * views or taps a row and checks the intent it started. Views that fill in after a call answers
 * are read only after waitUntil sees them change.
 */
package com.cynero.kskd.module.mine.common

import android.content.Intent
import android.os.Build
import android.provider.Settings
import cn.jalrimex.comm.util.SpUtils
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.mine.certified
import com.cynero.kskd.module.mine.signedIn
import com.cynero.kskd.module.mine.started
import com.cynero.kskd.webview.WebActivity
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_permission_setting.*
import kotlinx.android.synthetic.main.activity_system_detection.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The small Mine screens: certification info, permission settings, system detection, about. */
class CommonScreensTest : AppTestBase() {

    @Test
    fun certificationInfoShowsStoredNameAndMaskedNumber() {
        // The screen must show the stored name, with the id number masked: the first 10 characters
        // kept, four replaced by asterisks, and the last 4 kept.
        certified("13900000051")
        val info = Robolectric.buildActivity(CertificationInfoActivity::class.java).setup().get()
        assertEquals("张三", info.findViewById<android.widget.TextView>(com.cynero.kskd.R.id.tv_name).text.toString())
        assertEquals("1101011990****1234", info.findViewById<android.widget.TextView>(com.cynero.kskd.R.id.tv_card).text.toString())
    }

    @Test
    fun permissionRowOpensTheAppSettingsPage() {
        val screen = Robolectric.buildActivity(PermissionSettingActivity::class.java).setup().get()
        // The container holds three rows. Only the middle row, at index 1, is tapped and expected
        // to open the system settings.
        assertEquals(3, screen.container.childCount)
        screen.container.getChildAt(1).performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings page is opened for this app, so its data is a package: URI carrying the
        // application id.
        assertEquals("package:com.cynero.kskd", settings.dataString)
    }

    @Test
    fun systemDetectionShowsDeviceAndServerFacts() {
        signedIn("13900000052")
        val screen = Robolectric.buildActivity(SystemDetectionActivity::class.java).setup().get()
        assertEquals(Build.MODEL, screen.tv_mobile_model.text.toString())
        assertEquals("1.0.0", screen.tv_app_version.text.toString())
        // The local time arrives after the screen opens, so the test waits for it and then
        // requires the yyyy-MM-dd HH:mm:ss shape.
        waitUntil { screen.tv_local_date.text.isNotEmpty() }
        assertTrue(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").matches(screen.tv_local_date.text))
    }

    @Test
    fun aboutShowsHintsAndOpensPagesCallsAndProtocols() {
        // The hints are stored before the screen is built, because the version, slogan and email
        // are checked right after setup.
        storeHints()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("V1.0.0", about.tv_version.text.toString())
        assertEquals("KSKD，安全便捷的借款服务", about.tv_about.text.toString())
        assertEquals("service@kskd.example", about.tv_email.text.toString())

        about.ll_about.performClick()
        // The about row opens the web screen, and its content extra carries the page URL on the
        // backend's h5 path.
        assertEquals("$backend/h5/about", started(WebActivity::class.java).getStringExtra("content"))
        about.ll_phone.performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:400-000-0000", call.dataString)

        // The protocol rows are tapped only once a non-empty value is stored under
        // login_register_protocol, so the asserted URLs do not race its arrival.
        waitUntil { SpUtils.open(app).getSpData("login_register_protocol", "").isNotEmpty() }
        about.ll_use_protocol.performClick()
        assertEquals("$backend/h5/doc/register", started(WebActivity::class.java).getStringExtra("content"))
        about.ll_privacy_protocol.performClick()
        val privacy = started(WebActivity::class.java)
        assertEquals("隐私政策", privacy.getStringExtra("title"))
        assertEquals("$backend/h5/doc/privacy", privacy.getStringExtra("content"))
    }
}
