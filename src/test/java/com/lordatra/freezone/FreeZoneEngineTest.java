package com.lordatra.freezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SmiLogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FreeZoneEngineTest {

    private static List<AppModel> apps(String json) {
        return new Gson().fromJson(json, new TypeToken<List<AppModel>>() { }.getType());
    }

    private static final String WEB = "{appId:'a', name:'A', storeLink:'', imageLink:'i', category:'c', type:'web', webLink:'https://a/x'}";
    private static final String NATIVE = "{appId:'b', name:'B', storeLink:'s', imageLink:'j', category:'c', type:'native', webLink:''}";

    @Test
    public void appListsMatchIgnoringCaseAndOrderAndAreFilteredAndSearched() {
        List<AppModel> stored = apps("[" + WEB + "," + NATIVE + "]");
        assertTrue(FreeZoneEngine.sameAppList(stored, apps("[" + NATIVE.replace("'B'", "'b'") + "," + WEB + "]")));
        assertFalse(FreeZoneEngine.sameAppList(stored, apps("[" + WEB + "]")));
        assertFalse(FreeZoneEngine.sameAppList(stored, apps("[" + WEB + "," + NATIVE.replace("'j'", "'k'") + "]")));

        assertEquals(Collections.singletonList("b"), ids(FreeZoneEngine.filterAppsByType("NATIVE", stored)));
        assertTrue(FreeZoneEngine.filterAppsByType("", stored).isEmpty());
        assertTrue(FreeZoneEngine.filterAppsByType("web", null).isEmpty());

        assertSame(stored.get(0), FreeZoneEngine.findAppByWebLink(stored, "HTTPS://A/X"));
        assertNull(FreeZoneEngine.findAppByWebLink(stored, "https://a/y"));
    }

    private static List<String> ids(List<AppModel> apps) {
        return apps.stream().map(AppModel::getAppId).collect(Collectors.toList());
    }

    @Test
    public void limitTextsFollowTheLastLimitCategory() {
        Context context = RuntimeEnvironment.getApplication();
        SmiVpnSdk.initSponsoredData("key", context, R.drawable.ic_placeholder, MessagingType.NOTIFICATION, true);
        FreeZoneEngine.appLabel = "Classroom";

        SmiLogListener.lastState = 11;
        assertEquals(context.getString(R.string.fz_description_fup), FreeZoneEngine.getFupDescription());
        assertEquals(context.getString(R.string.fz_description_fup_notification), FreeZoneEngine.getFupNotificationDescription());
        assertEquals(context.getString(R.string.fz_pop_up_title_daily_lmt_reached), FreeZoneEngine.getLimitReachedTitle());

        SmiLogListener.lastState = 13;
        assertEquals(context.getString(R.string.fz_description_fup_default, "Classroom"), FreeZoneEngine.getFupDescription());
        assertEquals(context.getString(R.string.fz_description_fup_default_notification, "Classroom"),
                FreeZoneEngine.getFupNotificationDescription());
        assertEquals(context.getString(R.string.fz_pop_up_title_fup_lmt_reached), FreeZoneEngine.getLimitReachedTitle());
    }
}
