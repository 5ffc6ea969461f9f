/*
 * Shows a two-button dialog built from the fragment arguments: a title, a message, both button
 * labels, an alert id and an optional Parcelable. Either button pops the top back-stack entry if
 * one exists, then calls the listener set through setListener. The positive button sends 1 with
 * the Parcelable, and the negative button sends 2 with null. The instructions section is hidden,
 * and onBackPressed returns true, so Back is consumed while the dialog is attached.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.os.Parcelable;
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
 * Typical fragment to show two-button dialog info
 */
public final class TwoButtonAlertFragment extends LordatraBaseFragment {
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
        rootView = inflater.inflate(R.layout.frag_lordatra_alert_two_buttons, container, false);
        Bundle bundle = getArguments();
        final String title = bundle.getString("alert_title");
        final String message = bundle.getString("alert_message");
        final String positiveButtonText = bundle.getString("alert_btn_text");
        final String negativeButtonText = bundle.getString("alert_negative_btn_text");
        // getInt returns 0 when "alert_id" is absent.
        final int alertId = bundle.getInt("alert_id");
        // Stays null when "alert_parcelable_object" is absent, and the positive click then passes
        // null.
        Parcelable parcelableData = null;
        if (bundle.containsKey("alert_parcelable_object")) {
            parcelableData = bundle.getParcelable("alert_parcelable_object");
        }

        ((TextView) rootView.findViewById(R.id.tv_dialog_two_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.tv_dialog_two_message)).setText(message);
        ((TextView) rootView.findViewById(R.id.tv_dialog_button_positive)).setText(positiveButtonText);
        ((TextView) rootView.findViewById(R.id.tv_dialog_button_negative)).setText(negativeButtonText);

        // By default do not show instructions
        rootView.findViewById(R.id.ll_instructions).setVisibility(View.GONE);

        // Final copy so the anonymous click listener can capture it.
        final Parcelable parcelableDataFinal = parcelableData;
        final TwoButtonAlertFragment fragment = this;
        LinearLayout buttonPositive = rootView.findViewById(R.id.ll_dialog_button_positive);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping first removes the dialog before the listener runs, which matters when
                // the listener finishes the activity, as WebDialogListener and LiveDialogListener
                // do for button 2.
                if (fragment.getFragmentManager().getBackStackEntryCount() > 0) {
                    fragment.getFragmentManager().popBackStackImmediate();
                }
                listener.onDialogButtonClick(1, alertId, parcelableDataFinal);
            }
        });

        // Unlike the positive button, this one always sends a null payload, even when a Parcelable
        // was supplied.
        LinearLayout buttonNegative = rootView.findViewById(R.id.ll_dialog_button_negative);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment.getFragmentManager().getBackStackEntryCount() > 0) {
                    fragment.getFragmentManager().popBackStackImmediate();
                }
                listener.onDialogButtonClick(2, alertId, null);
            }
        });
        return rootView;
    }

    /**
     * Must be set before any click, because both click handlers call this listener directly.
     */
    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}
