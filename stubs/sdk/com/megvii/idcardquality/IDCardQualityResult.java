/* Stand-in for Face++ ID-card quality (com.megvii.idcardquality): the outcome of assessing one camera frame. */
package com.megvii.idcardquality;

import android.graphics.Bitmap;

public class IDCardQualityResult {
    public enum IDCardResultType {
        IDCARD_QUALITY_FAILED_NONE,
        IDCARD_QUALITY_FAILED_NOTINBOUND,
        IDCARD_QUALITY_FAILED_NOTCLEAR,
        IDCARD_QUALITY_FAILED_HAVEHIGHLIGHT,
        IDCARD_QUALITY_FAILED_HAVESHADOW,
        IDCARD_QUALITY_FAILED_CONVERT,
        IDCARD_QUALITY_FAILED_NOTIDCARD,
        IDCARD_QUALITY_FAILED_NEEDFRONT,
        IDCARD_QUALITY_FAILED_NEEDBACK,
        IDCARD_QUALITY_FAILED_UNKNOWN
    }

    private final boolean valid;
    private final IDCardResultType idCardResultType;
    private final Bitmap croppedImage;

    IDCardQualityResult(boolean valid, IDCardResultType idCardResultType, Bitmap croppedImage) {
        this.valid = valid;
        this.idCardResultType = idCardResultType;
        this.croppedImage = croppedImage;
    }

    public boolean isValid() {
        return valid;
    }

    public IDCardResultType getIdCardResultType() {
        return idCardResultType;
    }

    public Bitmap croppedImageOfIDCard() {
        return croppedImage;
    }
}
