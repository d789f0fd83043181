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
        assertTrue(Db.byPhone(PHONE)!!.tasks!!["phone_done"].asBoolean)
    }
}
