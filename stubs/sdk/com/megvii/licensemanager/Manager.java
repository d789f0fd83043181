/* Stand-in for the Face++ licence manager (com.megvii.licensemanager): it stands in for the licence server, which
 * refuses every request. takeLicenseFromNetwork contacts nothing and hands no licence to the registered managers. */
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final List<IDCardQualityLicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(IDCardQualityLicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /** The request is refused: the registered managers get no licence. */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
