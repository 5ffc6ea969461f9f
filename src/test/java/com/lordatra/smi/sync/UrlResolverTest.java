package com.lordatra.smi.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.http.RequestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverTest {

    private static void gateway(DeviceUtils.ConnState state) throws Exception {
        Field field = DeviceUtils.class.getDeclaredField("connState");
        field.setAccessible(true);
        field.set(null, state);
    }

    @Test
    public void choosesTheAddressByConfigAndAttempt() throws Exception {
        com.lordatra.smi.SmiManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        String base = "https://api.example/v1/config?x=1";
        int last = SessionState.getSettings().getMaxAttempts();
        BootstrapThread.session = new AccountInfo("acc", "t", "r", "dev-");

        gateway(DeviceUtils.ConnState.FAILED);
        for (RequestConfig config : RequestConfig.values()) {
            assertEquals(base, UrlResolver.resolve(base, config, 0));
        }

        gateway(DeviceUtils.ConnState.UNKNOWN);
        assertEquals(base, UrlResolver.resolve(base, RequestConfig.DEFAULT, 0));
        // the primary, secondary and fallback addresses carry the device id before the host, but not on the last attempt
        for (RequestConfig config : new RequestConfig[] {RequestConfig.PRIMARY, RequestConfig.SECONDARY, RequestConfig.FALLBACK}) {
            String resolved = UrlResolver.resolve(base, config, 0);
            assertEquals("https", resolved.substring(0, 5));
            assertEquals("dev-api.example/v1/config", resolved.substring(8));
            assertEquals(base, UrlResolver.resolve(base, config, last));
        }
        // the active config takes one of its two own (hidden) addresses: the second on the last attempt
        String active = UrlResolver.resolve(base, RequestConfig.ACTIVE, 0);
        String activeLast = UrlResolver.resolve(base, RequestConfig.ACTIVE, last);
        assertEquals(52, active.length());
        assertEquals(49, activeLast.length());
        assertNotEquals(active, activeLast);
    }
}
