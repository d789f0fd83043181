package com.cynero.kskd.module.certification.step.card

/**
 * **文件描述**：绑卡成功后返回的数据
 */
class BindCardBean {

    /**
     * 银行卡id
     */
    val card_id: String? = ""

}
