/*
 * Holds a card-number lookup result; is_credit defaults to "N", other fields to empty strings.
 */
package com.cynero.kskd.module.certification.step.card

/**银行卡信息*/
class BankCardQueryInfo {
    /**
     * 是否信用卡
     */
    val is_credit: String = "N"
    val code: String = ""
    val bank_name: String = ""
    val bank_name_show: String = ""
    val bank_icon: String = ""
}
