package com.cynero.kskd.module.certification.step.baseinfo

import com.cynero.kskd.bean.LinkBean

import java.io.Serializable
import java.util.ArrayList

/**
 * 个人信息步骤的缓存信息
 */
class PersonInfoCache : Serializable {
    /**
     * String fields start empty rather than null; only the contact list can be null, so readers
     * must check it before use.
     */
    var user_id = ""

    //学历
    var education = ""

    //职业
    var profession = ""

    //婚姻
    var marital_status = ""

    //单位性质
    var company_category = ""

    //单位
    var company = ""

    //工作单位地址
    var work_address = ""

    //单位电话
    var work_phone = ""

    //E-mail
    var email = ""

    //联系人1
    var linkman_first = ""

    //联系人1关系
    var linkman_first_relation = ""

    //联系人1手机
    var linkman_first_phone = ""

    //联系人2
    var linkman_second = ""

    //联系人2关系
    var linkman_second_relation = ""

    //联系人2手机
    var linkman_second_phone = ""

    //手机通讯录
    var phone_address_list: ArrayList<LinkBean>? = null

}
