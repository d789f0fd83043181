/*
 * Holds app update details; is_force 1 marks a forced update, while the default 2 means optional.
 */
package com.cynero.kskd.net.kskd.model

data class VersionModel(
        val id: Int? = -1,
        val title: String? = null,
        val app_update_text: String? = null,
        val version: String? = null,
        val app_update_time: String? = null,
        val install_pkg_url: String? = null,
        val is_force: Int = 2,//是否强制更新{ 1: 是 2: 否}
        val device_type: Int = 1
)
