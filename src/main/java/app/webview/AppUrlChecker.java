/*
 * Decides whether a URL string points at one of two fixed storefront hosts over https. A static
 * set holds the allowed host names. isAppUrl parses the text with java.net.URI, lower-cases the
 * scheme and host, and tests both. Text that does not parse yields false instead of an exception.
 */
package app.webview;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Decides whether a URL belongs to the app's own site.
 */
public abstract class AppUrlChecker {
    /**
     * Filled once in the static block and read by isAppUrl. The entries are lower case because the
     * host is lower-cased before the lookup.
     */
    public static final LinkedHashSet allowedHosts;

    static {
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(2));
        String[] hosts = {"storefront.example", "www.storefront.example"};
        for (int i = 0; i < 2; i++) {
            linkedHashSet.add(hosts[i]);
        }
        allowedHosts = linkedHashSet;
    }

    // True only for https URLs whose host is one of the allowed hosts
    public static boolean isAppUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        Object parsed = null;
        try {
            parsed = new URI(url);
        } catch (Throwable e) {
            parsed = ResultKt.createFailure(e);
        }
        // A URISyntaxException is stored as a Result.Failure and mapped to null here, so malformed
        // text returns false.
        URI uri = (URI) (parsed instanceof Result.Failure ? null : parsed);
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String lowerHost = null;
        String lowerScheme;
        if (scheme != null) {
            lowerScheme = scheme.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
        } else {
            lowerScheme = null;
        }
        String host = uri.getHost();
        if (host != null) {
            lowerHost = host.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
        }
        return Intrinsics.areEqual(lowerScheme, "https") && CollectionsKt.contains(allowedHosts, lowerHost);
    }
}
