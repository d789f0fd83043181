/*
 * Turns a Boolean into an if/else value: yes or no wraps its block's result in WhitData when
 * matched, otherwise returns OtherWise, which otherWise replaces with its fallback.
 */
package com.cynero.kskd.extended

/**
 * 定义抽象类
 */
sealed class BooleanExt<out T>

/**
 * 布尔扩展 TRUE
 */
inline fun <T> Boolean.yes(block: () -> T): BooleanExt<T> {
    return when {
        this -> WhitData(block())
        else -> OtherWise
    }
}

/**
 * 布尔扩展 FALSE
 */
inline fun <T> Boolean.no(block: () -> T): BooleanExt<T> {
    return when {
        this -> {
            OtherWise
        }
        else -> WhitData(block())
    }
}

/**
 * 布尔扩展 Data Or Else
 */
inline fun <T> BooleanExt<T>.otherWise(block: () -> T): T {
    // The fallback block runs only for OtherWise; a WhitData result returns its stored data and
    // skips the fallback.
    return when (this) {
        is WhitData<T> -> data
        is OtherWise -> block()
    }
}
