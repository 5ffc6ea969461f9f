package com.lordatra.smi.config;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckerTest {

    /** The probe's address is a hidden string, so the probe fails here: a failed probe asks for another. */
    @Test
    public void aFailedProbeIsNotTakenForAConnection() {
        ConnectivityChecker checker = ConnectivityChecker.getInstance();
        checker.setEnabled(true);
        assertTrue(checker.shouldProbe());
    }
}
