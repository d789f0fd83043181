/*
 * Serializable data holders for a credit-card page: a list of hot banks, a list of recommended
 * cards and a progress URL, each entry carrying display text, an image URL and a link.
 */
package com.cynero.kskd.bean

import java.io.Serializable

class CreditCardBean : Serializable {
    var hot_banks: List<HotBankBean>? = null
    var recommend_cards: List<CardRecommendBean>? = null
    var progress_url: String = ""

    class HotBankBean : Serializable {
        var credit_card_name: String = ""
        var card_img_url: String = ""
        var url: String = ""
        /**
         * Flag that defaults to false, separate from whether the other fields are blank.
         */
        var isEmpty = false
    }

    class CardRecommendBean : Serializable {
        var title: String = ""
        var subtitle: String = ""
        var card_img: String = ""
        var key_word: String = ""
        var url: String = ""
    }
}
