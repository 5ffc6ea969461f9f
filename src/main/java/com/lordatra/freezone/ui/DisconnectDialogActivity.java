/*
 * Shows a modal two-button dialog asking whether to disconnect free data, filling its layout's
 * title, message and button texts from string resources. The positive button has ActivityHelper
 * raise a DISCONNECT alert carrying the current status code. The negative button records in
 * SmiManager that the user stays opted in and clears the pending-disconnect and dialog-showing
 * flags. Both buttons then close the activity, and back presses are swallowed, so the buttons are
 * the only way out.
 */
package com.lordatra.freezone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.smi.R;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.retry.ActivityHelper;
import com.lordatra.smi.retry.SdStatusMessages;

public class DisconnectDialogActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disconnect_vpn_layout);

        ((TextView) findViewById(R.id.tv_dialog_two_title)).setText(R.string.fz_title_disconnect_free_data);
        ((TextView) findViewById(R.id.tv_dialog_two_message)).setText(R.string.fz_description_disconnect_free_data);
        ((TextView) findViewById(R.id.tv_dialog_button_positive)).setText(R.string.fz_pos_button_disconnect_free_data);
        ((TextView) findViewById(R.id.tv_dialog_button_negative)).setText(R.string.fz_neg_button_disconnect_free_data);

        // The layout has an instructions block that this dialog leaves hidden.
        findViewById(R.id.ll_instructions).setVisibility(View.GONE);

        final Activity activity = this;

        findViewById(R.id.ll_dialog_button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // The alert is raised against the context held by SmiManager rather than this
                // activity, which finishes right after.
                ActivityHelper.showAlert(SmiManager.getInstance().getContext(), ActivityHelper.AlertType.DISCONNECT,
                        SdStatusMessages.getStatusCode());
                activity.finish();
            }
        });
        findViewById(R.id.ll_dialog_button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SmiManager.getInstance().setUserOptedIn(true);
                SmiManager.getInstance().setDisconnectRequested(false);
                SmiManager.getInstance().setDialogShowing(false);
                activity.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        //Nothing happens
    }
}
