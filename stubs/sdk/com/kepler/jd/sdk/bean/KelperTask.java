/* Stand-in for JD Kepler (com.kepler.jd): a page opening that may be cancelled. */
package com.kepler.jd.sdk.bean;

public class KelperTask {
    private volatile boolean cancelled;

    /**
     * Only stores the flag here, while Kepler also stops the pending page opening.
     */
    public void setCancel(boolean cancel) {
        cancelled = cancel;
    }
}
