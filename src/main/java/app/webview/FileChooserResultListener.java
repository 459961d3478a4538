package app.webview;

import H0.s_2;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.beltatro.shop.MainActivity;

import h0.j_2;

/**
 * Delivers the files picked in the chooser (or the captured photo) back to the web view.
 */
public final class FileChooserResultListener implements s_2, j_2, b.b_2 {
    /**
     * Holds the activity whose pending chooser callback and camera URI this listener delivers and
     * clears.
     */
    public final MainActivity activity;

    public FileChooserResultListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Picks the result URIs in priority order: every ClipData item (multi-select), then the single
     * data URI, then the camera file URI. Any first field other than -1 delivers null.
     */
    @Override
    public void a(Object obj) {
        b.a_2 result = (b.a_2) obj;
        int i = MainActivity.INITIAL_STATE;
        a1.d_2.e(result, "result");
        MainActivity mainActivity = this.activity;
        ValueCallback<Uri[]> callback = mainActivity.fileChooserCallback;
        if (callback != null) {
            Uri[] mainimage = null;
            if (result.a != -1) {
                mainimage = null;
            } else {
                Intent intent = result.b;
                ClipData clipData = intent != null ? intent.getClipData() : null;
                if (clipData != null) {
                    a1.d_2.b(intent);
                    ClipData clipData2 = intent.getClipData();
                    a1.d_2.b(clipData2);
                    int itemCount = clipData2.getItemCount();
                    mainimage = new Uri[itemCount];
                    for (int i2 = 0; i2 < itemCount; i2++) {
                        mainimage[i2] = clipData2.getItemAt(i2).getUri();
                    }
                } else if ((intent != null ? intent.getData() : null) != null) {
                    a1.d_2.b(intent);
                    Uri[] uriArr = new Uri[1];
                    uriArr[0] = intent.getData();
                    a1.d_2.b(uriArr[0]);
                    mainimage = uriArr;
                } else {
                    // Fall back to the photo taken with the camera, if any
                    Uri uri = mainActivity.pendingUri;
                    if (uri != null) {
                        mainimage = new Uri[]{uri};
                    }
                }
            }
            // Clearing both fields after delivery stops a later chooser result from reusing this
            // callback or an old camera URI.
            callback.onReceiveValue(mainimage);
            mainActivity.fileChooserCallback = null;
            mainActivity.pendingUri = null;
        }
    }
}
