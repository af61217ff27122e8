/* Stand-in for the Flutter engine's messenger between native and Dart: method calls pass as objects, not encoded bytes. */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result result);
}
