package com.lordatra.freezone.adapters;

import android.util.Log;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public final class ImageLoadCallback implements Callback {

    public final int position;

    /**
     * The {@link AppCardAdapter.AppCardViewHolder} whose image is being loaded.
     */
    private AppCardAdapter.AppCardViewHolder viewHolder;

    /** {@link AppModel} corresponding to the {@link #viewHolder}
     * whose image is being loaded.
     * @see AppCardAdapter.AppCardViewHolder
     */
    private AppModel model;

    public ImageLoadCallback(AppCardAdapter.AppCardViewHolder holder, int position, AppModel app) {
        viewHolder = holder;
        this.position = position;
        model = app;
    }

    @Override
    public final void onSuccess() {
    }

    /**
     * On a failed load the image URL is resolved through the engine and tried once more.
     */
    @Override
    public final void onError() {
        Log.i(AppCardAdapter.getTag(), "Image binding Error: " + position);
        // if there's an error then resolve the image url
        // and load the image again for one time only

        String resolvedUrl = FreeZoneEngine.getInstance()
                .resolveUrl(model.getImageLink());

        Picasso.with(AppCardAdapter.AppCardViewHolder.getContext(viewHolder))
                .load(resolvedUrl).placeholder(R.drawable.ic_placeholder)
                .into(viewHolder.image, new RetryImageCallback(this));
    }

}
