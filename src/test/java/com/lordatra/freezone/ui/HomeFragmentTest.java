package com.lordatra.freezone.ui;

import static com.lordatra.freezone.HomeStart.await;
import static com.lordatra.freezone.HomeStart.list;
import static com.lordatra.freezone.HomeStart.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.smi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void listsServedAppsWithKnowMoreRowAndOpensPickedWebApp() throws Exception {
        HomeActivity home = startHome().get();
        RecyclerView apps = list(home, R.id.rv_apps);
        assertEquals(3, apps.getAdapter().getItemCount());
        assertEquals(1, apps.getAdapter().getItemViewType(2));
        // The last app row shown puts the next catalogue fetch a day ahead.
        assertFalse(FreeZoneEngine.isAppFetchDue());
        assertEquals("Open Classroom", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_card_name)).getText());

        apps.getChildAt(0).findViewById(R.id.ll_item_card).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://service.example/api/classroom.html", opened.getStringExtra("webLink"));
    }
}
