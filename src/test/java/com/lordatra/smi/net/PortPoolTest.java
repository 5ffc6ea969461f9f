package com.lordatra.smi.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

/**
 * The local proxy, started as SmiIntentService starts it. PortPool binds its own channel at a hidden
 * address, so nothing can reach its port: the accept path is driven on a channel of the test's own,
 * and PortPool's Dispatcher (running only once PortPool has started) counts the bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PortPoolTest {

    @Test
    public void theProxyAcceptsAConnectionRelaysItAndCountsTheBytes() throws Exception {
        SmiManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        Robolectric.buildService(ProxyStart.class).create().get().onHandleIntent(new Intent());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket target = new ServerSocket(0, 1, loopback);
        Thread echo = new Thread(() -> {
            try (Socket s = target.accept()) {
                byte[] b = new byte[4];
                int n = s.getInputStream().read(b);
                s.getOutputStream().write(b, 0, n);
            } catch (Exception ignored) {
            }
        });
        echo.start();

        ServerSocketChannel channel = ServerSocketChannel.open();
        channel.bind(new InetSocketAddress(loopback, 0));
        Queue<SelectionHandler> pending = new ConcurrentLinkedQueue<>();
        pending.add(new AcceptHandler(pending, null, channel));
        new SelectorThread(pending).start();

        try (Socket client = new Socket(loopback, channel.socket().getLocalPort())) {
            client.setSoTimeout(5000);
            OutputStream out = client.getOutputStream();
            InputStream in = client.getInputStream();
            out.write(("CONNECT " + loopback.getHostAddress() + ":" + target.getLocalPort()
                    + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] head = new byte[39];
            for (int n = 0; n < head.length; n += in.read(head, n, head.length - n)) {
            }
            assertTrue(new String(head, StandardCharsets.ISO_8859_1).startsWith("HTTP/1.1 200"));
            out.write("ping".getBytes(StandardCharsets.ISO_8859_1));
            byte[] back = new byte[4];
            for (int n = 0; n < back.length; n += in.read(back, n, back.length - n)) {
            }
            assertEquals("ping", new String(back, StandardCharsets.ISO_8859_1));
        }
        assertEquals(loopback.getHostAddress(), HostInfo.getIdentifier());
        for (int i = 0; i < 100 && PortPool.peekTotalBytes() < 8; i++) {
            Thread.sleep(20);
        }
        assertEquals(4, PortPool.getBytesOut());
        assertEquals(4, PortPool.getBytesIn());
        assertEquals(8, PortPool.peekTotalBytes());
    }

    @Test
    public void closeStopsTheSelectorThreadsThatStartBegan() throws Exception {
        List<Thread> before = List.copyOf(Thread.getAllStackTraces().keySet());
        PortPool pool = new PortPool();
        pool.open();
        pool.start();
        List<Thread> began = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof SelectorThread && !before.contains(t)).collect(Collectors.toList());
        assertEquals(5, began.size());
        pool.close();
        for (Thread worker : began) {
            worker.join(2000);
            assertFalse(worker.isAlive());
        }
    }

    /** A request for a host that doesn't resolve closes its own connection; the selector thread goes on. */
    @Test
    public void aHostThatDoesNotResolveClosesOnlyItsConnection() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocketChannel channel = ServerSocketChannel.open();
        channel.bind(new InetSocketAddress(loopback, 0));
        Queue<SelectionHandler> pending = new ConcurrentLinkedQueue<>();
        pending.add(new AcceptHandler(pending, null, channel));
        Thread selector = new SelectorThread(pending);
        selector.start();
        try (Socket client = new Socket(loopback, channel.socket().getLocalPort())) {
            client.setSoTimeout(5000);
            client.getOutputStream().write("CONNECT nohost.invalid:443 HTTP/1.1\r\n\r\n"
                    .getBytes(StandardCharsets.ISO_8859_1));
            assertEquals(-1, client.getInputStream().read());
        }
        assertTrue(selector.isAlive());
    }

    /** Opens onHandleIntent to the test. */
    public static class ProxyStart extends SmiIntentService {
        @Override
        public void onHandleIntent(Intent intent) {
            super.onHandleIntent(intent);
        }
    }
}
