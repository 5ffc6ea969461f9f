/*
 * Holds one chat entry: its text, its sender, a time in milliseconds and a numeric status that
 * ChatAdapter maps to a profile color.
 */
package com.lordatra.freezone.network;

import com.lordatra.freezone.ui.chat.ChatUser;

import retrofit2.Response;

public final class ChatMessage {

    private String message;
    private int status;

    private ChatUser sender;
    private long timestamp;

    public ChatMessage() {
    }

    /**
     * Leaves status at its default of 0.
     */
    public ChatMessage(String message, ChatUser sender, long timestamp) {
        this.message = message;
        this.sender = sender;
        this.timestamp = timestamp;
    }

    public ChatMessage(String message, ChatUser sender, long timestamp, int status) {
        this.message = message;
        this.sender = sender;
        this.timestamp = timestamp;
        this.status = status;
    }

    /**
     * Counts 2xx and 3xx codes as success, so 204 or 304 pass and 404 or 500 do not. RetryCallback
     * uses this to decide whether to retry a response.
     */
    public static boolean isSuccessful(Response response) {
        return response.code() >= 200 && response.code() < 400;
    }

    public final String getMessage() {
        return message;
    }

    public final int getStatus() {
        return status;
    }

    public final ChatUser getSender() {
        return sender;
    }

    public final long getTimestamp() {
        return timestamp;
    }

}
