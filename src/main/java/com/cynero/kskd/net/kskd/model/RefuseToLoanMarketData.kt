/*
 * Title and url pair; either defaults to an empty string when not supplied.
 */
package com.cynero.kskd.net.kskd.model

data class RefuseToLoanMarketData(val title: String = "", val url: String = "")
