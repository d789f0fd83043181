package com.cynero.kskd.net.kskd.model

/***
 * 放款额度 支付信息
 */
data class LoanExamineInfoModel(
    val loan_money: Int = 0,
    val period: Int = 0,
    val bank_info: String? = "",
    val bank_id: Int = 0,
    val logo: String? = "",
    val insurance_status: Int = 2,
    val insurance_title: String = "",
    val insurance_url: String? = "",
    val pay: Pay? = null,
    val days: Day? = null,
    val file: List<File>? = null,
    val insurance: Insurance? = null,
    val pre_type: String = "",

    )
