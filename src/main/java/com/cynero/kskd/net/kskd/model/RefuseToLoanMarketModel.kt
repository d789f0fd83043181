/*
 * Pairs a required string payload with an integer status defaulting to zero.
 */
package com.cynero.kskd.net.kskd.model

data class RefuseToLoanMarketModel(val data: String, val status: Int = 0)
