package com.solvevex.android.camerakit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * A network camera for the tests, on 127.0.0.1. It records each request as "path?query", asks
 * Basic credentials admin:password on every path but public.fcgi, and answers with the reply set
 * for "path member" (member: the first JSON member of the query), else {"Status":0}. announce()
 * hands it to the app through NSD, as the resolver does.
 */
public class FakeCameraServer {
    static final String STATUS = "{\"Status\":0,\"key_status\":\"0000;8250;1;88;1280x720;00;9194;2;0;5;1\"}";
    final List<String> requests = new CopyOnWriteArrayList<>();
    final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Read on the server thread; a test changes it so that every request with the default account
     * gets 401.
     */
    volatile String password = "admin";
    private final HttpServer http;

    FakeCameraServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        replies.put("public.fcgi key_status", STATUS);
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Drops the leading "/", so keys read "public.fcgi", "getResolution" and so on; the root
        // path gives "".
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        // Recorded before the credential check, so refused requests are listed too.
        requests.add(query == null ? path : path + "?" + query);
        String auth = "Basic " + Base64.getEncoder().encodeToString(("admin:" + password).getBytes(StandardCharsets.UTF_8));
        // public.fcgi is answered without credentials, so only other paths can give 401.
        if (!path.equals("public.fcgi") && !auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        // The member is the text between the leading {" and the next quote: {"ev":5} gives "ev". A
        // query that is not JSON gives "", so its key ends in a space, as in "getResolution ".
        String member = query != null && query.startsWith("{\"") ? query.substring(2, query.indexOf('"', 2)) : "";
        byte[] body = replies.getOrDefault(path + " " + member, "{\"Status\":0}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Announces a service of this server, with its TXT record as key, value pairs. */
    void announce(String type, String name, String... txt) {
        announce(type, name, port(), txt);
    }

    /** Hands a service on 127.0.0.1:port to the app as the NSD resolver does. */
    public static void announce(String type, String name, int port, String... txt) {
        // Discovery listeners exist only once the app browses for the type, so this waits for them
        // first.
        ShadowNsdManager nsd = awaitDiscovery(type);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType(type);
        // Only the first discovery listener for the type is told of the service.
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(name);
        // The resolved info carries the type with a leading dot, unlike the found info.
        resolved.setServiceType("." + type);
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(port);
        // txt must hold key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < txt.length; i += 2) resolved.setAttribute(txt[i], txt[i + 1]);
        // Every resolve listener the app registered for this service gets the loopback host and
        // port.
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(found)) listener.onServiceResolved(resolved);
    }

    /** Waits until the app browses for the service type. */
    static ShadowNsdManager awaitDiscovery(String type) {
        ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        await(() -> nsd.getDiscoveryListeners(type) != null && !nsd.getDiscoveryListeners(type).isEmpty());
        return nsd;
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) {
        // The final assertTrue fails the test if the 10 s pass without the condition holding.
        long end = System.currentTimeMillis() + 10000;
        // Idles before the first check, so work already posted runs even when no wait follows.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
