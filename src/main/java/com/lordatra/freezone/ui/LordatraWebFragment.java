/*
 * Hosts a WebView browser screen that loads a start link from the engine, shows script-opened
 * windows as stacked popup WebViews in a frame, sends non-web links to other apps as intents, and
 * saves files through the system DownloadManager. Page loads pass through
 * PageClient.handleUrlLoading, which posts the real load to the main looper. ChromeClient builds
 * each popup and pushes the older one onto windowStack; goBackOrReload and closePopup pop them
 * again. Downloads run handleDownload, then permission request 20 and onRequestPermissionsResult
 * when needed, then startDownload, with fileName and downloadUrl carried in fields between these
 * steps. The lifecycle callbacks stop or check the VPN when the sponsored flag is set.
 */
package com.lordatra.freezone.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.smi.R;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.http.SmiHttpClient;
import com.lordatra.smi.internal.SmiManager;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The public static helpers that take an owner argument let the listener classes in this package
 * reach private state such as popupView, webFrame and the back-navigation fields.
 */
public final class LordatraWebFragment extends LordatraBaseFragment {
    /**
     * Static, so every instance shares one flag. It is set in onCreateView and onResume, cleared
     * in onPause and on the final back press, and read through isFragmentResumed.
     */
    private static boolean resumed = false;
    public LinearLayout progressLayout;
    private FrameLayout webFrame;
    private String startUrl;
    private boolean sponsored;
    /**
     * Id of the most recently enqueued download. A later enqueue overwrites it, and from then on
     * only the newer download's completion is reported.
     */
    private long downloadId = 0;
    public DownloadManager downloadManager;
    /**
     * Name chosen by handleDownload, kept so that onRequestPermissionsResult can start the same
     * download once storage access is granted.
     */
    private String fileName = null;
    /**
     * URL to download from: either a drive link recorded by PageClient or the URL picked in
     * handleDownload. It is cleared by startDownload, by any result for request code 20, and when
     * a non-drive page starts.
     */
    public String downloadUrl = null;
    public WebView webView;
    /**
     * Popups covered by newer ones, oldest first. The last element is the next to become
     * popupView, and the current popupView is not in the list.
     */
    public List<WebView> windowStack = new ArrayList<>();
    /**
     * Current popup view. It is mainly used for new window created from first
     * webview popup view object
     */
    private WebView popupView;

    /**
     * Set by onBackPressed and cleared by PageClient once it has checked whether the navigation
     * that follows lands back on a recent URL.
     */
    private boolean backPressed = false;
    /**
     * Last URL passed through handleUrlLoading.
     */
    private String backUrl = null;
    /**
     * Last URL reported to onPageStarted, compared before it is replaced.
     */
    private String lastUrl = null;
    private View rootView;

    /**
     * Gets every download-complete broadcast the activity receives, not only this fragment's, so
     * it filters on downloadId.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // check if the broadcast message is for our Enqueued download
            long referenceId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == referenceId) {
                progressLayout.setVisibility(View.GONE);
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                // The id is read from the extras again. Here it equals referenceId, so the row
                // looked up is the matched download.
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                Cursor c = downloadManager.query(q);

                // When the query returns no row, no toast appears; the cursor is closed in either
                // case.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.i("[dmi]DmWvFragment", title + ": Download Completed");
                        Toast.makeText(getContext(),
                                R.string.fz_download_complete, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Log.i("[dmi]DmWvFragment", title + ": Download Failed");

                        Toast.makeText(getContext(), R.string.fz_download_fail,
                                Toast.LENGTH_LONG).show();
                    }
                }
                c.close();
            }
        }
    };

    /**
     * Configures the WebView created in onCreateView, which the fragment lifecycle runs before
     * this method.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webView.setDrawingCacheBackgroundColor(android.graphics.Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheEnabled(true);
        webView.setSaveEnabled(true);
        webView.setWillNotCacheDrawing(false);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        // Downloads in the main view go through DownloadStartListener; each popup uses its own
        // ChromeClient as its download listener instead.
        webView.setDownloadListener(new DownloadStartListener(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Up to API 22 the cache follows normal HTTP rules. Newer versions use any cached copy,
        // even a stale one, and go to the network only when none exists.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Without multiple-window support the WebView would not call ChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        // Starts with the default user agent; handleUrlLoading swaps it per URL for the OAuth
        // case.
        webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(getContext()));
    }

    /**
     * Unwinds in order: first the top popup (its history, or the popup itself), then the main
     * view's history, and only then it ends the session and hands the press to the base class.
     * PageClient also calls it to repeat a back step when a redirect returns to the page just
     * left. It returns true whenever the press was consumed here.
     */
    @Override
    public final boolean onBackPressed() {
        backPressed = true;
        if (popupView != null) {
            goBackOrReload();
            return true;
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                Log.i("[dmi]DmWvFragment", "Reset Sponsored Website");
                SmiManager manager = SmiManager.getInstance();
                // In a sponsored session an active VPN is stopped; otherwise the engine's
                // sponsored data is cleared. Either way the manager is marked inactive.
                if (sponsored) {
                    if (SmiManager.isVpnActive()) {
                        manager.stopVpn(true);
                    }
                } else {
                    FreeZoneEngine.getInstance().clearSponsoredData();
                }
                manager.setActive(false);

                resumed = false;
                return super.onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the activity and undone in onDestroy; both steps are skipped when no
        // activity is attached.
        if (getActivity() != null)
            getActivity().registerReceiver(downloadReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_lordatra_web, container, false);
        webView = rootView.findViewById(R.id.wv_lordatra);
        progressLayout = rootView.findViewById(R.id.ll_progress);
        webFrame = rootView.findViewById(R.id.wv_frame);
        // The start link and the sponsored flag are read once per view creation, so later changes
        // apply only when the view is created again.
        startUrl = FreeZoneEngine.getInstance().getWebLink();
        resumed = true;

        if (SessionState.getSettings().isWebSponsored()) {
            sponsored = true;
        } else {
            sponsored = false;
        }

        webView.loadUrl(startUrl);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (getActivity() != null)
            getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 20 is the request code passed by handleDownload. The download starts only if the first
        // permission, READ, was granted, and it uses the fileName and downloadUrl stored before
        // the request.
        if (requestCode == 20) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload(fileName, downloadUrl);
            }
            // Cleared on any outcome, so the next download chooses its URL afresh.
            downloadUrl = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Sponsored sessions only: when the VPN is not active, the manager's checkVpnState is
        // called on start.
        if (sponsored) {
            SmiManager manager = SmiManager.getInstance();
            if (!manager.isVpnActive()) {
                manager.checkVpnState();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.i("[dmi]DmWvFragment", "onStop");
        // Leaving the screen in a sponsored session stops an active VPN and marks the manager
        // inactive; onStart checks the state again on return.
        if (sponsored) {
            SmiManager manager = SmiManager.getInstance();
            if (manager.isVpnActive()) {
                manager.stopVpn(false);
                manager.setActive(false);
            }
        }
    }

    /**
     * Returns the public Downloads path, creating the folder with mkdir (one level only) when it
     * is missing. Any exception yields an empty string.
     */
    private static String getDownloadDirectory() {
        try {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!folder.exists()) {
                folder.mkdir();
            }
            return folder.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Chrome client for the main view and for every popup. It also serves as the download listener
     * of the popups it creates.
     */
    public final class ChromeClient extends WebChromeClient implements DownloadListener {
        /**
         * Popup that was current when this client last opened a window. Each popup gets a new
         * ChromeClient, so this is tracked per client.
         */
        private WebView previousPopup = null;
        private LordatraWebFragment owner = LordatraWebFragment.this;

        @Override
        public final void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            LordatraWebFragment.closePopup(LordatraWebFragment.this, null, false);
        }

        /**
         * Pushes the current popup, if any, then builds a new WebView configured like the main
         * view, stacks it on top in webFrame and hands it to WebView through the transport
         * message. Returning true tells WebView that a window was supplied.
         */
        @Override
        public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            /**
             * save current webview to next in use if already one is in use
             */
            if (LordatraWebFragment.getPopupView(owner) != null) {
                previousPopup = LordatraWebFragment.getPopupView(owner);
                // Adding at index size appends, so the stack top stays at the end. The pushed
                // popup stays attached to webFrame, hidden beneath the new one.
                windowStack.add(windowStack.size(), previousPopup);
            }
            // create new popup webview object
            popupView = new WebView(webView.getContext());

            LordatraWebFragment.getPopupView(owner).setDrawingCacheBackgroundColor(android.graphics.Color.TRANSPARENT);
            LordatraWebFragment.getPopupView(owner).setFocusableInTouchMode(true);
            LordatraWebFragment.getPopupView(owner).setFocusable(true);
            LordatraWebFragment.getPopupView(owner).setAnimationCacheEnabled(false);
            LordatraWebFragment.getPopupView(owner).setDrawingCacheEnabled(true);
            LordatraWebFragment.getPopupView(owner).setSaveEnabled(true);
            LordatraWebFragment.getPopupView(owner).setWillNotCacheDrawing(false);
            LordatraWebFragment.getPopupView(owner).setAlwaysDrawnWithCacheEnabled(true);
            LordatraWebFragment.getPopupView(owner).setScrollbarFadingEnabled(true);
            LordatraWebFragment.getPopupView(owner).setVerticalScrollBarEnabled(false);
            LordatraWebFragment.getPopupView(owner).setHorizontalScrollBarEnabled(false);

            LordatraWebFragment.getPopupView(owner).setWebViewClient(new PageClient());
            LordatraWebFragment.getPopupView(owner).setWebChromeClient(new ChromeClient());
            LordatraWebFragment.getPopupView(owner).setDownloadListener(this);

            WebSettings webSettings = LordatraWebFragment.getPopupView(owner).getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSaveFormData(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            webSettings.setAllowFileAccess(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowContentAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);

            webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(LordatraWebFragment.this.getContext()));
            CookieManager.getInstance().setAcceptCookie(true);

            CookieManager.getInstance().setAcceptThirdPartyCookies(LordatraWebFragment.getPopupView(owner), true);

            // Full-size layout, so the new popup covers the main view and any older popups in the
            // frame.
            LordatraWebFragment.getPopupView(owner).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            LordatraWebFragment.getWebFrame(owner).addView(LordatraWebFragment.getPopupView(owner));

            // For onCreateWindow the message object is a WebViewTransport, and the new window
            // attaches only once sendToTarget delivers it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(LordatraWebFragment.getPopupView(owner));
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Assumes popupView is non-null. A popup with history steps back. Otherwise the popup is
         * removed and, if this client had opened from an earlier popup, the stack top becomes
         * popupView again. The download then proceeds as in the main view.
         */
        @Override
        public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (LordatraWebFragment.getPopupView(owner).canGoBack()) {
                LordatraWebFragment.getPopupView(owner).goBack();
            } else {
                LordatraWebFragment.getWebFrame(owner).removeView(LordatraWebFragment.getPopupView(owner));
                if (previousPopup != null) {
                    try {
                        // On an empty stack remove(-1) throws before setPopupView runs, and the
                        // catch leaves popupView as it was.
                        LordatraWebFragment.setPopupView(owner, windowStack.remove(windowStack.size() - 1));
                        // Removing first avoids adding a view that still has a parent, which
                        // throws; the re-add brings previousPopup to the top of the frame.
                        LordatraWebFragment.getWebFrame(owner).removeView(previousPopup);
                        LordatraWebFragment.getWebFrame(owner).addView(previousPopup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            handleDownload(owner, url, contentDisposition, mimetype);
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only completion hides the spinner; onPageStarted and handleUrlLoading show it.
            if (newProgress == 100) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One instance per WebView, so pdfLoading is tracked per view.
     */
    public final class PageClient extends WebViewClient {
        /**
         * Set when a .pdf URL starts and cleared when it finishes.
         */
        private boolean pdfLoading = false;
        private String playStorePrefix = "https://play.google.com/store/apps/details?id=";
        private String marketPrefix = "market://details?id=";
        /**
         * Prefix of a Google redirect page; onPageStarted uses it to keep stepping a popup back
         * after a back press.
         */
        private String redirectPrefix = "https://www.google.com/url?q=";
        private String aboutPrefix = "about:";
        private LordatraWebFragment owner = LordatraWebFragment.this;

        /**
         * Turns a URL into an Intent and, if an activity resolves it, closes the popup and starts
         * that activity; with a connected VPN the user is asked first. When nothing resolves, a
         * browser_fallback_url extra is loaded if it is a network URL, or else run through this
         * method again. A parse failure or a null intent shows the URL scheme alert.
         */
        private void handleIntentUrl(final WebView view, final String url) {
            try {
                Context context = view.getContext();
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // A page opens only what a browser would: no named component or selector.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        view.stopLoading();
                        if (VpnStatus.isVPNConnected()) {
                            showLeaveAppAlert(owner, intent);
                        } else {
                            closePopup(owner, intent, true);
                        }
                    } else {
                        String urlfallback = intent.getStringExtra("browser_fallback_url");
                        if (!TextUtils.isEmpty(urlfallback)) {
                            if (!URLUtil.isNetworkUrl(urlfallback)) {
                                handleIntentUrl(view, urlfallback);
                            } else {
                                view.loadUrl(urlfallback);
                            }
                        } else {
                            Log.i("[dmi]DmWvFragment", "browser_fallback not available");
                        }
                    }
                } else {
                    Log.i("[dmi]DmWvFragment", "intent is null");
                    showUrlSchemeAlert(owner);
                }
            } catch (URISyntaxException ex) {
                showUrlSchemeAlert(owner);
            }
        }

        /**
         * Newer API levels pass a request and older ones a plain string; both overloads share
         * handleUrlLoading.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, @NonNull WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl().toString());
        }

        @Override
        @SuppressWarnings("deprecation")
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlLoading(view, url);
        }

        /**
         * Returns true when it has taken over the load, which it then performs itself on the main
         * thread, or false to let WebView load the URL. The order matters: about: URLs exit first,
         * the user agent is set before any load, and the back check runs before backUrl is
         * overwritten.
         */
        private boolean handleUrlLoading(final WebView view, final String url) {
            Log.i("[dmi]DmWvFragment", "shouldOverrideUrlLoading() URL: " + url);

            if (url.startsWith(aboutPrefix)) {
                // The base class returns false, so WebView loads about: pages itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            //workaround to login to accounts.google.com site with webview
            if (url.contains("accounts.google.com/o/oauth2")) {
                String ua = SmiHttpClient.getWebViewVersion();
                // An empty value leaves the current user agent untouched.
                if (!TextUtils.isEmpty(ua)) {
                    view.getSettings().setUserAgentString(ua);
                }
            } else {
                view.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(LordatraWebFragment.this.getContext()));
            }

            // A back press followed by a request for the URL that last passed here means a
            // redirect is leading back, so the back step is repeated. Example: A redirects to B;
            // going back to A requests B again, which equals backUrl.
            if (backPressed && !TextUtils.isEmpty(backUrl)
                    && url.equalsIgnoreCase(backUrl)) {
                backPressed = false;
                onBackPressed();
                return true;
            }
            backUrl = url;

            try {
                // With no activity attached, getActivity() is null; the exception is caught, and
                // returning false lets WebView load the URL itself.
                android.os.Handler handler = new android.os.Handler(getActivity().getMainLooper());
                // Non-http(s) schemes such as intent:, market: or tel: go to another app through
                // handleIntentUrl.
                if (!URLUtil.isNetworkUrl(url)) {
                    handler.post(() -> openUrl(view, url));
                    return true;
                } else if (url.contains(playStorePrefix)) {
                    String data = url.substring(playStorePrefix.length());
                    marketPrefix += data;
                    handler.post(() -> openUrl(view, url));
                    return true;
                } else {
                    // All other http(s) URLs load in this view, possibly rewritten below.
                    progressLayout.setVisibility(View.VISIBLE);
                    String loadUrl = url;
                    if (url.contains("prototype.com")) {
                        // Extract only the query, while a proper query already provided
                        // in case of redirection
                        try {
                            URL u = new URL(url);
                            loadUrl = u.getQuery();
                        } catch (Exception e) {
                            // keep the full url
                        }
                    }
                    if (url.endsWith(".pdf")
                            && !url.contains("gview?embedded=true&url")) {
                        loadUrl = "https://docs.google.com/gview?embedded=true&url="
                                + url;
                    }
                    // Remembered so that a download started from the drive page uses this link
                    // rather than the one the download listener receives.
                    if (url.contains("drive.google.com")) {
                        LordatraWebFragment.this.downloadUrl = url;
                    }
                    // The load is queued on the main looper and runs after this method has
                    // returned true.
                    handler.post(new LoadUrlRunnable(view, loadUrl));
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private void openUrl(WebView view, String url) {
            handleIntentUrl(view, url);
        }

        /**
         * For a .pdf URL, a finish after a matching start only clears pdfLoading, while a finish
         * with the flag unset loads the URL again. Example: the start of f.pdf sets the flag and
         * its finish clears it, so there is no reload.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url.endsWith(".pdf")) {
                if (!pdfLoading) {
                    view.loadUrl(url);
                } else {
                    pdfLoading = false;
                }
            }
            progressLayout.setVisibility(View.GONE);
        }

        /**
         * After a back press the flag is cleared once, and two cases repeat the back step. A
         * Google redirect page that starts while a popup is open steps that popup back. A fresh
         * start of the URL that started last goes back again.
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (LordatraWebFragment.isBackPressed(owner)) {
                LordatraWebFragment.clearBackPressed(owner);

                if (url.contains(this.redirectPrefix) && LordatraWebFragment.getPopupView(owner) != null) {
                    goBackOrReload();
                } else if (!TextUtils.isEmpty(LordatraWebFragment.getLastUrl(owner)) && LordatraWebFragment.getLastUrl(owner).equalsIgnoreCase(url)) {
                    onBackPressed();
                }
            }
            progressLayout.setVisibility(View.VISIBLE);
            if (url.endsWith(".pdf")) {
                pdfLoading = true;
            }
            // Updated only after the comparison above, which needs the previous value.
            LordatraWebFragment.setLastUrl(owner, url);
            // A drive link stored for its download holds only while a drive page is shown.
            if (!url.contains("drive.google.com")) {
                LordatraWebFragment.this.downloadUrl = null;
            }
        }

        /**
         * Keeps the default WebViewClient handling, which cancels the load.
         */
        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Requires a non-null popupView. It steps the popup back if it has history. Otherwise it
     * removes the popup and uncovers the stack top, or, when no popups remain, clears popupView
     * and reloads the main view.
     */
    private void goBackOrReload() {
        if (popupView.canGoBack()) {
            popupView.goBack();
        } else {
            webFrame.removeView(popupView);
            if (windowStack.size() > 0) {
                popupView = windowStack.remove(windowStack.size() - 1);
                try {
                    // The restored popup is still in the frame under the removed one; removing and
                    // adding it again moves it to the top, and a failure only logs.
                    webFrame.removeView(popupView);
                    webFrame.addView(popupView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                popupView.setVisibility(View.GONE);
                popupView = null;
                webView.reload();
            }
        }
    }

    /**
     * Non-cancelable one-button alert shown when a URL cannot become an intent. Only OK closes it,
     * which also closes the current popup. The spinner is hidden because no page load follows.
     */
    public static void showUrlSchemeAlert(LordatraWebFragment owner) {
        LayoutInflater factory = owner.getLayoutInflater();
        View dialogView = factory.inflate(R.layout.alert_with_cta, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
        TextView ok = dialogView.findViewById(R.id.tv_oba_cta);
        TextView title = dialogView.findViewById(R.id.tv_oba_title);
        ok.setText(owner.getString(R.string.fz_ok));
        title.setText(owner.getString(R.string.fz_url_schema_alert));
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog alert = builder.create();
        try {
            // A failure to set the transparent background only logs; the dialog is still shown.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.progressLayout.setVisibility(View.GONE);
        ok.setOnClickListener(new DismissClickListener(owner, alert));
        alert.show();
    }

    /**
     * Asks before handing a resolved intent to another app. The click listeners sit on the
     * enclosing LinearLayouts, so the whole button area responds. Continue closes the popup and
     * starts the intent; close only closes the popup.
     */
    public static void showLeaveAppAlert(LordatraWebFragment owner, Intent intent) {
        LayoutInflater factory = owner.getLayoutInflater();
        final View dialogView = factory.inflate(R.layout.alert_two_btn, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
        TextView title = dialogView.findViewById(R.id.tv_atb_title);
        TextView msg = dialogView.findViewById(R.id.tv_atb_message);
        TextView continueTxt = dialogView.findViewById(R.id.tv_atb_positive);
        TextView cancel = dialogView.findViewById(R.id.tv_atb_negative);
        LinearLayout continueLay = dialogView.findViewById(R.id.ll_atb_positive);
        LinearLayout cancelLay = dialogView.findViewById(R.id.ll_atb_negative);
        title.setText(owner.getString(R.string.fz_fup_title_message_for_app_click));
        msg.setText(owner.getString(R.string.fz_moving_away_alert));
        continueTxt.setText(owner.getString(R.string.fz_continue));
        cancel.setText(owner.getString(R.string.fz_close));
        builder.setView(dialogView);
        builder.setCancelable(false);

        final AlertDialog alert = builder.create();
        try {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        continueLay.setOnClickListener(new OpenIntentClickListener(owner, alert, intent));
        cancelLay.setOnClickListener(new CancelIntentClickListener(owner, alert, intent));
        alert.show();
    }

    /**
     * Removes the current popup from webFrame and promotes the stack top, which is already in the
     * frame beneath it and so simply becomes visible. The intent is started only when open is
     * true, so callers must then pass a non-null intent; with open false it may be null.
     */
    public static void closePopup(LordatraWebFragment owner, Intent intent, boolean open) {
        if (LordatraWebFragment.getPopupView(owner) != null) {
            owner.webFrame.removeView(LordatraWebFragment.getPopupView(owner));
            if (owner.windowStack.size() > 0) {
                LordatraWebFragment.setPopupView(owner, owner.windowStack.remove(owner.windowStack.size() - 1));
            } else {
                LordatraWebFragment.setPopupView(owner, null);
            }
        }
        if (open) {
            owner.startActivity(intent);
        }
    }

    public static boolean isBackPressed(LordatraWebFragment owner) {
        return owner.backPressed;
    }

    public static String getBackUrl(LordatraWebFragment owner) {
        return owner.backUrl;
    }

    public static String getLastUrl(LordatraWebFragment owner) {
        return owner.lastUrl;
    }

    public static FrameLayout getWebFrame(LordatraWebFragment owner) {
        return owner.webFrame;
    }

    public static WebView getPopupView(LordatraWebFragment owner) {
        return owner.popupView;
    }

    /**
     * && binds tighter than ||, so this reads: below API 23, or no activity, or both READ and
     * WRITE granted. With no activity, startDownload does nothing anyway.
     */
    private boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || getActivity() == null
                || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Picks a file name, trying in order the Content-Disposition header, URLUtil.guessFileName,
     * the URL's last segment, and finally a random number. It then strips spaces and path parts
     * and settles downloadUrl. Last, it either starts the download or requests storage permission,
     * leaving onRequestPermissionsResult to resume with the stored fields.
     */
    public static void handleDownload(LordatraWebFragment owner, String url, String contentDisposition, String mimetype) {
        owner.fileName = null;

        if (!TextUtils.isEmpty(contentDisposition)) {
            try {
                if (contentDisposition.contains("filename=\"")) {
                    // Quoted form: for attachment; filename="report.pdf", the start is just after
                    // the opening quote (10 characters past the match) and the end is the last
                    // quote, giving report.pdf.
                    owner.fileName = contentDisposition.substring(contentDisposition.indexOf("filename=\"") + 10, contentDisposition.lastIndexOf("\""));
                } else if (contentDisposition.contains("filename=")) {
                    // Unquoted form: attachment; filename=a.zip; size=3 leaves a.zip; size=3 after
                    // the 9-character match, and the first piece split on ; is a.zip.
                    owner.fileName = contentDisposition.substring(contentDisposition.indexOf("filename=") + 9).split(";")[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // guessFileName runs only when all three inputs are present.
        if (TextUtils.isEmpty(owner.fileName)
                && !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(contentDisposition)
                && !TextUtils.isEmpty(mimetype)) {
            owner.fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        }

        // Stays unknown unless a MIME extension is found; it affects which URL is downloaded
        // below.
        String extension = "unknown";

        if (TextUtils.isEmpty(owner.fileName)
                && !TextUtils.isEmpty(mimetype) ) {
            String checkExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
            if (!TextUtils.isEmpty(checkExtension)
                    && url.endsWith(checkExtension)) {
                owner.fileName = url.substring(url.lastIndexOf("/") + 1);
                extension = checkExtension;
            }
        }

        //if still no file name, use a random number to make it unique
        if (TextUtils.isEmpty(owner.fileName)) {
            Random random = new SecureRandom();
            random.setSeed(new Date().getTime());
            // nextInt(90000) returns 0 to 89999; adding 10000 gives 10000 to 99999.
            int rand = random.nextInt((99999 - 10000) + 1) + 10000; // this is to make 5 digit random number
            if (!TextUtils.isEmpty(mimetype) ) {
                String checkExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
                if (!TextUtils.isEmpty(checkExtension)) {
                    extension = checkExtension;
                }
            }
            // Example: 48213.pdf, or 48213.unknown when the MIME type has no known extension.
            owner.fileName = rand + "." + extension;
        }

        // Only the name's last part is kept, so the file stays in the downloads folder.
        owner.fileName = new File(owner.fileName.replaceAll(" ", "")).getName();

        //fall back to the given url if no download url is set
        if (TextUtils.isEmpty(owner.downloadUrl)
                && !extension.contains("unknown")) {
            owner.downloadUrl = url;
        }

        if (TextUtils.isEmpty(owner.downloadUrl)) {
            owner.downloadUrl = url;
        }

        // If permission is granted or not needed, the download starts now; otherwise both
        // permissions are requested with code 20.
        if (owner.hasStoragePermission()) {
            owner.startDownload(owner.fileName, owner.downloadUrl);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && owner.getActivity() != null) {
            owner.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    20);
        }
    }

    /**
     * Does nothing unless the device is online, an activity is attached, and the name and URL are
     * non-empty. The file goes to the public Downloads folder under filename, and the new id
     * replaces downloadId so the receiver reports this download. Errors, such as a URI that
     * DownloadManager rejects, show the failure toast.
     */
    private void startDownload(String filename, String loadUrl) {
        // Called only to create the Downloads folder if it is missing; the returned path is not
        // used.
        getDownloadDirectory();
        if (isNetworkConnected()) {
            if (getActivity() != null
                    && !TextUtils.isEmpty(filename)
                    && !TextUtils.isEmpty(loadUrl)) {
                try {
                    downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(loadUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle(filename);
                    request.setDescription(getString(R.string.fz_downloading));
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    // Cleared as soon as the request is built, even if enqueueing then fails.
                    downloadUrl = null;
                    if (downloadManager != null) {
                        Log.i("[dmi]DmWvFragment", "Download started for: " + filename);
                        Log.i("[dmi]DmWvFragment", "url: " + loadUrl);
                        downloadId = downloadManager.enqueue(request);
                        Toast.makeText(getContext(), R.string.fz_downloading, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.fz_download_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.fz_data_connection, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * True only if an active network exists and is connected; a null context or any other
     * exception gives false.
     */
    private boolean isNetworkConnected() {
        Context context = getContext();
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetwork != null
                    && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    public static void runGoBackOrReload(LordatraWebFragment owner) {
        owner.goBackOrReload();
    }

    /**
     * The setters return the value they store; clearBackPressed always returns false.
     */
    public static WebView setPopupView(LordatraWebFragment owner, WebView view) {
        owner.popupView = view;
        return view;
    }

    public static String setBackUrl(LordatraWebFragment owner, String url) {
        owner.backUrl = url;
        return url;
    }

    public static String setLastUrl(LordatraWebFragment owner, String url) {
        owner.lastUrl = url;
        return url;
    }

    public static boolean clearBackPressed(LordatraWebFragment owner) {
        owner.backPressed = false;
        return false;
    }

    /**
     * Reads the static flag, so it reflects whichever instance changed it last.
     */
    public static boolean isFragmentResumed() {
        return resumed;
    }
}
