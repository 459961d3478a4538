/*
 * Inflates the main layout and looks up each view the activity drives by id once, so callers reach
 * them through final fields. inflate is the only way to build one, and the root it creates has no
 * parent, so nothing shows until the caller places getRoot() in a window.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltatro.shop.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View binding of res/layout/main.xml: one field per view that the app uses.
 */
public final class MainBinding {
    private final View root;
    public final WebView webView;
    public final SwipeRefreshLayout swipeRefresh;
    public final ProgressBar pageProgress;
    public final FrameLayout progressOverlay;
    public final BottomNavigationView bottomNav;
    public final LinearLayout offlineState;
    public final TextView offlineMessage;
    public final Button retryButton;

    private MainBinding(View root) {
        this.root = root;
        // findViewById gives null for an id absent from this layout, so each field is only as
        // present as its view in main.xml.
        this.webView = root.findViewById(R.id.webView);
        this.swipeRefresh = root.findViewById(R.id.swipeRefresh);
        this.pageProgress = root.findViewById(R.id.pageProgress);
        this.progressOverlay = root.findViewById(R.id.progressOverlay);
        this.bottomNav = root.findViewById(R.id.bottomNav);
        this.offlineState = root.findViewById(R.id.offlineState);
        this.offlineMessage = root.findViewById(R.id.offlineMessage);
        this.retryButton = root.findViewById(R.id.retryButton);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        return new MainBinding(inflater.inflate(R.layout.main, null, false));
    }

    public View getRoot() {
        return root;
    }
}
