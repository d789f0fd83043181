/*
 * Realm-stored record of one HTTP exchange: URL, method, protocol, headers, bodies with sizes,
 * response code, start time and elapsed time.
 */
package cn.jalrimex.comm.log

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class LogEntity : RealmObject() {

    /**
     * Primary key, so Realm keeps at most one stored LogEntity per id value.
     */
    @PrimaryKey
    var id: Long = 0

    var requestUrl: String? = ""
    var requestMethod: String = "GET"
    var requestProtocol: String = "http/1.1"
    var requestHeader: String? = ""
    var requestBodySize: Long = 0
    var requestBody: String? = ""
    var responseCode: Int = 0
    var responseHeader: String? = ""
    var responseBodySize: Long = 0
    var responseBody: String? = ""

    /**
     * 响应耗时
     */
    var useTime: Long = 0
    /**
     * 请求开始的时间
     */
    var startTimestamp: Long = 0

}
