/*
 * Plain mutable holder for a loan's amount, period terms and receiving bank card; every field but
 * period is nullable.
 */
package com.cynero.kskd.bean

/**
 * 当前借款状态（放款中、放款失败）
 */
class LoanStatusBean {
    var amount: String? = null
    var period: Int = 0
    var period_money: String? = null
    var bank_icon: String? = null
    var bank_card_info: String? = null
    var bank_card_id: String? = null
}
