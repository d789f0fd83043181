package com.cynero.kskd.net.kskd.model

/**
 * Icon列表保存类
 * @param list AppIconData集合,
 */
data class AppIconSubscriptModel(
        val list:List<AppIconData> ?= null
)
