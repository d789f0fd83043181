/*
 * Declares the view and presenter contract for the pending-repayment and overdue screen. The
 * presenter side covers repayment info, bank cards, two repayment calls, a payment order, an OCR
 * date check, a popup switch, confirmation, hints and documents. The view exposes one callback per
 * kind of result, such as showRepayInfo for repayment info and showDocument for a document list.
 */
package com.cynero.kskd.module.home.loan.status.contract

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.RepayBean
import com.cynero.kskd.bean.RepaymentBean
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.model.JuHeModel
import com.cynero.kskd.net.kskd.model.PopupSwitchModel

import java.util.ArrayList

/**
 * 待还款/已逾期
 * Filename:    LoanStatusRepayContract
 */
interface LoanStatusRepayContract {

    interface View : BaseContract.IView {
        fun showRepayInfo(repayBean: RepayBean)
        fun showBankCard(card: CardInfo?)
        fun repaymentSuccess(repaymentBean: RepaymentBean)
        fun getPayOrder(juHeModel: JuHeModel)
        fun showDialogSwitch(popupSwitchModel: PopupSwitchModel)
        /**
         * The type is passed back with the list, so the view can tell which document(type) request
         * the list belongs to.
         */
        fun showDocument(type: Int, list: ArrayList<DocumentBean>)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun repayInfo()
        fun getUserBankCardList()
        /**
         * repayment takes only a card id, while repay also takes a type integer; callers choose
         * which one to use.
         */
        fun repayment(bankCardId: Int)
        fun repay(type: Int, bankCardId: Int)
        fun juHePay()
        fun checkUserOcrValidDate()
        fun getDialogSwitch()
        fun confirm()
        fun getHintMessage()
        fun document(type: Int)
    }
}
