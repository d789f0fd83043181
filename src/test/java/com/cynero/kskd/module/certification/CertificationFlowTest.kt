/*
 * Walks one logged-in user through every certification step in order, from the home apply button
 * to the final submit, and then checks the application state. Each helper is given the screen or
 * host that the step before it ended on, so the steps must run in this order.
 */
package com.cynero.kskd.module.certification

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardScanActivity
import com.cynero.kskd.module.certification.step.card.creditcard.StepCreditCardFragment
import com.cynero.kskd.module.certification.step.card.debitcard.StepDebitCardFragment
import com.cynero.kskd.module.certification.step.creditcertification.StepCertificationFragment
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test

class CertificationFlowTest : AppTestBase() {

    @Test
    fun aNewUserGoesFromTheApplyButtonToAnApplicationUnderReview() {
        login()
        val hub = applyFromHome<IdCardScanActivity>()
        scanIdCard(hub)
        submitScannedCard(hub)
        val host = saveFace(passLiveness(reach()))
        fillBaseInfo(host)
        awaitStep(host, StepDebitCardFragment::class.java)
        bindNewDebitCard(host)
        awaitStep(host, StepCreditCardFragment::class.java)
        skipCreditCard(host)
        awaitStep(host, StepCertificationFragment::class.java)
        submitApplication(authoriseCreditData(host))
        tapDialog(R.id.tv_sure)
        // After the confirmation dialog, the Db record and the user-info API response must both
        // report 1. This shows that the stored state and what the app is served agree.
        val user = Db.byPhone(PHONE)!!
        assertEquals(1, user.global) // under review
        assertEquals(1, api.getUserInfo().blockingFirst().data!!.user!!.global_status)
    }
}
