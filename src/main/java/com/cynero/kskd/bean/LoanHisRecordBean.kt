/*
 * Serializable loan history list whose entries hold loan time, order number, period data, amounts
 * as strings, a repayment id, and optional type and overdue days.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class LoanHisRecordBean : Serializable {
    var list: List<LoanHisBean>? = null

    class LoanHisBean : Serializable {
        var loan_time: String = ""
        var pay_order_number: String = ""
        var period = 0
        var period_count: Int? = null
        var amount: String = ""
        var repay_amount: String = ""
        var fines_amount: String = ""
        /**
         * Starts at -1 until a value is assigned.
         */
        var repay_id = -1
        var type: Int? = null
        var overdue_day: Int? = null
    }
}
