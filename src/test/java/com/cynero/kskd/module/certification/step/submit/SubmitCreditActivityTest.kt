/*
 * Exercises the loan submission screen: a full submission, the checks that block one, and how
 * contract names become links. Each test logs in and, where needed, prepares the user with
 * debitCardDone and tasksDone. It then opens SubmitCreditActivity, acts on it through synthetic
 * views and dialog helpers, and inspects Db. The user's global field moves from 0 to 1 only when a
 * submission goes through.
 */
package com.cynero.kskd.module.certification.step.submit

import android.provider.Settings
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.module.certification.debitCardDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.submitApplication
import com.cynero.kskd.module.certification.tapDialog
import com.cynero.kskd.module.certification.tapLink
import com.cynero.kskd.module.certification.tapUntil
import com.cynero.kskd.module.certification.tasksDone
import com.cynero.kskd.module.certification.toasts
import kotlinx.android.synthetic.main.activity_submit_credit.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SubmitCreditActivityTest : AppTestBase() {

    @Test
    fun aSubmittedApplicationIsUnderReview() {
        login()
        val card = debitCardDone()
        tasksDone()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4") // this device's id
        val submit = open<SubmitCreditActivity>()
        submitApplication(submit)
        tapDialog(R.id.tv_sure)
        // Confirming in the tv_sure dialog finishes the submit screen.
        assertTrue(submit.isFinishing)
        val user = Db.byPhone(PHONE)!!
        // Two follow-ups are awaited: an ad ping keyed by the device id set above, and a stored
        // app list that includes this app's package.
        waitUntil { "loanRequest:a1b2c3d4" in Db.ads && user.apps.toString().contains(app.packageName) }
        assertEquals(1, user.global)
        assertEquals("01", user.loan!!.use)
        // The loan is tied to the card id that debitCardDone returned, converted to Int as Db
        // stores it.
        assertEquals(card.toInt(), user.loan!!.cardId)
    }

    @Test
    fun submittingWantsALoanUseThenEveryAgreementRead() {
        login()
        debitCardDone()
        tasksDone()
        val submit = open<SubmitCreditActivity>()
        // The test waits until the agreement text and the loan-use click handler are both in
        // place, so the taps below find them ready.
        waitUntil { submit.tv_agree_content.text.contains("晋商") && submit.tv_loan_use.hasOnClickListeners() }
        submit.tv_submit.performClick()
        assertTrue("请选择借款用途" in toasts())
        submit.tv_loan_use.performClick()
        tapDialog(R.id.tv_confirm)
        // With a use chosen, submitting still fails until every agreement is read. tapUntil
        // repeats the tap until that toast shows.
        tapUntil(submit.tv_submit) { "请阅读并同意所有相关条款" in toasts() }
        // global stays 0 because no submission went through.
        assertEquals(0, Db.byPhone(PHONE)!!.global)
    }

    @Test
    fun theContractWhoseNameHoldsBracketsIsALink() {
        // Renames the first contract of the fourth document group so that its name carries
        // parentheses. This happens before login, so the screen loads the changed config.
        Db.cfg.getAsJsonArray("documents")[3].asJsonObject.getAsJsonArray("document_content")[0].asJsonObject.addProperty("name", "晋商消费金融借款合同(2020)")
        login()
        val submit = open<SubmitCreditActivity>()
        waitUntil { submit.tv_agree_content.text.contains("晋商") }
        // The link text includes the 《》 marks around the name, but the opened page's title extra
        // is the bare name.
        tapLink(submit.tv_agree_content, "《晋商消费金融借款合同(2020)》")
        assertEquals("晋商消费金融借款合同(2020)", shadowOf(app).nextStartedActivity.getStringExtra("title"))
    }
}
