package com.cynero.kskd.module.certification.step.card

/**卡类信息*/
class CardInfo {
    /**id*/
    val id: Int? = -1
    /**用户id*/
    val uid: Int? = -1
    /**持卡人名称*/
    val card_username: String = ""
    /**卡号*/
    var card_num: String = ""
    /**卡人电话*/
    val phone_num: String = ""
    /**银行名称*/
    val bank_name: String = ""
    /**银行展示名称*/
    var bank_name_show: String = ""
    /**银行编码*/
    val bank_code: String = ""
    /**持卡协议号*/
    val hold_agreement_num: String = ""
    /**订单号*/
    val order_num: String = ""
    /**创建时间*/
    val created_at: String = ""
    /**更新时间*/
    val updated_at: String = ""
    /**旧系统用户id*/
    val old_kskd_user_id: String = ""
    /**是否有效*/
    val is_valid: String = ""
    /**卡类型*/
    val card_type: String = ""
    /**每天限额*/
    val day_limit: String = ""
    /**单笔限额*/
    var single_limit: String = ""
    /**银行图标*/
    var bank_icon: String = ""

}
