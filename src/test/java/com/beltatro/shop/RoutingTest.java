/*
 * Drives MainActivity.handleUrlLoading in a Robolectric activity and judges each result by its
 * side effect: a started ACTION_VIEW intent, nothing started, a URL loaded in the WebView, or a
 * toast.
 */
package com.beltatro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    @Test
    public void schemesAreRoutedByTheTable() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Scheme matching ignores case, and a host that only begins with the store's name still
        // counts as another site.
        for (String url : new String[]{"bkash://pay", "nagad://pay", "whatsapp://send?text=hi", "market://details?id=x",
                "sms:123", "geo:0,0", "HTTP://other.example/", "http://storefront.example.evil.example/"}) {
            assertTrue(url, MainActivity.handleUrlLoading(activity, url));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(url), opened.getData());
        }
        // A false return leaves data and blob URLs to the WebView itself.
        assertFalse(MainActivity.handleUrlLoading(activity, "data:text/plain,hi"));
        assertFalse(MainActivity.handleUrlLoading(activity, "blob:https://storefront.example/1"));
        assertTrue(MainActivity.handleUrlLoading(activity, "file:///etc/hosts"));
        assertTrue(MainActivity.handleUrlLoading(activity, "no scheme"));
        // A null here shows that none of the four calls above started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(MainActivity.handleUrlLoading(activity, "http://WWW.storefront.example:8080/a?b=c#d"));
        // The store's host matches in any case and with a port, and only the scheme becomes https.
        assertEquals("https://WWW.storefront.example:8080/a?b=c#d", shadowOf(activity.binding.webView).getLastLoadedUrl());
        assertTrue(MainActivity.handleUrlLoading(activity, "intent:#Intent;i.count=many;end"));
        // An intent URL whose int extra cannot be parsed still returns true, but only shows a
        // toast.
        assertEquals(activity.getString(R.string.unable_to_open_link), ShadowToast.getTextOfLatestToast());
    }
}
