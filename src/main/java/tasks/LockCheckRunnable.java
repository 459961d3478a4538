/*
 * Reads the biometric_lock preference afresh on every run and asks for biometric authentication
 * only while it is on and the activity's authenticated flag is still false.
 */
package tasks;

import app.webview.PreferencesProvider;

import com.beltatro.shop.MainActivity;

/**
 * The lock check posted on resume: shows the biometric prompt while the lock is on and the
 * activity is not authenticated.
 */
public final class LockCheckRunnable implements Runnable {
    public final MainActivity activity;

    public LockCheckRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A missing preference counts as off.
        if (new PreferencesProvider(activity).invoke().getBoolean("biometric_lock", false)
                && !activity.authenticated) {
            activity.showBiometricPrompt(true);
        }
    }
}
