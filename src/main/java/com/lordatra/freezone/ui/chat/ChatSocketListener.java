/*
 * Bridges socket events to ChatFragment. When the connection opens, it asks the fragment to
 * subscribe to its channel. Each incoming text frame is posted to the main looper before the
 * fragment parses it, because these callbacks arrive off the main thread.
 */
package com.lordatra.freezone.ui.chat;

import android.os.Handler;
import android.os.Looper;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;

import java.util.List;
import java.util.Map;

public final class ChatSocketListener extends WebSocketAdapter {
    private ChatFragment fragment;

    public ChatSocketListener(ChatFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        super.onConnected(websocket, headers);
        ChatFragment.subscribeChannel(fragment);
    }

    @Override
    public void onTextMessage(WebSocket websocket, String message) {
        // Handed to the main thread, the only one that may change the list and its view.
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.onMessageReceived(message));
    }
}
