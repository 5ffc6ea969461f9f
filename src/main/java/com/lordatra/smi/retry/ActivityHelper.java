package com.lordatra.smi.retry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;

/**
 * Shows the SDK's alerts (as a notification, a dialog on the tracked activity, or both), keeps the
 * one shown and the last result, and clears them.
 */
public final class ActivityHelper {

    public enum AlertType { STATUS, REPORT, DIALOG, NOTIFICATION, POPUP, BOTH, NONE, SD_STATE, DISCONNECT }

    private static final int NOTIFICATION_ID = 7301;
    private static final String CHANNEL_ID = "sd_status";

    private static AlertType shownType;
    private static int shownCode;
    private static AlertDialog dialog;
    private static Activity trackedActivity;
    private static SmiResult lastResult;
    private static String lastPayload;
    private static int window;

    private ActivityHelper() {
    }

    /**
     * Shows the alert for a status code. A disconnect alert stops sponsored data first; NONE only
     * records the alert.
     */
    public static void showAlert(Context context, AlertType type, int code) {
        shownType = type;
        shownCode = code;
        if (type == AlertType.DISCONNECT) {
            SmiManager.getInstance().stopSd();
        }
        if (type == AlertType.NONE || context == null) {
            return;
        }
        String message = SdStatusMessages.messageFor(code);
        Activity activity = context instanceof Activity ? (Activity) context : trackedActivity;
        boolean popup = type == AlertType.DIALOG || type == AlertType.POPUP || type == AlertType.BOTH;
        if (popup && activity != null && !activity.isFinishing()) {
            dismissDialog();
            dialog = new AlertDialog.Builder(activity).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        if (!popup || type == AlertType.BOTH) {
            notify(context, message);
        }
    }

    /** Takes the status alert away once sponsored data is off. */
    public static void checkAlert(Context context) {
        if (shownType == AlertType.STATUS || shownType == AlertType.REPORT) {
            dismissAlert(context);
        }
    }

    public static void dismissAlert(Context context) {
        dismissDialog();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
        shownType = null;
        shownCode = 0;
    }

    /** Takes the shown alert away; an activity is kept for the dialogs that follow. */
    public static void trackActivity(Context context) {
        dismissAlert(context);
        if (context instanceof Activity) {
            trackedActivity = (Activity) context;
        }
    }

    /** Forgets the alert, the result and the tracked activity. */
    public static void clearState(Context context) {
        dismissAlert(context);
        lastResult = null;
        trackedActivity = null;
    }

    /** Shows the current alert again. */
    public static void refresh(Context context) {
        if (shownType != null) {
            showAlert(context, shownType, shownCode);
        }
    }

    public static void prepare(Context context) {
        SdStatusMessages.setContext(context);
    }

    public static void report(SmiResult result) {
        lastResult = result;
    }

    public static void launch(int window) {
        ActivityHelper.window = window;
    }

    public static void resetState() {
        shownType = null;
        shownCode = 0;
        lastPayload = null;
    }

    public static void sendPayload(String payload) {
        lastPayload = payload;
    }

    private static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static void notify(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = SmiManager.getInstance().getNotificationIcon();
        builder.setSmallIcon(icon != -1 ? icon : android.R.drawable.stat_notify_sync).setContentText(message);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
