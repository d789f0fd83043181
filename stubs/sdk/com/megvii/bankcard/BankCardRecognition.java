/* Stand-in for Face++ bank-card OCR (com.megvii.bankcard): a device-like stand-in. There is no camera reading on
 * this host, so it answers from its own setting: the card the camera "sees" (seenCardNumber, read with
 * seenConfidence; every character gets that confidence). With no card set, no card is read (null). */
package com.megvii.bankcard;

import android.content.Context;
import android.graphics.Rect;

import com.megvii.bankcard.bean.BankCardResult;

public class BankCardRecognition {
    /** The card number in front of the camera (digits, may hold spaces), or null for none. */
    public static volatile String seenCardNumber;
    /** How sure the reading of seenCardNumber is, 0..1. */
    public static volatile float seenConfidence = 1f;

    private boolean initialized;

    public BankCardRecognition(Context context) {
    }

    public boolean init(byte[] model) {
        initialized = model != null;
        return initialized;
    }

    /**
     * The frame, its size and box are ignored here, while the Face++ library reads the card from
     * the NV21 frame within box.
     */
    public BankCardResult recognizeNV21Data(byte[] nv21, int width, int height, Rect box) {
        String number = seenCardNumber;
        if (!initialized || number == null) {
            return null;
        }
        BankCardResult result = new BankCardResult();
        result.bankCardNumber = number;
        result.confidence = seenConfidence;
        result.characters = new BankCardResult.CharResult[number.length()];
        for (int i = 0; i < number.length(); i++) {
            result.characters[i] = new BankCardResult.CharResult();
            result.characters[i].confidence = seenConfidence;
        }
        return result;
    }

    public void release() {
        initialized = false;
    }
}
