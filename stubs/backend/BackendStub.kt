// Stand-in for the SDK's backend, which is not public: a small HTTP server on 127.0.0.1 that serves
// the paths DIBApiPath names, under /1.0, answering from what it is sent and what it holds.
// Tests and the example start it; it stays out of the SDK's jar.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendStub(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()

    /** User ids made by /users/new. */
    val users: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Last sandbox status sent for each user, by login or /users/sandbox. */
    val sandboxStatuses = ConcurrentHashMap<String, String>()
    /** Last device info sent for each user at login. */
    val deviceInfos = ConcurrentHashMap<String, JsonObject>()
    /** Each event of each eventList, as it was sent. */
    val events = CopyOnWriteArrayList<JsonObject>()
    /** Uploaded key sources, by "projectId/hash". */
    val keys = ConcurrentHashMap<String, String>()

    val baseURL: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/1.0")
        val post = exchange.requestMethod == "POST"
        val body = if (post) JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject else JsonObject()
        val userId = body.get("userId")?.asString
        val hashKey = Regex("/hash-key/([^/]+/[^/]+)").matchEntire(path)?.groupValues?.get(1)
        val answer: Any? = when {
            post && path == "/users/new" -> UUID.randomUUID().toString().let { id ->
                users.add(id)
                mapOf("userID" to id, "createDate" to isoDate(Date()))
            }
            post && path == "/users/login" && userId != null -> {
                body.get("sandboxStatus")?.let { sandboxStatuses[userId] = it.asString }
                body.getAsJsonObject("deviceInfo")?.let { deviceInfos[userId] = it }
                mapOf("boostEnabled" to users.contains(userId))
            }
            post && path == "/users/sandbox" && userId != null -> {
                sandboxStatuses[userId] = body.get("sandboxStatus").asString
                emptyMap<String, Any>()
            }
            post && path == "/events" -> {
                body.getAsJsonArray("eventList").forEach { events.add(it.asJsonObject) }
                emptyMap<String, Any>()
            }
            post && (path == "/game-data/level" || path == "/game-data/ability") -> body.deepCopy().apply {
                addProperty("eventCount", events.count { it.get("userId")?.asString == userId })
            }
            hashKey != null && !post -> mapOf("shouldUpload" to !keys.containsKey(hashKey))
            hashKey != null -> {
                keys[hashKey] = body.get("source").asString
                emptyMap<String, Any>()
            }
            else -> null
        }
        val bytes = answer?.let { gson.toJson(it).toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun isoDate(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}
