/* Stand-in for JD Kepler (com.kepler.jd): the callbacks of opening a JD page. */
package com.kepler.jd;

public final class Listener {
    private Listener() {
    }

    /** Told the state of opening a page: 1 = loading, anything else = finished. */
    public interface OpenAppAction {
        void onStatus(int status);
    }
}
