/*
 * Drives MainActivity under Robolectric and checks each feature through the objects the activity
 * wired up: the WebViewClient and WebChromeClient it installed, its listeners, menu, download
 * listener and lifecycle. Shadows stand in for the web view, network state, other apps, the camera
 * and biometric hardware, and record what the activity did, such as loaded URLs, started intents
 * and reload counts. Every test starts from a fresh activity built in launch(); work the activity
 * posts, such as snackbars and the lock check on resume, only happens once a test idles the main
 * looper.
 */
package com.beltatro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.biometrics.BiometricManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.badge.BadgeDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each feature of the app, run through MainActivity as the app wires its parts together. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Site root: loaded on a plain launch, on a launch with a foreign URL, and by the home tab.
     */
    private static final String START = "https://storefront.example/";

    /**
     * Kept so tests can replay lifecycle steps, new intents and saved state on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void launch() {
        // FileProvider caches its roots across tests in one sandbox.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A null intent is a plain launch, which the tests expect to load START.
        start(null);
    }

    private void start(Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // web view clients and listeners exist before any test reads them.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // start replaces all three fields, so later assertions in a test always refer to the
        // newest activity.
        webView = activity.binding.webView;
    }

    /**
     * Only the URL and main-frame flag vary; every request claims a user gesture and GET, no
     * redirect and no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private WebViewClient client() {
        // The client the activity installed, so callbacks run the app's own code.
        return shadowOf(webView).getWebViewClient();
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String snackbarText() {
        // Showing a Snackbar is posted to the main looper, so the looper must be idled before its
        // text view exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        String shown = text.getText().toString();
        // Let it time out, so that the next one shows at once: a queued Snackbar is held only
        // weakly, and a garbage collection can drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shown;
    }

    /**
     * INTERNET is always set and VALIDATED only when asked, on the active network; the offline
     * message differs between the two.
     */
    private void setNetwork(boolean validated) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
    }

    @Test
    public void launchShowsStartPageAndOpensAppLinks() {
        // A plain launch loads START with scripts, DOM storage and cookies on, and the app's own
        // token at the end of the user agent.
        assertEquals(START, lastLoaded());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" ExampleShopAndroid/1.0.1"));

        // A site URL in a VIEW intent opens at launch and through onNewIntent; a foreign URL is
        // ignored, leaving the current page, or START at launch; the www host counts as the site.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://storefront.example/product/x")));
        assertEquals("https://storefront.example/product/x", lastLoaded());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/")));
        assertEquals("https://storefront.example/product/x", lastLoaded());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storefront.example/cart/")));
        assertEquals("https://www.storefront.example/cart/", lastLoaded());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/")));
        assertEquals(START, lastLoaded());
    }

    @Test
    public void linksAreRoutedByScheme() {
        WebViewClient client = client();
        // false means the web view loads the URL itself; true means the app handled it or blocked
        // it.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://storefront.example/shop/", true)));
        // An http link to the site is stopped and loaded again as https.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://storefront.example/cart"));
        assertEquals("https://storefront.example/cart", lastLoaded());
        // A foreign page leaves the app through a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example/", true)));
        assertEquals(Uri.parse("https://other.example/"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:123"), dial.getData());
        // An intent: URI keeps its package but loses its explicit component and gains the
        // browsable category.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;component=com.example.scan/.Scan;end"));
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.scan", scan.getPackage());
        assertNull(scan.getComponent());
        assertTrue(scan.hasCategory(Intent.CATEGORY_BROWSABLE));
        // about:blank loads in place, a javascript: URL is swallowed without starting anything,
        // and a foreign URL in a sub-frame stays in the web view.
        assertFalse(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "javascript:alert(1)"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://other.example/frame", false)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities makes starting an unresolvable intent throw, which the activity turns
        // into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:shop@storefront.example"));
        assertEquals(activity.getString(R.string.external_app_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLoadingShowsProgressAndSelectsNavItem() {
        // Page start shows the overlay and selects the tab matching the path, here cart.
        client().onPageStarted(webView, "https://storefront.example/cart/", null);
        assertTrue(activity.binding.progressOverlay.isShown());
        assertEquals(R.id.navCart, activity.binding.bottomNav.getSelectedItemId());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The thin bar follows the chrome client's progress and is gone at 100.
        chrome.onProgressChanged(webView, 50);
        assertEquals(50, activity.binding.pageProgress.getProgress());
        assertEquals(View.VISIBLE, activity.binding.pageProgress.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.binding.pageProgress.getVisibility());

        activity.binding.swipeRefresh.setRefreshing(true);
        // Page finish ends pull to refresh, hides the overlay, maps a product page to the shop tab
        // and evaluates the cart-count script.
        client().onPageFinished(webView, "https://storefront.example/product/x");
        assertFalse(activity.binding.progressOverlay.isShown());
        assertFalse(activity.binding.swipeRefresh.isRefreshing());
        assertEquals(R.id.navShop, activity.binding.bottomNav.getSelectedItemId());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("data-cart-total"));
        // The sticky-header style goes to the finished page's view, and only on the root page.
        WebView root = new WebView(activity);
        // Separate WebView instances show which view each script was sent to.
        client().onPageFinished(root, START);
        assertTrue(shadowOf(root).getLastEvaluatedJavascript().contains("sticky-header"));
        WebView shop = new WebView(activity);
        client().onPageFinished(shop, "https://storefront.example/shop/");
        assertNull(shadowOf(shop).getLastEvaluatedJavascript());
    }

    @Test
    public void bottomNavigationLoadsPages() {
        // Selecting an item in code fires the same listener as a tap, so each tab's URL is loaded.
        activity.binding.bottomNav.setSelectedItemId(R.id.navShop);
        assertEquals("https://storefront.example/shop/", lastLoaded());
        activity.binding.bottomNav.setSelectedItemId(R.id.navCart);
        assertEquals("https://storefront.example/cart/", lastLoaded());
        activity.binding.bottomNav.setSelectedItemId(R.id.navHome);
        assertEquals(START, lastLoaded());
        // Checkout maps back to the cart tab, so the selection follows pages that no tab loads
        // directly.
        client().onPageFinished(webView, "https://storefront.example/checkout/");
        assertEquals(R.id.navCart, activity.binding.bottomNav.getSelectedItemId());
    }

    @Test
    public void cartBadgeShowsCount() {
        client().onPageFinished(webView, "https://storefront.example/shop/");
        // The callback sent with the cart script is what sets the badge; results arrive
        // JSON-encoded, hence the quotes around 3.
        ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue("\"3\"");
        BadgeDrawable badge = activity.binding.bottomNav.getBadge(R.id.navCart);
        assertTrue(badge.isVisible());
        assertEquals(3, badge.getNumber());
        assertEquals(activity.getColor(R.color.badge_background), badge.getBackgroundColor());
        assertEquals(activity.getColor(R.color.white), badge.getBadgeTextColor());
        // A JavaScript null keeps the last count showing, while zero hides the badge.
        callback.onReceiveValue("null");
        assertTrue(badge.isVisible());
        assertEquals(3, badge.getNumber());
        callback.onReceiveValue("0");
        assertFalse(badge.isVisible());
    }

    @Test
    public void pullToRefreshReloads() {
        // The listener is read from the layout's private field, as SwipeRefreshLayout has no
        // getter for it.
        SwipeRefreshLayout.OnRefreshListener listener =
                ReflectionHelpers.getField(activity.binding.swipeRefresh, "mListener");
        listener.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void loadErrorsShowOfflineView() {
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed sub-resource leaves the page alone; only a main-frame failure brings up the
        // offline view.
        client().onReceivedError(webView, request("https://storefront.example/x.css", false), error);
        assertFalse(activity.binding.offlineState.isShown());

        setNetwork(true);
        client().onReceivedError(webView, request(START, true), error);
        // The failed page still finishes afterwards, and the offline view must stay up.
        client().onPageFinished(webView, START);
        assertTrue(activity.binding.offlineState.isShown());
        assertEquals(activity.getString(R.string.offline_message), activity.binding.offlineMessage.getText().toString());
        // Without a validated network the message says there is no connection, and Retry does
        // nothing until one is validated; then it reloads once and hides the offline view.
        setNetwork(false);
        client().onReceivedError(webView, request(START, true), error);
        assertEquals(activity.getString(R.string.no_connection_message), activity.binding.offlineMessage.getText().toString());
        activity.binding.retryButton.performClick();
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        setNetwork(true);
        activity.binding.retryButton.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(activity.binding.offlineState.isShown());

        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() { cancelled[0] = true; }
        };
        // The cast picks the SslError constructor taking a certificate; the handler must be
        // cancelled, not proceeded, and the offline view shows the SSL message.
        client().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, START));
        assertTrue(cancelled[0]);
        assertTrue(activity.binding.offlineState.isShown());
        assertEquals(activity.getString(R.string.ssl_error_message), activity.binding.offlineMessage.getText().toString());
    }

    private Menu optionsMenu() {
        // A fresh real menu per call, so checked states come from what onCreateOptionsMenu derives
        // from current state, not from earlier clicks.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void allowBiometric(boolean allowed) {
        // One flag sets both the biometric hardware answer and whether the device has a secure
        // lock screen.
        ShadowBiometricManager biometric = Shadow.extract(activity.getSystemService(BiometricManager.class));
        biometric.setCanAuthenticate(allowed);
        shadowOf(activity.getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(allowed);
    }

    @Test
    public void optionsMenuActions() {
        // Refresh reloads, and open in browser sends the page's current URL in a VIEW intent.
        assertTrue(activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_refresh)));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client().onPageFinished(webView, "https://storefront.example/shop/");
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_open_browser));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(webView.getUrl()), open.getData());

        // Lock now while the lock is off only shows a snackbar asking to turn it on first.
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_lock_now));
        assertEquals(activity.getString(R.string.biometric_lock_requires_toggle), snackbarText());
        // Without biometrics the toggle refuses, says setup is required and stays unchecked.
        allowBiometric(false);
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_biometric_toggle));
        assertEquals(activity.getString(R.string.biometric_setup_required), snackbarText());
        assertFalse(optionsMenu().findItem(R.id.action_biometric_toggle).isChecked());

        allowBiometric(true);
        // With biometrics the toggle stores biometric_lock as true in the storefront_preferences
        // file and prompts at once; toggling again stores false.
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_biometric_toggle));
        assertEquals(activity.getString(R.string.biometric_enabled), snackbarText());
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertTrue(activity.getSharedPreferences("storefront_preferences", 0).getBoolean("biometric_lock", false));
        activity.onOptionsItemSelected(optionsMenu().findItem(R.id.action_biometric_toggle));
        assertEquals(activity.getString(R.string.biometric_disabled), snackbarText());
        assertFalse(activity.getSharedPreferences("storefront_preferences", 0).getBoolean("biometric_lock", false));
    }

    @Test
    public void lockAsksOnResume() {
        allowBiometric(true);
        // commit writes at once, so the check run on resume already sees the lock on.
        activity.getSharedPreferences("storefront_preferences", 0).edit().putBoolean("biometric_lock", true).commit();
        // The check is posted on resume, so the looper is idled before looking for a prompt.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.authenticated);
        // Once authenticated, a later resume shows no prompt; reset clears the old prompt so its
        // absence can be checked.
        ShadowBiometricPrompt.reset();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        // Clearing authenticated makes the next resume prompt again, and an authentication error
        // then finishes the activity.
        activity.authenticated = false;
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, "error");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * A multi-select chooser request where only the accept types vary; the rest is null or false.
     */
    private static WebChromeClient.FileChooserParams params(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    private void installCamera() {
        // Registers an app answering IMAGE_CAPTURE, so the chooser can offer a camera option.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
    }

    @Test
    public void fileChooserDeliversPickedFiles() {
        installCamera();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        WebChromeClient.FileChooserParams params = params("image/*");
        // Opening a second chooser while one is pending answers the first with null, closing it
        // with no files.
        assertTrue(chrome.onShowFileChooser(webView, first::add, params));
        assertTrue(chrome.onShowFileChooser(webView, second::add, params));
        assertEquals(1, first.size());
        assertNull(first.get(0));

        // The chooser wraps a GET_CONTENT picker for the requested type that allows several files,
        // plus a camera intent writing to a content URI from the app's FileProvider.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = photo.getParcelableExtra("output", Uri.class);
        assertEquals("content", output.getScheme());
        assertEquals("com.beltatro.shop.files", output.getAuthority());

        // Both ClipData items reach the second callback, in order.
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://a/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://a/2")));
        data.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data);
        assertEquals(2, second.get(0).length);
        assertEquals(Uri.parse("content://a/2"), second.get(0)[1]);

        chrome.onShowFileChooser(webView, first::add, params);
        // A cancelled chooser is answered with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(first.get(1));
    }

    @Test
    public void fileChooserResultBranches() {
        installCamera();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        chrome.onShowFileChooser(webView, answers::add, params("application/pdf", " ", "text/plain"));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("*/*", picker.getType());
        assertEquals(2, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://a/1")));
        assertEquals(Uri.parse("content://a/1"), answers.get(0)[0]);

        // With no accept types the camera is offered and pendingUri is set; an OK result with no
        // data falls back to that photo URI.
        chrome.onShowFileChooser(webView, answers::add, params());
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = activity.pendingUri;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(photo, answers.get(1)[0]);

        // With no app able to take the chooser, the callback gets null at once and a toast
        // explains.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chrome.onShowFileChooser(webView, answers::add, params("image/png"));
        assertNull(answers.get(2));
        assertEquals(activity.getString(R.string.file_chooser_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsGoToDownloadManager() {
        // The site's cookie must come back as the download's Cookie header, and the name from
        // Content-Disposition ends the destination path.
        CookieManager.getInstance().setCookie("https://storefront.example/", "session=abc");
        shadowOf(webView).getDownloadListener().onDownloadStart("https://storefront.example/invoice.pdf",
                "agent", "attachment; filename=\"invoice.pdf\"", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse("https://storefront.example/invoice.pdf"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/invoice.pdf"));
        Map<String, String> headers = new HashMap<>();
        for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) headers.put(header.first, header.second);
        assertEquals("session=abc", headers.get("Cookie"));
        assertEquals("agent", headers.get("User-Agent"));
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        // Back steps through web history while there is any; otherwise it finishes the activity,
        // and the back callback stays registered and enabled.
        shadowOf(webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getOnBackPressedDispatcher().hasEnabledCallbacks());
    }

    @Test
    public void lifecycleReachesWebView() {
        // Pause and resume are forwarded to the web view.
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());

        webView.loadUrl("https://storefront.example/shop/");
        Bundle saved = new Bundle();
        // A new activity built from the saved state loads that page last.
        controller.saveInstanceState(saved);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        assertEquals("https://storefront.example/shop/", shadowOf(restored.binding.webView).getLastLoadedUrl());

        List<Uri[]> answers = new ArrayList<>();
        // A placeholder first answer lets the next index hold whatever destroy delivers.
        answers.add(new Uri[0]);
        activity.fileChooserCallback = answers::add;
        // Destroying with a chooser pending answers it with null and destroys the web view.
        controller.pause().stop().destroy();
        assertNull(answers.get(1));
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
