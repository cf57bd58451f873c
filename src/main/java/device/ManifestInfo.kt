/*
 * Finds the app's package name once per process. It prefers a manifest meta-data entry named
 * packageName and uses the context's package name when that entry is missing or empty.
 */
package device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

internal class ManifestInfo(context: Context) {

    // Fields

    var packageName: String? = null

    // Lifecycle

    init {
        // If reading application info fails, or there is no meta-data, an empty Bundle is used, so
        // the lookup below gives null instead of failing.
        val manifestMeta = try {
            val ai = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            ai.metaData
        } catch (_: Throwable) {
            null
        } ?: Bundle()

        if (packageName == null) {
            packageName = readMetaValue(manifestMeta, "packageName")
            if (packageName.isNullOrEmpty()) packageName = context.packageName
        }
    }

    // Methods

    private fun readMetaValue(manifest: Bundle, name: String?): String? {
        return try {
            manifest.get(name)?.toString()
        } catch (_: Throwable) {
            null
        }
    }

    // Companion

    companion object {
        @Volatile
        private var instance: ManifestInfo? = null
        fun getOrCreate(context: Context): ManifestInfo {
            // Double-checked locking with @Volatile means concurrent first calls create one
            // instance. Later calls ignore the context they pass.
            return instance ?: synchronized(this) {
                instance ?: ManifestInfo(context).also { instance = it }
            }
        }
    }
}
