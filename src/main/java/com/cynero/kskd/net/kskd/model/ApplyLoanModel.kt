/*
 * Loan application result carrying need_resign as a plain, required string.
 */
package com.cynero.kskd.net.kskd.model

data class ApplyLoanModel (
        val need_resign: String
)
