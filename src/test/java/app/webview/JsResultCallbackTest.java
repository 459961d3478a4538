/*
 * Feeds raw JavaScript result strings to a JsResultCallback built for the activity and reads the
 * cart badge back to see which strings count as numbers.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltatro.shop.MainActivity;
import com.beltatro.shop.R;
import com.google.android.material.badge.BadgeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsResultCallbackTest {
    @Test
    public void cartCountIsParsedAsDecimalInt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsResultCallback callback = new JsResultCallback(activity, 1);
        // Surrounding quote characters, even doubled ones, are stripped before parsing, giving 12.
        callback.onReceiveValue("\"\"12\"\"");
        BadgeDrawable badge = activity.binding.bottomNav.getBadge(R.id.navCart);
        assertEquals(12, badge.getNumber());
        callback.onReceiveValue("+7");
        assertEquals(7, badge.getNumber());
        assertTrue(badge.isVisible());
        // Values just outside int range, a lone sign, an empty quoted string, letters and decimals
        // are ignored, so 7 stays.
        for (String notANumber : new String[]{"2147483648", "-2147483649", "-", "\"\"", "3a", "1.5"}) {
            callback.onReceiveValue(notANumber);
            assertEquals(notANumber, 7, badge.getNumber());
        }
        callback.onReceiveValue("2147483647");
        assertEquals(Integer.MAX_VALUE, badge.getNumber());
        // The smallest int is accepted yet shows 0 and hides the badge.
        callback.onReceiveValue("-2147483648");
        assertEquals(0, badge.getNumber());
        assertFalse(badge.isVisible());
    }
}
