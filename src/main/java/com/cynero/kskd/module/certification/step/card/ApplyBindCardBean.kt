/*
 * Carries the nullable signId from a bind-card reply, empty by default.
 */
package com.cynero.kskd.module.certification.step.card

/**
 * **文件描述**：绑定银行卡返回的数据
 */
class ApplyBindCardBean {

    val signId: String? = ""

}
