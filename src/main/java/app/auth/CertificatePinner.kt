/*
 * Checks an HTTPS connection's server certificates against the platform trust store, then requires
 * that at least one certificate in the resulting trusted chain has a public-key SHA-256 pin in an
 * allowed set. checkPins calls getTrustedCertificates first, so a chain that fails platform
 * validation raises SSLException before any pin is compared.
 */
package app.auth

import android.net.http.X509TrustManagerExtensions
import android.util.Base64

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Utility class for performing certificate pinning
 */
internal object CertificatePinner {

    /**
     * Retrieve X509 certificates from the {@code connection}
     */
    @Throws(SSLException::class)
    fun getTrustedCertificates(trustManagerExt: X509TrustManagerExtensions,
                               conn: HttpsURLConnection): List<X509Certificate> {

        // Reads the certificates the server presented on this connection, so the connection must
        // already be established.
        val serverCertificates = conn.serverCertificates
        val certificates = Arrays.copyOf(serverCertificates, serverCertificates.size,
                Array<X509Certificate>::class.java)
        val host = conn.url.host

        // Platform validation against the URL host returns the chain it built; a
        // CertificateException is rethrown as SSLException so callers handle one exception type.
        val trustedChain = try {
            trustManagerExt.checkServerTrusted(certificates, "RSA", host)
        }
        catch (e: CertificateException) {
            throw SSLException(e)
        }

        return trustedChain
    }

    /**
     *  Check certificate pins
     */
    @Throws(SSLException::class)
    fun checkPins(trustManagerExt: X509TrustManagerExtensions,
                  conn: HttpsURLConnection, validPins: Set<String>) {
        try {
            var foundPin = false
            // One digest object serves every certificate because digest() resets it after each
            // hash.
            val sha256 = MessageDigest.getInstance("SHA-256")
            var peerCertChain = ""

            for (trustedChainCert in getTrustedCertificates(trustManagerExt, conn)) {
                // The pin covers the encoded public key rather than the whole certificate, so a
                // reissued certificate with the same key still matches.
                val publicKey = trustedChainCert.publicKey.encoded
                sha256.update(publicKey, 0, publicKey.size)
                val pin: String = Base64.encodeToString(sha256.digest(), Base64.NO_WRAP)
                peerCertChain += "sha256/$pin : ${trustedChainCert.subjectDN}\n"
                // Pins in validPins must be bare Base64 with no sha256/ prefix. With an empty set
                // nothing matches and the check always fails.
                if (validPins.contains(pin)) {
                    foundPin = true
                    break
                }
            }
            // On failure the message lists every chain entry, because the loop only stops early on
            // a match.
            if (!foundPin) {
                throw SSLPeerUnverifiedException(
                        "Certificate pinning failure\n  Peer certificate chain:\n$peerCertChain")
            }
        }
        catch (e: NoSuchAlgorithmException) {
            throw SSLException(e)
        }
}
}
