/*
 * Turns a key-value map into a UTF-8 JSON request body for OkHttp through one static-style create
 * call.
 */
package com.cynero.kskd.net.request

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class JsonRequestBody {
    companion object {
        fun create(map: Map<String, Any?>): RequestBody {

            val body: RequestBody
            try {
                val jsonObject = JSONObject()
                for ((key, value) in map) {
                    // A null value removes the key, so null entries are left out of the JSON.
                    jsonObject.put(key, value)
                }
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
                return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}")
            }

            return body
        }
    }
}
