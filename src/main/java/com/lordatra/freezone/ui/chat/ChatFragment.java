/*
 * Runs a chat screen for one channel over a WebSocket. Typed messages are shown at once and sent
 * as JSON, while incoming messages are parsed and appended only when they come from another user.
 * The socket opens when the view is built and is disconnected when it is destroyed;
 * ChatSocketListener subscribes to the channel once connected and passes each incoming text to
 * onMessageReceived on the main thread. All messages live in one list shared with ChatAdapter, so
 * every append is followed by an insert notification and a scroll to the end.
 */
package com.lordatra.freezone.ui.chat;

import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.network.ChatMessage;
import com.lordatra.freezone.adapters.ChatAdapter;
import com.lordatra.smi.R;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ChatFragment extends Fragment implements View.OnClickListener {
    private ChatAdapter adapter;
    private List<ChatMessage> messages;
    private ChatUser currentUser;
    private RecyclerView messageList;
    private EditText messageInput;
    private Button sendButton;
    private WebSocket webSocket;
    private String channelId;
    /**
     * Maps a sender id to its colour index; values are Integers from 0 to 2 stored in a raw map
     * and read back by parsing their string form.
     */
    private Map colorIndexes;

    /**
     * Returns the index already stored for the id, or draws a random one in 0..2 the first time
     * that id is seen, so a sender keeps one colour while this fragment lives: a first message
     * from id "x" might store 1, and every later call for "x" returns 1.
     */
    private int pickColor(String id) {
        if(colorIndexes.containsKey(id)){
            return Integer.parseInt(colorIndexes.get(id).toString());
        }else {
            int random = new SecureRandom().nextInt(3);
            colorIndexes.put(id, random);
            return random;
        }
    }

    /**
     * Called after an append, so the new item sits at index size-1.
     */
    private void scrollToLatest() {
        // The adapter is told about the new item before the scroll, so the position being scrolled
        // to already exists in the view.
        messageList.getAdapter().notifyItemInserted(messages.size() - 1);
        messageList.smoothScrollToPosition(messages.size() - 1);
    }

    private void addMessage(String name, String content, String id, boolean isMyMessage) {
        String initial = initialsOf(name);
        ChatUser sender = new ChatUser(initial, name, id, isMyMessage);
        // Own messages are built without a colour index; only other senders get one.
        if (isMyMessage) {
            messages.add(new ChatMessage(content, sender, System.currentTimeMillis()));
        } else {
            messages.add(new ChatMessage(content, sender, System.currentTimeMillis(), pickColor(id)));
        }

        scrollToLatest();
    }

    /**
     * Takes two letters of a one-word name, or the first letter of each of the first two words,
     * upper-cased: "Ana Lee" gives "AL", "bob" gives "BO", "a" gives "A". A name made only of
     * spaces splits into an empty array and yields "UN".
     */
    private static String initialsOf(String name) {
        String[] names = name.split(" ");
        String initials = "";
        if (names.length == 1) {
            initials = names[0].substring(0, Math.min(2, names[0].length()));
        } else if (names.length > 1) {
            initials = names[0].substring(0, 1) + names[1].substring(0, 1);
        } else {
            initials = "UN";
        }

        return initials.toUpperCase();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created here rather than in onCreateView, so it keeps its messages when the
        // view is rebuilt; the adapter made later wraps this same list.
        this.messages = new ArrayList<>();
        ContentResolver contentResolver = this.getContext().getContentResolver();
        String userID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        String userLabel = FreeZoneEngine.getInstance().getUserLabel();
        currentUser = new ChatUser(initialsOf(userLabel), userLabel, userID, true);
        colorIndexes = new HashMap();
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // channelId is set only from the arguments; without them it stays null.
            channelId = bundle.getString("channelId");
        }

        View rootView = inflater.inflate(R.layout.fragment_chat_message_list, container, false);
        this.messageList = rootView.findViewById(R.id.reyclerview_message_list);
        this.messageInput = rootView.findViewById(R.id.edittext_chatbox);
        this.sendButton = rootView.findViewById(R.id.button_chatbox_send);
        this.adapter = new ChatAdapter(this.messages);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        this.messageList.setLayoutManager(linearLayoutManager);
        this.messageList.setAdapter(adapter);
        this.sendButton.setOnClickListener(this);

        // Connecting is asynchronous with a 5000 ms timeout; if createSocket throws, webSocket
        // stays null, which onDestroyView checks for.
        WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(5000);
        try {
            this.webSocket = factory.createSocket("wss://chat-api.example/dev");
            this.webSocket.addListener(new ChatSocketListener(this));
            this.webSocket.connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The socket opened with the view closes with it.
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    /**
     * Called by ChatSocketListener once the socket is connected, so the subscribe request goes out
     * over an open connection; any failure is swallowed.
     */
    public static void subscribeChannel(ChatFragment fragment) {
        try {
            JSONObject subscribePayload = new JSONObject();
            subscribePayload.put("action", "subscribeChannel");
            subscribePayload.put("channelId", fragment.channelId);
            fragment.webSocket.sendText(subscribePayload.toString());
        } catch(Exception e) { }
    }

    /**
     * Runs on the main thread. Missing fields make getString throw, and the whole
     * message is skipped.
     */
    public final void onMessageReceived(String payload) {
        try {

            JSONObject json = new JSONObject(payload);
            String name = json.getString("name");
            String content = json.getString("content");
            String wsEvent = json.getString("event");
            String senderID = json.getString("userId");
            if(senderID == null)
                senderID = "";
            // The user's own messages are dropped because onClick already adds them locally when
            // sending, so a copy arriving from the socket would otherwise show twice.
            boolean isMyMessage = isCurrentUser(senderID);
            if ("channel_message".equalsIgnoreCase(wsEvent) && !isMyMessage) {
                this.addMessage(name, content, senderID, isMyMessage);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Compares, ignoring case, against the ANDROID_ID read in onCreate.
     */
    private boolean isCurrentUser(String senderID){
        return senderID.equalsIgnoreCase(this.currentUser.getId());
    }

    @Override
    public final void onClick(View v) {
        String message = this.messageInput.getText().toString();
        if (message != null && !message.isEmpty()) {
            // The input is cleared and the message is added to the list before sendText, so the
            // user sees it at once regardless of the socket.
            this.messageInput.setText("");

            try {
                JSONObject payload = new JSONObject();
                String senderName = this.currentUser.getName();
                payload.put("content", message);
                payload.put("action", "sendMessage");
                payload.put("name", senderName);
                payload.put("userId", this.currentUser.getId());
                payload.put("channelId", this.channelId);
                this.addMessage(senderName, message, this.currentUser.getId(), true);
                this.webSocket.sendText(payload.toString());
            } catch (Exception ignored) {
            }

        }
    }
}
