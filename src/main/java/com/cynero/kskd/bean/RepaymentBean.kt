/*
 * Three amount strings for paying everything off, each empty until set.
 */
package com.cynero.kskd.bean

/**
 * 全部还款金额
 */
class RepaymentBean {
    var money: String = ""
    var lending_money: String = ""
    var repay_amount: String = ""
}
