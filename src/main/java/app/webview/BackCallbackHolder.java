package app.webview;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.beltatro.shop.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Back-press callback state bound to either the activity or a fragment.
 */
public final class BackCallbackHolder extends OnBackPressedCallback {
    public OnBackPressedCallback callback;
    /**
     * 0 means the owner is the activity, 1 means it is a fragment.
     */
    public int kind;
    public Object owner;
    public boolean enabled;
    public final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();

    public BackCallbackHolder(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
    }

    /**
     * Activity-bound holders start enabled, while fragment-bound ones start disabled.
     */
    public BackCallbackHolder(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }

    public BackCallbackHolder(FragmentManager fragmentManager) {
        this(false);
        this.kind = 1;
        this.owner = fragmentManager;
    }

    /**
     * The activity goes back in the web view while it can, else lets the back press close it; a
     * fragment manager pops its back stack.
     */
    @Override
    public void handleOnBackPressed() {
        if (this.kind == 1) {
            ((FragmentManager) this.owner).popBackStack();
            return;
        }
        MainActivity mainActivity = (MainActivity) this.owner;
        if (mainActivity.binding.webView.canGoBack()) {
            mainActivity.binding.webView.goBack();
        } else {
            setEnabled(false);
            mainActivity.getOnBackPressedDispatcher().onBackPressed();
            // The activity may stay alive (a root activity is only moved to the back), so web
            // history must still be reachable afterwards.
            setEnabled(true);
        }
    }
}
