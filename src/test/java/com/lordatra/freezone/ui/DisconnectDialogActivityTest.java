package com.lordatra.freezone.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordatra.smi.R;
import com.lordatra.smi.internal.SmiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DisconnectDialogActivityTest {

    /** SmiManager keeps these flags without getters; the test reads them as they are stored. */
    static boolean flag(String name) throws Exception {
        Field field = SmiManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(SmiManager.getInstance());
    }

    @Test
    public void backDoesNothingAndNegativeKeepsTheUserOptedInAndClearsTheFlags() throws Exception {
        SmiManager manager = SmiManager.getInstance();
        manager.setUserOptedIn(false);
        manager.setDisconnectRequested(true);
        manager.setDialogShowing(true);
        DisconnectDialogActivity dialog = Robolectric.buildActivity(DisconnectDialogActivity.class)
                .create().start().postCreate(null).get();

        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.ll_dialog_button_negative).performClick();
        assertTrue(flag("userOptedIn"));
        assertFalse(flag("disconnectRequested"));
        assertFalse(flag("dialogShowing"));
        assertTrue(dialog.isFinishing());
    }
}
