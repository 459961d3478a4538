package app.webview;

import androidx.activity.w_2;
import androidx.fragment.app.F_2;

import com.beltatro.shop.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Back-press callback state bound to either the activity or a fragment.
 */
public final class BackCallbackHolder {
    public w_2 callback;
    /**
     * 0 means the owner is the activity, 1 means it is a fragment.
     */
    public int kind;
    public Object owner;
    public boolean enabled;
    public final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();

    public BackCallbackHolder(boolean enabled) {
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

    public BackCallbackHolder(F_2 fragment) {
        this(false);
        this.kind = 1;
        this.owner = fragment;
    }
}
