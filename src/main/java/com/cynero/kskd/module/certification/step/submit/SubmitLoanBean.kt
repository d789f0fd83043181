/*
 * Serializable loan-detail holder; bank_id starts at -1, while period, period_range and rate start
 * null until set.
 */
package com.cynero.kskd.module.certification.step.submit

import java.io.Serializable

class SubmitLoanBean : Serializable {
    var bank_id: Int? = -1
    var loan_money: String = ""
    var bank_info: String = ""
    var bank_logo: String = ""
    var period: Int? = null
    var period_range: List<Int>? = null
    var rate: Float? = null
}
