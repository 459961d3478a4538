/*
 * Turns a download started in the web view into a DownloadManager request and hands it to the
 * system service, which fetches the file in the background into the public Downloads folder under
 * a name guessed from the response headers.
 */
package app.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.beltatro.shop.MainActivity;

/**
 * Hands downloads started in the web view to the system DownloadManager.
 */
public final class AppDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public AppDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends the page's cookies and user agent along, so downloads behind a login work too.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The one guessed name is both the notification title and the file name, so the two always
        // match; a filename given in Content-Disposition wins when present.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
