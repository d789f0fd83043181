/*
 * Stands in for the app's backend (every KskdService call under /api/), the loan-market gateway
 * (/gateway/loanMarket/...), the Face++ cloud (/faceid/v3/...) and the captcha service (/captcha/...), on this machine, with all
 * state in memory. /admin/<action> does what the real back office decides. Start:
 *   standalone: mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/backend.cp -Dmdep.includeScope=test
 *               java -cp "target/test-classes:$(cat target/backend.cp)" kskd.stub.BackendKt [port]   (default 8080)
 *   in a test:  val url = Backend.start(0) ... Backend.stop()
 */
package kskd.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater

/** A business refusal, answered as HTTP 200 with this code (401 = not logged in). */
class Fail(msg: String, val code: Int = 400) : Exception(msg)

class Part(val filename: String?, val type: String, val bytes: ByteArray)

/** One request: merged parameters (query, form, JSON body, multipart text), file parts, own base URL. */
class Call(val p: JsonObject, val parts: Map<String, Part>, val base: String, val token: String?) {
    fun s(k: String): String = p.get(k)?.let { if (it.isJsonNull) "" else if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
    fun i(k: String): Int = s(k).trim().toDoubleOrNull()?.toInt() ?: 0
    fun phone(k: String = "phone"): String = s(k).trim().also { if (!Regex("1\\d{10}").matches(it)) throw Fail("请输入正确的手机号") }
    val userOrNull: User? get() = token?.let { Db.sessions[it] }?.let { Db.users[it] }
    val user: User get() = (userOrNull ?: throw Fail("登录已失效，请重新登录", 401)).also { Db.tick(it) }
}

val gson = GsonBuilder().serializeNulls().create()
const val DAY = 86_400_000L

fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().apply { v.forEach { (k, x) -> add(k.toString(), js(x)) } }
    is Iterable<*> -> JsonArray().apply { v.forEach { add(js(it)) } }
    else -> gson.toJsonTree(v)
}

fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply { kv.forEach { (k, v) -> add(k, js(v)) } }
fun JsonObject.str(k: String): String = get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
fun JsonObject.int(k: String): Int = get(k)?.takeUnless { it.isJsonNull }?.asString?.toDoubleOrNull()?.toInt() ?: 0
fun JsonObject.dbl(k: String): Double = get(k)?.takeUnless { it.isJsonNull }?.asString?.toDoubleOrNull() ?: 0.0
fun JsonObject.bool(k: String): Boolean = get(k)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
fun JsonObject.objs(k: String): List<JsonObject> = getAsJsonArray(k)?.map { it.asJsonObject } ?: emptyList()
fun money(d: Double) = String.format(Locale.US, "%.2f", d)
fun r2(d: Double) = Math.round(d * 100) / 100.0
fun day(t: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(t))
fun time(t: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(t))

object Backend {
    private var server: HttpServer? = null

    /** Starts on [port] (0 = a free one) and returns the base URL, e.g. http://localhost:53120 */
    @JvmStatic
    fun start(port: Int = 0): String {
        stop()
        Db.reset()
        val s = HttpServer.create(InetSocketAddress("localhost", port), 0)
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        s.start()
        server = s
        return "http://localhost:${s.address.port}"
    }

    @JvmStatic
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "localhost")
        try {
            when {
                path.startsWith("/files/") -> Db.file(path)?.let { send(ex, 200, URLConnection.guessContentTypeFromName(path) ?: it.type, it.bytes) } ?: send(ex, 404, "text/plain", "not found".toByteArray())
                path.startsWith("/static/") -> send(ex, 200, "image/png", png(path))
                path.startsWith("/h5") -> send(ex, 200, "text/html; charset=utf-8", page(path).toByteArray(UTF_8))
                else -> {
                    val call = parse(ex, base)
                    val out: JsonElement = synchronized(Db) {
                        when {
                            path.startsWith("/api/") -> envelope(call) { (Api.handlers[path.removePrefix("/api/")] ?: throw Fail("接口不存在", 404)).invoke(it) }
                            path.startsWith("/admin/") -> envelope(call) { Admin.run(path.removePrefix("/admin/"), it) }
                            path.startsWith("/gateway/loanMarket/") -> Market.run(path.substringAfterLast('/'), call)
                            path.startsWith("/faceid/v3/") -> FacePlus.run(path.substringAfterLast('/'), call)
                            path.startsWith("/captcha/") -> envelope(call) { Captcha.run(path.removePrefix("/captcha/"), it) }
                            else -> throw Fail("not found", 404)
                        }
                    }
                    val status = if (out is JsonObject && out.has("error")) 400 else 200
                    send(ex, status, "application/json; charset=utf-8", gson.toJson(out).replace("{host}", base).toByteArray(UTF_8))
                }
            }
        } catch (e: Fail) {
            send(ex, e.code, "application/json; charset=utf-8", gson.toJson(obj("error" to e.message)).toByteArray(UTF_8))
        } catch (e: Exception) {
            e.printStackTrace(System.err)
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(obj("error" to e.toString())).toByteArray(UTF_8))
        }
    }

    private fun envelope(call: Call, block: (Call) -> Any?): JsonObject = try {
        obj("code" to 200, "msg" to "success", "data" to block(call))
    } catch (e: Fail) {
        obj("code" to e.code, "msg" to e.message, "data" to null)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") return ex.sendResponseHeaders(status, -1)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun parse(ex: HttpExchange, base: String): Call {
        val p = JsonObject()
        val parts = HashMap<String, Part>()
        fun form(q: String?) = q?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val kv = it.split('=', limit = 2)
            p.addProperty(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
        }
        form(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            body.isEmpty() -> {}
            type.startsWith("multipart/") -> multipart(body, type.substringAfter("boundary=").trim('"')).forEach { (name, part) ->
                if (part.filename == null) p.addProperty(name, String(part.bytes, UTF_8)) else parts[name] = part
            }
            type.contains("json") || body[0] == '{'.code.toByte() || body[0] == '['.code.toByte() ->
                when (val j = JsonParser.parseString(String(body, UTF_8))) {
                    is JsonObject -> j.entrySet().forEach { (k, v) -> p.add(k, v) }
                    else -> p.add("body", j)
                }
            else -> form(String(body, UTF_8))
        }
        val auth = ex.requestHeaders.getFirst("Authorization")
        return Call(p, parts, base, auth?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() })
    }

    private fun multipart(body: ByteArray, boundary: String): List<Pair<String, Part>> {
        val delim = "--$boundary".toByteArray()
        val out = ArrayList<Pair<String, Part>>()
        var at = indexOf(body, delim, 0)
        while (at >= 0) {
            val start = at + delim.size + 2 // skip CRLF
            val next = indexOf(body, delim, start)
            if (next < 0 || start >= body.size) break
            val sep = indexOf(body, "\r\n\r\n".toByteArray(), start)
            val head = String(body, start, sep - start, UTF_8)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val ctype = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
            out += name to Part(file, ctype, body.copyOfRange(sep + 4, next - 2))
            at = next
        }
        return out
    }

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }

    /** A plain solid-colour PNG for every image the stand-in names (/static/<name>.png). */
    fun png(name: String, size: Int = 64): ByteArray {
        val rgb = name.hashCode() or 0x404040
        val raw = ByteArrayOutputStream()
        repeat(size) {
            raw.write(0)
            repeat(size) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) }
        }
        val z = Deflater().apply { setInput(raw.toByteArray()); finish() }
        val idat = ByteArrayOutputStream().apply { val buf = ByteArray(4096); while (!z.finished()) write(buf, 0, z.deflate(buf)) }.toByteArray()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(t: String, d: ByteArray) {
            val td = t.toByteArray() + d
            out.write(int4(d.size)); out.write(td); out.write(int4(CRC32().apply { update(td) }.value.toInt()))
        }
        chunk("IHDR", int4(size) + int4(size) + byteArrayOf(8, 2, 0, 0, 0))
        chunk("IDAT", idat)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun int4(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    /** The H5 pages (agreements, authorization, repayment): a page that names its route. */
    private fun page(path: String) = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>kskd</title></head><body>" +
            "<h3 id=\"t\">$path</h3><script>document.getElementById('t').textContent+=location.hash</script></body></html>"
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("backend.port", "8080").toInt()
    println("kskd stand-in backend: " + Backend.start(port))
    Thread.currentThread().join()
}
