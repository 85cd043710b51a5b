// Stand-in for Fabric's bundled HttpRequest; only its Base64 helper is used.
package io.fabric.sdk.android.services.network;

import java.nio.charset.StandardCharsets;

public class HttpRequest {

    public static class Base64 {
        public static String encode(String string) {
            return java.util.Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
        }
    }
}
