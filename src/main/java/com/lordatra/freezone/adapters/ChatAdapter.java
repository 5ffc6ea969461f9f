/*
 * Shows a chat thread in a RecyclerView. Each ChatMessage becomes a row whose layout depends on
 * whether its sender is the local user. Binding fills in the message text, a "name • time" line
 * and the sender's initials. The adapter keeps the caller's list by reference, so the caller must
 * notify it after changing that list.
 */
package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.network.ChatMessage;
import com.lordatra.smi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ChatAdapter extends RecyclerView.Adapter {

    public static final class ChatViewHolder extends RecyclerView.ViewHolder {

        public TextView messageView;
        public TextView profileView;
        public TextView nameTimeView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            profileView = itemView.findViewById(R.id.profile);
            nameTimeView = itemView.findViewById(R.id.name_time);
            messageView = itemView.findViewById(R.id.chat_message);
        }
    }

    /**
     * Must be non-null, since getItemCount calls size() on it directly.
     */
    private List<ChatMessage> messages;

    public ChatAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    /**
     * The returned code is the viewType that onCreateViewHolder receives: 1 inflates the sent
     * layout and 2 the received one. Every message needs a non-null sender for this check.
     */
    @Override
    public final int getItemViewType(int position) {
        // Two view types: messages sent by the user
        // and messages received from others.
        if (messages.get(position).getSender().isSelf()) {
            return 1;
        }

        else {
            return 2;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatViewHolder myHolder = (ChatViewHolder) holder;
        ChatMessage chatMessage = messages.get(position);
        // A null message shows an empty text.
        if (chatMessage.getMessage() != null) {
            myHolder.messageView.setText(chatMessage.getMessage());
        } else {
            myHolder.messageView.setText("");
        }
        Date date = new Date(chatMessage.getTimestamp());
        // "hh:mm aa" is a 12-hour clock with an AM/PM marker, so a timestamp at 15:05 local time
        // gives "<name> • 03:05 PM" after the appends below.
        DateFormat formatter = new SimpleDateFormat("hh:mm aa");
        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder.append(chatMessage.getSender().getName())
                .append(" \u2022 ").append(formatter.format(date));

        myHolder.nameTimeView.setText(timeBuilder.toString());
        myHolder.profileView.setText(chatMessage.getSender().getInitials());

        if (!chatMessage.getSender().isSelf()) {
            // only received messages get a status dependent profile background
            if (chatMessage.getStatus() == 0) {
                // Status 0 is yellow, 1 is green and 2 is blue; any other value leaves the
                // background as it already was.
                myHolder.profileView.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_yellow);
            } else if (chatMessage.getStatus() == 1) {
                myHolder.profileView.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_green);
            } else if (chatMessage.getStatus() == 2) {
                myHolder.profileView.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_blue);
            }
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both view types use ChatViewHolder, so the sent and received layouts must both contain
        // the profile, name_time and chat_message ids. Any other viewType returns null.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_message_sent, parent, false);
            viewHolder = new ChatViewHolder(view);
        }
        else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_message_received, parent, false);
            viewHolder = new ChatViewHolder(view);
        }

        return viewHolder;
    }

}
