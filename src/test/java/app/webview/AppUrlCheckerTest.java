/*
 * Pins down which URLs isAppUrl accepts: https only, matched case-insensitively, on the bare host
 * or its www form, with any port.
 */
package app.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppUrlCheckerTest {
    @Test
    public void onlyHttpsOnTheExactHostsIsAnAppUrl() {
        assertTrue(AppUrlChecker.isAppUrl("https://www.storefront.example/shop/"));
        assertTrue(AppUrlChecker.isAppUrl("https://storefront.example:8443/cart"));
        assertTrue(AppUrlChecker.isAppUrl("HTTPS://StoreFront.Example/"));
        assertFalse(AppUrlChecker.isAppUrl("http://storefront.example/"));
        // Other subdomains, a host that merely begins with the site's name, relative paths and
        // unparsable URLs are all rejected.
        assertFalse(AppUrlChecker.isAppUrl("https://shop.storefront.example/"));
        assertFalse(AppUrlChecker.isAppUrl("https://storefront.example.evil.example/"));
        assertFalse(AppUrlChecker.isAppUrl("/shop/"));
        assertFalse(AppUrlChecker.isAppUrl("https://storefront.example/a b"));
    }
}
