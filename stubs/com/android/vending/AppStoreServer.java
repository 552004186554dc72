// Stands in for the app store's version service (Google Play, not on this machine): a tiny HTTP
// server on loopback that answers GET /version?id=PACKAGE with the newest published version code.
package com.android.vending;

import android.content.Context;
import android.support.v4.content.pm.PackageInfoCompat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppStoreServer {
    private static HttpServer server;
    private static final Map<String, Long> published = new ConcurrentHashMap<>();

    /**
     * Starts the server once and publishes the installed version of context's app as its newest;
     * returns the host:port to put in the app's "store_host" setting.
     */
    public static synchronized String start(Context context) {
        try {
            published.put(context.getPackageName(), PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0)));
            if (server == null) {
                startServer();
            }
        } catch (Exception e) {
            throw new IllegalStateException("App store stand-in did not start", e);
        }
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/version", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Long version = query == null ? null : published.get(query.replaceFirst("^id=", ""));
            byte[] body = String.valueOf(version).getBytes("UTF-8");
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Test call: publishes a newer version of packageName. */
    public static void publish(String packageName, long versionCode) {
        published.put(packageName, versionCode);
    }
}
