/*
 * Checks the credit-card step after debitCardDone. The test opens the step through
 * CertifyPersonalInfoActivity and types a card number. The bank label must follow from the number
 * alone. Submitting must store the card and move on to the certification step.
 */
package com.cynero.kskd.module.certification.step.card.creditcard

import android.view.View
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.module.certification.awaitStep
import com.cynero.kskd.module.certification.debitCardDone
import com.cynero.kskd.module.certification.fragment
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.cynero.kskd.module.certification.step.creditcertification.StepCertificationFragment
import kotlinx.android.synthetic.main.fragment_step_creditcard.view.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test

class StepCreditCardFragmentTest : AppTestBase() {

    @Test
    fun aTypedCreditCardIsVerifiedThenTheDataStepShows() {
        login()
        debitCardDone()
        val host = open<CertifyPersonalInfoActivity>("certifyPersonalInfo" to "certifyStepCreditCard")
        val card = fragment(host, StepCreditCardFragment::class.java)!!.requireView()
        // Typing starts only once the add-card row is visible, and the card field is focused
        // before its text is set.
        waitUntil { card.item_add_bank.visibility == View.VISIBLE }
        card.et_card.requestFocus()
        card.et_card.setText("6225750000000001")
        waitUntil { card.tv_bank_select.text == "招商银行信用卡" }
        card.tv_submit.performClick()
        awaitStep(host, StepCertificationFragment::class.java)
        val user = Db.byPhone(PHONE)!!
        // Credit cards are looked up with type 1: entry 1 of chosen gives the id, and card(id, 1)
        // gives the stored record.
        assertEquals("6225750000000001", user.card(user.chosen[1]!!, 1)["card_num"].asString)
    }
}
