/*
 * Defines the tracking codes for user actions and page views, plus a lookup table from each code
 * to its event number, result status and description. Action keys are strings built at compile
 * time by joining, with '#', an event number, a status (200, 400 or 500) and, for events 1017 and
 * 1018 only, a private source number. Page-view keys are bare Ints. Callers pass one of these
 * constants into TABLE to get the matching BiBean, so the key's type and exact text must match a
 * listed constant. TABLE is filled once, when the object is first initialised, and that one map is
 * shared by every caller.
 */
package com.cynero.kskd.config

/**
 * As a Kotlin object this is a single instance created on first access. The const vals are inlined
 * into callers at compile time, while TABLE is a real field built during that first
 * initialisation.
 */
object BuriedPointConfig {

    /**
     * The L suffix makes this a Long. It appears in no key and in no TABLE entry, so changing it
     * leaves every lookup result unchanged.
     */
    const val CODE_EVENT_DELAY = 150L

    /**
     * Each status value is written twice for every action: as the second '#' segment of the key
     * and as the status argument of its BiBean. The two are set separately, so they must be
     * changed together; for example "1005#400" is paired with CODE_STATUS_FAILED. Status 200 is
     * also the only status given to page-view entries, so the status alone does not tell an action
     * entry from a page entry.
     */
    const val CODE_STATUS_ERROR = 500
    const val CODE_STATUS_FAILED = 400
    const val CODE_STATUS_SUCCESS = 200

    /**
     * These source numbers are private, so outside code cannot name them. Because they are const,
     * they are still spliced into the public string constants below at compile time. They form a
     * third key segment used only by events 1017 and 1018; for example
     * CODE_1018_FAILED_FROM_SMSCODE is "1018#400#12". TABLE stores only the event, status and
     * description, not the source.
     */
    private const val CODE_FROM_NORMAL = 10
    private const val CODE_FROM_WX = 11
    private const val CODE_FROM_SMSCODE = 12
    private const val CODE_FROM_PWD = 13

    /**
     * Each event keeps its number as a public Int, plus one string key for each status it reports.
     * The template gives CODE_1005_ERROR the text "1005#500". A key assembled at runtime with the
     * same text finds the same TABLE entry, because String keys compare by content.
     */
    const val CODE_EVENT_1005 = 1005
    const val CODE_1005_ERROR = "${CODE_EVENT_1005}#$CODE_STATUS_ERROR"
    const val CODE_1005_FAILED = "${CODE_EVENT_1005}#$CODE_STATUS_FAILED"
    const val CODE_1005_SUCCESS = "${CODE_EVENT_1005}#$CODE_STATUS_SUCCESS"


    /**
     * Event 1006 defines only success and failure keys. A lookup of "1006#500" therefore finds no
     * entry, and HashMap.get returns null. Events 1007, 1013 and 1014 follow the same two-status
     * pattern.
     */
    const val CODE_EVENT_1006 = 1006
    const val CODE_1006_FAILED = "${CODE_EVENT_1006}#$CODE_STATUS_FAILED"
    const val CODE_1006_SUCCESS = "${CODE_EVENT_1006}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1007 = 1007
    const val CODE_1007_FAILED = "${CODE_EVENT_1007}#$CODE_STATUS_FAILED"
    const val CODE_1007_SUCCESS = "${CODE_EVENT_1007}#$CODE_STATUS_SUCCESS"

    /**
     * Events 1008 through 1012, like 1005 and 1016, define all three statuses, so TABLE holds
     * three entries for each of them, one per key.
     */
    const val CODE_EVENT_1008 = 1008
    const val CODE_1008_ERROR = "${CODE_EVENT_1008}#$CODE_STATUS_ERROR"
    const val CODE_1008_FAILED = "${CODE_EVENT_1008}#$CODE_STATUS_FAILED"
    const val CODE_1008_SUCCESS = "${CODE_EVENT_1008}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1009 = 1009
    const val CODE_1009_ERROR = "${CODE_EVENT_1009}#$CODE_STATUS_ERROR"
    const val CODE_1009_FAILED = "${CODE_EVENT_1009}#$CODE_STATUS_FAILED"
    const val CODE_1009_SUCCESS = "${CODE_EVENT_1009}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1010 = 1010
    const val CODE_1010_ERROR = "${CODE_EVENT_1010}#$CODE_STATUS_ERROR"
    const val CODE_1010_FAILED = "${CODE_EVENT_1010}#$CODE_STATUS_FAILED"
    const val CODE_1010_SUCCESS = "${CODE_EVENT_1010}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1011 = 1011
    const val CODE_1011_ERROR = "${CODE_EVENT_1011}#$CODE_STATUS_ERROR"
    const val CODE_1011_FAILED = "${CODE_EVENT_1011}#$CODE_STATUS_FAILED"
    const val CODE_1011_SUCCESS = "${CODE_EVENT_1011}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1012 = 1012
    const val CODE_1012_ERROR = "${CODE_EVENT_1012}#$CODE_STATUS_ERROR"
    const val CODE_1012_FAILED = "${CODE_EVENT_1012}#$CODE_STATUS_FAILED"
    const val CODE_1012_SUCCESS = "${CODE_EVENT_1012}#$CODE_STATUS_SUCCESS"


    const val CODE_EVENT_1013 = 1013
    const val CODE_1013_FAILED = "${CODE_EVENT_1013}#$CODE_STATUS_FAILED"
    const val CODE_1013_SUCCESS = "${CODE_EVENT_1013}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1014 = 1014
    const val CODE_1014_FAILED = "${CODE_EVENT_1014}#$CODE_STATUS_FAILED"
    const val CODE_1014_SUCCESS = "${CODE_EVENT_1014}#$CODE_STATUS_SUCCESS"

    /**
     * Only a success key exists for 1015, so TABLE has no failed or error entry for this event.
     */
    const val CODE_EVENT_1015 = 1015
    const val CODE_1015_SUCCESS = "${CODE_EVENT_1015}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1016 = 1016
    const val CODE_1016_ERROR = "${CODE_EVENT_1016}#$CODE_STATUS_ERROR"
    const val CODE_1016_FAILED = "${CODE_EVENT_1016}#$CODE_STATUS_FAILED"
    const val CODE_1016_SUCCESS = "${CODE_EVENT_1016}#$CODE_STATUS_SUCCESS"

    /**
     * Keys for 1017 carry three segments, so a two-segment key such as "1017#200" finds nothing.
     * Only sources 10 and 11 are combined with the three statuses, giving six keys; for example
     * CODE_1017_SUCCESS_FROM_NORMAL is "1017#200#10". All six BiBeans share event 1017, and they
     * differ only in status and description.
     */
    const val CODE_EVENT_1017 = 1017
    const val CODE_1017_ERROR_FROM_NORMAL = "${CODE_EVENT_1017}#$CODE_STATUS_ERROR#$CODE_FROM_NORMAL"
    const val CODE_1017_ERROR_FROM_WX = "${CODE_EVENT_1017}#$CODE_STATUS_ERROR#$CODE_FROM_WX"
    const val CODE_1017_FAILED_FROM_NORMAL = "${CODE_EVENT_1017}#$CODE_STATUS_FAILED#$CODE_FROM_NORMAL"
    const val CODE_1017_FAILED_FROM_WX = "${CODE_EVENT_1017}#$CODE_STATUS_FAILED#$CODE_FROM_WX"
    const val CODE_1017_SUCCESS_FROM_NORMAL = "${CODE_EVENT_1017}#$CODE_STATUS_SUCCESS#$CODE_FROM_NORMAL"
    const val CODE_1017_SUCCESS_FROM_WX = "${CODE_EVENT_1017}#$CODE_STATUS_SUCCESS#$CODE_FROM_WX"

    /**
     * Event 1018 has no source-10 variant. It pairs sources 11, 12 and 13 with each of the three
     * statuses, giving nine keys. TABLE's descriptions name the login method behind each source,
     * since the source number itself is not stored there.
     */
    const val CODE_EVENT_1018 = 1018
    const val CODE_1018_ERROR_FROM_WX = "${CODE_EVENT_1018}#$CODE_STATUS_ERROR#$CODE_FROM_WX"
    const val CODE_1018_ERROR_FROM_SMSCODE = "${CODE_EVENT_1018}#$CODE_STATUS_ERROR#$CODE_FROM_SMSCODE"
    const val CODE_1018_ERROR_FROM_PWD = "${CODE_EVENT_1018}#$CODE_STATUS_ERROR#$CODE_FROM_PWD"
    const val CODE_1018_FAILED_FROM_WX = "${CODE_EVENT_1018}#$CODE_STATUS_FAILED#$CODE_FROM_WX"
    const val CODE_1018_FAILED_FROM_SMSCODE = "${CODE_EVENT_1018}#$CODE_STATUS_FAILED#$CODE_FROM_SMSCODE"
    const val CODE_1018_FAILED_FROM_PWD = "${CODE_EVENT_1018}#$CODE_STATUS_FAILED#$CODE_FROM_PWD"
    const val CODE_1018_SUCCESS_FROM_WX = "${CODE_EVENT_1018}#$CODE_STATUS_SUCCESS#$CODE_FROM_WX"
    const val CODE_1018_SUCCESS_FROM_SMSCODE = "${CODE_EVENT_1018}#$CODE_STATUS_SUCCESS#$CODE_FROM_SMSCODE"
    const val CODE_1018_SUCCESS_FROM_PWD = "${CODE_EVENT_1018}#$CODE_STATUS_SUCCESS#$CODE_FROM_PWD"


    /**
     * Events 1024 through 1081 report only success. Each has a single "<event>#200" key, and its
     * TABLE entry records a click or entry with status 200.
     */
    const val CODE_EVENT_1024 = 1024
    const val CODE_1024_SUCCESS = "${CODE_EVENT_1024}#$CODE_STATUS_SUCCESS"


    const val CODE_EVENT_1025 = 1025
    const val CODE_1025_SUCCESS = "${CODE_EVENT_1025}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1026 = 1026
    const val CODE_1026_SUCCESS = "${CODE_EVENT_1026}#$CODE_STATUS_SUCCESS"

    /**
     * The numbering skips values such as 1057, 1060 and 1062. No key or TABLE entry exists for
     * them, so a key built from those numbers returns null from TABLE.
     */
    const val CODE_EVENT_1054 = 1054
    const val CODE_1054_SUCCESS = "${CODE_EVENT_1054}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1055 = 1055
    const val CODE_1055_SUCCESS = "${CODE_EVENT_1055}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1056 = 1056
    const val CODE_1056_SUCCESS = "${CODE_EVENT_1056}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1058 = 1058
    const val CODE_1058_SUCCESS = "${CODE_EVENT_1058}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1059 = 1059
    const val CODE_1059_SUCCESS = "${CODE_EVENT_1059}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1061 = 1061
    const val CODE_1061_SUCCESS = "${CODE_EVENT_1061}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1063 = 1063
    const val CODE_1063_SUCCESS = "${CODE_EVENT_1063}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1064 = 1064
    const val CODE_1064_SUCCESS = "${CODE_EVENT_1064}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1065 = 1065
    const val CODE_1065_SUCCESS = "${CODE_EVENT_1065}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1066 = 1066
    const val CODE_1066_SUCCESS = "${CODE_EVENT_1066}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1067 = 1067
    const val CODE_1067_SUCCESS = "${CODE_EVENT_1067}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1068 = 1068
    const val CODE_1068_SUCCESS = "${CODE_EVENT_1068}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1069 = 1069
    const val CODE_1069_SUCCESS = "${CODE_EVENT_1069}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1070 = 1070
    const val CODE_1070_SUCCESS = "${CODE_EVENT_1070}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1071 = 1071
    const val CODE_1071_SUCCESS = "${CODE_EVENT_1071}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1072 = 1072
    const val CODE_1072_SUCCESS = "${CODE_EVENT_1072}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1073 = 1073
    const val CODE_1073_SUCCESS = "${CODE_EVENT_1073}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1074 = 1074
    const val CODE_1074_SUCCESS = "${CODE_EVENT_1074}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1075 = 1075
    const val CODE_1075_SUCCESS = "${CODE_EVENT_1075}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1076 = 1076
    const val CODE_1076_SUCCESS = "${CODE_EVENT_1076}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1077 = 1077
    const val CODE_1077_SUCCESS = "${CODE_EVENT_1077}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1078 = 1078
    const val CODE_1078_SUCCESS = "${CODE_EVENT_1078}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1079 = 1079
    const val CODE_1079_SUCCESS = "${CODE_EVENT_1079}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1080 = 1080
    const val CODE_1080_SUCCESS = "${CODE_EVENT_1080}#$CODE_STATUS_SUCCESS"

    const val CODE_EVENT_1081 = 1081
    const val CODE_1081_SUCCESS = "${CODE_EVENT_1081}#$CODE_STATUS_SUCCESS"

    /**
     * From 1082 onward the event numbers are private, so outside code gets only the composite
     * string keys. TABLE sits inside this object and still passes each private Int to its BiBean.
     */
    private const val CODE_EVENT_1082 = 1082
    const val CODE_1082_FAILED = "${CODE_EVENT_1082}#$CODE_STATUS_FAILED"
    const val CODE_1082_SUCCESS = "${CODE_EVENT_1082}#$CODE_STATUS_SUCCESS"

    private const val CODE_EVENT_1083 = 1083
    const val CODE_1083_FAILED = "${CODE_EVENT_1083}#$CODE_STATUS_FAILED"
    const val CODE_1083_SUCCESS = "${CODE_EVENT_1083}#$CODE_STATUS_SUCCESS"

    /**
     * Within this private range, only 1084 has an error key. Events 1082, 1083 and 1085 have
     * success and failure keys, and 1086 and 1087 have success only.
     */
    private const val CODE_EVENT_1084 = 1084
    const val CODE_1084_ERROR = "${CODE_EVENT_1084}#$CODE_STATUS_ERROR"
    const val CODE_1084_FAILED = "${CODE_EVENT_1084}#$CODE_STATUS_FAILED"
    const val CODE_1084_SUCCESS = "${CODE_EVENT_1084}#$CODE_STATUS_SUCCESS"

    private const val CODE_EVENT_1085 = 1085
    const val CODE_1085_FAILED = "${CODE_EVENT_1085}#$CODE_STATUS_FAILED"
    const val CODE_1085_SUCCESS = "${CODE_EVENT_1085}#$CODE_STATUS_SUCCESS"

    private const val CODE_EVENT_1086 = 1086
    const val CODE_1086_SUCCESS = "${CODE_EVENT_1086}#$CODE_STATUS_SUCCESS"

    private const val CODE_EVENT_1087 = 1087
    const val CODE_1087_SUCCESS = "${CODE_EVENT_1087}#$CODE_STATUS_SUCCESS"

    // 以下是页面浏览
    const val CODE_PAGE_2006 = 2006
    /**
     * Page-view codes are plain Ints used directly as TABLE keys, with no '#' status, which is why
     * TABLE is typed HashMap<Any, BiBean>. A lookup must pass an Int: the String "2006" or the
     * Long 2006L is not equal to the boxed Int key, so either returns null. Each page entry
     * repeats its code as the BiBean event number, with status 200.
     */
    const val CODE_PAGE_2009 = 2009
    const val CODE_PAGE_2010 = 2010
    const val CODE_PAGE_2011 = 2011
    const val CODE_PAGE_2012 = 2012
    const val CODE_PAGE_2013 = 2013
    /**
     * Page numbers are not contiguous: 2007, 2008, 2014, 2015, 2017 to 2019 and 2022 to 2025 have
     * neither a constant nor a TABLE entry.
     */
    const val CODE_PAGE_2016 = 2016
    const val CODE_PAGE_2020 = 2020
    const val CODE_PAGE_2021 = 2021
    const val CODE_PAGE_2026 = 2026
    const val CODE_PAGE_2027 = 2027
    const val CODE_PAGE_2028 = 2028
    const val CODE_PAGE_2029 = 2029
    const val CODE_PAGE_2030 = 2030
    const val CODE_PAGE_2031 = 2031
    const val CODE_PAGE_2032 = 2032
    const val CODE_PAGE_2033 = 2033
    const val CODE_PAGE_2034 = 2034
    const val CODE_PAGE_2035 = 2035
    /**
     * After this last page code, TABLE is built with hashMapOf from key-to-BiBean pairs. A
     * repeated key would silently keep only its last pair, so any new code needs a key not already
     * listed. Each public key constant above has its own entry. TABLE is a mutable HashMap exposed
     * as a val, so any caller can put or remove entries at runtime, and every other caller then
     * sees the change.
     */
    const val CODE_PAGE_2036 = 2036

    /**
     * 埋点table
     * 代号,结果,说明
     */
    val TABLE: HashMap<Any, BiBean> = hashMapOf(
        CODE_1005_SUCCESS to BiBean(CODE_EVENT_1005, CODE_STATUS_SUCCESS, "我要借款成功"),
        CODE_1005_FAILED to BiBean(CODE_EVENT_1005, CODE_STATUS_FAILED, "我要借款失败"),
        CODE_1005_ERROR to BiBean(CODE_EVENT_1005, CODE_STATUS_ERROR, "我要借款错误"),

        CODE_1006_SUCCESS to BiBean(CODE_EVENT_1006, CODE_STATUS_SUCCESS, "身份证正面识别成功"),
        CODE_1006_FAILED to BiBean(CODE_EVENT_1006, CODE_STATUS_FAILED, "身份证正面识别失败"),

        CODE_1007_SUCCESS to BiBean(CODE_EVENT_1007, CODE_STATUS_SUCCESS, "身份证反面识别成功"),
        CODE_1007_FAILED to BiBean(CODE_EVENT_1007, CODE_STATUS_FAILED, "身份证反面识别失败"),

        CODE_1008_SUCCESS to BiBean(CODE_EVENT_1008, CODE_STATUS_SUCCESS, "实名认证成功"),
        CODE_1008_FAILED to BiBean(CODE_EVENT_1008, CODE_STATUS_FAILED, "实名认证失败"),
        CODE_1008_ERROR to BiBean(CODE_EVENT_1008, CODE_STATUS_ERROR, "实名认证错误"),

        CODE_1009_SUCCESS to BiBean(CODE_EVENT_1009, CODE_STATUS_SUCCESS, "人脸识别成功"),
        CODE_1009_FAILED to BiBean(CODE_EVENT_1009, CODE_STATUS_FAILED, "人脸识别失败"),
        CODE_1009_ERROR to BiBean(CODE_EVENT_1009, CODE_STATUS_ERROR, "人脸识别错误"),

        CODE_1010_SUCCESS to BiBean(CODE_EVENT_1010, CODE_STATUS_SUCCESS, "个人信息录入成功"),
        CODE_1010_FAILED to BiBean(CODE_EVENT_1010, CODE_STATUS_FAILED, "个人信息录入失败"),
        CODE_1010_ERROR to BiBean(CODE_EVENT_1010, CODE_STATUS_ERROR, "个人信息录入错误"),

        CODE_1011_SUCCESS to BiBean(CODE_EVENT_1011, CODE_STATUS_SUCCESS, "储蓄卡提交成功"),
        CODE_1011_FAILED to BiBean(CODE_EVENT_1011, CODE_STATUS_FAILED, "储蓄卡提交失败"),
        CODE_1011_ERROR to BiBean(CODE_EVENT_1011, CODE_STATUS_ERROR, "储蓄卡提交错误"),

        CODE_1012_SUCCESS to BiBean(CODE_EVENT_1012, CODE_STATUS_SUCCESS, "信用卡提交成功"),
        CODE_1012_FAILED to BiBean(CODE_EVENT_1012, CODE_STATUS_FAILED, "信用卡提交失败"),
        CODE_1012_ERROR to BiBean(CODE_EVENT_1012, CODE_STATUS_ERROR, "信用卡提交错误"),

        CODE_1013_SUCCESS to BiBean(CODE_EVENT_1013, CODE_STATUS_SUCCESS, "运营商认证成功"),
        CODE_1013_FAILED to BiBean(CODE_EVENT_1013, CODE_STATUS_FAILED, "运营商认证失败"),

        CODE_1014_SUCCESS to BiBean(CODE_EVENT_1014, CODE_STATUS_SUCCESS, "芝麻信用认证成功"),
        CODE_1014_FAILED to BiBean(CODE_EVENT_1014, CODE_STATUS_FAILED, "芝麻信用认证失败"),

        CODE_1015_SUCCESS to BiBean(CODE_EVENT_1015, CODE_STATUS_SUCCESS, "认证提交成功"),

        CODE_1016_SUCCESS to BiBean(CODE_EVENT_1016, CODE_STATUS_SUCCESS, "确认申请提交成功"),
        CODE_1016_FAILED to BiBean(CODE_EVENT_1016, CODE_STATUS_FAILED, "确认申请提交失败"),
        CODE_1016_ERROR to BiBean(CODE_EVENT_1016, CODE_STATUS_ERROR, "确认申请提交错误"),

        CODE_1017_SUCCESS_FROM_NORMAL to BiBean(CODE_EVENT_1017, CODE_STATUS_SUCCESS, "注册提交成功"),
        CODE_1017_FAILED_FROM_NORMAL to BiBean(CODE_EVENT_1017, CODE_STATUS_FAILED, "注册提交失败"),
        CODE_1017_ERROR_FROM_NORMAL to BiBean(CODE_EVENT_1017, CODE_STATUS_ERROR, "注册提交错误"),
        CODE_1017_SUCCESS_FROM_WX to BiBean(
            CODE_EVENT_1017,
            CODE_STATUS_SUCCESS,
            "注册提交成功(通过微信跳转)"
        ),
        CODE_1017_FAILED_FROM_WX to BiBean(
            CODE_EVENT_1017,
            CODE_STATUS_FAILED,
            "注册提交失败(通过微信跳转)"
        ),
        CODE_1017_ERROR_FROM_WX to BiBean(
            CODE_EVENT_1017,
            CODE_STATUS_ERROR,
            "注册提交错误(通过微信跳转)"
        ),

        CODE_1018_SUCCESS_FROM_WX to BiBean(CODE_EVENT_1018, CODE_STATUS_SUCCESS, "微信登录成功"),
        CODE_1018_FAILED_FROM_WX to BiBean(CODE_EVENT_1018, CODE_STATUS_FAILED, "微信登录失败"),
        CODE_1018_ERROR_FROM_WX to BiBean(CODE_EVENT_1018, CODE_STATUS_ERROR, "微信登录错误"),
        CODE_1018_SUCCESS_FROM_SMSCODE to BiBean(CODE_EVENT_1018, CODE_STATUS_SUCCESS, "验证码登录成功"),
        CODE_1018_FAILED_FROM_SMSCODE to BiBean(CODE_EVENT_1018, CODE_STATUS_FAILED, "验证码登录失败"),
        CODE_1018_ERROR_FROM_SMSCODE to BiBean(CODE_EVENT_1018, CODE_STATUS_ERROR, "验证码登录错误"),
        CODE_1018_SUCCESS_FROM_PWD to BiBean(CODE_EVENT_1018, CODE_STATUS_SUCCESS, "密码登录成功"),
        CODE_1018_FAILED_FROM_PWD to BiBean(CODE_EVENT_1018, CODE_STATUS_FAILED, "密码登录失败"),
        CODE_1018_ERROR_FROM_PWD to BiBean(CODE_EVENT_1018, CODE_STATUS_ERROR, "密码登录错误"),

        CODE_1024_SUCCESS to BiBean(CODE_EVENT_1024, CODE_STATUS_SUCCESS, "主页下方信用卡"),

        CODE_1025_SUCCESS to BiBean(CODE_EVENT_1025, CODE_STATUS_SUCCESS, "首页爬窗点击"),
        CODE_1026_SUCCESS to BiBean(CODE_EVENT_1026, CODE_STATUS_SUCCESS, "首页弹窗点击"),

        CODE_1054_SUCCESS to BiBean(CODE_EVENT_1054, CODE_STATUS_SUCCESS, "首页申请借钱点击"),
        CODE_1055_SUCCESS to BiBean(CODE_EVENT_1055, CODE_STATUS_SUCCESS, "首页按钮立即提现(半进件)"),
        CODE_1056_SUCCESS to BiBean(CODE_EVENT_1056, CODE_STATUS_SUCCESS, "首页按钮立即提现(拒绝)"),
        CODE_1058_SUCCESS to BiBean(CODE_EVENT_1058, CODE_STATUS_SUCCESS, "邀请好友点击"),
        CODE_1059_SUCCESS to BiBean(CODE_EVENT_1059, CODE_STATUS_SUCCESS, "闪友课堂点击"),
        CODE_1061_SUCCESS to BiBean(CODE_EVENT_1061, CODE_STATUS_SUCCESS, "精选活动点击"),
        CODE_1063_SUCCESS to BiBean(CODE_EVENT_1063, CODE_STATUS_SUCCESS, "首页消息中心"),
        CODE_1064_SUCCESS to BiBean(CODE_EVENT_1064, CODE_STATUS_SUCCESS, "推荐页面立即借款"),
        CODE_1065_SUCCESS to BiBean(CODE_EVENT_1065, CODE_STATUS_SUCCESS, "信用卡办卡进度查询"),
        CODE_1066_SUCCESS to BiBean(CODE_EVENT_1066, CODE_STATUS_SUCCESS, "信用卡热门银行"),
        CODE_1067_SUCCESS to BiBean(CODE_EVENT_1067, CODE_STATUS_SUCCESS, "信用卡热门推荐"),
        CODE_1068_SUCCESS to BiBean(CODE_EVENT_1068, CODE_STATUS_SUCCESS, "我的-登录/注册"),
        CODE_1069_SUCCESS to BiBean(CODE_EVENT_1069, CODE_STATUS_SUCCESS, "我的-借款记录"),
        CODE_1070_SUCCESS to BiBean(CODE_EVENT_1070, CODE_STATUS_SUCCESS, "我的-银行卡管理"),
        CODE_1071_SUCCESS to BiBean(CODE_EVENT_1071, CODE_STATUS_SUCCESS, "我的-关注微信"),
        CODE_1072_SUCCESS to BiBean(CODE_EVENT_1072, CODE_STATUS_SUCCESS, "我的-我的客服"),
        CODE_1073_SUCCESS to BiBean(CODE_EVENT_1073, CODE_STATUS_SUCCESS, "我的-提升额度"),
        CODE_1074_SUCCESS to BiBean(CODE_EVENT_1074, CODE_STATUS_SUCCESS, "我的-我的分享"),
        CODE_1075_SUCCESS to BiBean(CODE_EVENT_1075, CODE_STATUS_SUCCESS, "我的-关于我们"),
        CODE_1076_SUCCESS to BiBean(CODE_EVENT_1076, CODE_STATUS_SUCCESS, "我的-系统检测"),
        CODE_1077_SUCCESS to BiBean(CODE_EVENT_1077, CODE_STATUS_SUCCESS, "主页下方推荐"),
        CODE_1078_SUCCESS to BiBean(CODE_EVENT_1078, CODE_STATUS_SUCCESS, "电子签章授权委托书"),
        CODE_1079_SUCCESS to BiBean(CODE_EVENT_1079, CODE_STATUS_SUCCESS, "同意投保"),
        CODE_1080_SUCCESS to BiBean(CODE_EVENT_1080, CODE_STATUS_SUCCESS, "主页下方我的"),
        CODE_1081_SUCCESS to BiBean(CODE_EVENT_1081, CODE_STATUS_SUCCESS, "京东商城点击"),

        CODE_1082_SUCCESS to BiBean(CODE_EVENT_1082, CODE_STATUS_SUCCESS, "阿里身份证正面识别成功"),
        CODE_1082_FAILED to BiBean(CODE_EVENT_1082, CODE_STATUS_FAILED, "阿里身份证正面识别失败"),
        CODE_1083_SUCCESS to BiBean(CODE_EVENT_1083, CODE_STATUS_SUCCESS, "阿里身份证反面识别成功"),
        CODE_1083_FAILED to BiBean(CODE_EVENT_1083, CODE_STATUS_FAILED, "阿里身份证反面识别失败"),
        CODE_1084_SUCCESS to BiBean(CODE_EVENT_1084, CODE_STATUS_SUCCESS, "阿里实名认证成功"),
        CODE_1084_FAILED to BiBean(CODE_EVENT_1084, CODE_STATUS_FAILED, "阿里实名认证失败"),
        CODE_1084_ERROR to BiBean(CODE_EVENT_1084, CODE_STATUS_ERROR, "阿里实名认证错误"),
        CODE_1085_SUCCESS to BiBean(CODE_EVENT_1085, CODE_STATUS_SUCCESS, "阿里人脸识别成功"),
        CODE_1085_FAILED to BiBean(CODE_EVENT_1085, CODE_STATUS_FAILED, "阿里人脸识别失败"),

        CODE_1086_SUCCESS to BiBean(CODE_EVENT_1086, CODE_STATUS_SUCCESS, "弹窗引流xc"),
        CODE_1087_SUCCESS to BiBean(CODE_EVENT_1087, CODE_STATUS_SUCCESS, "弹窗取消引流xc"),

        CODE_PAGE_2006 to BiBean(CODE_PAGE_2006, CODE_STATUS_SUCCESS, "身份证认证页面"),
        CODE_PAGE_2009 to BiBean(CODE_PAGE_2009, CODE_STATUS_SUCCESS, "人脸识别页面"),
        CODE_PAGE_2010 to BiBean(CODE_PAGE_2010, CODE_STATUS_SUCCESS, "个人信息(联系方式)页面"),
        CODE_PAGE_2011 to BiBean(CODE_PAGE_2011, CODE_STATUS_SUCCESS, "储蓄卡页面"),
        CODE_PAGE_2012 to BiBean(CODE_PAGE_2012, CODE_STATUS_SUCCESS, "信用卡页面"),
        CODE_PAGE_2013 to BiBean(CODE_PAGE_2013, CODE_STATUS_SUCCESS, "(手机认证,芝麻信用)认证页面"),
        CODE_PAGE_2016 to BiBean(CODE_PAGE_2016, CODE_STATUS_SUCCESS, "确认申请页面"),

        CODE_PAGE_2020 to BiBean(CODE_PAGE_2020, CODE_STATUS_SUCCESS, "进入首页"),
        CODE_PAGE_2021 to BiBean(CODE_PAGE_2021, CODE_STATUS_SUCCESS, "消息中心页面"),
        CODE_PAGE_2026 to BiBean(CODE_PAGE_2026, CODE_STATUS_SUCCESS, "我的-登录/注册页面"),
        CODE_PAGE_2027 to BiBean(CODE_PAGE_2027, CODE_STATUS_SUCCESS, "我的-借款记录页面"),
        CODE_PAGE_2028 to BiBean(CODE_PAGE_2028, CODE_STATUS_SUCCESS, "我的-银行卡管理页面"),
        CODE_PAGE_2029 to BiBean(CODE_PAGE_2029, CODE_STATUS_SUCCESS, "我的-关注微信页面"),
        CODE_PAGE_2030 to BiBean(CODE_PAGE_2030, CODE_STATUS_SUCCESS, "我的-我的客服页面"),
        CODE_PAGE_2031 to BiBean(CODE_PAGE_2031, CODE_STATUS_SUCCESS, "我的-提升额度页面"),
        CODE_PAGE_2032 to BiBean(CODE_PAGE_2032, CODE_STATUS_SUCCESS, "我的-我的分享页面"),
        CODE_PAGE_2033 to BiBean(CODE_PAGE_2033, CODE_STATUS_SUCCESS, "我的-关于我们页面"),
        CODE_PAGE_2034 to BiBean(CODE_PAGE_2034, CODE_STATUS_SUCCESS, "我的-系统检测页面"),

        CODE_PAGE_2035 to BiBean(CODE_PAGE_2035, CODE_STATUS_SUCCESS, "阿里-身份证认证页面"),
        CODE_PAGE_2036 to BiBean(CODE_PAGE_2036, CODE_STATUS_SUCCESS, "阿里-人脸识别页面")

    )
}
