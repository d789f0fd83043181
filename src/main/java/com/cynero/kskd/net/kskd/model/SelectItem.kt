/*
 * One option whose fields are nullable but default to empty strings.
 */
package com.cynero.kskd.net.kskd.model

data class SelectItem(val id: String? = "", val name: String? = "", val icon_oss_url: String? = "")
