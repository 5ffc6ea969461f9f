/*
 * Shows a one-button dialog whose title, message, button text and alert id come from the fragment
 * arguments. A click pops the top back-stack entry if there is one, then reports button 1 with the
 * alert id and a null payload to the listener set through setListener. onBackPressed returns true,
 * so a host that asks its fragments first treats Back as consumed while this dialog is attached.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.R;

/**
 * Typical fragment to show one-button dialog info
 */
public final class AlertFragment extends LordatraBaseFragment {
    private View rootView;
    private DialogButtonListener listener;

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public @Nullable
    View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container,
                      final @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_lordatra_alert, container, false);
        // Arguments are required here: "alert_title", "alert_message", "alert_btn_text" and
        // "alert_id" are read directly from this bundle, and an absent "alert_id" reads as 0.
        Bundle bundle = getArguments();
        final String title = bundle.getString("alert_title");
        final String message = bundle.getString("alert_message");
        final String buttonText = bundle.getString("alert_btn_text");
        final int alertId = bundle.getInt("alert_id");
        ((TextView) rootView.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.tv_dialog_message)).setText(message);
        final TextView textButton = rootView.findViewById(R.id.tv_dialog_button);
        textButton.setText(buttonText);
        final AlertFragment fragment = this;
        LinearLayout button = rootView.findViewById(R.id.ll_dialog_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pop comes before the callback, so the dialog is already gone from the back
                // stack when the listener runs.
                if (fragment.getFragmentManager().getBackStackEntryCount() > 0) {
                    fragment.getFragmentManager().popBackStackImmediate();
                }
                // 1 identifies the single (positive) button
                listener.onDialogButtonClick(1, alertId, null);
            }
        });
        return rootView;
    }

    /**
     * Must be called before the button can be clicked, because the click handler calls this
     * listener directly.
     */
    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}
