/*
 * Pairs the card-management screen with its presenter: the presenter loads the card list, and the
 * two view callbacks choose between showing a card and an add-card prompt.
 */
package com.cynero.kskd.module.mine.bankcard

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.certification.step.card.NewBankCardBean

interface BankCardManageContract {

    interface View : BaseContract.IView {

        fun hasUserBankCardInfo(newBankCardBean: NewBankCardBean)

        fun noUserBankCardInfo()
    }

    interface Presenter : BaseContract.IPresenter<View> {

        /**
         * 获取用户绑定银行卡列表
         */
        fun getUserBankCardList(type: Int, loan: Int)
    }
}
