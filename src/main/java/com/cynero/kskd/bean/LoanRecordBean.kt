/*
 * Holds a loan's status and two optional lists, repayment records and planned installments, as
 * serializable objects whose mutable fields default to zero, empty strings or null.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class LoanRecordBean : Serializable {

    var status: Int =0
    var periodsCount: Int = 0
    var is_show_plan: Int = 0
    /**
     * Both lists stay null until assigned, so readers must handle null as well as an empty list.
     */
    var record_list: ArrayList<RecordBean>? = null
    var plan_list: ArrayList<PlanBean>? = null

    /**
     * As an inner class, each instance keeps a reference to its enclosing LoanRecordBean, and Java
     * serialization writes that outer object too.
     */
    inner class RecordBean : Serializable {

        var bank_cards_info: BankCardInfo? = null
        var loan_time: String = ""
        var amount: String = ""
        var normal_date: String = ""
        var repay_date: String = ""
        var period_count: Int = 0
        var repay_amount: String = ""
        /**
         * 还款类型
         */
        var type: Int = 0
        var period: Int = 0

        /**
         * 滞纳金
         */
        var fines_amount: Float = 0f
        /**
         * 逾期天数
         */
        var overdue_day: Int = 0

    }

    class BankCardInfo : Serializable {

        var bank_name: String = ""
        var card_num: String = ""
        var card_type: String = ""
        var icon_oss_url: String = ""
    }

    inner class BankBean : Serializable {

        var id: Int = 0
        var bank_name: String = ""
        var card_num: String = ""
        var card_type: String = ""
        var icon_oss_url: String = ""
        var single_limit: String = ""
        var day_limit: String = ""
    }

    inner class PlanBean : Serializable {

        var period: Int = 0
        var period_count: Int = 0
        var amount: String = ""
        var lending_amount: String = ""
        var other_amount: String = ""
        /**
         * 默认是 1
         */
        var type: Int = 1
    }

}
