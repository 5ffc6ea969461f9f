package com.lordatra.smi.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.sync.FlagStore;
import com.lordatra.smi.util.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The trackers that AnalyticsReporter holds, driven through their own classes: the reporter itself
 * can't be built (its SendScheduler stops at a hidden system-service name), nor can the paths that
 * call AnalyticsReporter.getInstance() (tracked time of a long period while the app is in front).
 */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackersTest {

    @Before
    public void setUp() {
        SmiManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        FlagStore.getInstance().setEnabled(true);
        SharedPreferencesHelper.getPreferences().edit().clear().commit();
    }

    @Test
    public void trackersCountASession() {
        UsageCounters counters = new UsageCounters();
        counters.recordSession(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        counters.recordSession(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        counters.recordElapsed();
        new ConnectionCounter().recordConnection();

        assertEquals("90", records(counters.getSink().getPrimaryDurations()));
        assertEquals(1, counters.getTimer().getResetCount());
        ConnectionCounter stored = new ConnectionCounter();
        assertEquals(1, DeviceUtils.isAvailable() ? stored.getOfflineCount() : stored.getOnlineCount());
    }

    @Test
    public void expiryCountsShortPeriodsAsResetsAndResetClearsThem() {
        ExpiryTimer timer = new ExpiryTimer();
        timer.setExpiry(false, 5000);
        timer.setExpiry(true, 20000);
        assertEquals(1, timer.getResetCount());
        assertEquals("20", records(timer.getToken()));
        assertEquals(1, new ExpiryTimer().getResetCount());

        FlagStore.getInstance().setEnabled(false);
        timer.reset();
        assertEquals(1, timer.getResetCount());
        FlagStore.getInstance().setEnabled(true);
        timer.reset();
        assertEquals(0, timer.getResetCount());
        assertEquals("", timer.getToken());
        assertEquals(0, new ExpiryTimer().getResetCount());
        // the session time starts again from nothing
        timer.setExpiry(true, 10000);
        assertTrue(SharedPreferencesHelper.getPreferences().getAll().containsValue(10L));
    }

    @Test
    public void shortSessionsCountByTheirRulesAndLongOnesAddTime() {
        UsageTimer sink = new UsageTimer();
        sink.recordPrimaryUsage(false, 5000);
        FlagStore.getInstance().setEnabled(false);
        sink.recordPrimaryUsage(false, 5000);
        sink.recordSecondaryUsage(false, 5000);
        sink.recordPrimaryUsage(true, 40000);
        assertEquals(2, sink.getSecondaryCount());
        assertEquals("", sink.getPrimaryDurations());
        FlagStore.getInstance().setEnabled(true);
        sink.recordPrimaryUsage(true, 40000);
        assertEquals("40", records(sink.getPrimaryDurations()));
    }

    @Test
    public void sessionLogJsonHoldsHoursAndTimesOrNothing() throws Exception {
        SessionLog log = new SessionLog();
        assertNull(log.toJson());
        log.recordTime(40);
        log.recordTime(60);
        JSONObject json = log.toJson();
        assertEquals(2, json.length());
        assertTrue(json.toString().contains("[40,60]"));
    }

    /** The numbers of a delimited log, space-separated. */
    private static String records(String log) {
        return log.replaceAll("\\D+", " ").trim();
    }
}
