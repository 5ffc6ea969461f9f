/*
 * Shows a web page inside a full-screen activity with a back arrow and sdView, which follows
 * SmiManager and VPN state. onCreate reads the "webLink" extra, passes it to the engine, and adds
 * the web fragment unless one was restored. It also registers smiListener as the engine's
 * user-limit callback, which onDestroy clears. When that callback fires, the page's progress
 * layout is hidden and a two-button alert goes on top; its WebDialogListener posts
 * notificationText. Back goes first to fragments that can consume it, then closes the activity.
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
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.freezone.interfaces.SmiResultListener;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnStateMonitor;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Webview with progress bar
 */
public class WebActivity extends AppCompatActivity implements SdStateListener {

    /**
     * Taken from the "webLink" extra; when it is null, onCreate adds no fragment.
     */
    private String webLink;


    /**
     * Either the fragment restored under tag "webFragment" or the one onCreate adds; showAlert
     * casts it to reach its progress layout.
     */
    private Fragment webFragment;
    /**
     * Log tag, used only in onBackPressed.
     */
    private static String logTag = "[dmi]WebviewActivity";

    private LinearLayout sdView;
    private LinearLayout backArrow;
    private SmiResultListener smiListener;

    /**
     * Built in the constructor but only run after onCreate registers it, so getString runs once
     * the activity has a context.
     */
    public WebActivity() {
        final WebActivity activity = this;
        smiListener = new SmiResultListener() {
            @Override
            public void onSmiResult(SmiResult smiResult) {
                FreeZoneEngine freeZoneEngine = FreeZoneEngine.getInstance();
                // Stored before the alert opens, because WebDialogListener posts this text when
                // either button is pressed.
                notificationText = freeZoneEngine.getFupNotificationDescription();

                showAlert(activity, freeZoneEngine.getLimitReachedTitle(),
                        freeZoneEngine.getFupDescription(), getString(R.string.fz_continue), getString(R.string.fz_close));
            }
        };
    }

    /**
     * Static, so one value is shared by every WebActivity instance; WebDialogListener reads it
     * through getNotificationText.
     */
    private static String notificationText = "";

    public static LinearLayout getSdView(WebActivity activity) {
        return activity.sdView;
    }

    /**
     * Posts the text as a dismissible notification with id 21, so each call replaces the previous
     * notification with that id. From API 26 the "smisdk" channel must exist first, so it is
     * created on each call; creating an existing channel is allowed.
     */
    public static void showNotification(WebActivity activity, String notifyText) {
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
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
        bigTextStyle.bigText(notifyText);
        builder.setStyle(bigTextStyle);
        builder.setContentText(notifyText);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationManager.notify(notificationId, builder.build());
    }

    public static void showAlert(WebActivity activity, String title, String message,
                                       String yesButton, String noButton) {
        // Null when no web link was given, and then only the alert is shown.
        final LordatraWebFragment lordatraWebFragment = (LordatraWebFragment) activity.webFragment;
        if (lordatraWebFragment != null) {
            // Any exception while hiding the progress layout is logged, so the alert below is
            // still added.
            try {
                lordatraWebFragment.progressLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final TwoButtonAlertFragment twoButtonAlertFragment = new TwoButtonAlertFragment();
        FreeZoneEngine freeZoneEngine = FreeZoneEngine.getInstance();
        Bundle bundle = freeZoneEngine.buildAlertBundle(title, message, yesButton, noButton,
                10);
        twoButtonAlertFragment.setArguments(bundle);
        final WebDialogListener alertListener = new WebDialogListener(activity);
        twoButtonAlertFragment.setListener(alertListener);
        // Added over the web fragment in the same container and pushed on the back stack, so the
        // dialog's buttons can pop it. commitAllowingStateLoss does not throw when state is
        // already saved.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.dmi_frame_layout_container,
                twoButtonAlertFragment, "alertFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Log.i(logTag, "onBackPressed");
        boolean backHandled = false;

        // All inner fragments gets back first
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LordatraBaseFragment) {
                if (((LordatraBaseFragment)fragment).onBackPressed()) {
                    backHandled = true;
                    break;
                }
            }
        }

        if (!backHandled) {
            // When the web fragment is on the back stack, super.onBackPressed pops it, so finish()
            // is what actually closes the activity on this same press.
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lordatra_web);
        sdView = findViewById(R.id.ll_sd_view_web);
        backArrow = findViewById(R.id.ll_back_arrow_web);
        Intent intent = getIntent();
        // A null intent, or a missing extra, leaves webLink null, and no fragment is added.
        if (intent != null) {
            webLink = intent.getStringExtra("webLink");
        }
        // Makes smiListener the engine's user-limit callback; onDestroy resets it to null.
        FreeZoneEngine.getInstance().setUserLimitCallback(smiListener);
        // Local class that is both the click listener and the Runnable: a click posts this object
        // to the UI thread, and run then calls onBackPressed.
        class BackArrowListener implements View.OnClickListener, Runnable {
            private WebActivity activity;

            public BackArrowListener(WebActivity activity) {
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
        if (webLink != null) {
            // The web link is set before the fragment is created.
            FreeZoneEngine.getInstance().setWebLink(webLink);
            // Looks up the fragment by tag so a recreated activity reuses it and keeps showAlert's
            // reference valid.
            webFragment = getSupportFragmentManager().findFragmentByTag("webFragment");
            if (webFragment != null) {
                // A recreated activity keeps the fragment it restored.
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            webFragment = new LordatraWebFragment();
            transaction.add(R.id.dmi_frame_layout_container, webFragment, "webFragment");
            // Being on the back stack is why onBackPressed needs finish() after
            // super.onBackPressed.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VpnStateMonitor.getInstance().clearConnectionListener();
        FreeZoneEngine.getInstance().setUserLimitCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSupportActionBar returns null when the theme has no action bar, so it is checked
        // before hiding.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Registers as the connection listener on every resume, and clears it only in onDestroy.
        VpnStateMonitor.getInstance().setConnectionListener(this);
        // On resume sdView is shown only when the state is SD_AVAILABLE and VpnStatus reports a
        // connected VPN. onSdAvailable shows it without checking the VPN.
        if (SmiManager.getInstance().getState() == SdState.SD_AVAILABLE && VpnStatus.isVPNConnected()){
            if (sdView != null) {
                try {
                    // Exceptions from posting are logged so resume continues.
                    runOnUiThread(new WebShowRunnable(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (sdView != null) {
                try {
                    runOnUiThread(new WebHideRunnable(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSdAvailable() {
        if (sdView != null) {
            try {
                runOnUiThread(new WebShowRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSdUnavailable() {
        if (sdView != null) {
            try {
                runOnUiThread(new WebHideRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read by WebDialogListener when it posts the notification.
     */
    public static String getNotificationText() {
        return notificationText;
    }

    /**
     * Returns the value just passed in, not the previous one.
     */
    public static String setNotificationText(String notificationText) {
        WebActivity.notificationText = notificationText;
        return notificationText;
    }
}
