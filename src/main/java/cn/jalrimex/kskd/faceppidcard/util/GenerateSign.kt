/*
 * Builds a signed token from an API key, a secret and two times. Each call draws a new random
 * nonce, so two signatures over the same inputs differ.
 */
package cn.jalrimex.kskd.faceppidcard.util

import android.util.Base64
import java.util.Random
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object GenerateSign {

    /**
     * Face++ 接口签名：原文 "a=<apiKey>&b=<expireTime>&c=<currTime>&d=<随机数>"，
     * 用 secret 做 HMAC-SHA1，签名 = Base64(HMAC 结果字节 + 原文字节)。时间单位为秒。
     */
    fun appSign(apiKey: String, secret: String, currTime: Long, expireTime: Long): String {
        // The nonce lies in 0 until Int.MAX_VALUE.
        val rdm = Random().nextInt(Int.MAX_VALUE)
        val plainText = "a=$apiKey&b=$expireTime&c=$currTime&d=$rdm"
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA1"))
        val hmac = mac.doFinal(plainText.toByteArray())
        // The HMAC bytes come first and the plain text follows them. NO_WRAP keeps the token on
        // one line.
        return Base64.encodeToString(hmac + plainText.toByteArray(), Base64.NO_WRAP)
    }
}
