/*
 * Total and remaining day counts, both defaulting to zero.
 */
package com.cynero.kskd.net.kskd.model

data class Day (
        val total_day: Int = 0,
        val rest_day: Int = 0
)
