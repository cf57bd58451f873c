// Stand-in for Flutter's BinaryMessenger (the Flutter engine is a host, not rebuilt): method calls pass as objects, not encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
