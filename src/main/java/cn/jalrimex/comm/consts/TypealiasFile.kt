/*
 * Gives the utility classes LUtil and Common short aliases inside the consts package.
 */
package cn.jalrimex.comm.consts

/**
 * desc:类型别名
 */

typealias LUtil = cn.jalrimex.comm.util.LUtil

typealias Common = cn.jalrimex.comm.util.Common
