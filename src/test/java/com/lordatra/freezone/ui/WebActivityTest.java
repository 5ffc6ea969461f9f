package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lordatra.freezone.HomeStart;
import com.lordatra.smi.R;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** Starts the web screen for the link as the SDK-initialised app does (resume stops at SendScheduler). */
    static WebActivity startWeb(String link) throws Exception {
        HomeStart.prepare();
        Context app = RuntimeEnvironment.getApplication();
        SmiVpnSdk.initSponsoredData(app.getString(R.string.fz_api_key), app, R.drawable.ic_placeholder,
                MessagingType.NOTIFICATION, true);
        Intent intent = new Intent(app, WebActivity.class).putExtra("webLink", link);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).create().start().postCreate(null).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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
        WebActivity activity = startWeb("https://service.example/api/page.html");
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
        LordatraWebFragment fragment = webFragment(startWeb("https://service.example/api/page.html"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[][] cases = {
                {"https://service.example/api/get?id=1", "attachment; filename=report 2.csv", "text/csv", "report2.csv"},
                {"https://service.example/api/doc.pdf", "inline", "application/pdf", "doc.pdf"},
                {"https://service.example/api/guide.pdf", null, "application/pdf", "guide.pdf"},
                {"https://service.example/api/get?id=2", null, "application/pdf", "\\d{5}\\.pdf"},
                {"https://service.example/api/get?id=3", null, null, "\\d{5}\\.unknown"},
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
        WebActivity activity = startWeb("https://service.example/api/page.html");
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
}
