package cn.jalrimex.comm.consts

/**
 * desc:类型别名
 */

typealias SLog = cn.jalrimex.comm.log.SLog

/**
 * Each alias is only another name for the same class, so both names can be used interchangeably.
 */
typealias LUtil = cn.jalrimex.comm.util.LUtil

typealias Common = cn.jalrimex.comm.util.Common

typealias ToolbarHelper = cn.jalrimex.frame.widget.ToolbarHelper

typealias UIUtils = cn.jalrimex.frame.util.UIUtils
