/*
 * Stand-in for the Flutter engine's Dart executor. Dart is not here: its part is played by whoever
 * sets a DartHandler (the start runner or a test). Like the engine's channel buffers, messages that
 * native sends before a Dart handler is set are kept and handed over when it is set.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side: receives what native invokes on a channel. */
    public interface DartHandler {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result result);
    }

    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final List<Object[]> buffered = new ArrayList<>();
    private DartHandler dartHandler;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) nativeHandlers.remove(channel);
        else nativeHandlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        if (dartHandler == null) {
            buffered.add(new Object[]{channel, call, result});
        } else {
            dartHandler.onMethodCall(channel, call, result);
        }
    }

    public void setDartHandler(DartHandler handler) {
        dartHandler = handler;
        List<Object[]> pending = new ArrayList<>(buffered);
        buffered.clear();
        for (Object[] message : pending) {
            send((String) message[0], (MethodCall) message[1], (MethodChannel.Result) message[2]);
        }
    }

    /** Dart calls native: returns false when no native handler listens on that channel. */
    public boolean callNative(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = nativeHandlers.get(channel);
        if (handler == null) return false;
        handler.onMethodCall(call, result);
        return true;
    }
}
