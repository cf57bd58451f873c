package testing

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.embedding.android.FlutterActivity

/**
 * Plays the app's Dart side: a method call on the app's channel, and the reply as text.
 */
object DartSide {
    fun call(activity: FlutterActivity, method: String, arguments: Map<String, Any?>?): String {
        var reply = "no reply"
        activity.flutterEngine.dartExecutor.send(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "$result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }
}
