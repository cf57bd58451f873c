package app.auth

import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Utility class for getting the default system X509TrustManager
 */
internal object DefaultTrustManager {
    /**
     * Retrieve the default trust manager for the system
     */
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    fun getDefaultTrustManager(): X509TrustManager? {
    val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory use the platform's default trusted certificate
    // authorities.
    trustManagerFactory.init(null as KeyStore?)

    for (t in trustManagerFactory.getTrustManagers()) {
        if (t is X509TrustManager) {
            return t
        }
    }
    // Returns null when no X509TrustManager is present, so callers must handle that case.
    return null
}
}
