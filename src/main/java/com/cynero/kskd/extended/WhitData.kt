package com.cynero.kskd.extended

// 存数据  T 泛型
class WhitData<out T>(val data: T) : BooleanExt<T>()
