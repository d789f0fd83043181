/* Stand-in for Face++ bank-card OCR (com.megvii.bankcard): what one camera frame was read as. */
package com.megvii.bankcard.bean;

public class BankCardResult {
    public String bankCardNumber;
    /** How sure the whole reading is, 0..1. */
    public float confidence;
    /** One entry per character of bankCardNumber. */
    public CharResult[] characters;

    public static class CharResult {
        public float confidence;
    }
}
