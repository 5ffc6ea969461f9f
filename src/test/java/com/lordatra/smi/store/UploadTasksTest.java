package com.lordatra.smi.store;

import static org.junit.Assert.assertEquals;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The upload tasks drain the queues that the loggers fill. A successful upload (which clears them)
 * can't be had: SmiHttpClient.postJson stops at TokenHasher's emptied string before it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTasksTest {

    @Test
    public void queuedEventsAreKeptWhenTheUploadFails() {
        SmiManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        DeviceUtils.deferredQueue.clear();
        DeviceUtils.uploadQueue.clear();
        ErrorLogger.report("label", "kind", "message", 1);
        DeviceUtils.uploadQueue.offer(new ErrorLogger("1", "1", new HashMap<>(), "retry", true));

        new PendingUploadTask(RuntimeEnvironment.getApplication()).run();
        new RetryUploadTask(RuntimeEnvironment.getApplication()).run();
        // no upload address yet: each task keeps its queue and reports the failure as a pending event
        assertEquals(1, DeviceUtils.retryEvents.size());
        assertEquals(3, DeviceUtils.pendingEvents.size());
    }
}
