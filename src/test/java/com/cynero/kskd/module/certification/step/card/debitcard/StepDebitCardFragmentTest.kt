/*
 * Covers the debit-card step in two starting states. In the first, a user with only base info done
 * binds a new card by scan and SMS code. In the second, a user with a bound card chooses it again.
 * debitStep opens the host on this step and returns it together with the fragment's root view,
 * which the tests drive through synthetic view properties. answer supplies the scan activity's
 * result, and tapDialog presses a button in the open dialog.
 */
package com.cynero.kskd.module.certification.step.card.debitcard

import android.app.Activity
import android.content.Intent
import android.view.View
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.module.certification.answer
import com.cynero.kskd.module.certification.awaitStep
import com.cynero.kskd.module.certification.debitCardDone
import com.cynero.kskd.module.certification.face_plus.bankcard.BankCardCameraScanActivity
import com.cynero.kskd.module.certification.fragment
import com.cynero.kskd.module.certification.infoDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.cynero.kskd.module.certification.step.card.creditcard.StepCreditCardFragment
import com.cynero.kskd.module.certification.tapDialog
import kotlinx.android.synthetic.main.fragment_step_debitcard.view.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test

class StepDebitCardFragmentTest : AppTestBase() {

    private fun debitStep(): Pair<CertifyPersonalInfoActivity, View> {
        val host = open<CertifyPersonalInfoActivity>("certifyPersonalInfo" to "certifyStepDebitCard")
        return host to fragment(host, StepDebitCardFragment::class.java)!!.requireView()
    }

    @Test
    fun aScannedCardIsBoundWithTheSmsCode() {
        login()
        infoDone()
        val (host, card) = debitStep()
        waitUntil { card.item_add_bank.visibility == View.VISIBLE }
        // The holder name is already filled in, not typed by the test.
        assertEquals("张三", card.et_name.text.toString())
        card.tv_bank_select.performClick()
        tapDialog(R.id.tv_confirm)
        assertEquals(host.resources.getStringArray(R.array.bank)[0], card.tv_bank_select.text) // no bank list stored yet
        card.iv_photo.performClick()
        // The scan result arrives as a JSON string in the bankCardInfo extra, and answer returns
        // the intent that was started, which the next line checks is the card scanner.
        val scan = answer(host, Activity.RESULT_OK, Intent().putExtra("bankCardInfo", """{"num":"6214830000000001","name":"招商银行"}"""))
        assertEquals(BankCardCameraScanActivity::class.java.name, scan.component?.className)
        // The scanned 16-digit number is shown in four groups of four, while the card_num checked
        // at the end has no spaces.
        assertEquals("6214 8300 0000 0001", card.et_card.text.toString())
        card.tv_code.performClick()
        // The resend countdown starts at 59 s and must read 58 s after one simulated second, so it
        // ticks once per 1000 ms.
        waitUntil { card.tv_code.text == "重新发送59s" }
        pass(1000)
        assertEquals("重新发送58s", card.tv_code.text)
        // The code typed is the one Db recorded as sent to this phone, so the bind passes
        // verification.
        card.et_code.setText(Db.lastSms[PHONE])
        card.tv_submit.performClick()
        awaitStep(host, StepCreditCardFragment::class.java)
        val user = Db.byPhone(PHONE)!!
        // Debit cards use type 2 both as the key into chosen and in card().
        assertEquals("6214830000000001", user.card(user.chosen[2]!!, 2)["card_num"].asString)
    }

    @Test
    fun theCardAlreadyBoundIsChosenAgain() {
        login()
        val id = debitCardDone()
        val (host, card) = debitStep()
        // With a card already bound, the has-card row appears and shows the stored number.
        waitUntil { card.ll_has_card.visibility == View.VISIBLE }
        assertEquals("6214830000000001", card.tv_card.text)
        card.tv_submit.performClick()
        awaitStep(host, StepCreditCardFragment::class.java)
        // Submitting the existing card must not add another: the user's card list still holds
        // exactly the one id that debitCardDone returned.
        assertEquals(listOf(id.toInt()), Db.byPhone(PHONE)!!.cards.map { it["id"].asInt })
    }
}
