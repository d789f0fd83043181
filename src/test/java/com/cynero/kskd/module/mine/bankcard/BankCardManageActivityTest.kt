/*
 * Tests the bank-card management screen. With a card, it shows the card masked and reloads it
 * after a change. Without one, its add tile opens the card form, or an ID card step for users
 * whose card the backend lacks. Each test first waits for either the card layout or the add layout
 * to become visible, then clicks and checks the started intent with started.
 */
package com.cynero.kskd.module.mine.bankcard

import android.view.View
import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardFromAlbumActivity
import com.cynero.kskd.module.certification.face_plus.idcard.IdCardScanActivity
import com.cynero.kskd.module.mine.certified
import com.cynero.kskd.module.mine.debitCard
import com.cynero.kskd.module.mine.signedIn
import com.cynero.kskd.module.mine.started
import com.cynero.kskd.module.user.UserBean
import com.cynero.kskd.util.Store
import com.google.gson.Gson
import com.google.gson.JsonNull
import kotlinx.android.synthetic.main.activity_bankcard_manage.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BankCardManageActivityTest : AppTestBase() {

    private fun open() = Robolectric.buildActivity(BankCardManageActivity::class.java).setup().get()

    @Test
    fun cardIsShownMaskedAndReloadedAfterAChange() {
        val user = certified("13900000061")
        user.debitCard()
        val manage = open()
        waitUntil { manage.layout_bank_card_show.visibility == View.VISIBLE }
        assertEquals("招商银行", manage.tv_name.text.toString())
        // Masking shows the last four digits, 0001, but not the leading 621483.
        assertEquals("0001", manage.tv_card_number.text.takeLast(4))
        assertFalse(manage.tv_card_number.text.contains("621483"))

        manage.cl_manage_card.performClick()
        val change = started(BankCardChangeActivity::class.java)
        assertEquals("bankCardChange", change.getStringExtra("changeBankCard"))
        // The second card becomes the chosen card before the result comes back, so the reload has
        // to show it.
        user.debitCard("6222020000000002")
        // Result code 200, the code that add mode returns, is what triggers the reload here.
        shadowOf(manage).receiveResult(change, 200, null)
        waitUntil { manage.tv_card_number.text.endsWith("0002") }
    }

    @Test
    fun withoutACardTheTileAddsOneOrCertifiesFirst() {
        certified("13900000062")
        val manage = open()
        waitUntil { manage.layout_bank_card_add.visibility == View.VISIBLE }
        manage.rl_add_bank_card.performClick()
        // For a certified user the tile opens the form in add mode.
        assertEquals("bankCardAdd", started(BankCardChangeActivity::class.java).getStringExtra("changeBankCard"))

        signedIn("13900000063")
        val uncertified = open()
        waitUntil { uncertified.layout_bank_card_add.visibility == View.VISIBLE }
        uncertified.rl_add_bank_card.performClick()
        // Without an ID card the tile opens the camera ID scan, with ocrSource set to
        // ocrUserDetail.
        assertEquals("ocrUserDetail", started(IdCardScanActivity::class.java).getStringExtra("ocrSource"))
    }

    @Test
    fun aUserWithoutAFaceSourceIsCertifiedFirst() {
        signedIn("13900000064")
        // the server left the user's face source out as null
        val json = Gson().toJsonTree(Store.getUser()).asJsonObject.apply { add("face_discern_source", JsonNull.INSTANCE) }
        Store.setUser(Gson().fromJson(json, UserBean::class.java))
        val manage = open()
        waitUntil { manage.layout_bank_card_add.visibility == View.VISIBLE }
        manage.rl_add_bank_card.performClick()
        // With that source null, the album ID step opens instead of the camera scan.
        assertEquals("ocrUserDetail", started(IdCardFromAlbumActivity::class.java).getStringExtra("ocrSource"))
    }
}
