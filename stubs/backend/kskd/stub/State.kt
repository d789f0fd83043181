/*
 * State of the stand-in backend (stubs/backend): users, sessions, codes, files, cards, loans and
 * the settings the back office keeps (Db.cfg, seeded from SEED, changeable by /admin/config).
 */
package kskd.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.Random
import java.util.UUID
import kotlin.math.ceil

class User(val id: Int, val phone: String) {
    var password = ""
    var name = ""
    var avatar = ""
    var source = ""
    var imei = ""
    var faceSource = Db.cfg.str("face_discern_source")
    var global = 0
    var step = 0
    var isOcr = false
    var refusedUntil = 0L
    var idCard: JsonObject? = null
    var face: JsonObject? = null
    var rpToken = ""
    var rpStatus = 0
    var faceFails = 0
    var faceFailDay = ""
    var info: JsonObject? = null
    var tasks: JsonObject? = null
    val cards = ArrayList<JsonObject>()
    val chosen = HashMap<Int, Int>()
    var loan: Loan? = null
    val loans = ArrayList<Loan>()
    val messages = ArrayList<JsonObject>()
    val noticeRead = HashSet<Int>()
    val signs = HashMap<Int, JsonObject>()
    val devices = JsonArray()
    var apps: JsonElement = JsonArray()

    /** Moves the certification step on only from the step just before it. */
    fun stepTo(n: Int) {
        if (step == n - 1) step = n
    }

    fun card(id: Int, kind: Int) = cards.find { it.int("id") == id && it.int("kind") == kind } ?: throw Fail("银行卡不存在")
}

class Period(val n: Int, val due: Long, val principal: Double, val interest: Double, val fee: Double) {
    var repaidAt = 0L
    var repaid = 0.0
    var cardId = 0
    fun overdueDays(now: Long) = if (repaidAt == 0L && now > due) ((now - due) / DAY).toInt() else 0
    fun fines(now: Long) = r2(principal * Db.loanCfg.dbl("fine_rate") * overdueDays(now))
    fun amount() = r2(principal + interest + fee)
    fun due(now: Long) = r2(amount() + fines(now))
}

class Loan(val id: Int, val amount: Double, val periods: Int, val use: String, var cardId: Int) {
    val created = Db.now()
    val periodDays = Db.loanCfg.int("period_days")
    val rate = Db.loanCfg.dbl("rate")
    val feeRate = Db.loanCfg.dbl("fee_rate")
    var validUntil = 0L
    val plan = ArrayList<Period>()
    var pending: JsonObject? = null

    /** the record type (LoanHisBean.type) once the loan is closed */
    var end: Int? = null

    fun current() = plan.firstOrNull { it.repaidAt == 0L }
    fun perPeriod() = r2(amount / periods + amount * (rate + feeRate))

    fun payOut(now: Long) {
        val each = r2(amount / periods)
        for (n in 1..periods) {
            val principal = if (n == periods) r2(amount - each * (periods - 1)) else each
            plan += Period(n, now + n * periodDays * DAY, principal, r2(amount * rate), r2(amount * feeRate))
        }
    }
}

object Db {
    var clock = 0L
    fun now() = System.currentTimeMillis() + clock
    private var seq = 100
    fun next() = ++seq
    private val random = Random()

    lateinit var cfg: JsonObject
    val loanCfg get() = cfg.getAsJsonObject("loan")
    val users = HashMap<Int, User>()
    val sessions = HashMap<String, Int>()
    val codes = HashMap<String, JsonObject>()
    val lastSms = HashMap<String, String>()
    val pending = HashMap<String, JsonObject>()
    val wx = HashMap<String, JsonObject>()
    val files = HashMap<Int, Part>()
    val bankSigns = HashMap<String, JsonObject>()
    val bizTokens = HashMap<String, JsonObject>()
    val faceVerifies = HashMap<String, JsonObject>()
    val events = JsonArray()
    val ads = LinkedHashSet<String>()
    var ocrSide = 0

    fun reset() = synchronized(this) {
        listOf(users, sessions, codes, lastSms, pending, wx, files, bankSigns, bizTokens, faceVerifies).forEach { it.clear() }
        ads.clear()
        while (events.size() > 0) events.remove(0)
        clock = 0
        ocrSide = 0
        cfg = JsonParser.parseString(SEED).asJsonObject
    }

    fun byPhone(phone: String) = users.values.find { it.phone == phone }
    fun token() = UUID.randomUUID().toString().replace("-", "")
    fun hash(s: String): String = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    fun file(url: String): Part? = Regex("/files/(\\d+)").find(url)?.groupValues?.get(1)?.toIntOrNull()?.let { files[it] }
    fun ownFile(url: String, what: String) = file(url) ?: throw Fail("请先上传$what")
    fun store(c: Call, part: Part?, what: String): String {
        part ?: throw Fail("请选择要上传的$what")
        val id = next()
        files[id] = part
        return "${c.base}/files/$id/file$id." + (part.filename?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() } ?: "jpg")
    }

    /** Makes and remembers a code; no SMS goes out here, so /admin/sms reads the last one. */
    fun sendCode(key: String, phone: String): String {
        val code = (100000 + random.nextInt(900000)).toString()
        codes[key] = obj("code" to code, "at" to now(), "tries" to 0)
        lastSms[phone] = code
        println("[backend] sms $phone: $code")
        return code
    }

    fun checkCode(key: String, code: String) {
        val rec = codes[key] ?: throw Fail("请先获取验证码")
        if (now() - rec.get("at").asLong > cfg.int("sms_ttl_minutes") * 60_000L) {
            codes.remove(key)
            throw Fail("验证码已过期，请重新获取")
        }
        if (rec.str("code") != code.trim()) {
            rec.addProperty("tries", rec.int("tries") + 1)
            if (rec.int("tries") >= 5) codes.remove(key)
            throw Fail("验证码错误")
        }
        codes.remove(key)
    }

    /** What the clock decides by itself: an approval runs out, a refusal's waiting time ends. */
    fun tick(u: User) {
        val loan = u.loan
        if (u.global == 3 && loan != null && now() > loan.validUntil) u.global = 5
        if (u.step == 9 && now() >= u.refusedUntil) u.step = 10
    }

    fun blackDays(u: User) = if (u.step == 9) ceil((u.refusedUntil - now()) / DAY.toDouble()).toInt().toString() else ""

    fun close(u: User, type: Int) {
        u.loan?.end = type
        u.loan = null
        u.global = 0
    }

    fun notify(u: User, title: String, content: String, type: Int = 1, shouldPay: String? = null) {
        u.messages += obj("id" to next(), "title" to title, "content" to content, "desc" to content, "created_at" to time(now()),
            "status" to 0, "message_type" to type, "should_pay" to shouldPay, "collection_id" to (u.loan?.id ?: 0), "url" to "", "key_word" to "")
    }

    fun log(kind: String, c: Call) {
        events.add(obj("kind" to kind, "user" to c.userOrNull?.phone, "at" to time(now()), "params" to c.p))
    }

    /** a dotted settings path, e.g. "loan.amount" or "switches.4" */
    fun cfgSet(path: String, value: JsonElement) {
        val keys = path.split('.')
        var o = cfg
        keys.dropLast(1).forEach { k -> o = o.getAsJsonObject(k) ?: JsonObject().also { n -> o.add(k, n) } }
        o.add(keys.last(), value)
    }

    fun cfgGet(path: String): JsonElement? = path.split('.').fold(cfg as JsonElement?) { e, k ->
        if (e is JsonObject) e.get(k) else if (e is JsonArray) k.toIntOrNull()?.let { e.get(it) } else null
    }
}

/** The settings the stand-in starts with. "{host}" becomes the server's own address in every answer. */
const val SEED = """
{
  "sms_ttl_minutes": 5, "sms_interval_seconds": 60, "register_minutes": 30, "page_size": 10,
  "face_discern_source": "face++", "face_limit": 5, "face_threshold": 60, "rp_result": 1002,
  "face_fail_text": "人脸比对未通过，请本人在光线充足处重试",
  "switches": {"3": "on", "4": "on", "5": "on"},
  "captcha": {"h5": "0.0.1", "js": "0.2.2"},
  "popups": {
    "7": {"id": 7, "channel": 0, "status": 1, "title": "还款福利", "url": "{host}/h5/welfare", "img_url": "{host}/static/welfare.png", "img_url_oss": "{host}/static/welfare.png", "parent_id": 0},
    "8": {"id": 8, "channel": 0, "status": 0, "title": "谨防诈骗", "url": "{host}/h5/warning", "img_url": "{host}/static/warning.png", "img_url_oss": "{host}/static/warning.png", "parent_id": 0}
  },
  "hints": [
    {"type": 3, "content": "请确保本人操作，光线充足，正对屏幕"},
    {"type": 5, "content": "您的借款申请正在审核中，请耐心等待"},
    {"type": 6, "content": "关注微信公众号，审核结果早知道"},
    {"type": 7, "content": "复制公众号名称，打开微信搜索关注"},
    {"type": 10, "content": "审核通过后请在有效期内提现"},
    {"type": 11, "content": "您的借款审批已超时，请重新申请"},
    {"type": 14, "content": "放款中，预计1个工作日内到账"},
    {"type": 15, "content": "KSKD，安全便捷的借款服务"},
    {"type": 16, "content": "400-000-0000"},
    {"type": 17, "content": "Copyright © kskd"},
    {"type": 18, "content": "其他费用包含服务费、担保费"},
    {"type": 19, "content": "KSKD"},
    {"type": 20, "content": "{host}/h5/about"},
    {"type": 23, "content": "扣款失败，请确认银行卡余额充足后重试"},
    {"type": 24, "content": "service@kskd.example"}
  ],
  "documents": [
    {"type": 1, "is_use_url": 1, "document_name": "用户注册协议", "url_set": "{host}/h5/doc/register", "document_url": [{"name": "用户注册协议", "url": "{host}/h5/doc/register"}], "document_content": [], "msg": ""},
    {"type": 1, "is_use_url": 1, "document_name": "隐私政策", "url_set": "{host}/h5/doc/privacy", "document_url": [{"name": "隐私政策", "url": "{host}/h5/doc/privacy"}], "document_content": [], "msg": ""},
    {"type": 2, "is_use_url": 1, "document_name": "综合授权书", "url_set": "{host}/h5/doc/authorization", "document_url": [{"name": "综合授权书", "url": "{host}/h5/doc/authorization"}], "document_content": [], "msg": ""},
    {"type": 2, "is_use_url": 0, "document_name": "借款协议", "url_set": "", "document_url": [], "document_content": [{"name": "晋商消费金融借款合同", "content": "<h3>借款合同</h3><p>借款人同意按期还款。</p>"}], "msg": ""},
    {"type": 3, "is_use_url": 0, "document_name": "借款协议", "url_set": "", "document_url": [], "document_content": [{"name": "借款合同", "content": "<h3>借款合同</h3><p>借款人同意按期还款。</p>"}, {"name": "委托扣款协议", "content": "<h3>委托扣款协议</h3><p>借款人授权从绑定银行卡扣款。</p>"}], "msg": ""},
    {"type": 5, "is_use_url": 1, "document_name": "平台服务协议", "url_set": "{host}/h5/doc/service", "document_url": [{"name": "平台服务协议", "url": "{host}/h5/doc/service"}], "document_content": [], "msg": ""}
  ],
  "version": {"id": 1, "title": "新版本", "app_update_text": "修复已知问题", "version": "v1.0.0", "app_update_time": "2020-01-01", "install_pkg_url": "{host}/static/app.apk", "is_force": 2, "device_type": 1},
  "splash": {"url": "{host}/h5/splash", "url_image": "{host}/static/splash.png"},
  "app_icons": {"list": [{"title": "推荐", "img_url": "{host}/static/tab_badge.png", "is_show": 1, "position": "1", "phone_system": "android"}]},
  "float": {"is_show": "1", "img_url": "{host}/static/float.png", "title": "活动", "url": "{host}/h5/activity"},
  "home_images": {"image_info": [{"img_url": "{host}/static/banner1.png"}, {"img_url": "{host}/static/banner2.png"}], "home_image_time": 6},
  "home_basic": {
    "shan_you": [{"title": "闪友圈", "card_img_url": "{host}/static/shanyou.png", "url_status": 1, "url": "{host}/h5/shanyou", "phone_system": 1}],
    "shop": [{"title": "小闪商城", "card_img_url": "{host}/static/shop.png", "url_status": 1, "url": "{host}/h5/shop", "phone_system": 1}],
    "selected": [{"sid": 1, "title": "精选活动", "card_img_url": "{host}/static/selected.png", "url_status": 1, "url": "{host}/h5/selected"}]
  },
  "news": {"switch": "on", "content": ["用户138****0001成功借款3000元", "用户139****0002成功借款5000元"]},
  "notices": [{"id": 1, "title": "系统公告", "content": "<p>KSKD系统维护通知</p>", "desc": "系统维护通知", "is_h5": 0, "url": "", "created_at": "2020-01-01 10:00:00"}],
  "guide_xc": {"guide_status": "0", "guide_msg": {"title": "推荐", "content": "下载合作应用获取更高额度", "android_url": "{host}/static/xc.apk", "ios_url": "", "button_one_text": "去下载", "button_two_text": "取消"}},
  "refuse_market": {"status": 0, "title": "更多借款产品", "url": "{host}/h5/market"},
  "credit_card": {
    "hot_banks": [{"credit_card_name": "招商银行信用卡", "card_img_url": "{host}/static/cc_cmb.png", "url": "{host}/h5/card/cmb"}],
    "recommend_cards": [{"title": "招行Young卡", "subtitle": "首年免年费", "card_img": "{host}/static/cc_young.png", "key_word": "免年费", "url": "{host}/h5/card/young"}],
    "progress_url": "{host}/h5/card/progress"
  },
  "invite": {"url": "{host}/h5/invite", "content": "邀请好友一起来借款", "share_url": "{host}/h5/invite/share"},
  "banks": [
    {"id": "1", "name": "招商银行", "icon_oss_url": "{host}/static/bank_cmb.png"},
    {"id": "2", "name": "中国工商银行", "icon_oss_url": "{host}/static/bank_icbc.png"},
    {"id": "3", "name": "中国建设银行", "icon_oss_url": "{host}/static/bank_ccb.png"}
  ],
  "bins": [
    {"prefix": "621483", "bank_name": "招商银行", "bank_name_show": "招商银行", "code": "CMB", "is_credit": "N", "single_limit": "5000", "day_limit": "20000", "bank_icon": "{host}/static/bank_cmb.png"},
    {"prefix": "622202", "bank_name": "中国工商银行", "bank_name_show": "工商银行", "code": "ICBC", "is_credit": "N", "single_limit": "5000", "day_limit": "20000", "bank_icon": "{host}/static/bank_icbc.png"},
    {"prefix": "621700", "bank_name": "中国建设银行", "bank_name_show": "建设银行", "code": "CCB", "is_credit": "N", "single_limit": "5000", "day_limit": "20000", "bank_icon": "{host}/static/bank_ccb.png"},
    {"prefix": "622575", "bank_name": "招商银行", "bank_name_show": "招商银行信用卡", "code": "CMB", "is_credit": "Y", "single_limit": "", "day_limit": "", "bank_icon": "{host}/static/bank_cmb.png"}
  ],
  "select_config": {
    "education": [{"id": "1", "name": "本科及以上"}, {"id": "2", "name": "大专"}, {"id": "3", "name": "高中及以下"}],
    "profession": [{"id": "1", "name": "企业职员"}, {"id": "2", "name": "个体经营"}, {"id": "3", "name": "自由职业"}],
    "relation": [[{"id": "1", "name": "父母"}, {"id": "2", "name": "配偶"}], [{"id": "3", "name": "朋友"}, {"id": "4", "name": "同事"}]],
    "purpose": [{"id": "01", "name": "日常消费"}, {"id": "02", "name": "装修"}, {"id": "03", "name": "教育"}, {"id": "04", "name": "旅游"}, {"id": "05", "name": "医疗"}]
  },
  "loan": {"amount": 3000, "periods": 3, "period_range": [3, 6], "period_days": 30, "rate": 0.02, "fee_rate": 0.01, "fine_rate": 0.001,
           "valid_days": 7, "refuse_days": 30, "pre_type": "GUARANTEE", "insurance_rate": 0.02, "insurance_status": 2, "insurance_title": "保险协议",
           "insurance_url": "{host}/h5/insurance", "ebj_pay_status": 1, "juhe_pay_type": "ALI_QR_CODE"},
  "id_card_ocr": {"name": "张三", "gender": "男", "id_card_number": "110101199001011234", "address": "北京市东城区东华门街道1号", "race": "汉",
                  "issued_by": "北京市公安局东城分局", "valid_date_start": "20150101", "valid_date_end": "20350101", "side": "auto"},
  "bank_card_ocr": {"result": 1001, "number": "6214830000000001", "bank": "招商银行"},
  "faceplus": {"result_code": 1000, "confidence": 88.5},
  "market": {
    "status": 200, "notice": "正规持牌机构，放心借款", "default_page_url": "{host}/h5/market", "banner_url": "{host}/static/market_banner.png",
    "activity": [{"id": "1", "title": "新人专享", "bannerUrl": "{host}/static/market_activity.png", "clickUrl": "{host}/h5/market/activity", "isClick": "1"}],
    "products": [
      {"id": 1, "logoUrl": "{host}/static/prod1.png", "productName": "闪电贷", "remark": "极速放款", "labels": [{"id": 1, "labelName": "秒批", "labelUrl": ""}], "clickUrl": "{host}/h5/market/prod/1", "dailyRate": "0.05%", "loanDuration": "3-12个月", "quota": "最高5万", "major": "1", "timeLimit": "12个月", "buryPoint": "1", "types": [1, 2], "popup": true},
      {"id": 2, "logoUrl": "{host}/static/prod2.png", "productName": "安心借", "remark": "低息分期", "labels": [], "clickUrl": "{host}/h5/market/prod/2", "dailyRate": "0.03%", "loanDuration": "6-24个月", "quota": "最高20万", "major": "0", "timeLimit": "24个月", "buryPoint": "2", "types": [1, 3], "popup": false}
    ]
  }
}
"""
