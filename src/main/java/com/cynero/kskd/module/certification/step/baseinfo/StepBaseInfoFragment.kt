package com.cynero.kskd.module.certification.step.baseinfo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import cn.jalrimex.comm.util.Utils
import com.google.gson.Gson
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.bean.LinkBean
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.cynero.kskd.module.certification.step.CertifyPersonalStepCallBack
import com.cynero.kskd.util.BuriedPointUtil
import kotlinx.android.synthetic.main.fragment_step_baseinfo.*
import org.json.JSONArray

/**
 * 个人信息：学历、职业、婚姻、单位和两位联系人，连同手机通讯录一起保存，然后进入绑定储蓄卡
 */
class StepBaseInfoFragment : BaseAppFragment<StepBaseInfoPresenter, StepBaseInfoContract.View>(),
        StepBaseInfoContract.View, TextWatcher {

    override fun initPresenter(): StepBaseInfoPresenter = StepBaseInfoPresenter(this, this)

    override fun getLayoutID(): Int = R.layout.fragment_step_baseinfo

    // Contact pickers are started from the activity, which hands every result to each fragment.
    private val contactFirstRequest = 0x2001
    private val contactSecondRequest = 0x2002

    override fun initView() {
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        mPresenter?.getUserInfoCache()

        picker(tv_education, R.array.cert_education, "学历")
        picker(tv_profession, R.array.cert_profession, "职业")
        picker(tv_marital_status, R.array.cert_marital_status, "婚姻状况")
        picker(tv_company_category, R.array.cert_company_category, "单位性质")
        picker(tv_linkman_first_relation, R.array.cert_relation_first, "联系人关系")
        picker(tv_linkman_second_relation, R.array.cert_relation_second, "联系人关系")
        requiredEdits().forEach { it.addTextChangedListener(this) }

        tv_contact_first.clickWithTrigger { pickContact(contactFirstRequest) }
        tv_contact_second.clickWithTrigger { pickContact(contactSecondRequest) }

        tv_submit.clickWithTrigger {
            // Taps are ignored until every required field is filled.
            if (tv_submit.isSelected && checkPhones()) {
                requestPermission(object : BaseAppFragment.PermissionCallBack {
                    override fun hasPermission() {
                        mPresenter?.saveUserInfo(userInfoMap())
                    }

                    override fun lossPermission() {
                        toastFail("请打开通讯录权限")
                    }

                    override fun showPrompt() {
                        toastFail("请打开通讯录权限")
                    }
                }, Manifest.permission.READ_CONTACTS)
            }
        }
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2010])
    }

    private fun picker(view: TextView, arrayRes: Int, title: String) {
        view.clickWithTrigger {
            val items = resources.getStringArray(arrayRes).toList()
            AppDialog.getInstance().showSelectionsDialog(activity!!, items, title, Math.max(items.indexOf(view.getTextStr()), 0)) { position ->
                view.text = items[position]
                updateSubmitView()
            }
        }
    }

    private fun pickContact(requestCode: Int) {
        activity!!.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if ((requestCode != contactFirstRequest && requestCode != contactSecondRequest) || resultCode != Activity.RESULT_OK || uri == null) {
            return
        }
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
        activity!!.contentResolver.query(uri, projection, null, null, null)?.use {
            if (it.moveToFirst()) {
                val first = requestCode == contactFirstRequest
                (if (first) et_linkman_first else et_linkman_second).setText(it.getString(0))
                (if (first) et_linkman_first_phone else et_linkman_second_phone).setText(phoneDigits(it.getString(1)))
            }
        }
    }

    /**
     * 只留数字，去掉 +86 之类的前缀，取最后 11 位
     */
    private fun phoneDigits(number: String?): String = number.orEmpty().filter { it.isDigit() }.takeLast(11)

    /**
     * 手机通讯录，发给服务端的 phone_address_list
     */
    private fun readContacts(): JSONArray {
        val list = ArrayList<LinkBean>()
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
        activity!!.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)?.use {
            while (it.moveToNext()) {
                list.add(LinkBean(it.getString(0).orEmpty(), phoneDigits(it.getString(1))))
            }
        }
        return JSONArray(Gson().toJson(list))
    }

    private fun userInfoMap(): HashMap<String, Any> = hashMapOf(
            "education" to tv_education.getTextStr(),
            "profession" to tv_profession.getTextStr(),
            "marital_status" to tv_marital_status.getTextStr(),
            "company_category" to tv_company_category.getTextStr(),
            "company" to et_company.getTextStr(),
            "work_address" to et_work_address.getTextStr(),
            "work_phone" to et_work_phone.getTextStr(),
            "email" to et_email.getTextStr(),
            "linkman_first" to et_linkman_first.getTextStr(),
            "linkman_first_relation" to tv_linkman_first_relation.getTextStr(),
            "linkman_first_phone" to et_linkman_first_phone.getTextStr(),
            "linkman_second" to et_linkman_second.getTextStr(),
            "linkman_second_relation" to tv_linkman_second_relation.getTextStr(),
            "linkman_second_phone" to et_linkman_second_phone.getTextStr(),
            "phone_address_list" to readContacts())

    private fun checkPhones(): Boolean {
        if (!Utils.isMobileExact(et_linkman_first_phone.getTextStr()) || !Utils.isMobileExact(et_linkman_second_phone.getTextStr())) {
            toastFail("请输入正确的联系人手机号")
            return false
        }
        return true
    }

    /** E-mail is optional; every other field is required. */
    private fun requiredEdits(): List<EditText> = listOf(et_company, et_work_address, et_work_phone,
            et_linkman_first, et_linkman_first_phone, et_linkman_second, et_linkman_second_phone)

    private fun updateSubmitView() {
        val pickers = listOf(tv_education, tv_profession, tv_marital_status, tv_company_category,
                tv_linkman_first_relation, tv_linkman_second_relation)
        tv_submit.isSelected = (pickers + requiredEdits()).all { it.getTextStr().isNotEmpty() }
    }

    override fun showUserInfoCache(personInfoCache: PersonInfoCache?) {
        personInfoCache?.let {
            tv_education.text = it.education
            tv_profession.text = it.profession
            tv_marital_status.text = it.marital_status
            tv_company_category.text = it.company_category
            et_company.setText(it.company)
            et_work_address.setText(it.work_address)
            et_work_phone.setText(it.work_phone)
            et_email.setText(it.email)
            et_linkman_first.setText(it.linkman_first)
            tv_linkman_first_relation.text = it.linkman_first_relation
            et_linkman_first_phone.setText(it.linkman_first_phone)
            et_linkman_second.setText(it.linkman_second)
            tv_linkman_second_relation.text = it.linkman_second_relation
            et_linkman_second_phone.setText(it.linkman_second_phone)
        }
        updateSubmitView()
    }

    override fun saveUserInfoSuccess() {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1010#200"])
        //跳转到下一步，绑定储蓄卡
        if (activity is CertifyPersonalInfoActivity) {
            (activity as CertifyPersonalStepCallBack).stepStatus(ProjectGlobal.stepDebitCard)
        }
    }

    override fun saveUserInfoFail(msg: String?) {
        toastFail(msg + "")
        val bean = BuriedPointConfig.TABLE["1010#400"]
        bean?.response = msg + ""
        BuriedPointUtil.record(this, bean)
    }

    override fun saveUserInfoError(e: Throwable) {
        toastError(e)
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1010#500"])
    }

    override fun afterTextChanged(s: Editable?) {
        updateSubmitView()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
