/* Stand-in for the Flutter engine's asset loader: Flutter assets are packaged under flutter_assets/ in the APK's assets. */
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
