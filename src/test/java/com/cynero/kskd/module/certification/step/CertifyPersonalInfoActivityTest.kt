package com.cynero.kskd.module.certification.step

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.module.certification.awaitStep
import com.cynero.kskd.module.certification.debitCardDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.skipCreditCard
import com.cynero.kskd.module.certification.tapDialog
import com.cynero.kskd.module.certification.step.card.creditcard.StepCreditCardFragment
import com.cynero.kskd.module.certification.step.creditcertification.StepCertificationFragment
import kotlinx.android.synthetic.main.activity_certify_personal_info.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CertifyPersonalInfoActivityTest : AppTestBase() {

    @Test
    fun skippingTheCreditCardMovesOnAndBackWalksBackThenAsksBeforeLeaving() {
        login()
        debitCardDone()
        ProjectGlobal.certifyWarningDialogIsShow = true
        val host = open<CertifyPersonalInfoActivity>("certifyPersonalInfo" to "certifyStepCreditCard")
        awaitStep(host, StepCreditCardFragment::class.java)
        assertEquals("认证信用卡", host.tv_step2.text)
        skipCreditCard(host)
        awaitStep(host, StepCertificationFragment::class.java)
        // tv_step2's label follows the current step: it shows the credit-card label at that step
        // and the bank-card label at the certification step.
        assertEquals("绑定银行卡", host.tv_step2.text)
        host.onBackPressed()
        awaitStep(host, StepCreditCardFragment::class.java)
        assertEquals("认证信用卡", host.tv_step2.text)
        host.onBackPressed() // at the step it opened with: leaving is asked first
        assertFalse(host.isFinishing)
        // Only tv_left, the confirm-leave button, finishes the host.
        tapDialog(R.id.tv_left)
        assertTrue(host.isFinishing)
    }
}
