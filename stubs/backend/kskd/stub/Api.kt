/*
 * The stand-in backend's KskdService calls (stubs/backend): POST /api/<method name>, parameters
 * named as in KskdService, answers {"code","msg","data"}.
 */
package kskd.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale

object Api {
    private val cfg get() = Db.cfg
    private val loanCfg get() = Db.loanCfg
    private fun now() = Db.now()

    fun userJson(u: User, token: String?) = obj(
        "id" to u.id, "token" to token, "phone_num" to u.phone, "name" to u.name, "avatar_url" to u.avatar,
        "global_status" to u.global, "is_ocr" to u.isOcr, "black_list_days" to Db.blackDays(u), "source" to u.source,
        "face_discern_source" to u.faceSource, "step" to u.step
    )

    private fun login(u: User): JsonObject {
        val token = Db.token()
        Db.sessions[token] = u.id
        return obj("has_register" to 3, "token" to token, "user" to userJson(u, token))
    }

    private fun checkPassword(password: String, confirm: String) {
        if (!Regex("[A-Za-z0-9]{6,18}").matches(password)) throw Fail("密码须为6-18位字母或数字")
        if (password != confirm) throw Fail("两次输入的密码不一致")
    }

    private fun bin(num: String) = cfg.objs("bins").filter { num.startsWith(it.str("prefix")) }.maxByOrNull { it.str("prefix").length }

    private fun checkCard(c: Call, u: User, credit: Boolean): JsonObject {
        val num = c.s("cardNum").replace(" ", "")
        if (!Regex("\\d{15,19}").matches(num)) throw Fail("银行卡号格式不正确")
        val bin = bin(num) ?: throw Fail("暂不支持该银行卡")
        if ((bin.str("is_credit") == "Y") != credit) throw Fail(if (credit) "请使用信用卡" else "请使用储蓄卡")
        c.phone("phoneNum")
        val name = u.idCard?.str("name")
        if (name != null && c.s("realName") != name) throw Fail("持卡人须为本人")
        return bin
    }

    private fun saveCard(u: User, c: Call, bin: JsonObject, kind: Int, agreement: String): JsonObject {
        val num = c.s("cardNum").replace(" ", "")
        val card = u.cards.find { it.str("card_num") == num && it.int("kind") == kind } ?: obj("id" to Db.next(), "created_at" to time(now())).also { u.cards += it }
        listOf("kind" to kind, "uid" to u.id, "card_username" to c.s("realName"), "card_num" to num, "phone_num" to c.s("phoneNum"),
            "bank_name" to bin.str("bank_name"), "bank_name_show" to bin.str("bank_name_show"), "bank_code" to bin.str("code"),
            "hold_agreement_num" to agreement, "order_num" to "", "updated_at" to time(now()), "old_kskd_user_id" to "", "is_valid" to "1",
            "card_type" to if (kind == 1) "信用卡" else "储蓄卡", "day_limit" to bin.str("day_limit"), "single_limit" to bin.str("single_limit"),
            "bank_icon" to bin.str("bank_icon"), "signed" to true).forEach { (k, v) -> card.add(k, js(v)) }
        return card
    }

    private fun cardTitle(card: JsonObject?) = card?.let { it.str("bank_name_show") + "(" + it.str("card_num").takeLast(4) + ")" } ?: ""
    private fun debitCard(u: User) = u.chosen[2]?.let { id -> u.cards.find { it.int("id") == id } }
    private fun loanCard(u: User) = u.loan?.let { l -> u.cards.find { it.int("id") == l.cardId } }

    private fun saveIdCard(u: User, front: String, back: String, name: String, num: String, address: String, authority: String, validDate: String, race: String) {
        if (name.isBlank()) throw Fail("请填写姓名")
        if (!Regex("\\d{17}[\\dXx]").matches(num)) throw Fail("身份证号码格式不正确")
        Db.ownFile(front, "身份证人像面")
        Db.ownFile(back, "身份证国徽面")
        val dates = validDate.split('-')
        if (dates.size != 2 || dates[0].isBlank() || dates[1].isBlank()) throw Fail("请填写身份证有效期")
        u.idCard = obj("id" to (u.idCard?.str("id") ?: Db.next().toString()), "user_id" to u.id.toString(), "id_card_front" to front, "id_card_back" to back,
            "hand_cert" to "", "name" to name, "num" to num.uppercase(), "domicile_address" to address, "is_valid" to 1, "issuing_authority" to authority,
            "issue_gov_code" to "", "valid_date_begin" to dates[0], "valid_date_end" to dates[1], "audit" to 1, "cert_nation" to race)
        u.name = name
        u.isOcr = true
    }

    private fun ocrValid(u: User): JsonObject {
        val end = u.idCard?.str("valid_date_end") ?: return obj("code" to 1003, "msg" to "未认证")
        if (end.contains("长期")) return obj("code" to 1001, "msg" to "已认证")
        val digits = end.filter { it.isDigit() }
        val date = runCatching { SimpleDateFormat("yyyyMMdd", Locale.US).parse(digits)!!.time }.getOrElse { return obj("code" to 1004, "msg" to "身份证有效期无法识别") }
        val days = (date - now()) / DAY
        return when {
            days < 0 -> obj("code" to 1004, "msg" to "身份证已过期")
            days <= 30 -> obj("code" to 1002, "msg" to "身份证即将过期")
            else -> obj("code" to 1001, "msg" to "已认证")
        }
    }

    private fun faceOk(u: User) = u.face?.bool("verified") == true

    private fun faceFails(u: User): Int {
        if (u.faceFailDay != day(now())) {
            u.faceFailDay = day(now())
            u.faceFails = 0
        }
        return u.faceFails
    }

    /** Makes the contract file of a trust signature: a one-page PDF naming the user and the loan. */
    private fun contract(c: Call, u: User, type: Int): String {
        val text = (if (type == 1) "Trust authorization" else "Loan contract") + " / user ${u.id} / " + (u.idCard?.str("num") ?: "") +
                (u.loan?.let { " / amount ${money(it.amount)} / ${it.periods} periods" } ?: "")
        val stream = "BT /F1 12 Tf 40 780 Td ($text) Tj ET"
        val objs = listOf("<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
            "<</Length ${stream.length}>>stream\n$stream\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>")
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<</Size ${objs.size + 1}/Root 1 0 R>>\nstartxref\n$xref\n%%EOF\n")
        return Db.store(c, Part("contract.pdf", "application/pdf", sb.toString().toByteArray()), "合同")
    }

    private fun repayRecordType(u: User, l: Loan): Int = l.end ?: when (u.global) {
        1 -> 0
        3, 40 -> 1
        2 -> 2
        45, 50 -> 4
        65 -> 3
        75 -> 5
        else -> if (l.plan.any { it.overdueDays(now()) > 0 }) 7 else 6
    }

    private fun page(list: List<JsonObject>, page: Int): List<JsonObject> {
        val size = cfg.int("page_size")
        return list.drop((maxOf(page, 1) - 1) * size).take(size)
    }

    private fun notices(u: User?) = cfg.objs("notices").reversed().map { n ->
        n.deepCopy().apply { addProperty("is_read", if (u?.noticeRead?.contains(n.int("id")) == true) 1 else 0) }
    }

    private fun certTask(c: Call, key: String) {
        val u = c.user
        val tasks = u.tasks ?: throw Fail("认证任务不存在")
        if (c.s("task_id").isEmpty() || c.s("task_id") != tasks.str(key + "_task_id")) throw Fail("认证任务不存在")
        tasks.addProperty(key + "_done", true)
        if (u.step == 5 || u.step == 6) u.step = 7
    }

    val handlers: Map<String, (Call) -> Any?> = mapOf(
        // ---- 登录 / 用户
        "sendSmsCode" to { c ->
            val phone = c.phone()
            if (c.s("authenticate").isEmpty() || c.s("token").isEmpty()) throw Fail("请先完成安全验证")
            val last = Db.codes["login:$phone"]
            if (last != null && now() - last.get("at").asLong < cfg.int("sms_interval_seconds") * 1000L) throw Fail("验证码发送过于频繁，请稍后再试")
            Db.sendCode("login:$phone", phone)
            null
        },
        "loginRegisterVerifyCode" to { c ->
            val phone = c.phone()
            Db.checkCode("login:$phone", c.s("code"))
            val u = Db.byPhone(phone)
            if (c.s("openId").isNotEmpty()) {
                val w = Db.wx.values.find { it.str("openid") == c.s("openId") } ?: throw Fail("微信授权已失效，请重新登录")
                if (w.int("user_id") != 0 && w.int("user_id") != u?.id) throw Fail("该微信已绑定其他手机号")
                if (u != null) w.addProperty("user_id", u.id) else w.addProperty("phone", phone)
            }
            if (u != null && u.password.isNotEmpty()) {
                if (c.s("imei").isNotEmpty()) u.imei = c.s("imei")
                login(u)
            } else {
                Db.pending[phone] = obj("at" to now(), "source" to c.s("source"), "imei" to c.s("imei"))
                obj("has_register" to 1)
            }
        },
        "loginPassword" to { c ->
            val u = Db.byPhone(c.phone())?.takeIf { it.password.isNotEmpty() && it.password == Db.hash(c.s("password")) } ?: throw Fail("手机号或密码错误")
            if (c.s("imei").isNotEmpty()) u.imei = c.s("imei")
            login(u)
        },
        "setPassword" to { c ->
            val phone = c.phone()
            val pend = Db.pending[phone]?.takeIf { now() - it.get("at").asLong < cfg.int("register_minutes") * 60_000L } ?: throw Fail("请先验证手机号")
            checkPassword(c.s("password"), c.s("passwordConfirm"))
            val u = Db.byPhone(phone) ?: User(Db.next(), phone).also { Db.users[it.id] = it }
            u.password = Db.hash(c.s("password"))
            u.source = pend.str("source")
            u.imei = pend.str("imei")
            Db.pending.remove(phone)
            Db.wx.values.filter { it.str("phone") == phone && it.int("user_id") == 0 }.forEach { it.addProperty("user_id", u.id) }
            Db.notify(u, "注册成功", "欢迎注册KSKD")
            login(u)
        },
        "loginWX" to { c ->
            val openid = c.s("openid").ifEmpty { throw Fail("微信授权失败") }
            val w = Db.wx.values.find { it.str("openid") == openid } ?: obj("id" to "wx" + Db.next(), "openid" to openid, "user_id" to 0).also { Db.wx[it.str("id")] = it }
            listOf("unionid", "nickname", "gender", "city", "province", "country", "head", "device", "device_uuid").forEach { w.addProperty(it, c.s(it)) }
            val u = Db.users[w.int("user_id")]
            if (u != null) {
                val token = Db.token()
                Db.sessions[token] = u.id
                obj("id" to w.str("id"), "bind_status" to 2, "token" to token, "source" to u.source)
            } else obj("id" to w.str("id"), "bind_status" to 1, "token" to "", "source" to "")
        },
        "wxIdCheck" to { c ->
            val w = Db.wx[c.s("id")] ?: throw Fail("微信授权已失效，请重新登录")
            if (w.int("user_id") != 0) throw Fail("该微信已绑定手机号")
            obj("id" to w.str("id"), "exists_status" to if (Db.byPhone(c.phone()) != null) 1 else 2)
        },
        "getUserInfo" to { c -> obj("has_register" to 3, "token" to c.token, "user" to userJson(c.user, c.token)) },
        "loginOut" to { c -> c.user; Db.sessions.remove(c.token); null },
        "uploadAvatar" to { c -> val u = c.user; u.avatar = Db.store(c, c.parts["avatar"], "头像"); obj("new_avatar" to u.avatar) },
        "modifyPassword" to { c ->
            val u = c.user
            if (c.s("phone") != u.phone) throw Fail("手机号与当前账号不一致")
            if (Db.hash(c.s("oldPassword")) != u.password) throw Fail("原密码错误")
            checkPassword(c.s("newPassword"), c.s("passwordConfirmation"))
            u.password = Db.hash(c.s("newPassword"))
            null
        },
        "getUserIDCardInfo" to { c -> c.user.idCard },
        "checkUserOcrValidDate" to { c -> ocrValid(c.user) },

        // ---- 首页 / 配置
        "getSplashUrl" to { _ -> cfg["splash"] },
        "getHomeMenuSwitch" to { _ -> obj("4" to cfg.getAsJsonObject("switches").str("4"), "5" to cfg.getAsJsonObject("switches").str("5")) },
        "appIconSubscript" to { _ -> cfg["app_icons"] },
        "updateVersion" to { _ -> cfg["version"] },
        "getHomeFloatConfig" to { _ -> cfg["float"] },
        "getPopupSwitch" to { c -> cfg.getAsJsonObject("popups")[c.s("id")] },
        "getPupDialogSwitch" to { c ->
            val status = cfg.getAsJsonObject("switches")[c.s("id")]?.asString ?: throw Fail("开关不存在")
            obj("id" to c.i("id"), "status" to status, "title" to "", "desc" to "", "url" to "", "has_child" to "0", "child" to null)
        },
        "getHintMessage" to { _ -> cfg["hints"] },
        "document" to { c -> cfg.objs("documents").filter { it.int("type") == c.i("type") } },
        "getBankCardImage" to { _ -> cfg["banks"] },
        "getNewMsg" to { c ->
            val u = c.userOrNull
            val n = notices(u).firstOrNull()
            obj("newsMessage" to cfg["news"], "headerMessage" to n?.let {
                obj("is_h5" to it.int("is_h5"), "switch" to "on", "id" to it.int("id"), "content" to it.str("content"), "desc" to it.str("desc"),
                    "title" to it.str("title"), "url" to it.str("url"), "is_read" to it.int("is_read"), "type" to 0)
            })
        },
        "getHomeImageInfo" to { c -> c.user; cfg["home_images"] },
        "getHomeBasicInfoList" to { _ -> cfg["home_basic"] },
        "guideXC" to { c -> c.user; cfg["guide_xc"] },
        "refuseToLoanMarket" to { c ->
            c.user
            val m = cfg.getAsJsonObject("refuse_market")
            obj("status" to m.int("status"), "data" to gson.toJson(obj("title" to m.str("title"), "url" to m.str("url"))))
        },
        "getHomeCreditCardData" to { _ -> cfg["credit_card"] },
        "inviteFriend" to { _ -> cfg["invite"] },

        // ---- 借款
        "loanConfig" to { c ->
            val u = c.user
            if (u.step == 9) throw Fail("距离再次申请还剩${Db.blackDays(u)}天")
            if (u.global != 0 && u.global != 80) throw Fail("您有进行中的借款")
            u.devices.add(c.p)
            if (u.step == 0 || u.step == 10) u.step = if (u.isOcr && faceOk(u)) 2 else 1
            null
        },
        "loanInfo" to { c ->
            val u = c.user
            val l = u.loan ?: throw Fail("暂无借款信息")
            val card = loanCard(u)
            obj("loan_money" to l.amount.toInt(), "period" to l.periods, "bank_info" to cardTitle(card), "bank_id" to l.cardId, "logo" to card?.str("bank_icon"),
                "pre_type" to loanCfg.str("pre_type"), "pay" to obj("total_amount" to l.perPeriod(), "pre_insurance" to r2(l.amount * loanCfg.dbl("insurance_rate"))),
                "days" to obj("total_day" to loanCfg.int("valid_days"), "rest_day" to maxOf(0L, (l.validUntil - now() + DAY - 1) / DAY).toInt()),
                "insurance_status" to loanCfg.int("insurance_status"), "insurance_title" to loanCfg.str("insurance_title"), "insurance_url" to loanCfg.str("insurance_url"),
                "insurance" to obj("aggregate_url" to "{host}/h5/insurance/aggregate", "pre_insurance_url" to "{host}/h5/insurance/pre",
                    "name" to u.idCard?.str("name"), "cert_no" to u.idCard?.str("num")), "file" to JsonArray())
        },
        "trustSignRequest" to { c ->
            val u = c.user
            val type = c.i("type")
            val sign = u.signs[type]
            if (sign == null || sign.int("status") == 3 && type == 1) u.signs[type] = obj("type" to type, "status" to 2, "file_url" to contract(c, u, type), "sign_url" to "")
            null
        },
        "trustSignUrl" to { c -> c.user.signs[c.i("type")] ?: throw Fail("请先发起签约") },
        "applyLoan" to { c ->
            val u = c.user
            val l = u.loan
            if (u.global != 3 || l == null) throw Fail(if (u.global == 5) "审批已过期，请重新申请" else "当前状态不可提现")
            val card = u.card(c.i("bankCardId"), 2)
            if (u.signs[2] == null) throw Fail("请先签署借款合同")
            if (!card.bool("signed")) obj("need_resign" to "1")
            else {
                l.cardId = card.int("id")
                u.global = 40
                obj("need_resign" to "0")
            }
        },
        "reset" to { c ->
            val u = c.user
            val sent = c.i("global_status")
            when {
                sent == 2 && u.global == 2 -> {
                    Db.close(u, 2)
                    val days = loanCfg.int("refuse_days")
                    u.refusedUntil = now() + days * DAY
                    u.step = if (days > 0) 9 else 10
                }
                sent in 4..5 && u.global in 4..5 -> {
                    Db.close(u, 9)
                    u.step = 10
                }
                else -> throw Fail("借款状态已变更，请刷新")
            }
            null
        },
        "loanStatus" to { c ->
            val u = c.user
            val l = u.loan?.takeIf { u.global in listOf(40, 45, 50) } ?: throw Fail("暂无放款信息")
            val card = loanCard(u)
            obj("amount" to money(l.amount), "period" to l.periods, "period_money" to money(l.perPeriod()), "bank_icon" to card?.str("bank_icon"),
                "bank_card_info" to cardTitle(card), "bank_card_id" to l.cardId.toString())
        },
        "loanFailConfirm" to { c ->
            val u = c.user
            if (u.global != 45) throw Fail("借款状态已变更，请刷新")
            Db.close(u, 4)
            u.step = 10
            null
        },
        "getLoanInfoBefore" to { c ->
            val card = debitCard(c.user) ?: throw Fail("请先绑定银行卡")
            obj("bank_id" to card.int("id"), "loan_money" to loanCfg.int("amount").toString(), "bank_info" to cardTitle(card), "bank_logo" to card.str("bank_icon"),
                "period" to loanCfg.int("periods"), "period_range" to loanCfg["period_range"], "rate" to loanCfg.dbl("rate"))
        },
        "getSelectConfigInfo" to { _ -> cfg["select_config"] },
        "submitLoan" to { c ->
            val u = c.user
            if (u.global != 0 && u.global != 80) throw Fail("您有进行中的借款")
            val tasks = u.tasks
            if (u.idCard == null || !faceOk(u) || u.info == null || tasks == null || !tasks.bool("phone_done") || !tasks.bool("zhima_done")) throw Fail("请先完成全部认证")
            if (cfg.getAsJsonObject("select_config").objs("purpose").none { it.str("id") == c.s("loanUseId") }) throw Fail("请选择借款用途")
            val card = u.card(c.i("bankCardId"), 2)
            if (u.signs[1]?.int("status") != 2) throw Fail("请先签署电子签章授权委托书")
            val l = Loan(Db.next(), loanCfg.dbl("amount"), loanCfg.int("periods"), c.s("loanUseId"), card.int("id"))
            u.loan = l
            u.loans += l
            u.signs.remove(2)
            u.global = 1
            u.step = 10
            Db.notify(u, "借款申请已提交", "您的借款申请已提交，请耐心等待审核")
            null
        },

        // ---- 还款
        "repayInfo" to { c ->
            val u = c.user
            val l = u.loan?.takeIf { u.global in listOf(61, 65, 70, 75) } ?: throw Fail("暂无还款信息")
            val p = l.current() ?: l.plan.last()
            val card = loanCard(u)
            obj("amount" to money(l.amount), "period" to p.n, "period_count" to l.periods, "normal_date" to day(p.due), "repay_amount" to p.due(now()),
                "summary_id" to l.id, "ebj_pay_status" to loanCfg.int("ebj_pay_status"), "is_show_current_repay" to if (u.global == 61) 1 else 0,
                "is_show_repay" to if (u.global == 61) 1 else 0, "overdue_day" to p.overdueDays(now()), "status" to u.global,
                "bank_cards_info" to card?.let {
                    obj("id" to it.int("id"), "bank_name_show" to it.str("bank_name_show"), "card_num" to it.str("card_num").takeLast(4), "single_limit" to it.str("single_limit"),
                        "day_limit" to it.str("day_limit"), "card_type" to it.str("card_type"), "icon_oss_url" to it.str("bank_icon"))
                })
        },
        "repay" to { c ->
            val u = c.user
            val l = u.loan?.takeIf { u.global == 61 } ?: throw Fail("当前状态不可还款")
            val card = u.card(c.i("bankCardId"), 2)
            val type = if (c.i("type") == 2) 2 else 1
            l.pending = obj("type" to type, "channel" to "card", "card_id" to card.int("id"))
            u.global = 65
            "还款申请已提交，请耐心等待扣款结果"
        },
        "repayment" to { c ->
            val u = c.user
            val l = u.loan?.takeIf { u.global == 61 } ?: throw Fail("当前状态不可还款")
            val left = l.plan.filter { it.repaidAt == 0L }
            val principal = r2(left.sumOf { it.principal })
            val p = left.firstOrNull()
            obj("money" to money(principal), "lending_money" to money(l.amount), "repay_amount" to money(principal + (p?.let { it.interest + it.fee + it.fines(now()) } ?: 0.0)))
        },
        "juHePay" to { c ->
            val u = c.user
            val l = u.loan?.takeIf { u.global == 61 } ?: throw Fail("当前状态不可还款")
            val order = Db.next()
            l.pending = obj("type" to 1, "channel" to "alipay", "order" to order)
            val type = loanCfg.str("juhe_pay_type")
            obj("pay_type" to type, "url" to if (type == "ALI_APP") "alipays://platformapi/startapp?saId=10000007&url={host}/h5/pay/$order" else "{host}/static/qr_$order.png")
        },
        "confirm" to { c ->
            val u = c.user
            val l = u.loan
            when {
                u.global == 70 && l != null && l.current() == null -> { Db.close(u, 8); u.step = 10 }
                u.global == 70 || u.global == 75 -> u.global = 61
                else -> throw Fail("借款状态已变更，请刷新")
            }
            null
        },

        // ---- 认证
        "uploadFile" to { c -> c.user; obj("path" to Db.store(c, c.parts["file"], "文件")) },
        "userIdCardOcr" to { c ->
            val u = c.user
            saveIdCard(u, c.s("frontFilePath"), c.s("backFilePath"), c.s("name"), c.s("idCardNo"), c.s("address"), c.s("issueAuthority"), c.s("validDate"), c.s("race"))
            null
        },
        "userIdCardOcrForDetail" to { c ->
            val u = c.user
            val old = u.idCard ?: throw Fail("请先完成实名认证")
            if (!old.str("num").equals(c.s("idCardNo"), true)) throw Fail("身份证号码与已认证信息不一致")
            saveIdCard(u, c.s("frontFilePath"), c.s("backFilePath"), c.s("name"), c.s("idCardNo"), c.s("address"), c.s("issueAuthority"), c.s("validDate"), c.s("race"))
            null
        },
        "doOcrAli" to { c ->
            c.user
            Db.ownFile(c.s("fileUrl"), "身份证照片")
            FacePlus.ocr()
        },
        "getUserFaceToken" to { c ->
            val u = c.user
            if (c.p.has("num")) {
                u.idCard?.let { if (!it.str("num").equals(c.s("num"), true) && faceOk(u)) throw Fail("身份证号码与已认证信息不一致") }
                saveIdCard(u, c.s("id_card_front"), c.s("id_card_back"), c.s("name"), c.s("num"), c.s("domicile_address"), c.s("issuing_authority"), c.s("valid_date"), c.s("cert_nation"))
            }
            when {
                !c.p.has("num") && faceOk(u) -> obj("status" to 1002, "data" to null)
                !c.p.has("num") && u.rpStatus == 1005 -> obj("status" to 1005, "data" to null)
                u.idCard == null -> throw Fail("请先完成身份证认证")
                else -> {
                    u.rpToken = "rp" + Db.token()
                    u.rpStatus = 1001
                    obj("status" to 1001, "data" to obj("token" to u.rpToken))
                }
            }
        },
        "getUserFaceResult" to { c ->
            val u = c.user
            if (!faceOk(u)) {
                if (u.rpToken.isEmpty()) throw Fail("请先进行人脸识别")
                u.stepTo(2)
                u.rpStatus = cfg.int("rp_result")
                when (u.rpStatus) {
                    1002 -> { u.face = obj("verified" to true, "source" to "ali", "token" to u.rpToken, "at" to time(now())); u.stepTo(3) }
                    1003 -> { faceFails(u); u.faceFails++ }
                }
            }
            obj("status" to if (faceOk(u)) 1002 else u.rpStatus, "data" to null)
        },
        "getFaceIdentifyCache" to { c -> c.user.face?.takeIf { it.bool("verified") } },
        "getFaceLimit" to { c -> if (faceFails(c.user) >= cfg.int("face_limit")) throw Fail("今日人脸识别次数已用完，请明日再试"); null },
        "getSkipFaceIdentify" to { c ->
            val u = c.user
            if (!faceOk(u)) throw Fail("请先完成人脸识别")
            u.stepTo(3)
            null
        },
        "faceIdentifyFail" to { c ->
            val u = c.user
            faceFails(u)
            u.faceFails++
            if (c.i("type") == 2) cfg.str("face_fail_text") else "活体检测未通过"
        },
        "userFaceSave" to { c ->
            val u = c.user
            val v = Db.faceVerifies[c.s("requestId")]?.takeIf { it.int("result_code") == 1000 } ?: throw Fail("人脸识别结果无效，请重新识别")
            if (!v.str("idcard_number").equals(u.idCard?.str("num") ?: "", true)) throw Fail("人脸与身份证信息不一致")
            if ((c.s("confidence").toDoubleOrNull() ?: 0.0) < cfg.dbl("face_threshold")) throw Fail("人脸比对相似度过低，请重新识别")
            Db.ownFile(c.s("fileUrl"), "人脸照片")
            u.face = obj("verified" to true, "source" to "face++", "request_id" to c.s("requestId"), "confidence" to c.s("confidence"), "file_url" to c.s("fileUrl"), "at" to time(now()))
            u.stepTo(3)
            null
        },
        "getUserInfoCache" to { c -> c.user.info },
        "saveUserInfo" to { c ->
            val u = c.user
            if (c.p.size() == 0) throw Fail("请填写个人信息")
            val info = u.info ?: JsonObject()
            c.p.entrySet().forEach { (k, v) -> info.add(k, v) }
            info.addProperty("user_id", u.id.toString())
            u.info = info
            u.stepTo(4)
            null
        },
        "getCertificationCache" to { c ->
            val u = c.user
            val t = u.tasks ?: obj("trade_no" to "T" + Db.next(), "phone_task_id" to "P" + Db.token(), "zhima_task_id" to "Z" + Db.token(),
                "phone_done" to false, "zhima_done" to false).also { u.tasks = it }
            obj("phone_data" to obj("trade_no" to t.str("trade_no"), "phone_task_id" to t.str("phone_task_id")),
                "zhima_data" to obj("trade_no" to t.str("trade_no"), "zhima_task_id" to t.str("zhima_task_id")))
        },
        "getCertificationSerialNum" to { c ->
            val u = c.user
            obj("trade_no" to (u.tasks?.str("trade_no") ?: "T" + Db.next()), "user_id" to u.id.toString())
        },
        "userPhoneService" to { c -> certTask(c, "phone"); null },
        "userZhiMaService" to { c -> certTask(c, "zhima"); null },
        "appList" to { c -> c.user.apps = c.p.get("body") ?: c.p.get("list") ?: c.p; null },

        // ---- 银行卡
        "getUserBankCardList" to { c ->
            val u = c.user
            val card = if (c.i("type") == 2 && c.i("loan") == 2) loanCard(u) ?: debitCard(u) else u.chosen[c.i("type")]?.let { id -> u.cards.find { it.int("id") == id } }
            card?.let { obj("card" to it) }
        },
        "queryBankCardByNumber" to { c ->
            c.user
            bin(c.s("num").replace(" ", ""))?.let { obj("is_credit" to it.str("is_credit"), "code" to it.str("code"), "bank_name" to it.str("bank_name"),
                "bank_name_show" to it.str("bank_name_show"), "bank_icon" to it.str("bank_icon")) }
        },
        "applyBindCard" to { c ->
            val u = c.user
            val bin = checkCard(c, u, false)
            val num = c.s("cardNum").replace(" ", "")
            if (c.i("isResign") == 1 && u.cards.none { it.str("card_num") == num }) throw Fail("银行卡不存在")
            val signId = "S" + Db.next()
            Db.bankSigns[signId] = obj("user_id" to u.id, "card_num" to num, "phone" to c.s("phoneNum"), "prefix" to bin.str("prefix"))
            Db.sendCode("bank:$signId", c.s("phoneNum"))
            obj("signId" to signId)
        },
        "bindCardConfirm" to { c ->
            val u = c.user
            val sign = Db.bankSigns[c.s("signId")]?.takeIf { it.int("user_id") == u.id && it.str("card_num") == c.s("cardNum").replace(" ", "") } ?: throw Fail("请先获取验证码")
            Db.checkCode("bank:${c.s("signId")}", c.s("smsCode"))
            Db.bankSigns.remove(c.s("signId"))
            val card = saveCard(u, c, checkCard(c, u, false), 2, c.s("signId"))
            sign.addProperty("card_id", card.int("id"))
            obj("card_id" to card.int("id").toString())
        },
        "creditBankCardVerify" to { c ->
            val u = c.user
            obj("card_id" to saveCard(u, c, checkCard(c, u, true), 1, "").int("id").toString())
        },
        "chooseCard" to { c ->
            val u = c.user
            val type = c.i("type")
            val card = u.card(c.s("cardId").toIntOrNull() ?: 0, type)
            u.chosen[type] = card.int("id")
            if (type == 2) {
                u.stepTo(5)
                if (u.global in listOf(50, 61, 75)) u.loan?.cardId = card.int("id")
                if (u.global == 50) u.global = 40
            } else u.stepTo(6)
            null
        },
        "isBindNewCard" to { c ->
            val card = debitCard(c.user)
            obj("is_bind_new_card" to if (card == null || !card.bool("signed") || card.str("is_valid") != "1") 1 else 0)
        },

        // ---- 消息
        "getSystemMessage" to { c ->
            val list = c.user.messages.reversed()
            obj("total" to list.size, "list" to page(list, c.i("page")))
        },
        "setMessageRead" to { c -> (c.user.messages.find { it.int("id") == c.i("id") } ?: throw Fail("消息不存在")).addProperty("status", 1); null },
        "getNoticeMessage" to { c ->
            val list = notices(c.user)
            obj("total" to list.size, "list" to page(list, c.i("page")))
        },
        "setNoticeMessageRead" to { c ->
            val u = c.user
            if (cfg.objs("notices").none { it.int("id") == c.i("id") }) throw Fail("公告不存在")
            u.noticeRead += c.i("id")
            null
        },
        "setMessageAllRead" to { c ->
            val u = c.user
            if (c.i("msgType") == 2) cfg.objs("notices").forEach { u.noticeRead += it.int("id") } else u.messages.forEach { it.addProperty("status", 1) }
            null
        },

        // ---- 我的
        "getNewLoanRecord" to { c ->
            val u = c.user
            obj("list" to page(u.loans.reversed().map { l ->
                val p = l.current()
                obj("loan_time" to time(l.created), "pay_order_number" to "KS%08d".format(l.id), "period" to (p?.n ?: l.plan.size), "period_count" to l.periods,
                    "amount" to money(l.amount), "repay_amount" to money(l.plan.filter { it.repaidAt == 0L }.sumOf { it.due(now()) }),
                    "fines_amount" to money(l.plan.sumOf { it.fines(now()) }), "repay_id" to l.id, "type" to repayRecordType(u, l),
                    "overdue_day" to (p?.overdueDays(now()) ?: 0))
            }, c.i("page")))
        },
        "getLoanRecordDetail" to { c ->
            val u = c.user
            val l = u.loans.find { it.id == c.i("summaryId") } ?: throw Fail("借款记录不存在")
            val card = u.cards.find { it.int("id") == l.cardId }
            val bank = obj("bank_name" to card?.str("bank_name"), "card_num" to card?.str("card_num")?.takeLast(4), "card_type" to card?.str("card_type"), "icon_oss_url" to card?.str("bank_icon"))
            obj("status" to repayRecordType(u, l), "periodsCount" to l.periods, "is_show_plan" to if (l.plan.isEmpty()) 0 else 1,
                "record_list" to l.plan.map { p ->
                    obj("period" to p.n, "period_count" to l.periods, "loan_time" to time(l.created), "amount" to money(l.amount),
                        "repay_amount" to money(if (p.repaidAt > 0) p.repaid else p.due(now())), "type" to if (p.repaidAt > 0) 3 else if (p.overdueDays(now()) > 0) 2 else 1,
                        "normal_date" to day(p.due), "repay_date" to if (p.repaidAt > 0) day(p.repaidAt) else "", "overdue_day" to p.overdueDays(now()),
                        "fines_amount" to p.fines(now()), "bank_cards_info" to bank)
                },
                "plan_list" to l.plan.map { p ->
                    obj("period" to p.n, "period_count" to l.periods, "amount" to money(p.principal), "lending_amount" to money(p.interest),
                        "other_amount" to money(p.fee + p.fines(now())), "type" to if (p.repaidAt > 0) 3 else 1)
                })
        },
        "getSystemData" to { c -> c.user; obj("register_id" to "", "local_time" to time(now())) },

        // ---- 埋点 / 广告
        "buriedPointNeedLogin" to { c -> c.user; Db.log("buriedPoint", c); null },
        "buriedPointNoLogin" to { c -> Db.log("buriedPoint", c); null },
        "advertiseActivePush" to { c -> Db.ads += "active:" + c.s("deviceId"); null },
        "advertiseApiActive" to { c -> Db.ads += "apiActive:" + c.s("deviceId"); null },
        "advertiseRegisterPush" to { c -> Db.ads += "register:" + c.s("phone") + ":" + c.s("deviceId"); null },
        "advertiseLoanRequestPush" to { c -> c.user; Db.ads += "loanRequest:" + c.s("deviceId"); null }
    )
}
