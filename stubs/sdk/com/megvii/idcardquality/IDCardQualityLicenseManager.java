/* Stand-in for Face++ ID-card quality (com.megvii.idcardquality): the licence the ID-card quality assessment needs.
 * The licence server of this stand-in (com.megvii.licensemanager.Manager) refuses every request, so no licence is
 * ever held: checkCachedLicense() answers 0. */
package com.megvii.idcardquality;

import android.content.Context;

public class IDCardQualityLicenseManager {
    public IDCardQualityLicenseManager(Context context) {
    }

    /** The expiry time of the licence held on this device, or 0 when none is held. */
    public long checkCachedLicense() {
        return 0;
    }
}
