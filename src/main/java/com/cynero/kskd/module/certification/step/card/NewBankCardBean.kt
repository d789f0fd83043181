package com.cynero.kskd.module.certification.step.card

/**
 * **文件描述**：添加银行卡后返回的数据
 */
class NewBankCardBean {

    /**
     * 新增加的卡的信息
     */
    val card: CardInfo? = null



}
