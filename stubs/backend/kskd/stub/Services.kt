/*
 * The stand-in backend's back office (/admin/<action>), and its stand-ins for the loan-market
 * gateway, the Face++ cloud and the captcha service (stubs/backend).
 */
package kskd.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64

/** What the real back office decides. POST /admin/<action>, answers like the API. */
object Admin {
    private fun user(c: Call) = (Db.byPhone(c.s("phone")) ?: throw Fail("用户不存在")).also { Db.tick(it) }
    private fun loan(u: User, vararg status: Int) = u.loan?.takeIf { u.global in status } ?: throw Fail("借款状态不符: ${u.global}")

    fun run(action: String, c: Call): Any? = when (action) {
        "reset" -> { Db.reset(); null }
        "sms" -> obj("phone" to c.s("phone"), "code" to (Db.lastSms[c.s("phone")] ?: throw Fail("没有发往该号码的验证码")))
        "config" -> {
            val key = c.s("key")
            if (c.p.has("value")) {
                val v = c.p.get("value")
                Db.cfgSet(key, if (v.isJsonPrimitive) runCatching { JsonParser.parseString(v.asString) }.getOrDefault(v) else v)
            }
            if (key.isEmpty()) Db.cfg else Db.cfgGet(key)
        }
        "clock" -> { Db.clock += (c.s("days").toDoubleOrNull() ?: 0.0).times(DAY).toLong(); obj("now" to time(Db.now())) }
        "review" -> {
            val u = user(c)
            val l = loan(u, 1)
            if (c.s("result") == "pass") {
                l.validUntil = Db.now() + Db.loanCfg.int("valid_days") * DAY
                u.global = 3
                Db.notify(u, "审核通过", "恭喜您，借款申请已审核通过，请在有效期内提现")
            } else {
                u.global = 2
                Db.notify(u, "审核未通过", "很抱歉，您的借款申请未通过审核")
            }
            null
        }
        "expire" -> {
            val u = user(c)
            loan(u, 1, 3)
            u.global = if (u.global == 1) 4 else 5
            null
        }
        "payout" -> {
            val u = user(c)
            val l = loan(u, 40)
            when (c.s("result")) {
                "success" -> { l.payOut(Db.now()); u.global = 61; Db.notify(u, "放款成功", "借款${money(l.amount)}元已发放到您的银行卡") }
                "card_fail" -> { u.global = 50; Db.notify(u, "放款失败", "银行卡异常，请更换银行卡") }
                else -> { u.global = 45; Db.notify(u, "放款失败", "很抱歉，本次放款失败") }
            }
            null
        }
        "repay" -> {
            val u = user(c)
            val l = loan(u, 61, 65)
            val pend = l.pending ?: throw Fail("没有待处理的还款")
            l.pending = null
            if (c.s("result") == "success") {
                val now = Db.now()
                l.plan.filter { it.repaidAt == 0L }.let { if (pend.int("type") == 2) it else it.take(1) }.forEach {
                    it.repaid = it.due(now)
                    it.repaidAt = now
                    it.cardId = pend.int("card_id")
                }
                u.global = 70
                Db.notify(u, "还款成功", "您的还款已成功")
            } else {
                u.global = 75
                Db.notify(u, "还款失败", "扣款失败，请确认银行卡余额充足")
            }
            null
        }
        "resign" -> {
            val u = user(c)
            (u.chosen[2]?.let { id -> u.cards.find { it.int("id") == id } } ?: throw Fail("没有储蓄卡")).addProperty("signed", false)
            null
        }
        "trust_sign" -> {
            val sign = user(c).signs[c.i("type")] ?: throw Fail("没有该签约")
            sign.addProperty("status", c.i("status"))
            null
        }
        "message" -> {
            val u = user(c)
            Db.notify(u, c.s("title"), c.s("content"), c.i("message_type").takeIf { it > 0 } ?: 1, c.s("should_pay").ifEmpty { null })
            null
        }
        "notice" -> {
            val n = obj("id" to Db.next(), "title" to c.s("title"), "content" to c.s("content"), "desc" to c.s("desc").ifEmpty { c.s("title") },
                "is_h5" to c.i("is_h5"), "url" to c.s("url"), "created_at" to time(Db.now()))
            Db.cfg.getAsJsonArray("notices").add(n)
            n
        }
        "user" -> {
            val u = user(c)
            obj("user" to Api.userJson(u, null), "id_card" to u.idCard, "face" to u.face, "face_fails" to u.faceFails, "info" to u.info, "tasks" to u.tasks,
                "cards" to u.cards, "chosen" to u.chosen, "signs" to u.signs.values, "messages" to u.messages, "devices" to u.devices, "apps" to u.apps,
                "loans" to u.loans.map { l ->
                    obj("id" to l.id, "amount" to l.amount, "periods" to l.periods, "use" to l.use, "card_id" to l.cardId, "end" to l.end, "pending" to l.pending,
                        "plan" to l.plan.map { obj("period" to it.n, "due" to day(it.due), "amount" to it.amount(), "repaid" to it.repaid, "repaid_at" to it.repaidAt) })
                })
        }
        "events" -> obj("events" to Db.events, "ads" to Db.ads)
        else -> throw Fail("unknown admin action", 404)
    }
}

/** The loan-market gateway: /gateway/loanMarket/v1.x/<call>, JSON in, LoanMarketResponse out. */
object Market {
    fun run(call: String, c: Call): JsonObject {
        val m = Db.cfg.getAsJsonObject("market")
        val products = m.objs("products")
        fun answer(list: List<JsonObject>, url: String = "") = obj("status" to m.int("status"), "msg" to "success", "products" to list, "url" to url,
            "marketNotice" to m.str("notice"), "defaultPageUrl" to m.str("default_page_url"), "bannerUrl" to m.str("banner_url"), "activityInfo" to m["activity"])
        return when (call) {
            "prodList" -> {
                val size = c.i("pageSize").takeIf { it > 0 } ?: 15
                answer(products.filter { p -> p.getAsJsonArray("types")?.any { it.asInt == c.i("productType") } == true }
                    .drop((maxOf(c.i("pageNo"), 1) - 1) * size).take(size))
            }
            "popup" -> answer(products.filter { it.bool("popup") })
            "joinLogin" -> {
                val p = products.find { it.str("id") == c.s("prodId") } ?: return obj("status" to 0, "msg" to "产品不存在")
                Db.events.add(obj("kind" to "joinLogin", "phone" to c.s("phone"), "prodId" to c.s("prodId")))
                answer(emptyList(), p.str("clickUrl") + "?phone=" + c.s("phone"))
            }
            "homePage" -> answer(products)
            else -> obj("status" to 0, "msg" to "not found")
        }
    }
}

/** The Face++ cloud: answers in its shape from the request and the stand-in's settings. */
object FacePlus {
    private fun error(msg: String) = obj("error" to msg)

    /** The settings' ID card, and which side the next picture shows ("auto": portrait, then emblem, ...). */
    fun ocr(): JsonObject {
        val card = Db.cfg.getAsJsonObject("id_card_ocr")
        val side = card.str("side").toIntOrNull() ?: Db.ocrSide.also { Db.ocrSide = 1 - it }
        return card.deepCopy().apply { addProperty("side", side) }
    }

    fun run(call: String, c: Call): JsonObject {
        val request = "R" + Db.token()
        return when (call) {
            "get_biz_token" -> {
                // Only the presence of sign is checked, never its value; the Face++ cloud rejects
                // a signature it cannot verify.
                if (c.s("sign").isEmpty()) return error("MISSING_ARGUMENTS: sign")
                if (c.s("idcard_name").isEmpty() || c.s("idcard_number").isEmpty()) return error("MISSING_ARGUMENTS: idcard_number")
                val token = "B" + Db.token()
                Db.bizTokens[token] = obj("idcard_name" to c.s("idcard_name"), "idcard_number" to c.s("idcard_number"))
                obj("request_id" to request, "biz_token" to token, "time_used" to 1)
            }
            "verify" -> {
                val biz = Db.bizTokens.remove(c.s("biz_token")) ?: return error("BIZ_TOKEN_DENIED")
                if (c.parts["meglive_data"] == null) return error("MISSING_ARGUMENTS: meglive_data")
                // the Face++ cloud answers the app directly: the face check has run for the user with that ID card
                Db.users.values.filter { it.idCard?.str("num").equals(biz.str("idcard_number"), true) }.forEach { it.stepTo(2) }
                // The result code and confidence come from the settings' faceplus block whatever
                // meglive_data holds, and image_best is always the picture Backend.png gives for
                // "face"; the Face++ cloud derives all three from the uploaded capture.
                val set = Db.cfg.getAsJsonObject("faceplus")
                Db.faceVerifies[request] = obj("result_code" to set.int("result_code"), "confidence" to set.dbl("confidence"), "idcard_number" to biz.str("idcard_number"))
                obj("request_id" to request, "time_used" to 1, "result_code" to set.int("result_code"), "result_message" to if (set.int("result_code") == 1000) "SUCCESS" else "FAIL",
                    "verification" to obj("idcard" to obj("confidence" to set.dbl("confidence"), "thresholds" to obj("1e-3" to 62.2, "1e-4" to 69.3))),
                    "images" to obj("image_best" to Base64.getEncoder().encodeToString(Backend.png("face"))))
            }
            "ocridcard" -> {
                if (c.parts["image"] == null) return error("MISSING_ARGUMENTS: image")
                // The image part is only checked for presence: every field comes from the
                // settings' id_card_ocr through ocr(), where the Face++ cloud reads it from the
                // picture.
                val o = ocr()
                JsonObject().apply {
                    addProperty("request_id", request)
                    addProperty("side", o.int("side"))
                    mapOf("name" to "name", "gender" to "gender", "idcard_number" to "id_card_number", "address" to "address", "nationality" to "race",
                        "issued_by" to "issued_by", "valid_date_start" to "valid_date_start", "valid_date_end" to "valid_date_end")
                        .forEach { (k, from) -> add(k, obj("result" to o.str(from), "rectangle" to JsonArray())) }
                }
            }
            "ocrbankcard" -> {
                if (c.parts["image"] == null) return error("MISSING_ARGUMENTS: image")
                // Answers with the settings' bank_card_ocr whatever the picture shows, where the
                // Face++ cloud reads the card from it.
                Db.cfg.getAsJsonObject("bank_card_ocr").deepCopy().apply { addProperty("request_id", request) }
            }
            else -> error("API_NOT_FOUND")
        }
    }
}

/** The captcha service's calls from its SDK (com.welronia.capatcha): POST /captcha/init, GET version, POST error. */
object Captcha {
    fun run(action: String, c: Call): Any? = when (action) {
        "init" -> { if (c.s("appId").isEmpty()) throw Fail("appId不能为空"); Db.log("captchaInit", c); null }
        "version" -> Db.cfg["captcha"]
        "error" -> { Db.log("captchaError", c); null }
        else -> throw Fail("not found", 404)
    }
}
