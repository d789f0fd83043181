/* Stand-in for JD Kepler (com.kepler.jd): extra parameters for opening a JD page; none are used. */
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
