package com.cynero.kskd.extended

/**
 * else false
 */
object OtherWise : BooleanExt<Nothing>()
