package com.lordatra.freezone.interfaces;

import com.lordatra.freezone.model.AppModel;

public interface AppItemListener {
    /**
     * Fired when an app card is clicked.
     */
    void onItemClick(AppModel app);

    /**
     * Fired when the last card has been bound.
     */
    void onLastItemLoaded(int position, boolean firstLoad);
}
