/*
 * Hashes each signing certificate's bytes with SHA-256 and Base64-encodes the digest; a package
 * with no signatures gives an empty list.
 */
package util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

/**
 * SHA-256 (Base64) of each certificate the package is signed with.
 */
object SignatureProvider {
    @Suppress("DEPRECATION")
    fun sign(context: Context): List<String> =
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty().map {
            // A new MessageDigest for each certificate keeps each digest separate from the others.
            Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()), Base64.NO_WRAP)
        }
}
