/*
 * Hosts a live screen. It places a web fragment and a chat fragment into two containers, shows a
 * live-count label and a back arrow, and shows or hides sdView to follow the SmiManager state.
 * While it exists, it is VpnStateMonitor's connection listener and its smiListener is the engine's
 * user-limit callback. When that callback fires, it stores the engine's notification text and
 * opens a two-button alert; the alert's LiveDialogListener posts that text as a notification.
 * onDestroy clears both registrations.
 */
package com.lordatra.freezone.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.freezone.interfaces.SmiResultListener;
import com.lordatra.freezone.ui.chat.ChatFragment;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnStateMonitor;

public class LiveActivity extends AppCompatActivity implements SdStateListener {
    private LinearLayout sdView;
    private LinearLayout backArrow;
    /**
     * Static, so one value is shared by every instance and outlives any single activity;
     * LiveDialogListener reads it through getNotificationText.
     */
    private static String notificationText = "";
    private SmiResultListener smiListener;
    private ChatFragment chatFragment;
    private LordatraWebFragment youtubeFragment;

    /**
     * Built in the constructor but only run after onCreate registers it, so getString inside it
     * runs once the activity has a context.
     */
    public LiveActivity() {
        final LiveActivity activity = this;
        smiListener = new SmiResultListener() {
            @Override
            public void onSmiResult(SmiResult smiResult) {
                FreeZoneEngine freeZoneEngine = FreeZoneEngine.getInstance();
                // Stored before the alert opens, because the dialog listener posts this text when
                // either button is pressed.
                notificationText = freeZoneEngine.getFupNotificationDescription();

                showAlert(activity, freeZoneEngine.getLimitReachedTitle(),
                        freeZoneEngine.getFupDescription(), getString(R.string.fz_continue), getString(R.string.fz_close));
            }
        };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the platform rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_lordatra_live);
        TextView liveCountView = findViewById(R.id.live_count);
        sdView = findViewById(R.id.ll_sd_view);
        backArrow = findViewById(R.id.ll_back_arrow);

        Intent intent = getIntent();
        // Stays null when the extra is absent, and the chat fragment is then created without
        // arguments.
        String channelId = null;
        if (intent.hasExtra("channelId")) {
            channelId = intent.getStringExtra("channelId");
        }

        if (intent.hasExtra("liveCount")) {
            String liveCountReceived = intent.getStringExtra("liveCount");
            if (liveCountReceived != null) {
                // A missing or null extra leaves the view unchanged.
                liveCountView.setText(liveCountReceived);
            }
        }
        // Makes this activity's smiListener the engine's user-limit callback; onDestroy resets it
        // to null.
        FreeZoneEngine.getInstance().setUserLimitCallback(smiListener);
        youtubeFragment = new LordatraWebFragment();
        chatFragment = new ChatFragment();
        if (channelId != null) {
            Bundle args = new Bundle();
            args.putString("channelId", channelId);
            chatFragment.setArguments(args);
        }
        // Both fragments go into one transaction, so on a fresh start they are attached together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.youtube_fragment, youtubeFragment);
        transaction.add(R.id.chat_frgment, chatFragment);
        // A recreated activity keeps the fragments it restored.
        if (savedInstanceState == null) {
            transaction.commit();
        }
        // Local class that is both the click listener and the Runnable: a click posts this object
        // to the UI thread, and run then calls onBackPressed.
        class BackArrowListener implements View.OnClickListener, Runnable {
            private LiveActivity activity;

            public BackArrowListener(LiveActivity activity) {
                this.activity = activity;
            }
            @Override
            public void onClick(View view) {
                activity.runOnUiThread(this);
            }

            @Override
            public void run() {
                activity.onBackPressed();
            }
        };
        backArrow.setOnClickListener(new BackArrowListener(this));
    }

    /**
     * Builds the alert's arguments with the engine's buildAlertBundle, passing 10 as the final
     * argument, and wires LiveDialogListener to the buttons. The fragment is added to
     * R.id.dialog_frame with tag "alertFragment" and pushed on the back stack so its buttons can
     * pop it. commitAllowingStateLoss does not throw when state is already saved, but that
     * transaction may then be lost if the activity is restored.
     */
    public static void showAlert(LiveActivity activity, String title, String message,
                                 String yesButton, String noButton) {
        final TwoButtonAlertFragment twoButtonAlertFragment = new TwoButtonAlertFragment();
        FreeZoneEngine freeZoneEngine = FreeZoneEngine.getInstance();
        Bundle bundle = freeZoneEngine.buildAlertBundle(title, message, yesButton, noButton,
                10);
        twoButtonAlertFragment.setArguments(bundle);
        final LiveDialogListener alertListener = new LiveDialogListener(activity);
        twoButtonAlertFragment.setListener(alertListener);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.dialog_frame,
                twoButtonAlertFragment, "alertFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Posts the text as a dismissible notification with id 21, so each call replaces the previous
     * notification with that id. From API 26 a channel must exist before posting, so "smisdk" is
     * created on every call; creating a channel that already exists is allowed.
     */
    public static void showNotification(LiveActivity activity, String notifyText) {
        int notificationId = 21;
        NotificationManager notificationManager = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("smisdk", "SMI SDK",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(activity, "smisdk");
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setContentTitle(FreeZoneEngine.appLabel).
                setSmallIcon(SmiManager.getInstance().getNotificationIcon());
        builder.setOngoing(false);
        // BigTextStyle shows the full text when the notification is expanded, while setContentText
        // supplies the collapsed line.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
        bigTextStyle.bigText(notifyText);
        builder.setStyle(bigTextStyle);
        builder.setContentText(notifyText);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the monitor's and the engine's listeners when this activity is destroyed.
        VpnStateMonitor.getInstance().clearConnectionListener();
        FreeZoneEngine.getInstance().setUserLimitCallback(null);
    }

    /**
     * Registers as the connection listener on every resume and applies the current state right
     * away instead of waiting for the next callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        VpnStateMonitor.getInstance().setConnectionListener(this);
        if (SmiManager.getInstance().getState() == SdState.SD_AVAILABLE){
            if (sdView != null) {
                // runOnUiThread runs the Runnable at once on the UI thread, as in onResume, or
                // posts it there from any other thread.
                runOnUiThread(new LiveShowRunnable(this));
            }
        } else {
            if (sdView != null) {
                runOnUiThread(new LiveHideRunnable(this));
            }
        }
    }

    /**
     * Goes through runOnUiThread so the visibility change happens on the UI thread, whichever
     * thread reports the state.
     */
    @Override
    public void onSdAvailable() {
        if (sdView != null) {
            runOnUiThread(new LiveShowRunnable(this));
        }
    }

    @Override
    public void onSdUnavailable() {
        if (sdView != null) {
            runOnUiThread(new LiveHideRunnable(this));
        }
    }

    /**
     * Static accessor that the show and hide runnables use, since they hold only the activity.
     */
    public static LinearLayout getSdView(LiveActivity activity) {
        return activity.sdView;
    }

    public static String getNotificationText() {
        return notificationText;
    }

    /**
     * Returns the value just passed in, not the previous one.
     */
    public static String setNotificationText(String notificationText) {
        LiveActivity.notificationText = notificationText;
        return notificationText;
    }
}
