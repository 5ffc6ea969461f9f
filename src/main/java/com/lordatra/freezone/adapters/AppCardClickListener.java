package com.lordatra.freezone.adapters;

import android.view.View;

import com.lordatra.freezone.model.AppModel;

/**
 * Class implementing {@link View.OnClickListener}; when an app
 * card layout is clicked it passes the {@link AppModel} at the
 * card's position to the adapter's listener.
 */
public final class AppCardClickListener implements View.OnClickListener {

    private AppCardAdapter adapter;
    private int position = 0;

    public AppCardClickListener(AppCardAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }

    /**
     * This listener is attached to the card container in
     * {@link AppCardAdapter#onBindViewHolder}.
     * @param view The clicked card container.
     */
    @Override
    public final void onClick(View view) {
        // The position is fixed at bind time, so it must still index apps when clicked, or get
        // throws.
        AppCardAdapter.getListener(adapter).onItemClick((AppModel) AppCardAdapter.getApps(adapter).get(position));
    }

}
