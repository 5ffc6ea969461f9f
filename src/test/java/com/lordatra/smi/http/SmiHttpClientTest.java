package com.lordatra.smi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.sync.TokenHasher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SmiHttpClientTest {

    /** The request is built up to its time token, whose digest name is hidden: it stops there on every attempt. */
    @Test
    public void requestsStopAtTheTimeToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SmiManager.getInstance().setContext(context);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
            assertNull(TokenHasher.buildTimeToken());
            assertEquals("postJson", stopAt(() -> SmiHttpClient.postJson(context, url, "{}", false, RequestConfig.DEFAULT)));
            assertEquals("getJson", stopAt(() -> SmiHttpClient.getJson(context, url, false)));
            assertEquals(200, SmiHttpClient.getLastStatusCode());
            assertEquals(0, requests.get());
        } finally {
            server.stop(0);
        }
    }

    private static String stopAt(Runnable call) {
        try {
            call.run();
        } catch (Exception e) {
            assertEquals(Exception.class, e.getClass());
            return e.getStackTrace()[0].getMethodName();
        }
        return null;
    }
}
