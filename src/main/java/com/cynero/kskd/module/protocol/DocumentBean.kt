/*
 * Serializable model of a document that is either one link or a list of named sections; is_use_url
 * selects which fields apply, and ProtocolUtil passes the whole bean as a route extra.
 */
package com.cynero.kskd.module.protocol

import java.io.Serializable

class DocumentBean : Serializable {
    var is_use_url: Int = 0//is_use_url -- 0不使用链接，1使用链接
        private set
    var type: Int = 0
        private set


    val url_set: String? = ""//链接地址  is_use_url = 1 才使用
    val document_name: String = ""//字符串-标题
    val document_content: ArrayList<DocumentContent>? = ArrayList()//内容详情  is_use_url = 0 才使用
    val document_url: ArrayList<DocumentUrl>? = ArrayList()
    val msg: String? = ""

    class DocumentUrl : Serializable {
        var name: String? = ""
        var url: String? = ""
    }

    /**
     * One section: name is listed as the title, and content is opened as HTML.
     */
    class DocumentContent : Serializable {
        val name: String? = ""
        val content: String? = ""

    }
}
