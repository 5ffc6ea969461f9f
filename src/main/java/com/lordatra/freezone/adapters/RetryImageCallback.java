/*
 * Ends the image reload started by ImageLoadCallback.onError. Success does nothing, and a failure
 * is only logged with the card position, so no further reload follows.
 */
package com.lordatra.freezone.adapters;

import android.util.Log;

import com.squareup.picasso.Callback;

public final class RetryImageCallback implements Callback {

    /** Stores the reference to the {@link ImageLoadCallback} */
    private ImageLoadCallback imageLoadCallback;

    public RetryImageCallback(ImageLoadCallback imageLoadCallback) {
        this.imageLoadCallback = imageLoadCallback;
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onError() {
        Log.i(AppCardAdapter.getTag(), "ReAttempt - Image binding Error: " + imageLoadCallback.position);
    }

}
