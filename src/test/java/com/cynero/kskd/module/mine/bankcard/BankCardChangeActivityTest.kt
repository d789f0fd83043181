/*
 * Tests the bank-card form in the three modes chosen by the changeBankCard extra: adding, changing
 * and re-signing a card. open builds the activity with that mode and an optional card JSON in
 * bankCardInfo. confirmWithCode requests a code, types the SMS the stub recorded and confirms,
 * then waits for the screen to finish. The tests check the titles, the prefilled fields, the bank
 * recognised from the number, the result code, and what the backend holds afterwards.
 */
package com.cynero.kskd.module.mine.bankcard

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.R
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.module.mine.certified
import com.cynero.kskd.module.certification.face_plus.bankcard.BankCardCameraScanActivity
import com.cynero.kskd.module.mine.debitCard
import com.cynero.kskd.module.mine.started
import com.cynero.kskd.net.kskd.KskdApi
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_bankcard_change.*
import kskd.stub.Db
import kskd.stub.int
import kskd.stub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BankCardChangeActivityTest : AppTestBase() {

    private fun open(mode: String, card: String? = null) = Robolectric.buildActivity(BankCardChangeActivity::class.java,
        Intent(app, BankCardChangeActivity::class.java).putExtra("changeBankCard", mode).putExtra("bankCardInfo", card)).setup().get()

    private val BankCardChangeActivity.heading get() = title_view.findViewById<TextView>(R.id.title_center).text.toString()

    /** Asks for the bank's code, types what the phone received and confirms. */
    private fun BankCardChangeActivity.confirmWithCode(phone: String) {
        // An older code is removed first, so a code from an earlier request cannot be typed.
        Db.lastSms.remove(phone)
        tv_code.performClick()
        // The code button disables itself once the request starts, and the test takes that as the
        // sign that the code went out.
        waitUntil { !tv_code.isEnabled }
        et_code.setText(Db.lastSms[phone])
        tv_confirm.performClick()
        waitUntil { isFinishing }
    }

    @Test
    fun addedCardIsBoundAndChosen() {
        val user = certified("13900000071")
        val screen = open("bankCardAdd")
        assertEquals("添加储蓄卡", screen.heading)
        assertEquals("张三", screen.et_name.text.toString())
        assertEquals("13900000071", screen.et_phone.text.toString())
        // The number is typed into the focused field, as a user would type it, before the bank
        // name is awaited.
        screen.et_card.requestFocus()
        screen.et_card.setText("6222020000000009")
        waitUntil { screen.tv_bank_select.text == "工商银行" }
        screen.confirmWithCode("13900000071")

        // Add mode finishes with result code 200.
        assertEquals(200, shadowOf(screen).resultCode)
        val card = user.cards.single()
        // The new card becomes the chosen card under key 2.
        assertEquals(card.int("id"), user.chosen[2])
        assertEquals("6222020000000009", card.str("card_num"))
    }

    @Test
    fun changeTitlesTheFormAndResignConfirmsTheSameCard() {
        val user = certified("13900000072")
        val change = open("bankCardChange")
        assertEquals("更换储蓄卡", change.heading)
        // the number can come from the camera scan instead of the keyboard
        change.iv_photo.performClick()
        val scan = started(BankCardCameraScanActivity::class.java)
        // The scan result carries the number with spaces, and the form shows it with the spaces
        // removed.
        shadowOf(change).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("bankCardInfo", "{\"num\":\"6222 0200 0000 0009\"}"))
        waitUntil { change.tv_bank_select.text == "工商银行" }
        assertEquals("6222020000000009", change.et_card.text.toString())

        // A card the user already has, marked unsigned so that re-signing has something to change.
        val card = user.debitCard().apply { addProperty("signed", false) }
        // the card as the loan screen hands it over for re-signing
        val json = Gson().toJson(KskdApi.getService(app).getUserBankCardList(2, 1).blockingFirst().data!!.card, CardInfo::class.java)
        val screen = open("bankCardResign", json)
        assertEquals("收款账户确认", screen.heading)
        assertEquals("6214830000000001", screen.et_card.text.toString())
        // In resign mode the card number cannot be edited.
        assertFalse(screen.et_card.isEnabled)
        screen.confirmWithCode("13900000072")

        // Re-signing does not return 200 and adds no card: the list still holds only the existing
        // card, which is now signed.
        assertNotEquals(200, shadowOf(screen).resultCode)
        assertEquals(listOf(card), user.cards)
        assertEquals(true, card.get("signed").asBoolean)
    }
}
