/* Stand-in for Aliyun real-person verification (com.alibaba.security.rp.RPSDK): there is no verification service on
 * this host, so start() answers at once through the listener from its own setting (audit, default AUDIT_PASS). */
package com.alibaba.security.rp;

import android.content.Context;

public final class RPSDK {
    public enum AUDIT {
        AUDIT_PASS,
        AUDIT_FAIL
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    /** The outcome of the next verifications; null = the verification did not finish. */
    public static volatile AUDIT audit = AUDIT.AUDIT_PASS;

    private RPSDK() {
    }

    public static void start(String token, Context context, RPCompletedListener listener) {
        AUDIT result = audit;
        listener.onAuditResult(result, result != null ? "0" : "-1");
    }
}
