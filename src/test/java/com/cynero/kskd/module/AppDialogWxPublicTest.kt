/*
 * Checks the mine screen's follow-the-account dialog. Its confirm button copies the account name
 * to the clipboard and shows a toast, then after a delay opens the messaging app, or asks the user
 * to install it when no app answers.
 */
package com.cynero.kskd.module

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.mine.MineFragment
import com.cynero.kskd.webview.host
import com.cynero.kskd.webview.lastToast
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AppDialogWxPublicTest : AppTestBase() {

    @Before
    fun homeShellStarted() {
        // With activity checks on, starting an activity that nothing resolves throws, as it does
        // on a device; this is what produces the missing-app case.
        shadowOf(app).checkActivities(true)
        // the hint texts the home shell fetches on start name the account (type 19)
        storeHints()
    }

    @Test
    fun copiesTheAccountNameThenOpensWeChat() {
        val wechat = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        shadowOf(app.packageManager).addActivityIfNotPresent(wechat)
        // A launcher intent filter makes the package's launch intent resolve to this component.
        shadowOf(app.packageManager).addIntentFilterForActivity(wechat, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        tapFollowAndCopy()
        assertEquals("KSKD", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("公众号已复制到剪切板", lastToast())
        // The app opens the messaging app only after a delay, and 800 ms of app time covers it.
        pass(800)
        assertEquals(wechat, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun withoutWeChatAsksToInstallIt() {
        tapFollowAndCopy()
        pass(800)
        assertEquals("检查到您手机没有安装微信，请安装后使用该功能", lastToast())
    }

    /**
     * Shared by both tests: it opens the dialog from the mine screen, checks its title and
     * content, and taps the confirm button.
     */
    private fun tapFollowAndCopy() {
        host(MineFragment()).requireView().findViewById<View>(R.id.ll_wx).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("关注微信公众号 复制公众号名称，打开微信搜索关注", "${dialog.findViewById<TextView>(R.id.tv_title).text} ${dialog.findViewById<TextView>(R.id.tv_content).text}")
        dialog.findViewById<View>(R.id.tv_right).performClick()
    }
}
