package app.webview;

import android.content.Context;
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
     * The file is private, so only this app reads it.
     */
    @Override
    public final SharedPreferences invoke() {
        return this.activity.getSharedPreferences("storefront_preferences", Context.MODE_PRIVATE);
    }
}
