/*
 * Keeps the logged-in user and their ID-card info in memory, backed by shared preferences through
 * SpUtils. Each object is stored as Gson JSON under its class's simple name as the key. Reads load
 * from storage once and then serve the cached object; writes save to storage first and then
 * replace the cache. clearUser overwrites the stored user with an empty JSON object.
 */
package com.cynero.kskd.util

import cn.jalrimex.comm.util.SpUtils

import com.google.gson.Gson
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.cynero.kskd.App
import com.cynero.kskd.bean.UserIDCardInfo
import com.cynero.kskd.module.user.UserBean

/**
 * @Title: Store
 * @Description: 本地保存用户及认证信息
 */
@NBSInstrumented
object Store {
    private var userBean: UserBean? = null
    private var userIDCardInfo: UserIDCardInfo? = null

    /**
     * Login counts only when a user exists and phone_num is non-empty; a missing user or a null
     * phone both give false.
     */
    fun checkLogin() = getUser()?.phone_num?.isNotEmpty() ?: false

    fun getUser(): UserBean? {
        if (userBean == null) {
            try {
                val spUtils = SpUtils.open(App.getInstance())
                // The "{}" default makes Gson return an empty UserBean rather than null, so a
                // fresh install still caches an object.
                val json = spUtils.getSpData(UserBean::class.java.simpleName, "{}")
                userBean = Gson().fromJson<UserBean>(json, UserBean::class.java)
            } catch (e: Exception) {
                // A parse failure leaves the cache null, so the next call tries storage again.
                userBean = null
            }
        }
        return userBean
    }

    fun setUser(user: UserBean) {
        SpUtils.open(App.getInstance()).putSpData(UserBean::class.java.simpleName, Gson().toJson(user))
        userBean = user
    }

    var user: UserBean?
        @JvmName("user") get() = getUser()
        /**
         * Assigning null throws through the force-unwrap instead of clearing the user.
         */
        @JvmName("user") set(value) = setUser(value!!)

    fun clearUser() {
        // "{}" is written rather than removing the key, so a later getUser yields an empty bean
        // and checkLogin returns false.
        SpUtils.open(App.getInstance()).putSpData(UserBean::class.java.simpleName, "{}")
        userBean = null
    }

    /**
     * 保存个人认证信息
     * @param userIDCardInfo
     */
    fun saveUserIDCardInfo(userIDCardInfo: UserIDCardInfo) {
        SpUtils.open(App.getInstance()).putSpData(UserIDCardInfo::class.java.simpleName, Gson().toJson(userIDCardInfo))
        this.userIDCardInfo = userIDCardInfo
    }

    fun getUserIDCardInfo(): UserIDCardInfo? {
        if (userIDCardInfo == null) {
            try {
                val spUtils = SpUtils.open(App.getInstance())
                val json = spUtils.getSpData(UserIDCardInfo::class.java.simpleName, "{}")
                // This follows the same lazy load as getUser: an empty JSON object gives an empty
                // UserIDCardInfo.
                userIDCardInfo = Gson().fromJson<UserIDCardInfo>(json, UserIDCardInfo::class.java)
            } catch (e: Exception) {
                userIDCardInfo = null
            }
        }
        return userIDCardInfo
    }


}
