/*
 * Receives values returned by the web view's evaluateJavascript and applies them to MainActivity,
 * chosen by an integer kind fixed at construction. Kind 0 expects the literal result true and
 * shows a toast otherwise. Every other kind strips surrounding double quotes, parses the rest as a
 * decimal int and, on success, sets the cart badge on the bottom navigation. Text that is not a
 * number leaves the badge as it is.
 */
package app.webview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.beltatro.shop.MainActivity;
import com.beltatro.shop.R;
import com.google.android.material.badge.BadgeDrawable;

import kotlin.jvm.internal.Intrinsics;

import databinding.MainBinding;

/**
 * Handles the results of scripts evaluated in the web view.
 */
public final class JsResultCallback implements ValueCallback<String> {
    /**
     * Only 0 is told apart; every other value takes the badge path.
     */
    public final int kind;
    public final MainActivity activity;

    public JsResultCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Kind 0 checks a script's boolean result; any other kind reads a count for the cart badge.
     */
    @Override
    public final void onReceiveValue(String text) {
        MainActivity mainActivity = this.activity;
        int i = -1;
        switch (this.kind) {
            case 0: {
                // The result arrives as text, so only a script value of true matches. A false,
                // null or quoted string result all show the toast.
                if (!Intrinsics.areEqual(text, "true")) {
                    Toast.makeText(mainActivity, 2131820677, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
            default: {
                // A null result throws here instead of being parsed.
                Intrinsics.checkNotNull(text);
                // Strip the surrounding quotes of the script result
                char[] chars = {'"'};
                // start and end close in from both sides. startFound is 0 while leading quotes are
                // skipped and 1 while trailing ones are. Example: the digit 3 wrapped in two quote
                // characters ends with start 1 and end 1, giving 3.
                int end = text.length() - 1;
                int start = 0;
                int startFound = 0;
                while (start <= end) {
                    char current = text.charAt(startFound == 0 ? start : end);
                    int matchIndex = 0;
                    while (true) {
                        // The marker array holds one quote character, so a match index of 0 means
                        // a quote and -1 means none.
                        if (matchIndex >= 1) {
                            matchIndex = -1;
                            break;
                        }
                        if (current == chars[matchIndex]) {
                            break;
                        }
                        matchIndex++;
                    }
                    boolean isQuote = matchIndex >= 0;
                    if (startFound == 0) {
                        if (!isQuote) {
                            startFound = 1;
                            continue;
                        }
                        start++;
                        continue;
                    }
                    if (!isQuote) {
                        break;
                    }
                    end--;
                }
                // end + 1 is exclusive. When start has passed end, as with text made only of
                // quotes, the slice is empty and parsing yields null.
                String trimmed = text.subSequence(start, end + 1).toString();
                Intrinsics.checkNotNullParameter(trimmed, "<this>");
                int length = trimmed.length();
                Integer count;
                // Parse the trimmed text as a decimal int, or null when it is not one
                parsed: {
                    invalid: {
                        if (length != 0) {
                            char firstChar = trimmed.charAt(0);
                            int limit = -Integer.MAX_VALUE;
                            int index;
                            int negative;
                            // Only a first character below '0' is treated as a sign. A lone sign
                            // or any other such character is invalid, and any other first
                            // character starts the digit loop at index 0.
                            if ((firstChar >= '0' ? firstChar == '0' ? 0 : 1 : i) < 0) {
                                if (length == 1) {
                                    break invalid;
                                }
                                if (firstChar == '+') {
                                    negative = 0;
                                    index = 1;
                                } else {
                                    if (firstChar != '-') {
                                        break invalid;
                                    }
                                    limit = Integer.MIN_VALUE;
                                    index = 1;
                                    negative = index;
                                }
                            } else {
                                index = 0;
                                negative = index;
                            }
                            // Digits accumulate as a negative number so that Integer.MIN_VALUE
                            // fits. limitBeforeMultiply starts as a marker and is replaced by
                            // limit / 10 the first time accumulated drops below it. Falling below
                            // limit / 10, or below limit + digit after multiplying, means
                            // overflow, and the result is null. Example: "-12" goes 0, -1, -12 and
                            // returns -12, "12" returns 12, and "2147483648" overflows to null.
                            int accumulated = 0;
                            int limitBeforeMultiply = -59652323;
                            while (true) {
                                if (index >= length) {
                                    // negative is 1 after a leading '-', so the sum is returned as
                                    // is; otherwise it is negated.
                                    if (negative != 0) {
                                        count = accumulated;
                                        break parsed;
                                    }
                                    count = -accumulated;
                                    break parsed;
                                }
                                int digit = Character.digit((int) trimmed.charAt(index), 10);
                                // Any character that is not a digit, such as the letters of null,
                                // makes the whole text invalid.
                                if (digit < 0) {
                                    break;
                                }
                                if (accumulated < limitBeforeMultiply) {
                                    if (limitBeforeMultiply != -59652323) {
                                        break;
                                    }
                                    limitBeforeMultiply = limit / 10;
                                    if (accumulated < limitBeforeMultiply) {
                                        break;
                                    }
                                }
                                int times10 = accumulated * 10;
                                if (times10 < limit + digit) {
                                    break;
                                }
                                accumulated = times10 - digit;
                                index++;
                            }
                        }
                    }
                    count = null;
                }
                if (count != null) {
                    int intValue = count;
                    MainBinding binding = mainActivity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    BadgeDrawable badge = binding.bottomNav.getOrCreateBadge(R.id.navCart);
                    // The badge's background and text colours are set again on every update, from
                    // a colour resource and white.
                    int backgroundColor = mainActivity.getColor(2131099746);
                    badge.setBackgroundColor(backgroundColor);
                    int textColor = mainActivity.getColor(R.color.white);
                    badge.setBadgeTextColor(textColor);
                    // Example: a count of 3 shows 3, while 0 or -2 set the number to 0 and hide
                    // the badge.
                    int max = Math.max(0, intValue);
                    badge.setNumber(max);
                    boolean visible = intValue > 0;
                    badge.setVisible(visible);
                    return;
                }
                return;
            }
        }
    }
}
