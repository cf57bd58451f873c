/*
 * Talks to the backend over HTTPS to obtain client credentials, exchange them for an access token,
 * and upload queued events, then deletes the stored event rows according to each response.
 * fetchClientCredentials and performAuthorization must succeed in that order before sendQueue
 * requests carry an Authorization header, since openConnection reads the token from shared state.
 * authToken is set by saveToken, and a 401 in handleFailure clears it. retryAttempt and
 * failureCount rise on each failed upload and reset on a 200 or 201, and getRetryDelay reads
 * retryAttempt to space out retries. Every request goes through openConnection, which sets headers
 * per endpoint, checks certificate pins and writes the body.
 */
package app.auth

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.util.Base64
import callback.AuthCallback
import callback.ResponseCallback
import common.RequestIdGenerator
import device.DeviceInfo
import device.HydraConfig
import event.EventType
import hydra.repository.EventRepository
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection.HTTP_CREATED
import java.net.HttpURLConnection.HTTP_OK
import java.net.HttpURLConnection.HTTP_UNAUTHORIZED
import java.net.MalformedURLException
import java.net.URL
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import callback.BaseCallbackManager
import model.EventResponse
import org.json.JSONObject
import crypto.ResponseDecryptor
import util.HttpStatusCodes
import util.KeyProvider
import utils.Logger
import util.NetworkSettings
import util.ResponseParser
import util.SignatureProvider
import util.TimeoutPolicy

class NetworkManager 
    (private val context: Context, private val config: HydraConfig, private val databaseManager: EventRepository, private val callbackManager: BaseCallbackManager, private val deviceInfo: DeviceInfo) : NetworkBase() {
    // Number of consecutive failed uploads; sendQueue increments it in its catch block, resets it
    // to 0 on 200/201, and getRetryDelay picks the delay from it.
    private var retryAttempt = 0
    // Null until performAuthorization gets a 200, and null again after a 401 in handleFailure;
    // while null, event requests go out without an Authorization header and isTokenMissing returns
    // true.
    private var authToken: Authorization? = null
    private var failureCount = 0
    // Last delay computed by getRetryDelay; it is kept between calls, so attempts past the
    // computed range reuse it.
    private var retryDelay: Long = 0
    // Base retry delay in milliseconds, used for attempt 1 and multiplied for attempts 2 to 9.
    private var initialRetryDelay: Long = 5000


    // Falls back to the default host when no base URL is configured
    private fun getUrl(endPoint: Endpoint): String {
        var baseUrl: String? = config.baseURL
        if (baseUrl.isNullOrEmpty()) {
            baseUrl = "https://api.example/crm-nightly-new/"
        }
        // The endpoint path is appended with no separator added, so a configured baseURL must end
        // the way the endpoint paths expect.
        return "$baseUrl" + endPoint.endPoint
    }

    // Multiplies 2..num; for 0 or 1 the range is empty and 1 is returned. getRetryDelay calls it
    // only with 2 to 9, e.g. 4 gives 24 and 9 gives 362880.
    private fun factorial(num: Int): Int {
        var fact = 1
        for (i in 2..num) {
            fact *= i
        }
        return fact
    }


    // Deletes every stored event tagged with this request id and logs each one; used when the
    // server rejects a whole batch with a non-5xx error.
    private suspend fun clearEventsFromDb(requestId: String, responseCode: Int, errorMessage: String) {
        databaseManager.getEvents(requestId).also { events ->
            events.forEach { event ->
                Logger.info("Failed Event : \n Event id :" + event.eventId + "\n Error code :" + responseCode + "\n Error message :" + errorMessage)
                databaseManager.deleteEvent(event.eventId)
            }
        }

    }

    // Walks the per-item results: items with no error, or with retryable true or null, are
    // deleted. Items marked non-retryable are logged and deleted only when delFailedEvents is
    // true. Each item must carry an id, or the non-null assertion throws.
    internal suspend fun clearEventFromDb(eventResponse: EventResponse?, delFailedEvents: Boolean = false) {
        if (eventResponse != null && eventResponse.items != null) {
            eventResponse.items.forEach { item ->
                if (item.error != null) {
                    if (item.error.retryable != null && !item.error.retryable) {
                        Logger.info("Failed Event : \n Event id :" + item.id + "\n Error code :" + item.error.code + "\n Error message :" + item.error.message)
                        if (delFailedEvents) databaseManager.deleteEvent(item.id!!)
                    } else {
                        databaseManager.deleteEvent(item.id!!)
                    }
                } else {
                    databaseManager.deleteEvent(item.id!!)
                }
            }

        }
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class)
    internal fun openConnection(endpoint: String?, requestType: String, point: Endpoint, body: String?): HttpsURLConnection {
        val connection = createUrl(endpoint).openConnection() as HttpsURLConnection
        connection.requestMethod = requestType
        connection.readTimeout = NetworkSettings(TimeoutPolicy).createConfig().readTimeout
        connection.connectTimeout = NetworkSettings(TimeoutPolicy).createConfig().readTimeout
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Content-Type", point.getContentType()) //Header params X-CAP-ENC-KEY-TYPE: DEFAULT
        // Marks the request body as encrypted when the endpoint's encrypt flag is set.
        if (point.encrypt) connection.setRequestProperty("X-CAP-ENC-KEY-TYPE", "DEFAULT")
        when (point){
            Endpoint.OAUTH -> {
                // The OAuth request sends no Authorization header; its client secret travels in
                // the body instead.
                connection.setRequestProperty("X-Cap-Requestid", RequestIdGenerator.generate().toString())
            }
            Endpoint.CLIENT_CREDENTIALS -> {
                connection.setRequestProperty("X-Cap-Requestid", RequestIdGenerator.generate().toString())
                val userCredentials = "${config.accountId}:${config.packageName}"
                // NO_WRAP keeps the Base64 value on one line, because a line break inside a header
                // value would corrupt the header.
                val basicAuth: String = Base64.encodeToString(userCredentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                connection.setRequestProperty("Authorization", "Basic $basicAuth") // Header params
            }
            else -> {
                // Sends "<tokenType> <accessToken>", e.g. "Bearer abc"; skipped entirely while no
                // token is held.
                authToken?.apply {  connection.setRequestProperty("Authorization", "$tokenType $accessToken") }
            }
        }

        if (requestType != "GET") {
            connection.doInput = true
            connection.doOutput = true // BODY JSON
        } else {
            connection.doInput = false
            connection.doOutput = true
        }

        connection.connect()

        if (config.isInitialized) {
            val trustManager = DefaultTrustManager.getDefaultTrustManager()
            val compat = X509TrustManagerExtensions(trustManager)
            // Pins against the configured sslPublicKey when present, otherwise against the default
            // key from NetworkSettings; either way the set holds one entry.
            val hash = config.sslPublicKey?.let { setOf<String>(it.toString()) } ?: setOf<String>(NetworkSettings(TimeoutPolicy).createConfig().pinnedKey())
            CertificatePinner.checkPins(compat, connection, hash)
        }

        // GET requests never write a body; otherwise the endpoint's encodeBody transforms it
        // before writing.
        if (requestType != "GET" && body != null) {
            val out = OutputStreamWriter(connection.outputStream)
            out.write(point.encodeBody(body))
            out.flush()
        }
        // The OAuth body is masked in the log because it holds client_secret.
        Logger.info("Http Request : \n Request Api : ${connection.getURL()}\n Request Type : ${connection.requestMethod}\n Request Body : ${if (point == Endpoint.OAUTH) "****" else body}")
        return connection
    }

    // On 200 the callback gets the body, decrypted first when the server sets X-CAP-ENC-KEY-TYPE.
    // Any other status passes the code and error body to onError, and exceptions pass a null code
    // and the message. If decryption yields null, neither callback method is called.
    override suspend fun fetchClientCredentials(callback: ResponseCallback) {
        var connection: HttpsURLConnection? = null
        try {
            val requestJson = JSONObject()
            requestJson.put("account_id", config.accountId)
            requestJson.put("bundle_identifier", config.packageName)
            // Only the first signature hash from SignatureProvider is sent.
            requestJson.put("signature", "SHA256 - " + SignatureProvider.sign(context).first())
            requestJson.put("os_name", "android")
            connection = openConnection(getUrl(Endpoint.CLIENT_CREDENTIALS), "POST", Endpoint.CLIENT_CREDENTIALS, requestJson.toString())
            val responseCode = connection.getResponseCode()
            if (responseCode != HTTP_OK) {
                val errorResponse = connection.errorStream.bufferedReader().use { it.readText() }
                callback.onError(responseCode, errorResponse)
            } else {
                val encryptionHeader = connection.getHeaderField("X-CAP-ENC-KEY-TYPE")
                val responseString = connection.inputStream.bufferedReader().use { it.readText() }
                Logger.info(
                        "*************************************************************************")
                // The response is masked because it contains client_secret.
                Logger.info("Http Success Response : \n" + " ResponseCode : " +
                        responseCode + "\n" + " JsonResponse : ****")
                if (encryptionHeader.isNullOrBlank()) {
                    callback.onSuccess(responseString)
                } else {
                    val decryptedJson =
                            ResponseDecryptor.decrypt(responseString, KeyProvider.getKey())
                    decryptedJson?.let {
                        callback.onSuccess(it)
                    }
                }
            }
        } catch (e: Throwable) {
            if (e is SSLPeerUnverifiedException) {
                // A pinning failure also wipes every queued event, not only this request's.
                databaseManager.clearEvents()
            }
            callback.onError(null, e.message)
        } finally {
           connection?.disconnect()
        }
    }

    override suspend fun sendEvent(
            context: Context,
            requestJson: JSONObject,
            eventType: EventType
    ): Boolean {
        return sendQueue(context, requestJson, eventType)
    }

    // Attempt 0 gives 1 ms, attempt 1 gives 5000 ms, and attempts 2 to 9 give 5000 × n! capped at
    // 120000. For example, 2 gives 10000, 3 gives 30000, and 4 gives 120000 (5000 × 24). Attempts
    // 10 and above return the stored retryDelay unchanged.
    override fun getRetryDelay(): Long {
        when (retryAttempt) {
            0 -> {
                return 1
            }
            1 -> {
                return initialRetryDelay
            }
            in 1..9 -> {
                retryDelay = (initialRetryDelay *
                        factorial(retryAttempt)).coerceAtMost(120_000L)
            }
        }
        Logger.debug("Retry " + retryAttempt + " : Delay " + retryDelay)
        return retryDelay
    }

    @Throws(MalformedURLException::class)
    fun createUrl(endpoint: String?): URL {
        return URL(endpoint)
    }

    override suspend fun performAuthorization(
            authSuccessCallback: AuthCallback,
            credentials: ClientCredentialsResponse
    ) {
        var connection: HttpsURLConnection? = null
        try {
            val requestJson = JSONObject()
            requestJson.put("client_secret", credentials.clientSecret)
            requestJson.put("client_id", credentials.clientId)
            requestJson.put("grant_type", "client_credentials")
            connection = openConnection(getUrl(Endpoint.OAUTH), "POST", Endpoint.OAUTH, requestJson.toString())
            // Check the HTTP response code
            val responseCode = connection.getResponseCode()
            val responseMessage = connection.getResponseMessage()
            when (responseCode) {
                HTTP_OK -> {
                    val encryptionHeader = connection.getHeaderField("X-CAP-ENC-KEY-TYPE")
                    val responseString = connection.inputStream.bufferedReader().use { it.readText() }
                    if (encryptionHeader.isNullOrBlank()) {
                        saveToken(responseString)
                    } else {
                        val decryptedJson =
                                ResponseDecryptor.decrypt(responseString, KeyProvider.getKey())
                        decryptedJson?.let { saveToken(it) }
                    }
                    authSuccessCallback.onSuccess()

                }
                HTTP_UNAUTHORIZED -> {
                    val errorString = connection.errorStream.bufferedReader().use { it.readText() }
                    Logger.error(config.accountId, "Authentication Failed: \n\t$errorString")
                    databaseManager.clearEvents()
                }
                else -> {
                    Logger.warn(config.accountId, "Invalid HTTP status code received - $responseCode")
                }
            }
        } catch (e: Throwable) {
            Logger.error(config.accountId, e.message)
            if (e is SSLPeerUnverifiedException) {
                databaseManager.clearEvents()
            }
        } finally {
            connection?.disconnect()
        }
    }

    private fun saveToken(response: String) {
        // Replaces any previous token with whatever ResponseParser returns for this body.
        authToken = ResponseParser.parseAuthorization(response)
    }

    // Returns true only on 200 or 201, after the per-item rows are deleted and both counters are
    // reset. Throws from handleFailure, parsing or I/O land in the catch block. That block raises
    // both counters, asks the retry policy to flush, and returns false. A non-retryable 4xx
    // deletes the batch's rows and returns false without touching the counters.
    override suspend fun sendQueue(context: Context, requestJson: JSONObject, eventType: EventType): Boolean {
        var connection: HttpsURLConnection? = null
        try {
            connection = openConnection(getUrl(Endpoint.EVENTS), "POST", Endpoint.EVENTS, requestJson.toString())
            val responseCode = connection.getResponseCode()
            when (responseCode) {
                HTTP_OK -> {
                    val response = connection.inputStream.bufferedReader().use { it.readText() }
                    handleSuccess(responseCode, response)
                    failureCount = 0
                    retryAttempt = 0

                    return true
                }
                HTTP_CREATED -> {
                    val response = connection.inputStream.bufferedReader().use { it.readText() }
                    handleSuccess(responseCode, response)
                    failureCount = 0
                    retryAttempt = 0
                    return true
                }
                else -> {
                    val errorString = connection.errorStream.bufferedReader().use { it.readText() }
                    // requestJson must contain request_id; if it does not, getString throws a
                    // JSONException, which is then handled as a retryable failure.
                    val requestId = requestJson.getString("request_id")
                    handleFailure(responseCode, connection.responseMessage, errorString, requestId)
                }
            }
        } catch (e: Throwable) {
            failureCount++
            retryAttempt++
            callbackManager.retryPolicy?.flushQueue(context)
            return false
        } finally {
            connection?.disconnect()
        }
        return false
    }

    override suspend fun handleSuccess(responseCode: Int, responseBody: String?) {
        Logger.info("*************************************************************************")
        Logger.info("Http Success Response : \n ResponseCode : " + responseCode + "\n JsonResponse : " + responseBody)
        val event = ResponseParser.parseEventResponse(responseBody)
        // Passing true removes non-retryable items as well, so a successful upload leaves none of
        // its items stored.
        clearEventFromDb(event, true)
    }

    @Throws(IOException::class)
    override suspend fun handleFailure(responseCode: Int, errorMessage: String, response: String?, requestId: String) {
        Logger.info("Response Failure : $responseCode , $errorMessage")
        val responseStatus = HttpStatusCodes.fromCode(responseCode)
        if (!responseStatus.isSuccessful()) {
            if (responseStatus == HttpStatusCodes.HttpStatusCode.Unauthorized) {
                authToken = null // clear old token
                throw IOException(responseCode.toString() + " : " + responseStatus.message)
            } else if (responseCode >= 500) {
                // A server error keeps the rows; the IOException schedules a retry.
                throw IOException(responseCode.toString() + " : " + responseStatus.message)
            } else {
                clearEventsFromDb(requestId, responseCode, errorMessage)
                return
            }
        }
        val event = ResponseParser.parseEventResponse(response)
        clearEventFromDb(event)
        throw IOException(responseCode.toString() + " : " + responseStatus.message)
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        // On Android Q and later, returns true when the active network offers Wi-Fi, cellular,
        // Ethernet or VPN transport; this checks the transport only, not whether internet access
        // is validated.
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            return networkCapabilities != null &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
        } else {
            // On earlier versions only Wi-Fi and mobile network types count as available; any
            // other type, or no active network, returns false.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return true
                } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    return true
                }
            }
            return false
        }
    }

    override fun isTokenMissing(): Boolean {
        // True before the first successful authorization and after any 401 on event upload.
        return authToken == null
    }

}
