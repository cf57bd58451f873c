// Replacement of the CRM server the SDK sends events to: HTTPS on 127.0.0.1, the three calls NetworkManager makes.
package crm

import Encryptor
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import crypto.ResponseDecryptor
import org.json.JSONArray
import org.json.JSONObject
import util.KeyProvider
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Issues client credentials per account and bearer tokens for them, and takes event batches from
 * holders of those tokens. Started on a free loopback port with the key and certificate in [keyStore].
 */
class CrmServer(keyStore: String = "stubs/crm/server.p12", password: String = "changeit") {
    private val key = KeyProvider.getKey()
    private val store = KeyStore.getInstance("PKCS12").apply { FileInputStream(keyStore).use { load(it, password.toCharArray()) } }
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** client_id → client_secret, as issued. */
    val clients = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    val tokensIssued = AtomicInteger()

    /** Accepted batches: the request body with only the events that were accepted. */
    val received = CopyOnWriteArrayList<JSONObject>()

    @Volatile
    private var nextEventsStatus = 0

    val baseUrl: String get() = "https://localhost:${server.address.port}/"

    /** Base64(SHA-256(public key)), as CertificatePinner computes it. */
    val pin: String = Base64.getEncoder().encodeToString(
        MessageDigest.getInstance("SHA-256").digest((store.getCertificate("localhost") as X509Certificate).publicKey.encoded))

    init {
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password.toCharArray()) }
        // The default provider's TLS (Conscrypt under Robolectric): a SunJSSE server here had its handshakes reset.
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, SecureRandom()) }
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/oauth/authorize") { handle(it) { authorize(it) } }
        server.createContext("/oauth/token") { handle(it) { token(it) } }
        server.createContext("/mapp/events") { handle(it) { events(it) } }
        server.start()
    }

    fun forgetTokens() = tokens.clear()

    /** The next events call from a token holder is answered with [status]. */
    fun failNextEvents(status: Int) {
        nextEventsStatus = status
    }

    fun stop() = server.stop(0)

    private class Reply(val status: Int, val body: String, val encrypted: Boolean = false)

    private fun handle(exchange: HttpExchange, work: (HttpExchange) -> Reply) {
        val reply = try {
            work(exchange)
        } catch (e: Exception) {
            Reply(400, JSONObject().put("error", "bad_request").put("message", e.toString()).toString())
        }
        if (reply.encrypted) exchange.responseHeaders.add("X-CAP-ENC-KEY-TYPE", "DEFAULT")
        val bytes = (if (reply.encrypted) Encryptor.encrypt(reply.body, key) else reply.body).toByteArray()
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(status: Int, message: String) = Reply(status, JSONObject().put("error", message).toString())

    private fun encryptedBody(exchange: HttpExchange): JSONObject {
        val text = exchange.requestBody.bufferedReader().use { it.readText() }
        return JSONObject(ResponseDecryptor.decrypt(text, key) ?: throw IllegalArgumentException("body not encrypted under the shared key"))
    }

    private fun decryptValue(body: JSONObject, name: String): String? = ResponseDecryptor.decrypt(body.optString(name), key)

    private fun authorize(exchange: HttpExchange): Reply {
        val basic = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Basic ")?.trim()
            ?: return error(401, "missing basic credentials")
        val (accountId, packageName) = String(Base64.getDecoder().decode(basic)).split(":", limit = 2) + listOf("")
        val body = encryptedBody(exchange)
        if (accountId.isEmpty() || body.optString("account_id") != accountId || body.optString("bundle_identifier") != packageName) {
            return error(401, "credentials do not match the body")
        }
        val clientId = UUID.randomUUID().toString()
        val secret = Base64.getEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
        clients[clientId] = secret
        val json = JSONObject().put("client_id", Encryptor.encrypt(clientId, key)).put("client_secret", Encryptor.encrypt(secret, key))
        return Reply(200, json.toString(), encrypted = true)
    }

    private fun token(exchange: HttpExchange): Reply {
        val body = encryptedBody(exchange)
        if (body.optString("grant_type") != "client_credentials") return error(400, "unsupported_grant_type")
        val clientId = decryptValue(body, "client_id")
        if (clientId == null || clients[clientId] == null || clients[clientId] != decryptValue(body, "client_secret")) {
            return error(401, "invalid_client")
        }
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        tokensIssued.incrementAndGet()
        val json = JSONObject().put("access_token", token).put("token_type", "Bearer").put("scope", "events").put("expires_in", 3600)
        return Reply(200, json.toString(), encrypted = true)
    }

    private fun events(exchange: HttpExchange): Reply {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in tokens) return error(401, "invalid_token")
        val body = JSONObject(exchange.requestBody.bufferedReader().use { it.readText() })
        val status = nextEventsStatus
        if (status != 0) {
            nextEventsStatus = 0
            return error(status, "failure requested")
        }
        val events = body.getJSONArray("events")
        val items = JSONArray()
        val accepted = JSONArray()
        for (i in 0 until events.length()) {
            val event = events.getJSONObject(i)
            val item = JSONObject().put("id", event.optString("event_id"))
            val lacking = listOf("category", "name", "event_id", "attributes", "created_at").filter { event.isNull(it) || event.opt(it) == "" }
            if (lacking.isEmpty()) {
                accepted.put(event)
            } else {
                item.put("error", JSONObject().put("code", 400).put("message", "missing $lacking").put("retryable", false))
            }
            items.put(item)
        }
        if (accepted.length() > 0) received.add(JSONObject(body.toString()).put("events", accepted))
        return Reply(200, JSONObject().put("items", items).toString())
    }
}
