package com.lordatra.freezone.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.HomeStart;
import com.lordatra.freezone.ui.LiveActivity;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;
import com.neovisionaries.ws.client.WebSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /** Starts a live screen on the channel as a device with the given ANDROID_ID (resume stops at SendScheduler). */
    static ActivityController<LiveActivity> startLive(String androidId, String channel) throws Exception {
        HomeStart.prepare();
        Context app = RuntimeEnvironment.getApplication();
        SmiVpnSdk.initSponsoredData(app.getString(R.string.fz_api_key), app, R.drawable.ic_placeholder,
                MessagingType.NOTIFICATION, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Intent intent = new Intent(app, LiveActivity.class).putExtra("channelId", channel).putExtra("liveCount", "42");
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, intent).create().start().postCreate(null);
        ChatFragment chat = chat(live.get());
        // Connected; the subscription goes out from the connect callback right after.
        assertTrue(HomeStart.await(() -> socket(chat).isOpen()));
        Thread.sleep(300);
        return live;
    }

    static WebSocket socket(ChatFragment chat) {
        try {
            Field socket = ChatFragment.class.getDeclaredField("webSocket");
            socket.setAccessible(true);
            return (WebSocket) socket.get(chat);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ChatFragment chat(LiveActivity live) {
        return (ChatFragment) live.getSupportFragmentManager().findFragmentById(R.id.chat_frgment);
    }

    static void send(LiveActivity live, String text) {
        ((EditText) live.findViewById(R.id.edittext_chatbox)).setText(text);
        live.findViewById(R.id.button_chatbox_send).performClick();
    }

    /** Each shown row as "initials|message". */
    static List<String> rows(LiveActivity live) {
        RecyclerView list = live.findViewById(R.id.reyclerview_message_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.profile)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.chat_message)).getText());
        }
        return rows;
    }

    @Test
    public void twoClientsOnOneChannelSeeEachOthersMessagesAndNotTheirOwnEcho() throws Exception {
        LiveActivity a = startLive("aaaaaaaaaaaa11", "live-1").get();
        LiveActivity b = startLive("bbbbbbbbbbbb22", "live-1").get();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        ((RecyclerView) b.findViewById(R.id.reyclerview_message_list)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                    }
                });
        assertEquals("42", ((TextView) a.findViewById(R.id.live_count)).getText().toString());

        send(a, "hello from a");
        assertTrue(HomeStart.await(() -> rows(b).size() == 1));
        send(b, "hello from b");
        assertTrue(HomeStart.await(() -> rows(a).size() == 2));
        Thread.sleep(300);

        // Both run in one process, so they share the engine's user label and its initials.
        String own = rows(a).get(0).split("\\|")[0];
        List<String> both = List.of(own + "|hello from a", own + "|hello from b");
        assertEquals(both, rows(a));
        assertEquals(both, rows(b));
        assertEquals(List.of(true, true), onMainThread);
    }

    /** Background resource of each shown row's initials. */
    static List<Integer> colours(LiveActivity live) {
        RecyclerView list = live.findViewById(R.id.reyclerview_message_list);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            colours.add(shadowOf(list.getChildAt(i).findViewById(R.id.profile).getBackground()).getCreatedFromResId());
        }
        return colours;
    }

    @Test
    public void receivedMessagesShowInitialsAndAFixedColourPerSenderAndOthersAreDropped() throws Exception {
        LiveActivity live = startLive("cccccccccccc33", "rules").get();
        ChatFragment chat = chat(live);
        List<Integer> inserted = new ArrayList<>();
        ((RecyclerView) live.findViewById(R.id.reyclerview_message_list)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        inserted.add(positionStart);
                    }
                });
        String[] payloads = {
                "{'name':'Ada Lovelace','content':'1','userId':'u1','event':'channel_message'}",
                "{'name':'Ada','content':'2','userId':'u2','event':'channel_message'}",
                "{'name':'x','content':'3','userId':'u3','event':'channel_message'}",
                "{'name':'Me','content':'echo','userId':'cccccccccccc33','event':'channel_message'}",
                "{'name':'Bob','content':'other event','userId':'u4','event':'presence'}",
                "{'name':'Bob','content':'no sender','event':'channel_message'}",
                "{'name':'Ada Lovelace','content':'4','userId':'u1','event':'channel_message'}",
        };
        for (String payload : payloads) {
            chat.onMessageReceived(payload);
        }
        send(live, "");

        assertEquals(List.of("AL|1", "AD|2", "X|3", "AL|4"), rows(live));
        assertEquals(colours(live).get(0), colours(live).get(3));
        assertEquals(List.of(0, 1, 2, 3), inserted);
    }

    @Test
    public void aRecreatedLiveScreenHasOneChatAndClosesTheOldSocketAndAClosedOneTakesNoLimitResult() throws Exception {
        ActivityController<LiveActivity> first = startLive("dddddddddddd44", "again");
        WebSocket old = socket(chat(first.get()));
        Bundle state = new Bundle();
        first.saveInstanceState(state).stop().destroy();
        ActivityController<LiveActivity> again = Robolectric.buildActivity(LiveActivity.class, first.getIntent())
                .create(state).start().postCreate(state);
        assertTrue(HomeStart.await(() -> !old.isOpen()));
        assertEquals(2, again.get().getSupportFragmentManager().getFragments().size());

        again.stop().destroy();
        FreeZoneEngine.getInstance().onChange(new SmiResult(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED));
        assertEquals("", LiveActivity.getNotificationText());
    }
}
