/*
 * Opens the credit-data step once a debit card is bound and lets authoriseCreditData grant both
 * authorisations. It then checks in Db that the phone task is marked done, and polls the recorded
 * events for the submit screen's success entry.
 */
package com.cynero.kskd.module.certification.step.creditcertification

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.module.certification.authoriseCreditData
import com.cynero.kskd.module.certification.debitCardDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import kskd.stub.Db
import org.junit.Assert.assertTrue
import org.junit.Test

class StepCertificationFragmentTest : AppTestBase() {

    @Test
    fun bothAuthorisationsOpenTheSubmitScreen() {
        login()
        debitCardDone()
        authoriseCreditData(open<CertifyPersonalInfoActivity>("certifyPersonalInfo" to "certifyStepCreditCertification"))
        // tasks is a JSON object on the stub's user record, and its phone_done flag must be true.
        assertTrue(Db.byPhone(PHONE)!!.tasks!!["phone_done"].asBoolean)
        // the submission is recorded as a success (1015, 200)
        waitUntil { synchronized(Db) { Db.events.any { it.asJsonObject["params"]?.asJsonObject?.let { p -> p["code"]?.asString == "1015" && p["type"].asString == "200" } == true } } }
    }
}
