/*
 * Shows a progress alert whose only text is the "alert_message" argument, placed in the
 * description view. onBackPressed returns true, so a host that asks its fragments first treats
 * Back as consumed while this alert is attached.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.smi.R;

public final class ProgressAlertFragment extends LordatraBaseFragment {
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.progress_lordatra_alert, container, false);
        // Arguments must be set before the view is created, because the message is read from them
        // directly.
        Bundle bundle = getArguments();
        final String message = bundle.getString("alert_message");
        ((TextView) rootView.findViewById(R.id.description)).setText(message);
        return rootView;
    }
}
