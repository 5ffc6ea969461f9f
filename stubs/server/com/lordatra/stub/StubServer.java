/*
 * Stand-in for the two servers the FreeZone code names, which can't be had here: the API server
 * (https://service.example/api/...) and the chat server (wss://chat-api.example/dev). A small working
 * replacement on 127.0.0.1:443: the hosts file in stubs/ maps both names to this machine, and the build
 * makes its key (target/stub.p12) and the truststore the test JVM uses.
 * - GET /api/<package> with header x-dmi-app: the catalogue, file <package>.json of the data folder;
 *   GET /api/<name> otherwise: the file <name> of the data folder (the FAQ is <package>.faq; images).
 * - /dev: a WebSocket; {"action":"subscribeChannel","channelId":..} subscribes the socket to a channel,
 *   {"action":"sendMessage",..} is relayed as a channel_message (name, content, userId, event) to every
 *   subscriber of its channel.
 */
package com.lordatra.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static StubServer running;

    private final Path data;
    private final Map<String, Set<OutputStream>> channels = new ConcurrentHashMap<>();

    private StubServer(Path data) {
        this.data = data;
    }

    /** Starts the server once for this JVM, serving the files of the given folder. */
    public static synchronized void start(Path data) throws Exception {
        if (running != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        running = new StubServer(data);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> running.serve(s));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String request = readLine(in);
                if (request == null || request.isEmpty()) {
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                String path = request.split(" ")[1];
                if (path.equals("/dev") && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                    webSocket(headers.get("sec-websocket-key"), in, out);
                    return;
                }
                respond(out, path, headers.get("x-dmi-app"));
            }
        } catch (Exception ignored) {
        }
    }

    private void respond(OutputStream out, String path, String app) throws IOException {
        String name = path.startsWith("/api/") ? path.substring(5) : "";
        Path file = null;
        if (name.isEmpty() || name.contains("/") || name.contains("..")) {
            file = null;
        } else if (name.equals(app)) {
            // The catalogue is asked for with the package both in the path and in x-dmi-app.
            file = data.resolve(name + ".json");
        } else {
            file = data.resolve(name);
        }
        byte[] body;
        String status;
        if (file != null && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            status = "200 OK";
        } else {
            body = new byte[0];
            status = "404 Not Found";
        }
        String type = name.endsWith(".png") ? "image/png" : "application/json";
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private void webSocket(String key, InputStream in, OutputStream out) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        DataInputStream frames = new DataInputStream(in);
        try {
            while (true) {
                int first = frames.readUnsignedByte();
                int second = frames.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = frames.readUnsignedShort();
                } else if (length == 127) {
                    length = frames.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    frames.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                frames.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = first & 0x0f;
                if (opcode == 8) {
                    send(out, 8, new byte[0]);
                    return;
                } else if (opcode == 9) {
                    send(out, 10, payload);
                } else if (opcode == 1) {
                    onText(out, new String(payload, StandardCharsets.UTF_8));
                }
            }
        } finally {
            for (Set<OutputStream> subscribers : channels.values()) {
                subscribers.remove(out);
            }
        }
    }

    private void onText(OutputStream out, String text) {
        JsonObject message = new Gson().fromJson(text, JsonObject.class);
        String action = message.has("action") ? message.get("action").getAsString() : "";
        String channel = String.valueOf(message.get("channelId"));
        if (action.equals("subscribeChannel")) {
            channels.computeIfAbsent(channel, c -> new CopyOnWriteArraySet<>()).add(out);
        } else if (action.equals("sendMessage")) {
            JsonObject relayed = new JsonObject();
            for (String field : List.of("name", "content", "userId")) {
                relayed.add(field, message.get(field));
            }
            relayed.addProperty("event", "channel_message");
            byte[] bytes = relayed.toString().getBytes(StandardCharsets.UTF_8);
            for (OutputStream subscriber : channels.getOrDefault(channel, Set.of())) {
                try {
                    send(subscriber, 1, bytes);
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void send(OutputStream out, int opcode, byte[] payload) throws IOException {
        synchronized (out) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }
}
