package com.cynero.kskd.widget.banner

/**
 * Banner图实体
 * class path:com.cynero.kskd.widget.banner.BannerInfo
 */
data class BannerInfo (val id:Int=0,
                  /*banner标题*/val title:String="",
                 /*图片链接*/ val bannerUrl:String="",
/*是否支持点击*/val canClick:Boolean=true,
                  /*点击后可跳转的链接*/val clickUrl:String="")
