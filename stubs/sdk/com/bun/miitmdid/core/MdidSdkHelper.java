/* Stand-in for the MSA OAID SDK (com.bun.miitmdid): the same answer as MdidSdk, no OAID on this host. */
package com.bun.miitmdid.core;

import android.content.Context;

public final class MdidSdkHelper {
    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
