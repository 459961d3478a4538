package app.webview;

import com.beltatro.shop.MainActivity;

/**
 * Supplies the app's shared preferences.
 */
public final class PreferencesProvider implements Z0.a_2 {
    public final MainActivity activity;

    public PreferencesProvider(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    @Override
    public final Object a() {
        int i = MainActivity.INITIAL_STATE;
        return this.activity.getSharedPreferences("storefront_preferences", 0);
    }
}
