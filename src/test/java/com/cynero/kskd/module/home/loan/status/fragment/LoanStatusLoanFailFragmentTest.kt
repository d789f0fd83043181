/*
 * Covers the loan-failed status page. The first test changes the card from the account row and
 * expects the payout to go on, with the loan now holding the new card id. The second compares the
 * failure reached at step 50, which shows the card image and no confirm button, with the one at
 * step 45, whose confirm leads back to the pre-loan page.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import com.cynero.kskd.R
import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.LoanBeforeFragment
import com.cynero.kskd.module.mine.bankcard.BankCardChangeActivity
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.fragment_loan_status_loan_fail.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoanStatusLoanFailFragmentTest : HomeTestBase() {

    @Test
    fun cardFailureLetsTheUserChangeTheCardAndThePayoutGoesOn() {
        reach(50)
        val a = home()
        val f = a.shown<LoanStatusLoanFailFragment>()
        // The bank name arrives after the page is shown, so changeCard is only called once tv_bank
        // has its text.
        waitUntil { f.tv_bank.text == "招商银行(0001)" }
        val (change, card) = changeCard(a, f.cl_account)
        assertEquals(BankCardChangeActivity::class.java.name, change.component!!.className)
        assertEquals("bankCardChange", change.getStringExtra("changeBankCard"))
        a.shown<LoanStatusLoaningFragment>()
        // The loan's cardId must equal the card that changeCard returned, not the one used before.
        assertEquals(card, Db.byPhone(phone)!!.loan!!.cardId)
    }

    @Test
    fun failedForTheCardOffersTheCardOtherwiseAConfirmThatCloses() {
        reach(50)
        var f = home().shown<LoanStatusLoanFailFragment>()
        assertTrue(!f.btn_ok.isShown && f.img_index.isShown)
        // Resetting Db and the stored user and switching the phone lets the second reach start
        // from a new account rather than the one left at step 50.
        Db.reset()
        Store.clearUser()
        phone = "13900000045"
        reach(45)
        val a = home()
        f = a.shown()
        assertTrue(f.btn_ok.isShown && !f.img_index.isShown)
        f.btn_ok.performClick()
        a.shown<LoanBeforeFragment>()
        // Confirming also sets the account's global value back to 0.
        assertEquals(0, Db.byPhone(phone)!!.global)
    }
}
