package app.webview;

import androidx.biometric.BiometricPrompt;

import com.beltatro.shop.MainActivity;

/**
 * Marks the activity as authenticated, or closes it on error when requested.
 */
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final MainActivity activity;
    public final boolean finishOnError;

    /**
     * When finishOnError is false, an error leaves the activity open and authenticated as it was.
     */
    public BiometricAuthCallback(MainActivity activity, boolean finishOnError) {
        this.activity = activity;
        this.finishOnError = finishOnError;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errorString) {
        a1.d_2.e(errorString, "errorString");
        if (this.finishOnError) {
            this.activity.finish();
        }
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        a1.d_2.e(result, "result");
        // Only success ever sets this flag; errors never reset it.
        this.activity.authenticated = true;
    }
}
