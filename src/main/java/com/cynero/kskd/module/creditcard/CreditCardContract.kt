/*
 * Pairs a home credit-card View, which may receive a null CreditCardBean, with a Presenter
 * exposing getHomeCreditCardData to request it.
 */
package com.cynero.kskd.module.creditcard

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.CreditCardBean

class CreditCardContract {

    interface View :BaseContract.IView{
        fun showCreditCardData(creditCardBean: CreditCardBean?)
    }

    interface Presenter :BaseContract.IPresenter<View>{
        fun getHomeCreditCardData()
    }

}
