package com.cynero.kskd.config

import com.cynero.kskd.BuildConfig

/**
 * Backend hosts. All start from the build setting BuildConfig.SERVER_URL (pom property server.url);
 * EnvActivity switches HOST_CURRENT, HOST_H5_CURRENT and HOST_LOAN_CURRENT at run time.
 */
object ServerUrl {

    /** Kskd API (KskdApi base URL) */
    var HOST_CURRENT: String = BuildConfig.SERVER_URL

    /** H5 pages, used as "$HOST_H5_CURRENT/#/toApp/..." */
    var HOST_H5_CURRENT: String = BuildConfig.SERVER_URL + "/h5"

    /** Loan market (LoanMarketApi base URL) */
    var HOST_LOAN_CURRENT: String = BuildConfig.SERVER_URL

    /** Face++ cloud (FacePlusApi base URL and the liveness SDK host) */
    var HOST_FACE_PLUS: String = BuildConfig.SERVER_URL
}
