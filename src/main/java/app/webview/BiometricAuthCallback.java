/*
 * Receives BiometricPrompt outcomes for MainActivity. Success sets its authenticated flag, and an
 * error finishes the activity only when finishOnError was true.
 */
package app.webview;

import androidx.biometric.BiometricPrompt;

import com.beltatro.shop.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Marks the activity as authenticated, or closes it on error when requested.
 */
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final MainActivity activity;
    public final boolean finishOnError;

    public BiometricAuthCallback(MainActivity activity, boolean finishOnError) {
        this.activity = activity;
        this.finishOnError = finishOnError;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errorString) {
        Intrinsics.checkNotNullParameter(errorString, "errorString");
        // With finishOnError false, an error leaves the activity open and its flag untouched.
        if (this.finishOnError) {
            this.activity.finish();
        }
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Nothing in this class sets the flag back to false.
        this.activity.authenticated = true;
    }
}
