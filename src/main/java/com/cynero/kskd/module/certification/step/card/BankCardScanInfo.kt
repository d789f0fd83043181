package com.cynero.kskd.module.certification.step.card

/**
 * **文件描述**：银行卡扫描后回调的信息
 */
class BankCardScanInfo {

    /**
     * 银行卡号
     */
    var num: String = ""

    /**
     * 持卡人名字
     */
    var name: String = ""


}
