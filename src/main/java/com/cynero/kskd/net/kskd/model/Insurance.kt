/*
 * Holds insurance links and certificate details; every field defaults to an empty string.
 */
package com.cynero.kskd.net.kskd.model

data class Insurance(
    var aggregate_url: String? = "",
    var pre_insurance_url: String? = "",
    var name: String? = "",
    var cert_no: String? = "",
)
