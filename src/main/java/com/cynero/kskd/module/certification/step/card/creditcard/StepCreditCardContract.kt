/*
 * Pairs a view and presenter for the credit-card step: the presenter fetches bound cards, looks up
 * card numbers, verifies credit cards and sets a chosen card, and each outcome comes back through
 * a matching view callback.
 */
package com.cynero.kskd.module.certification.step.card.creditcard

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.certification.step.card.BankCardQueryInfo
import com.cynero.kskd.module.certification.step.card.NewBankCardBean

/**
 * 描述   ：绑定信用卡
 */
interface StepCreditCardContract {

    /**
     * Verification has three outcomes: success with the card id, a failure message that may be
     * null, or a thrown error.
     */
    interface View : BaseContract.IView {
        /**
         * 已有用户银行卡信息
         */
        fun hasUserBankCardInfo(newBankCardBean: NewBankCardBean)

        /**
         * 无用户银行卡列表信息 继续卡号查询
         */
        fun noUserBankCardInfo()

        /**
         * 卡号查询请求结果
         */
        fun getBankCardQueryInfo(bankCardQueryInfo: BankCardQueryInfo)

        /**
         * 信用卡校验成功
         */
        fun verifyCardConfirmSuccess(cardId: String)

        /**
         * 信用卡校验失败
         */
        fun verifyCardConfirmFail(msg: String?)

        /**
         * 信用卡校验异常
         */
        fun verifyCardConfirmError(e: Throwable)

        /**
         * 卡片设置成功
         */
        fun chooseCardSuccess()

    }

    interface Presenter : BaseContract.IPresenter<View> {
        /**
         * 获取用户绑定的银行卡列表
         */
        fun getUserBankCardList(type: Int, loan: Int)

        /**
         * 查询卡信息
         */
        fun queryBankCardByNumber(num: String)

        /**
         * 信用卡校验信息
         */
        fun creditBankCardVerify(cardNum: String, cardName: String, phoneNum: String, realName: String)

        /**
         * Counterpart of the view's chooseCardSuccess callback; it takes the card id as a string,
         * the same form verifyCardConfirmSuccess delivers.
         */
        fun chooseCard(type: Int, cardId: String)

    }
}
