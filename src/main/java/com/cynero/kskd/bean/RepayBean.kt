/*
 * Holds one repayment bill as mutable fields: amounts, current and total period, due date, overdue
 * days, status, and the integer flags that decide which repay actions apply, plus an optional
 * nested card record. Defaults put period at 1 and summary_id at -1. A bill can arrive without
 * card details, so bank_cards_info and every BankInfo field may be null.
 */
package com.cynero.kskd.bean

/**
 * 还款账单
 */
class RepayBean {
    var amount: String? = null
    /** 当前期数 */
    var period: Int = 1
    var period_count: Int = 0
    /** 应还日期 yyyy-MM-dd 或 yyyy/MM/dd */
    var normal_date: String? = null
    var repay_amount: Float = 0f
    var summary_id: Long = -1
    /** 1 支持ebj还款 */
    var ebj_pay_status: Int = 0
    var overdue_day: Int = 0
    /** 借款状态，65 还款中 */
    var status: Int = 0
    /** 1 可还本期 */
    var is_show_current_repay: Int = 0
    /** 1 可全部还款 */
    var is_show_repay: Int = 0
    var bank_cards_info: BankInfo? = null

    class BankInfo {
        var id: Int? = null
        var icon_oss_url: String? = null
        var bank_name_show: String? = null
        var card_num: String? = null
        var single_limit: String? = null
        var day_limit: String? = null
        var card_type: String? = null
    }
}
