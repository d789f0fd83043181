package com.cynero.kskd.net.kskd.model

/**
 * 首页数据
 */
data class HomeBasicInfoModel(
        //闪油站点
        val shan_you: List<ShanYou>,
        //合作商家
        val shop: List<Shop>,
        //担保交易
        val selected: List<Selected>
)
