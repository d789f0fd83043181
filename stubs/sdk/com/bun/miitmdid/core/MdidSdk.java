/* Stand-in for the MSA OAID SDK (com.bun.miitmdid): this host supplies no OAID; InitSdk tells the listener so
 * (OnSupport(false, null)) and returns ERROR_DEVICE_NOT_SUPPORTED. */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {
    static final int ERROR_DEVICE_NOT_SUPPORTED = 1;

    public int InitSdk(Context context, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return ERROR_DEVICE_NOT_SUPPORTED;
    }
}
