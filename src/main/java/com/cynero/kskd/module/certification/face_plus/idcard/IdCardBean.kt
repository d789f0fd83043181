/*
 * Holds the text fields read from both sides of an ID card, the uploaded image URLs and per-side
 * scan flags, and turns validity dates into dotted form; it implements Serializable.
 */
package com.cynero.kskd.module.certification.face_plus.idcard

import android.annotation.SuppressLint

import java.io.Serializable
import java.text.SimpleDateFormat

class IdCardBean : Serializable {
    var gender = ""
    var name = ""
    var idCardNumber = ""
    var address = ""
    var nationality = ""
    var issuedBy = ""
    var validDateStart = ""
    var validDateEnd = ""

    //有效期：开始日期-结束日期
    var validDate = ""
        get() {
            // Always rebuilt from the two date fields, so 2020.01.05 and 2030.01.05 give
            // 2020.01.05-2030.01.05.
            return "$validDateStart-$validDateEnd"
        }

    //有效期展示：开始日期 至 结束日期
    var validDateShow = ""
        get() {
            return "$validDateStart 至 $validDateEnd"
        }

    var frontCardFileUrl = ""
    var backCardFileUrl = ""

    //是否正面扫描过
    var hasFrontCard = false

    //是否背面扫描过
    var hasBackCard = false

    /**
     * 格式化时间
     */
    @SuppressLint("SimpleDateFormat")
    fun formatValidDate(date: String): String {
        // The input comes back unchanged when a dashed date fails to parse or an undashed string
        // is not 8 characters long.
        var result = date
        if (date.contains("-")) {
            val sourceSdf = SimpleDateFormat("yyyy-MM-dd")
            var targetSdf = SimpleDateFormat("yyyy.MM.dd")
            try {
                val source = sourceSdf.parse(date)
                result = targetSdf.format(source)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Eight characters are split by position, so 20200105 becomes 2020.01.05; they are not
            // checked to be digits.
            if (date.length == 8) {
                val year = date.substring(0, 4)
                val month = date.substring(4, 6)
                val day = date.substring(6)

                result = "$year.$month.$day"
            }
        }
        return result
    }
}
