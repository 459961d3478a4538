package app.webview;

import android.content.SharedPreferences;

import com.beltatro.shop.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Supplies the app's shared preferences.
 */
public final class PreferencesProvider implements Function0<SharedPreferences> {
    public final MainActivity activity;

    public PreferencesProvider(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    @Override
    public final SharedPreferences invoke() {
        int i = MainActivity.INITIAL_STATE;
        return this.activity.getSharedPreferences("storefront_preferences", 0);
    }
}
