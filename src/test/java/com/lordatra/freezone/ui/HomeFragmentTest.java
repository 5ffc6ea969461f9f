package com.lordatra.freezone.ui;

import static com.lordatra.freezone.HomeStart.await;
import static com.lordatra.freezone.HomeStart.list;
import static com.lordatra.freezone.HomeStart.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.adapters.AppCardAdapter;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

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

    private static List<AppModel> apps(String json) {
        return new Gson().fromJson(json, new TypeToken<List<AppModel>>() { }.getType());
    }

    @Test
    public void aNewAppListReplacesTheShownRows() {
        AppCardAdapter adapter = new AppCardAdapter(RuntimeEnvironment.getApplication(), new HomeFragment());
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(list);
        adapter.setApps(apps("[{name:'A',type:'web',category:'web',imageLink:''},"
                + "{name:'B',type:'web',category:'web',imageLink:''}]"));
        layout(list);
        adapter.setApps(apps("[{name:'C',type:'web',category:'web',imageLink:''}]"));
        layout(list);
        assertEquals(2, list.getChildCount());
        assertEquals("C", ((TextView) list.getChildAt(0).findViewById(R.id.tv_card_name)).getText());
    }

    @Test
    public void aRecycledCardShowsWhatItsNewAppShows() throws Exception {
        AppCardAdapter adapter = new AppCardAdapter(RuntimeEnvironment.getApplication(), new HomeFragment());
        adapter.setApps(apps("[{name:'Web',type:'web',category:'classroom',"
                + "imageLink:'android.resource://com.lordatra.smi/drawable/ic_education'},"
                + "{name:'Video',type:'native',category:'video',imageLink:''},"
                + "{name:'Site',type:'web',category:'video',imageLink:''}]"));
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        ImageView logo = card.itemView.findViewById(R.id.civ_card_item);
        adapter.onBindViewHolder(card, 0);
        Drawable placeholder = logo.getDrawable();
        // Picasso hands its loads on in batches a moment apart.
        assertTrue(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return logo.getDrawable() != placeholder;
        }));
        Drawable loaded = logo.getDrawable();
        adapter.onBindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.rl_studentInfo).getVisibility());
        assertNotSame(loaded, logo.getDrawable());
        adapter.onBindViewHolder(card, 2);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.tv_card_name).getVisibility());
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }
}
