// Stand-in for Flutter's DartExecutor (the Flutter engine is a host, not rebuilt): routes the Dart side's calls to the channels' handlers.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A call from the Dart side, which speaks on the one channel the app opened; the reply goes to result. */
    public void send(MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.size() == 1 ? handlers.values().iterator().next() : null;
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
