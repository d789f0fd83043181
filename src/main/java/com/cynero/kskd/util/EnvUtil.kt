/*
 * Maps numeric environment ids to a display name, an API host and an H5 host, and keeps the chosen
 * id in shared preferences under "env", with 1 as the default. getEnvName reads the stored id,
 * while the host lookups take an id from the caller. checkEnvChange compares a candidate id with
 * the stored one and sets both change flags, so it has to run before saveEnvPosition; run
 * afterwards, it would compare the new id with itself and report no change.
 */
package com.cynero.kskd.util

import android.content.Context

import cn.jalrimex.comm.util.SpUtils

object EnvUtil {

    /**
     * Keys are the positions that saveEnvPosition stores. Index 0 of each array is the label, 1 is
     * the API host and 2 is the H5 host.
     */
    val environment_info: LinkedHashMap<Int, Array<String>> = linkedMapOf(
            1 to arrayOf("online(生产环境)", "https://api.service.example", "https://app.service.example"),
            2 to arrayOf("dev-01环境", "https://dev01-api.service.example", "https://dev01-app.service.example"),
            3 to arrayOf("dev-02环境", "https://dev02-api.service.example", "https://dev02-app.service.example"),
            4 to arrayOf("dev-03环境", "https://dev03-api.service.example", "https://dev03-app.service.example"),
            5 to arrayOf("dev-04环境", "https://dev04-api.service.example", "https://dev04-app.service.example"),
            6 to arrayOf("dev-05环境", "https://dev05-api.service.example", "https://dev05-app.service.example"),
            7 to arrayOf("sit-01环境", "https://sit01-api.service.example", "https://sit01-app.service.example"),
            8 to arrayOf("sit-02环境", "https://sit02-api.service.example", "https://sit02-app.service.example"),
            9 to arrayOf("sit-03环境", "https://sit03-api.service.example", "https://sit03-app.service.example")
    )

    /**
     * Position used when nothing is stored yet, which is the first entry.
     */
    private val environment_item = 1

    var isChangeEnv: Boolean = false

    /** The same switch for the loan-market client, which is rebuilt on its own. */
    var isChangeLoanEnv: Boolean = false

    fun saveEnvPosition(context: Context, position: Int) {
        SpUtils.open(context).putSpData("env", position)
    }

    private fun getEnvPosition(context: Context): Int {
        return SpUtils.open(context).getSpData("env", environment_item) as Int
    }

    fun getEnvName(context: Context): String {
        // An unknown stored position gives null here, and the cast to the non-null String then
        // throws.
        return environment_info[getEnvPosition(context)]?.get(0) as String
    }

    fun getEnvHostUrl(position: Int): String {
        // For an unknown position the safe call yields null, and toString turns it into the text
        // "null" instead of failing.
        return environment_info[position]?.get(1).toString()
    }

    fun getEnvHostH5Url(position: Int): String {
        return environment_info[position]?.get(2).toString()
    }

    fun checkEnvChange(context: Context, position: Int) {
        // Example: stored 1 and candidate 3 gives true; stored 3 and candidate 3 gives false.
        isChangeEnv = position != getEnvPosition(context)
        isChangeLoanEnv = isChangeEnv
    }
}
