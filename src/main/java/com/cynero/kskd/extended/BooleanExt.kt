package com.cynero.kskd.extended

/**
 * 定义抽象类
 */
sealed class BooleanExt<out T>
