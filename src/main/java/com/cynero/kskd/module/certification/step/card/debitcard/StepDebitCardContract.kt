/*
 * Defines the MVP contract for the debit-card step. The presenter loads the user's card list,
 * detects card details from a number, lets the user pick a card or bind a new one, and runs a
 * two-step bind. applyBindCard reports a signId to applyBindCardSuccess, and bindCardConfirm sends
 * that signId back with the SMS code. Each result reaches the view through the matching View
 * callback.
 */
package com.cynero.kskd.module.certification.step.card.debitcard

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.certification.step.card.BankCardQueryInfo
import com.cynero.kskd.module.certification.step.card.NewBankCardBean

interface StepDebitCardContract {
    /**
     * A bind confirmation ends in one of three callbacks: success with the new cardId, failure
     * with an optional message, or an exception.
     */
    interface View : BaseContract.IView {

        /**
         * 如果已经保存过银行卡认证信息并且已经认证成功，则保存用户信息，部分展示
         */
        fun hasUserBankCardInfo(newBankCardBean: NewBankCardBean)

        /**
         * 因为没有保存银行卡信息并且没有绑定过银行卡，使用传递过来的信息自动填充
         */
        fun noUserBankCardInfo()

        /**
         * 绑定银行卡第一步请求发送成功，等待用户输入银行卡验证码确认
         */
        fun applyBindCardSuccess(signId: String)

        /**
         * 绑定银行卡第二步按钮成功
         */
        fun bindCardConfirmSuccess(cardId: String)

        /**
         * 绑定银行卡第二部按钮失败，使用msg显示错误提示
         */
        fun bindCardConfirmFail(msg: String?)

        /**
         * 选择卡/绑定新卡 成功
         */
        fun chooseCardSuccess()

        /**
         * 是否需要绑定新卡
         */
        fun needBindNewCard(isNeed:Boolean)

        /**
         * 根据银行卡卡号查询银行卡信息
         */
        fun getBankCardQueryInfo(bankCardQueryInfo: BankCardQueryInfo)

        /**
         * 绑卡第二步，确认绑卡发生异常
         */
        fun bindCardConfirmError(e: Throwable)
    }

    /**
     * Call bindCardConfirm only after applyBindCard has delivered a signId, because the confirm
     * step sends that id back.
     */
    interface Presenter : BaseContract.IPresenter<View> {

        /**
         * 根据type判断调用那个接口获取卡列表
         */
        fun getUserBankCardList(type: Int, loan: Int)

        /**
         * 申请绑卡第一步
         */
        fun applyBindCard(cardNum: String, cardName: String, phoneNum: String, realName: String, isResign: Int)

        /**
         * 申请绑卡第二步，确认绑卡
         * cardNum:卡号 smsCode:验证码 signId:第一步返回的唯一标识
         */
        fun bindCardConfirm(cardNum: String, cardName: String, phoneNum: String, realName: String, smsCode: String, signId: String, bankNameShow: String, isResign: Int)

        /**
         * 是否绑定新卡
         */
        fun isBindNewCard()

        /**
         * 选择银行卡 / 绑定新卡
         * type: 类型
         * cardId: 卡标识
         */
        fun chooseCard(type: Int, cardId: String)

        /**
         * 自动识别卡号
         */
        fun queryBankCardByNumber(num: String)
    }
}
