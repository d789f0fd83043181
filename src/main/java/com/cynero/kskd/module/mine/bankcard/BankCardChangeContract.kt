/*
 * Defines the contract between the bank-card change screen and its presenter: the presenter takes
 * requests to look up a card by number, start and confirm a card binding, and choose a card. The
 * view receives each result through a matching callback.
 */
package com.cynero.kskd.module.mine.bankcard

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.certification.step.card.BankCardQueryInfo

interface BankCardChangeContract {

    interface Presenter : BaseContract.IPresenter<View> {

        fun queryBankCardByNumber(num: String)

        fun applyBindCard(
            cardNum: String,
            cardName: String,
            phoneNum: String,
            realName: String,
            isResign: Int
        )

        /**
         * The signId passed in here has the same form as the one delivered to
         * applyBindCardSuccess. The smsCode travels with it in the same request.
         */
        fun bindCardConfirm(
            cardNum: String,
            cardName: String,
            phoneNum: String,
            realName: String,
            smsCode: String,
            signId: String,
            bankNameShow: String,
            isResign: Int
        )

        fun chooseCard(type: Int, cardId: String)
    }


    interface View : BaseContract.IView {

        fun getBankCardQueryInfo(bankCardQueryInfo: BankCardQueryInfo)


        fun applyBindCardSuccess(signId: String)

        fun bindCardConfirmSuccess(cardId: String)

        fun chooseCardSuccess()
    }


}
