/* Stand-in for Face++ ID-card quality (com.megvii.idcardquality): the on-device assessment of ID-card camera frames.
 * It works only with a licence (IDCardQualityLicenseManager); this host never holds one, so init() fails and
 * getQuality() answers a failed result. */
package com.megvii.idcardquality;

import android.content.Context;
import android.graphics.Rect;

import com.megvii.idcardquality.bean.IDCardAttr;

public class IDCardQualityAssessment {
    private boolean initialized;

    private IDCardQualityAssessment() {
    }

    /** Loads the model; false when no licence is held or the model is empty. */
    public boolean init(Context context, byte[] model) {
        if (new IDCardQualityLicenseManager(context).checkCachedLicense() <= 0) {
            return false;
        }
        initialized = model != null && model.length > 0;
        return initialized;
    }

    /** There is no assessment engine on this host: every frame fails. */
    public IDCardQualityResult getQuality(byte[] nv21, int width, int height, IDCardAttr.IDCardSide side, Rect roi) {
        return new IDCardQualityResult(false, IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_UNKNOWN, null);
    }

    public void release() {
        initialized = false;
    }

    public static class Builder {
        /**
         * Ignored here, as is setIsIgnoreHighlight, while in the library these make the assessment
         * skip its shadow and highlight checks.
         */
        public Builder setIsIgnoreShadow(boolean ignore) {
            return this;
        }

        public Builder setIsIgnoreHighlight(boolean ignore) {
            return this;
        }

        public IDCardQualityAssessment build() {
            return new IDCardQualityAssessment();
        }
    }
}
