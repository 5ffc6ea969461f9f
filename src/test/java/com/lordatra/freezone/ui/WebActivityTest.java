package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.HomeStart;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** Starts the web screen for the link as the SDK-initialised app does (resume stops at SendScheduler). */
    static ActivityController<WebActivity> startWeb(String link) throws Exception {
        HomeStart.prepare();
        Context app = RuntimeEnvironment.getApplication();
        SmiVpnSdk.initSponsoredData(app.getString(R.string.fz_api_key), app, R.drawable.ic_placeholder,
                MessagingType.NOTIFICATION, true);
        Intent intent = new Intent(app, WebActivity.class).putExtra("webLink", link);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).create().start().postCreate(null);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static LordatraWebFragment webFragment(WebActivity activity) {
        return (LordatraWebFragment) activity.getSupportFragmentManager().findFragmentByTag("webFragment");
    }

    /** The download the fragment enqueued last (the shadow numbers them from 0 in each test). */
    static DownloadManager.Request lastDownload(LordatraWebFragment fragment) {
        return shadowOf(fragment.downloadManager).getRequest(shadowOf(fragment.downloadManager).getRequestCount() - 1);
    }

    @Test
    public void loadsItsLinkAndEnqueuesADownloadAfterTheStorageGrant() throws Exception {
        WebActivity activity = startWeb("https://service.example/api/page.html").get();
        LordatraWebFragment fragment = webFragment(activity);
        assertEquals("https://service.example/api/page.html", shadowOf(fragment.webView).getLastLoadedUrl());

        shadowOf(fragment.webView).getDownloadListener().onDownloadStart("https://service.example/api/file.bin", "ua",
                "attachment; filename=\"my report.pdf\"", "application/pdf", 10);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        DownloadManager.Request request = lastDownload(fragment);
        assertEquals("myreport.pdf", shadowOf(request).getTitle().toString());
        assertEquals("https://service.example/api/file.bin", shadowOf(request).getUri().toString());
    }

    @Test
    public void downloadNamesComeFromTheDispositionThenTheUrlThenTheMimeType() throws Exception {
        LordatraWebFragment fragment = webFragment(startWeb("https://service.example/api/page.html").get());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[][] cases = {
                {"https://service.example/api/get?id=1", "attachment; filename=report 2.csv", "text/csv", "report2.csv"},
                {"https://service.example/api/doc.pdf", "inline", "application/pdf", "doc.pdf"},
                {"https://service.example/api/guide.pdf", null, "application/pdf", "guide.pdf"},
                {"https://service.example/api/get?id=2", null, "application/pdf", "\\d{5}\\.pdf"},
                {"https://service.example/api/get?id=3", null, null, "\\d{5}\\.unknown"},
                {"https://service.example/api/get?id=4", "attachment; filename=\"files/q1.pdf\"", "application/pdf", "q1.pdf"},
        };
        for (String[] c : cases) {
            LordatraWebFragment.handleDownload(fragment, c[0], c[1], c[2]);
            DownloadManager.Request request = lastDownload(fragment);
            assertTrue(c[3] + " <> " + shadowOf(request).getTitle(), shadowOf(request).getTitle().toString().matches(c[3]));
            assertEquals(c[0], shadowOf(request).getUri().toString());
        }
    }

    @Test
    public void backGoesBackInThePageThenClosesAndResetsSponsoredData() throws Exception {
        WebActivity activity = startWeb("https://service.example/api/page.html").get();
        LordatraWebFragment fragment = webFragment(activity);
        shadowOf(fragment.webView).pushEntryToHistory("https://service.example/api/page.html");
        shadowOf(fragment.webView).pushEntryToHistory("https://service.example/api/next.html");
        com.lordatra.smi.internal.SmiManager.getInstance().setActive(true);

        activity.onBackPressed();
        assertEquals(1, shadowOf(fragment.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertFalse(com.lordatra.smi.internal.SmiManager.getInstance().isActive());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadFetchesTheClickedFileNotARefusedOneOrAnEarlierDriveLink() throws Exception {
        WebActivity activity = startWeb("https://service.example/api/page.html").get();
        LordatraWebFragment fragment = webFragment(activity);
        LordatraWebFragment.handleDownload(fragment, "https://service.example/api/a.pdf", null, "application/pdf");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        LordatraWebFragment.handleDownload(fragment, "https://service.example/api/b.pdf", null, "application/pdf");
        assertEquals("https://service.example/api/b.pdf", shadowOf(lastDownload(fragment)).getUri().toString());

        WebViewClient client = shadowOf(fragment.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(fragment.webView, "https://drive.google.com/file/d/1/view");
        client.onPageStarted(fragment.webView, "https://service.example/api/page.html", null);
        LordatraWebFragment.handleDownload(fragment, "https://service.example/api/c.pdf", null, "application/pdf");
        assertEquals("https://service.example/api/c.pdf", shadowOf(lastDownload(fragment)).getUri().toString());
    }

    @Test
    public void anIntentLinkOpensItsAppAsABrowserWould() throws Exception {
        WebActivity activity = startWeb("https://service.example/api/page.html").get();
        LordatraWebFragment fragment = webFragment(activity);
        ComponentName app = new ComponentName("com.example.app", "com.example.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("example");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);

        shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView,
                "intent://open#Intent;scheme=example;package=com.example.app;end");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void aRecreatedScreenShowsItsPageOnce() throws Exception {
        ActivityController<WebActivity> first = startWeb("https://service.example/api/page.html");
        Bundle state = new Bundle();
        first.saveInstanceState(state).stop().destroy();
        WebActivity again = Robolectric.buildActivity(WebActivity.class, first.getIntent()).create(state).start().postCreate(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
        assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aLimitResultAfterTheScreenClosedLeavesItAlone() throws Exception {
        startWeb("https://service.example/api/page.html").stop().destroy();
        FreeZoneEngine.getInstance().onChange(new SmiResult(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED));
        assertEquals("", WebActivity.getNotificationText());
    }
}
