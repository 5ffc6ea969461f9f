package com.lordatra.freezone.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.model.FAQDescription;
import com.lordatra.smi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FAQItemAdapterTest {

    @Test
    public void aTopicExpandsToItsDescriptionAndCollapses() {
        FAQItemAdapter adapter = new FAQItemAdapter(Arrays.asList(
                new FAQItemAdapter.FAQGroup("Topic A", Collections.singletonList(new FAQDescription("Text A"))),
                new FAQItemAdapter.FAQGroup("Topic B", Collections.singletonList(new FAQDescription("Text B")))));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        root.addView(list);
        layout(list);
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).performClick();
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("Topic B", ((TextView) list.getChildAt(1).findViewById(R.id.tv_faq_topic)).getText().toString());
        assertEquals("Text B", ((TextView) list.getChildAt(2).findViewById(R.id.tv_faq_description)).getText().toString());

        list.getChildAt(1).performClick();
        layout(list);
        assertEquals(2, list.getChildCount());
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }
}
