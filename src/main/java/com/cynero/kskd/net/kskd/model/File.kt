/*
 * Mutable document record with id, numeric type and name, all defaulted.
 */
package com.cynero.kskd.net.kskd.model

data class File(
        var id: Int = 0,
        var type: Int = 0,
        var document_name: String = ""
)
