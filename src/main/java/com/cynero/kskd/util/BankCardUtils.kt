/*
 * Formats bank card numbers for display, either grouped in fours or with all but the last four
 * digits replaced by dots. formatBankCardManage writes each hidden digit as a dot plus two spaces.
 * formatSelectBankCard only inserts two spaces every four characters. formatBankCardManage1 masks
 * with bare dots, then groups the result the same way.
 */
package com.cynero.kskd.util

class BankCardUtils {

    companion object {
        //展示银行卡后面四位隐藏的前面四位
        fun formatBankCardManage(cardNum: String): String {
            // Shorter input yields an empty string, and so does input of exactly four digits,
            // because the no-remainder branch then has no group to mask.
            if (cardNum.length < 4) {
                return ""
            }

            val stringBuilder = StringBuilder()

            val fourStep = cardNum.length / 4

            val surplus = cardNum.length % 4
            if (surplus > 0) {
                val cardShow1 = cardNum.substring(0, cardNum.length - surplus)
                val cardShow2 = cardNum.substring(cardNum.length - surplus, cardNum.length)
                // fillZero is how many digits are taken from the end of the masked part so that
                // four digits show in total. A 19-digit number has surplus 3, so fillZero is 1 and
                // subStr is digit 16.
                val fillZero = 4 - cardShow2.length
                val subStr = cardShow1.subSequence(cardShow1.length - fillZero, cardShow1.length)
                val forFour = cardShow1.length / 4
                if (forFour > 0) {

                    for (i in 0 until forFour) {

                        for (j in 0 until 4) {

                            // Only the last full group is partial: its first 4 - fillZero slots
                            // are dots and its last slot holds subStr, while the empty appends
                            // stand for slots covered by subStr. For 19 digits this gives three
                            // groups of four dots, then three dots and digit 16, two spaces, then
                            // digits 17 to 19.
                            if (i == forFour - 1) {
                                if (fillZero == 1) {
                                    if (j == 3) {
                                        stringBuilder.append(subStr)
                                    } else {
                                        stringBuilder.append("·  ")
                                    }

                                } else if (fillZero == 2) {
                                    if (j == 2) {
                                        stringBuilder.append("")
                                    } else if (j == 3) {
                                        stringBuilder.append(subStr)
                                    } else {
                                        stringBuilder.append("·  ")
                                    }

                                } else if (fillZero == 3) {
                                    if (j == 1) {
                                        stringBuilder.append("")
                                    } else if (j == 2) {
                                        stringBuilder.append("")
                                    } else if (j == 3) {
                                        stringBuilder.append(subStr)
                                    } else {
                                        stringBuilder.append("·  ")
                                    }
                                }
                            } else {
                                stringBuilder.append("·  ")
                            }
                        }
                        stringBuilder.append("  ")
                    }
                    stringBuilder.append(cardShow2)
                }

            } else {
                // Example: 16 digits give three groups of four dots, each followed by two extra
                // spaces, then the last four digits.
                val cardShow = cardNum.substring(0, cardNum.length - 4)
                val cardShow2 = cardNum.substring(cardNum.length - 4, cardNum.length)

                val forFour = cardShow.length / 4
                if (forFour > 0) {

                    for (i in 0 until forFour) {

                        for (j in 0 until 4) {
                            stringBuilder.append("·  ")
                        }
                        stringBuilder.append("  ")
                    }
                    stringBuilder.append(cardShow2)
                }
            }



            return stringBuilder.toString()
        }

        fun formatSelectBankCard(bankCard: String): String {
            var str = ""
            val chars = bankCard.toCharArray()
            for (i in chars.indices) {
                // Two spaces go before every fourth character after the first, so "1234567890"
                // becomes "1234  5678  90"; empty input returns "".
                if (i % 4 == 0 && i > 0) {
                    str += "  "
                }
                str += chars[i]

            }
            return str
        }

        fun formatBankCardManage1(cardNum: String): String {
            if (cardNum.length == 0) {
                return ""
            } else {
                // Non-empty input needs at least four characters. One dot is added per hidden
                // character, so 16 digits become twelve dots plus the last four, grouped as "····
                // ····  ····  1234".
                val cardShow = cardNum.substring(0, cardNum.length - 4)
                var str = ""
                val endIndex = cardShow.length - 1
                for (i in 0..endIndex) {
                    str += "·"
                }
                val cardShow2 = cardNum.substring(cardNum.length - 4, cardNum.length)
                str = str + cardShow2

                var str2 = ""
                val chars = str.toCharArray()
                for (i in chars.indices) {
                    if (i % 4 == 0 && i > 0) {
                        str2 += "  "
                    }
                    str2 += chars[i]

                }
                return str2
            }

        }
    }


}
