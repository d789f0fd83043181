/*
 * Drives the basic-information step of certification against the kskd.stub backend. Each test logs
 * in, brings the user to a stage with a helper, and opens CertifyPersonalInfoActivity on the step
 * named by the certifyPersonalInfo extra. It then checks either what Db holds or what the step's
 * view shows. The first test waits for the debit-card step before reading Db, so the save has
 * finished by then. The second expects the step to show values already saved.
 */
package com.cynero.kskd.module.certification.step.baseinfo

import com.cynero.kskd.AppTestBase
import com.cynero.kskd.module.certification.PHONE
import com.cynero.kskd.module.certification.awaitStep
import com.cynero.kskd.module.certification.faceDone
import com.cynero.kskd.module.certification.fillBaseInfo
import com.cynero.kskd.module.certification.fragment
import com.cynero.kskd.module.certification.infoDone
import com.cynero.kskd.module.certification.open
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.cynero.kskd.module.certification.step.card.debitcard.StepDebitCardFragment
import kotlinx.android.synthetic.main.fragment_step_baseinfo.view.*
import kskd.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test

class StepBaseInfoFragmentTest : AppTestBase() {

    @Test
    fun filledInfoWithTheContactsIsSavedThenTheDebitCardStepShows() {
        login()
        faceDone()
        val host = open<CertifyPersonalInfoActivity>("certifyPersonalInfo" to "certifyStepBasicInfo")
        fillBaseInfo(host)
        awaitStep(host, StepDebitCardFragment::class.java)
        val info = Db.byPhone(PHONE)!!.info!!
        // The form's fields reach Db in the user record's info object, and each key is compared as
        // a string.
        assertEquals("硕士及以上", info["education"].asString)
        assertEquals("父母", info["linkman_first_relation"].asString)
        assertEquals("李四", info["linkman_first"].asString)
        assertEquals("13800000002", info["linkman_first_phone"].asString)
        // Exactly two entries must be stored in the contact list array.
        assertEquals(2, info["phone_address_list"].asJsonArray.size())
    }

    @Test
    fun savedInfoIsShownAgain() {
        login()
        infoDone()
        val host = open<CertifyPersonalInfoActivity>("certifyPersonalInfo" to "certifyStepBasicInfo")
        val view = fragment(host, StepBaseInfoFragment::class.java)!!.requireView()
        // The saved education may arrive after the view exists, so the test polls the label
        // instead of asserting at once. The company field must stay empty.
        waitUntil { view.tv_education.text == "大专" }
        assertEquals("", view.et_company.text.toString())
    }
}
