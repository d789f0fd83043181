package com.cynero.kskd.module.home.loan.status.fragment

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import cn.jalrimex.comm.util.SpUtils
import com.cynero.kskd.R
import com.cynero.kskd.module.home.HomeTestBase
import com.cynero.kskd.module.home.loan.LoanStatusFragment
import kotlinx.android.synthetic.main.fragment_loan_status.*
import kotlinx.android.synthetic.main.fragment_loan_status_repay.*
import kskd.stub.Db
import kskd.stub.int
import kskd.stub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The device's gallery as this app (targetSdk 29, legacy storage) has it: it keeps the rows it is given. */
class Gallery : ContentProvider() {
    /**
     * Every ContentValues given to insert, kept in order; the QR tests read the display name from
     * the single entry.
     */
    val rows = ArrayList<ContentValues>()
    override fun onCreate() = true
    /**
     * The id appended to the uri is the list size taken before the row is added, so the first
     * insert returns id 0 and the second id 1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, rows.size.toLong()).also { rows += values!! }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}

/**
 * Exercises the repayment overview: the failed-debit dialog and the later success, paying one
 * period by card or by Alipay, paying everything left, changing the card first, and the one-hour
 * guard after a recent repay. Gallery is registered under the MediaStore authority so the saved QR
 * code's row lands in a list the tests can read, and saveQrCode leads both QR tests up to the tap
 * on save. pending reads the loan's pending repayment from Db for the channel, type and card
 * checks.
 */
class LoanStatusRepayFragmentTest : HomeTestBase() {

    /**
     * The !! chain throws if the phone has no account, no loan or no pending repayment, so calling
     * it also asserts that a repayment was submitted.
     */
    private fun pending() = Db.byPhone(phone)!!.loan!!.pending!!

    @Test
    fun overviewShowsTheFailureThenTheSuccessWithItsWelfare() {
        // The value reach returns is the card passed to api.repay further down.
        val card = reach(75)
        val a = home()
        val f = a.shown<LoanStatusRepayFragment>()
        dialog("扣款失败，请确认银行卡余额充足后重试").click(R.id.cl_sure)
        // Closing the failure dialog is not enough; the test waits until global is 61 and the pay
        // button is enabled before reading the period fields.
        waitUntil { Db.byPhone(phone)!!.global == 61 && f.btn_pay.isEnabled }
        assertEquals("1/3 期", f.tv_num.text.toString())
        // The amount is split over tv_pay_ and tv_pay and compared as their joined text.
        assertEquals("¥1090.0", f.tv_pay_.text.toString() + f.tv_pay.text)
        assertEquals("招商银行(0001)", f.tv_bank.text.toString())
        // The repay is sent straight through api and the admin call settles it as a success; only
        // the pull on refresh makes the screen read the new state.
        ok(api.repay(1, card)) // the user repays again and this time the bank debits
        admin("repay", "result" to "success")
        pull(a.shown<LoanStatusFragment>().refresh)
        dialog("还款成功").click(R.id.tv_goto)
        // The welfare page's address travels as the content extra of the screen that tv_goto
        // starts.
        assertEquals("$backend/h5/welfare", started().getStringExtra("content"))
        // After the success the period counter moves from 1/3 to 2/3.
        waitUntil { f.tv_num.text == "2/3 期" }
    }

    @Test
    fun repayThePeriodByBankCard() {
        reach(61)
        val a = home()
        val f = a.shown<LoanStatusRepayFragment>()
        waitUntil { f.btn_pay.isEnabled }
        f.btn_pay.performClick()
        dialog("本次还款金额：¥1090.00").click(R.id.tv_right)
        // The method dialog needs a choice before confirm; here the bank card row is picked.
        dialog("第1期还款").apply { click(R.id.ll_bank_card); click(R.id.tv_confirm) }
        dialog("还款申请已提交，请耐心等待扣款结果")
        // A single-period repay is recorded with type 1, while repay-all below records type 2.
        assertEquals(1, pending().int("type"))
        a.shown<LoanStatusRepayingFragment>()
    }

    @Test
    fun aCardChangedFromTheOverviewIsShownAndDebited() {
        reach(61)
        val a = home()
        val f = a.shown<LoanStatusRepayFragment>()
        waitUntil { f.tv_bank.text == "招商银行(0001)" }
        val card = changeCard(a, f.cl_account).second
        waitUntil { f.tv_bank.text == "工商银行(0002)" }
        tapAgain(f.btn_pay)
        dialog("本次还款金额").click(R.id.tv_right)
        dialog("第1期还款").apply { click(R.id.ll_bank_card); click(R.id.tv_confirm) }
        waitUntil { Db.byPhone(phone)!!.global == 65 }
        // The pending repayment carries the id of the card picked in changeCard rather than the
        // first card.
        assertEquals(card, pending().int("card_id"))
    }

    /** The user pays the period by Alipay and taps save under the QR code; returns the gallery. */
    private fun saveQrCode(): Gallery {
        reach(61)
        // Both are set up before home opens, so the save sees mounted storage and a provider under
        // MediaStore.AUTHORITY.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val f = home().shown<LoanStatusRepayFragment>()
        waitUntil { f.btn_pay.isEnabled }
        f.btn_pay.performClick()
        dialog("本次还款金额").click(R.id.tv_right)
        val pay = dialog("第1期还款").apply { click(R.id.ll_ali_pay); click(R.id.tv_confirm) }
        // The QR code area appears only after an answer, so the test waits for ll_qr_code before
        // checking the channel and tapping save.
        waitUntil { pay.findViewById<android.view.View>(R.id.ll_qr_code).isShown }
        assertEquals("alipay", pending().str("channel"))
        pay.click(R.id.tv_save)
        return gallery
    }

    @Test
    fun repayByAlipayShowsTheQrCodeToSave() {
        val gallery = saveQrCode()
        dialog("二维码已保存到相册")
        // single() fails if the folder holds no file or more than one, so exactly one save is
        // proven.
        val saved = File(Environment.getExternalStorageDirectory(), "xiaoshan").listFiles()!!.single()
        assertTrue(saved.name.startsWith("pay_code_") && saved.length() > 0)
        // The gallery row's display name must match the saved file's name.
        assertEquals(saved.name, gallery.rows.single().getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME))
    }

    @Test
    fun theQrCodeSavedAsTheScreenClosesStillReachesTheGallery() {
        val gallery = saveQrCode()
        // Closing home right after the tap checks that the gallery insert still happens once the
        // screen is gone; the wait fails if no row ever arrives.
        closeHome()
        waitUntil { gallery.rows.isNotEmpty() }
    }

    @Test
    fun repayAllPaysWhatIsLeft() {
        reach(61)
        val f = home().shown<LoanStatusRepayFragment>()
        waitUntil { f.btn_pay_all.isEnabled }
        f.btn_pay_all.performClick()
        // The first dialog shows 3000.00 still owed; the next shows 3090.00, 90.00 more, as the
        // sum to pay.
        dialog("待还金额：¥3000.00").click(R.id.tv_right)
        dialog("¥3090.00").apply { click(R.id.ll_bank_card); click(R.id.tv_confirm) }
        waitUntil { Db.byPhone(phone)!!.global == 65 }
        assertEquals(2, pending().int("type"))
    }

    @Test
    fun repayWithinAnHourOfTheLastOneOnlyWarns() {
        reach(61)
        val f = home().shown<LoanStatusRepayFragment>()
        waitUntil { f.btn_pay.isEnabled }
        // 59 × 60,000 ms is 3,540,000 ms, a time inside the last hour, so the tap shows the
        // warning instead of the amount dialog.
        SpUtils.open(app).putSpData("repay_time", System.currentTimeMillis() - 59 * 60_000L)
        f.btn_pay.performClick()
        dialog("您刚刚已提交还款").click(R.id.tv_sure)
        // 61 × 60,000 ms is 3,660,000 ms, past the hour, so the next tap reaches the amount
        // dialog.
        SpUtils.open(app).putSpData("repay_time", System.currentTimeMillis() - 61 * 60_000L)
        tapAgain(f.btn_pay)
        dialog("本次还款金额")
    }
}
