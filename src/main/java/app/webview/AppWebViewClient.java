/*
 * Relays the web view's page lifecycle to MainActivity. onPageStarted clears hasLoadError and
 * shows loading, and the two error callbacks set it and show the offline state. onPageFinished
 * hides loading and the refresh spinner, and clears the offline state only if no error was flagged
 * since the start. It also injects a sticky-header style on the root page and updates the cart
 * count and navigation selection. Main-frame navigations are handed to the activity's
 * handleUrlLoading.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltatro.shop.MainActivity;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import databinding.MainBinding;

/**
 * Tracks page loading and errors and routes navigation through the activity.
 */
public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity mainActivity = this.activity;
        MainActivity.setLoadingVisible(mainActivity, false);
        MainBinding binding = mainActivity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.swipeRefresh.setRefreshing(false);
        // onPageFinished also runs for a failed load, so the flag set by the error callbacks keeps
        // the offline view from being hidden here.
        if (!mainActivity.hasLoadError) {
            mainActivity.showOfflineState(false, null);
        }
        // Whether the finished page is the site's root
        Object isRootPage;
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            isRootPage = Boolean.valueOf(path == null || path.length() == 0 || Intrinsics.areEqual(uri.getPath(), "/"));
        } catch (Throwable e) {
            isRootPage = ResultKt.createFailure(e);
        }
        Object isRoot = isRootPage instanceof Result.Failure ? null : isRootPage;
        if (isRoot == null) {
            isRoot = Boolean.FALSE;
        }
        if (((Boolean) isRoot).booleanValue()) {
            // The style element has a fixed id, and the script returns early when that id exists,
            // so repeated finish events on one document add it only once. It makes #masthead
            // sticky at widths up to 921px.
            webView.evaluateJavascript("(() => {\n  const id = 'storefront-android-sticky-header';\n  if (document.getElementById(id)) return;\n  const style = document.createElement('style');\n  style.id = id;\n  style.textContent = `\n    @media (max-width: 921px) {\n      #masthead {\n        position: sticky !important;\n        top: 0 !important;\n        z-index: 99999 !important;\n        background: #fff !important;\n      }\n    }\n  `;\n  document.head.appendChild(style);\n})();",
                    null);
        }
        MainActivity.updateCartCount(mainActivity);
        MainActivity.selectNavItemForPath(mainActivity, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity mainActivity = this.activity;
        // Reset at each start so an error on the previous page does not block clearing the offline
        // view on this one.
        mainActivity.hasLoadError = false;
        MainActivity.setLoadingVisible(mainActivity, true);
        mainActivity.showOfflineState(false, null);
        MainActivity.selectNavItemForPath(mainActivity, url);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(webResourceError, "error");
        // Only main-frame failures switch to the offline view; failed images, scripts or frames
        // leave the page shown.
        if (webResourceRequest.isForMainFrame()) {
            MainActivity mainActivity = this.activity;
            mainActivity.hasLoadError = true;
            MainActivity.setLoadingVisible(mainActivity, false);
            mainActivity.showOfflineState(true, null);
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(sslErrorHandler, "handler");
        Intrinsics.checkNotNullParameter(sslError, "error");
        // The connection is cancelled, never proceeded, and the offline view shows its own string
        // resource as the message.
        sslErrorHandler.cancel();
        MainActivity mainActivity = this.activity;
        mainActivity.hasLoadError = true;
        MainActivity.setLoadingVisible(mainActivity, false);
        mainActivity.showOfflineState(true, mainActivity.getString(2131820767));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // Sub-frame navigations return false and load normally without going through the activity.
        if (!webResourceRequest.isForMainFrame()) {
            return false;
        }
        String url = webResourceRequest.getUrl().toString();
        Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
        // The activity's answer is returned as is; true stops the web view from loading the URL
        // itself.
        return MainActivity.handleUrlLoading(this.activity, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        // This string overload carries no frame information, so every navigation that reaches it
        // goes to handleUrlLoading.
        Intrinsics.checkNotNullParameter(url, "url");
        return MainActivity.handleUrlLoading(this.activity, url);
    }
}
