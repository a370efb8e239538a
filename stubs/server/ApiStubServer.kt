// Stands in for the app's API server: serves every call of api/Api on loopback from api-data.json.
package com.raltedex.platform.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.raltedex.platform.entity.RequestUserList
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Paths are relative to the working directory, the module root. Every answer is
 * {"code", "message", "data", "meta": {"next_url"}}; paged lists use the offset as cursor and
 * answer next_url "" on the last page.
 */
class ApiStubServer {
    private val gson = GsonBuilder().serializeNulls().create()
    private val data = JsonParser.parseString(File("stubs/server/api-data.json").readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    private val cids = CopyOnWriteArrayList<String>()

    val receivedCids: List<String> get() = cids
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): ApiStubServer {
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } finally {
                ex.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val query = params(ex.requestURI.rawQuery)
        val post = ex.requestMethod == "POST"
        when {
            post && path == "technicians/search" -> {
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                techSearch(ex, gson.fromJson(body, RequestUserList::class.java), query["cursor"])
            }
            !post && path == "orders" -> {
                val status = query["status"]?.toInt()
                val orders = list("orders").filter { status == null || it["status"].asInt == status }
                val (rows, next) = page(orders, query["cursor"], query["per_page"]?.toInt() ?: 10)
                reply(ex, JsonObject().apply { add("orders", rows) }, next)
            }
            !post && path == "services" -> reply(ex, data["services"])
            !post && path.startsWith("services/") -> {
                val id = path.removePrefix("services/")
                val service = list("services").firstOrNull { it["id"].asString == id }
                if (service != null) reply(ex, service) else reply(ex, JsonObject(), code = 404, message = "服务不存在")
            }
            post && path == "push/cid" -> {
                cids += params(ex.requestBody.readBytes().toString(Charsets.UTF_8))["cid"] ?: ""
                reply(ex, JsonObject())
            }
            !post && path.startsWith("files/") -> {
                val file = File("stubs/server/files", path.removePrefix("files/"))
                if (file.isFile) send(ex, "application/octet-stream", file.readBytes()) else ex.sendResponseHeaders(404, -1)
            }
            !post && path == "app/version" -> reply(ex, data["version"])
            else -> ex.sendResponseHeaders(404, -1)
        }
    }

    /**
     * Applies every field the app sent; date_key (yyyyMMdd) must fall on one of the technician's
     * work_days (1 = Monday .. 7 = Sunday), distances are km from the sent location.
     */
    private fun techSearch(ex: HttpExchange, r: RequestUserList, cursor: String?) {
        val lat = r.latitude
        val lng = r.longitude
        fun km(t: JsonObject): Double? =
            if (lat == null || lng == null) null else haversine(lat, lng, t["latitude"].asDouble, t["longitude"].asDouble)
        val weekday = r.date_key?.let { LocalDate.parse(it.toString(), DateTimeFormatter.BASIC_ISO_DATE).dayOfWeek.value }
        val found = list("technicians").filter { t ->
            listOf(
                r.gender?.let { t["gender"].asInt == it },
                r.age_min?.let { t["age"].asInt >= it },
                r.age_max?.let { t["age"].asInt <= it },
                r.distance_max?.let { max -> km(t)?.let { it <= max } },
                r.has_coupon?.let { it != 1 || t["has_coupon"].asBoolean },
                r.has_free_travel?.let { it != 1 || t["has_free_travel"].asBoolean },
                weekday?.let { day -> t["work_days"].asJsonArray.any { it.asInt == day } },
                r.time_block?.let { block -> t["time_blocks"].asJsonArray.any { it.asString == block } }
            ).all { it != false }
        }
        val sorted = when (r.sort_type) {
            0 -> found.sortedBy { km(it) }
            1 -> found.sortedByDescending { it["rating"].asDouble }
            2 -> found.sortedByDescending { it["order_count"].asInt }
            else -> found
        }
        val (users, next) = page(sorted, cursor, 5)
        reply(ex, JsonObject().apply { add("users", users) }, next)
    }

    private fun list(name: String): List<JsonObject> = data[name].asJsonArray.map { it.asJsonObject }

    private fun page(items: List<JsonObject>, cursor: String?, size: Int): Pair<JsonArray, String> {
        val from = (cursor?.toIntOrNull() ?: 0).coerceIn(0, items.size)
        val to = minOf(from + size, items.size)
        val rows = JsonArray().apply { items.subList(from, to).forEach { add(it) } }
        return rows to if (to < items.size) to.toString() else ""
    }

    private fun haversine(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }

    private fun reply(ex: HttpExchange, data: JsonElement?, nextUrl: String? = null, code: Int = 0, message: String = "ok") {
        val body = JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("data", data)
            add("meta", JsonObject().apply { addProperty("next_url", nextUrl) })
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
    }

    private fun send(ex: HttpExchange, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /**
         * Started on first use, and points Api at it; touch it before the app first reads
         * Api.instance.
         */
        val shared: ApiStubServer by lazy {
            ApiStubServer().start().also { System.setProperty("api.baseUrl", it.baseUrl) }
        }
    }
}
