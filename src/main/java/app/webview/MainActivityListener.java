/*
 * Answers three kinds of events for MainActivity: a bottom navigation tap loads one of three fixed
 * site pages, a pull to refresh reloads the web view, and the file chooser's activity result
 * becomes the Uri array the web view waits for. The chooser path relies on two fields the activity
 * owns: fileChooserCallback and pendingUri are set before the chooser starts, then read and
 * cleared here, so each stored callback receives one answer.
 */
package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltatro.shop.MainActivity;
import com.beltatro.shop.R;
import com.google.android.material.navigation.NavigationBarView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Delivers the files picked in the chooser (or the captured photo) back to the web view.
 * Also loads the bottom navigation's pages and reloads on pull to refresh.
 */
public final class MainActivityListener implements NavigationBarView.OnItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult> {
    /**
     * Holds the activity whose pending chooser callback and camera URI this listener delivers and
     * clears.
     */
    public final MainActivity activity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the site's page for the selected item; selectNavItemForPath maps these paths back.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any other id, including the home item, falls through to the site root.
        String url = id == R.id.navShop ? "https://storefront.example/shop/"
                : id == R.id.navCart ? "https://storefront.example/cart/" : "https://storefront.example/";
        activity.binding.webView.loadUrl(url);
        // Returning true lets the bar mark the tapped item as selected.
        return true;
    }

    @Override
    public void onRefresh() {
        activity.binding.webView.reload();
    }

    /**
     * Picks the result URIs in priority order: every ClipData item (multi-select), then the single
     * data URI, then the camera file URI. Any result code other than RESULT_OK delivers null.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        MainActivity mainActivity = this.activity;
        // With no pending callback the result is dropped and neither field is touched.
        ValueCallback<Uri[]> callback = mainActivity.fileChooserCallback;
        if (callback != null) {
            Uri[] uris = null;
            if (result.getResultCode() != Activity.RESULT_OK) {
                uris = null;
            } else {
                Intent intent = result.getData();
                // The returned intent may be null, for example when a camera app saved to its
                // output URI and returned nothing.
                ClipData clipData = intent != null ? intent.getClipData() : null;
                if (clipData != null) {
                    Intrinsics.checkNotNull(intent);
                    ClipData clipData2 = intent.getClipData();
                    Intrinsics.checkNotNull(clipData2);
                    // Example: two files picked together give itemCount 2 and a two-element array
                    // in picked order.
                    int itemCount = clipData2.getItemCount();
                    uris = new Uri[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        uris[i] = clipData2.getItemAt(i).getUri();
                    }
                } else if ((intent != null ? intent.getData() : null) != null) {
                    Intrinsics.checkNotNull(intent);
                    Uri[] uriArr = new Uri[1];
                    uriArr[0] = intent.getData();
                    Intrinsics.checkNotNull(uriArr[0]);
                    uris = uriArr;
                } else {
                    // Fall back to the photo taken with the camera, if any
                    Uri uri = mainActivity.pendingUri;
                    // If pendingUri is also null, uris stays null, so an OK result carrying
                    // nothing is delivered like a cancel.
                    if (uri != null) {
                        uris = new Uri[]{uri};
                    }
                }
            }
            // Clearing both fields after delivery stops a later chooser result from reusing this
            // callback or an old camera URI.
            callback.onReceiveValue(uris);
            mainActivity.fileChooserCallback = null;
            mainActivity.pendingUri = null;
        }
    }
}
