/*
 * Shows the pending key as a toast on each tick, every 3 seconds until 20 seconds have passed
 * after start() is called. Finishing does nothing further.
 */
package com.lordatra.smi.retry;

import android.os.CountDownTimer;

import com.lordatra.smi.internal.SmiManager;

public final class PendingKeyTimer extends CountDownTimer {
    private String pendingKey = null;

    public PendingKeyTimer(String pendingKey) {
        super(20000, 3000);
        this.pendingKey = pendingKey;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        SmiManager.getInstance();
        SmiManager.showToast(this.pendingKey, 1);
    }

    @Override
    public final void onFinish() {
    }
}
