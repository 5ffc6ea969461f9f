package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.sync.BootstrapThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmiManagerConnectTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SmiManager manager = SmiManager.getInstance();

    /** Puts the device on the given network type, or on none for -1. */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The gateway state that DeviceUtils.start leaves; READY needs a config sync that the hidden server address stops. */
    private static void gateway(DeviceUtils.ConnState state) throws Exception {
        Field field = DeviceUtils.class.getDeclaredField("connState");
        field.setAccessible(true);
        field.set(null, state);
    }

    private static String thrownMessage(Runnable call) {
        try {
            call.run();
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("no exception");
        return null;
    }

    @Test
    public void connectWithBadArgumentsThrows() {
        String noClient = thrownMessage(() -> manager.connect("", context, "env"));
        String noContext = thrownMessage(() -> manager.connect("key", null, "env"));
        assertFalse(noClient.equals(noContext));
        assertEquals(noClient, thrownMessage(() -> manager.connect(null, context, "http://h.example", "", "", "p")));
        assertEquals(noContext, thrownMessage(() -> manager.connect("key", null, "http://h.example", "", "", "p")));
        String noUrl = thrownMessage(() -> manager.connect("key", context, "", "", "", "p"));
        assertFalse(noUrl.equals(noClient) || noUrl.equals(noContext));
        String invalid = thrownMessage(() -> manager.connect("key", context, "no url", "", "", "p"));
        String noHost = thrownMessage(() -> manager.connect("key", context, "file:///x", "", "", "p"));
        assertTrue(invalid.endsWith("no url") && noHost.endsWith("file:///x"));
        assertFalse(invalid.replace("no url", "").equals(noHost.replace("file:///x", "")));
    }

    @Test
    public void connectReturnsTheResultOfItsBranch() throws Exception {
        gateway(DeviceUtils.ConnState.UNKNOWN);
        network(-1);
        SmiResult result = manager.connect("key", context, "com.example.app");
        assertEquals(SdState.SD_NOT_AVAILABLE, result.getSdState());
        assertEquals(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN, result.getSdReason());
        assertEquals("com.example.app", manager.getPackageName());

        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(SdState.WIFI, manager.connect("key", context, "").getSdState());
        assertEquals(SdState.WIFI, manager.connect("key", context, "http://h.example/", "", "", "").getSdState());

        // mobile network while the gateway has not answered: ConnectFlow takes the session's state
        network(ConnectivityManager.TYPE_MOBILE);
        result = manager.connect("key", context, "");
        assertEquals(SdState.SD_AVAILABLE, result.getSdState());
        assertEquals(SdReason.SD_REASON_NONE, result.getSdReason());

        gateway(DeviceUtils.ConnState.FAILED);
        result = manager.connect("key", context, "");
        assertEquals(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE, result.getSdReason());
        assertEquals(SdState.SD_AVAILABLE, manager.connect("key", context, "http://h.example/", "", "", "").getSdState());

        gateway(DeviceUtils.ConnState.READY);
        result = manager.connect("key", context, "");
        assertEquals(SdState.SD_AVAILABLE, result.getSdState());
        assertEquals(SdReason.SD_REASON_NONE, result.getSdReason());

        // an exception inside the connect gives the crypto failure when it says so, else unknown
        assertEquals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED,
                manager.connect("key", throwing("SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED"), "").getSdReason());
        assertEquals(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN, manager.connect("key", throwing("x"), "").getSdReason());
        result = manager.connect("key", throwing("x"), "http://h.example/", "", "", "");
        assertEquals(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN, result.getSdReason());
        assertEquals("http://h.example/", result.getUrl());
    }

    @Test
    public void allowedPackagesTakeAPackageAddedToTheStoredOnes() throws Exception {
        manager.setContext(context);
        manager.setAllowedPackages(Arrays.asList("com.example.a"));
        // a new process: the field is empty, the stored set holds the first list
        Field field = SmiManager.class.getDeclaredField("allowedPackages");
        field.setAccessible(true);
        field.set(manager, null);
        manager.setAllowedPackages(Arrays.asList("com.example.a", "com.example.b"));
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), manager.getAllowedPackages());
    }

    @Test
    public void reAuthConnectsForTheAppOfTheLastConnect() {
        network(-1);
        manager.connect("key", context, "com.example.app");
        Robolectric.buildService(SmiIntentService.class).create().get()
                .onHandleIntent(new Intent(SmiIntentService.ACTION_REAUTH));
        assertEquals("com.example.app", manager.getPackageName());
    }

    private Context throwing(String message) {
        return new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                throw new IllegalStateException(message);
            }
        };
    }

    @Test
    public void connectAsyncRunsTheSyncForThePackageAndRecordsItsFailure() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        manager.connect("key", context, "");
        gateway(DeviceUtils.ConnState.UNKNOWN);
        BootstrapThread.setReady(true);
        manager.connectAsync(context, 7, false, "com.example.sync");
        for (int i = 0; i < 100 && DeviceUtils.getConnState() == DeviceUtils.ConnState.UNKNOWN; i++) {
            Thread.sleep(50);
        }
        assertEquals("com.example.sync", manager.getPackageName());
        assertEquals(7, manager.getNotificationIcon());
        // the sync stops where the SIM operator is read through a hidden service name: nothing to store, state 0
        assertEquals(0, BootstrapThread.state);
        assertFalse(BootstrapThread.isReady());
        assertEquals(DeviceUtils.ConnState.FAILED, DeviceUtils.getConnState());
    }
}
