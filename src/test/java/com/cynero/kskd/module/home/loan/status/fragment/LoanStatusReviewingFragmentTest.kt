/*
 * Checks the reviewing page at step 1: the card shows first, the hint note appears after the
 * status page is pulled to refresh, and the WeChat account image copies the account name and opens
 * WeChat. The confirm on the copy dialog puts the name on the clipboard, and the WeChat launcher
 * is only checked after pass(800).
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.content.ClipboardManager
import android.content.Context
import com.cynero.kskd.R
import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.LoanStatusFragment
import kotlinx.android.synthetic.main.fragment_loan_status.*
import kotlinx.android.synthetic.main.fragment_loan_status_reviewing.*
import org.junit.Assert.assertEquals
import org.junit.Test

class LoanStatusReviewingFragmentTest : HomeTestBase() {

    @Test
    fun reviewingShowsTheCardAndHintsAndTheWeChatAccount() {
        reach(1)
        val a = home()
        val f = a.shown<LoanStatusReviewingFragment>()
        waitUntil { f.tv_bank.text == "招商银行(0001)" }
        pull(a.shown<LoanStatusFragment>().refresh) // a refresh reads the hints again
        waitUntil { f.tv_note_3.text == "您的借款申请正在审核中，请耐心等待" }
        assertEquals("关注微信公众号，审核结果早知道", f.tv_gzh.text.toString())
        f.img_gzh.performClick()
        // tv_right is the copy action; the clipboard is read straight after it, while the launch
        // is checked only after the wait.
        dialog("复制公众号名称，打开微信搜索关注").click(R.id.tv_right)
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("KSKD", clip.primaryClip!!.getItemAt(0).text.toString())
        pass(800)
        assertEquals("com.tencent.mm.ui.LauncherUI", started().component!!.className)
    }
}
