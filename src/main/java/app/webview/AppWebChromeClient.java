/*
 * Connects the web view's page progress and file-input requests to MainActivity. Progress updates
 * drive the activity's progress bar. A file chooser request first answers any earlier pending
 * callback with null and stores the new callback in the activity's fileChooserCallback. It then
 * builds a GET_CONTENT intent from the page's accept types and may add a camera capture whose
 * output URI goes into the activity's pendingUri. Finally it launches a chooser through the
 * activity's result launcher.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.beltatro.shop.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import databinding.MainBinding;

/**
 * Shows page progress and opens the file chooser for the web view.
 */
public final class AppWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        Intrinsics.checkNotNullParameter(webView, "view");
        MainActivity mainActivity = this.activity;
        MainBinding binding = mainActivity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.pageProgress.setProgress(progress);
        MainBinding binding2 = mainActivity.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Example: progress 0 or 100 hides the bar, and 42 shows it.
        View view = binding2.pageProgress;
        Intrinsics.checkNotNullExpressionValue(view, "pageProgress");
        // The bar shows only for progress 1 to 99.
        view.setVisibility((1 > progress || progress >= 100) ? View.GONE : View.VISIBLE);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            Intrinsics.checkNotNullParameter(webView, "webView");
            Intrinsics.checkNotNullParameter(valueCallback, "newCallback");
            Intrinsics.checkNotNullParameter(fileChooserParams, "params");
            MainActivity mainActivity = this.activity;
            ValueCallback<Uri[]> callback = mainActivity.fileChooserCallback;
            // A request that is still waiting is completed with null, meaning no files, before it
            // is replaced, so its page is not left waiting.
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            mainActivity.fileChooserCallback = valueCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            Intrinsics.checkNotNullExpressionValue(acceptTypes, "getAcceptTypes(...)");
            // Keep only the accept types that are not blank
            ArrayList nonBlankTypes = new ArrayList<>();
            // A type is kept if any of its characters is neither whitespace nor a space character,
            // so an empty string is dropped. Example: ["", "image/png"] becomes ["image/png"].
            for (String type : acceptTypes) {
                Intrinsics.checkNotNullParameter(type, "<this>");
                for (int i = 0; i < type.length(); i++) {
                    char character = type.charAt(i);
                    if (!Character.isWhitespace(character) && !Character.isSpaceChar(character)) {
                        nonBlankTypes.add(type);
                        break;
                    }
                }
            }
            String[] mimeTypes = (String[]) nonBlankTypes.toArray(new String[0]);
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 1) {
                intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
            }
            // Several files may be picked only when the page's input asks for MODE_OPEN_MULTIPLE.
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
            ArrayList initialIntents = new ArrayList();
            // Offer a camera capture when no types are given or an image type is accepted
            camera: {
                // An empty type list skips the scan and offers the camera. Otherwise the loop
                // leaves the block via break camera when no type starts with image/. Example:
                // ["application/pdf"] offers no camera, while ["image/jpeg"] does.
                if (mimeTypes.length != 0) {
                    int length = mimeTypes.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break camera;
                        }
                        String mimeType = mimeTypes[i];
                        if (Intrinsics.areEqual(mimeType, "image/*")) {
                            break;
                        }
                        Intrinsics.checkNotNull(mimeType);
                        if (mimeType.startsWith("image/")) {
                            break;
                        }
                        i++;
                    }
                }
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera is added only when some installed activity resolves IMAGE_CAPTURE.
                if (captureIntent.resolveActivity(mainActivity.getPackageManager()) == null) {
                    captureIntent = null;
                } else {
                    String prefix = "STOREFRONT_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                    File externalCacheDir = mainActivity.getExternalCacheDir();
                    // The external cache is used when it exists, the internal cache otherwise.
                    // createTempFile adds its own unique part after the timestamp prefix, so two
                    // captures in the same second get distinct files.
                    File file = File.createTempFile(prefix, ".jpg",
                            externalCacheDir == null ? mainActivity.getCacheDir() : externalCacheDir);
                    // The photo's destination is a FileProvider URI under the authority package
                    // name plus ".files". It is passed as EXTRA_OUTPUT and also kept in the
                    // activity's pendingUri.
                    captureIntent.putExtra("output",
                            mainActivity.pendingUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".files", file));
                    // Both read and write URI permission are granted, so the camera app can
                    // write the file.
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                if (captureIntent != null) {
                    initialIntents.add(captureIntent);
                }
            }
            // The GET_CONTENT intent is wrapped in a system chooser. Its initial intents add the
            // camera option, if any, beside the apps that can supply content, and its title comes
            // from a string resource.
            Intent chooser = new Intent("android.intent.action.CHOOSER");
            chooser.putExtra("android.intent.extra.INTENT", intent);
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Intent[]) initialIntents.toArray(new Intent[0]));
            chooser.putExtra("android.intent.extra.TITLE", mainActivity.getString(2131820600));
            try {
                // When nothing can handle the chooser, the stored callback is answered with null
                // and cleared, and a short toast is shown.
                mainActivity.activityResultLauncher.launch(chooser);
            } catch (ActivityNotFoundException e) {
                ValueCallback<Uri[]> callback2 = mainActivity.fileChooserCallback;
                if (callback2 != null) {
                    callback2.onReceiveValue(null);
                }
                mainActivity.fileChooserCallback = null;
                Toast.makeText(mainActivity, 2131820753, Toast.LENGTH_SHORT).show();
            }
            // Returning true tells the web view that this client has taken the request, which in
            // every path leaves the callback stored or already answered.
            return true;
        } catch (Throwable thrown) {
            // Any throwable, including a checked IOException from createTempFile, is rethrown
            // unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable itself is thrown. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
