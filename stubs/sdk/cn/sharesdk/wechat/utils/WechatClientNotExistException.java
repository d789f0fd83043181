/* Stand-in for ShareSDK (cn.sharesdk): the error a platform reports when the WeChat client is not installed. */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
