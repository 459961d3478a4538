package app.webview;

import W0.o_2;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Decides whether a URL belongs to the app's own site.
 */
public abstract class AppUrlChecker {
    public static final LinkedHashSet allowedHosts;

    static {
        // Hosts match only exactly: other subdomains of the site are not included.
        LinkedHashSet linkedHashSet = new LinkedHashSet(o_2.J(2));
        String[] hosts = {"storefront.example", "www.storefront.example"};
        for (int i = 0; i < 2; i++) {
            linkedHashSet.add(hosts[i]);
        }
        allowedHosts = linkedHashSet;
    }

    // True only for https URLs whose host is one of the allowed hosts
    public static boolean isAppUrl(String url) {
        a1.d_2.e(url, "url");
        Object parsed = null;
        try {
            // A URL that fails to parse is reported as not belonging to the app instead of
            // throwing.
            parsed = new URI(url);
        } catch (Throwable e) {
            parsed = new V0.b_2(e);
        }
        URI uri = (URI) (parsed instanceof V0.b_2 ? null : parsed);
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String lowerHost = null;
        String lowerScheme;
        if (scheme != null) {
            // Locale.ROOT keeps lowercasing independent of the device language, for example under
            // Turkish dotted and dotless i rules.
            lowerScheme = scheme.toLowerCase(Locale.ROOT);
            a1.d_2.d(lowerScheme, "toLowerCase(...)");
        } else {
            lowerScheme = null;
        }
        String host = uri.getHost();
        if (host != null) {
            lowerHost = host.toLowerCase(Locale.ROOT);
            a1.d_2.d(lowerHost, "toLowerCase(...)");
        }
        // http, a missing scheme or a missing host (a relative URL) all fail, while any port on an
        // allowed host still passes.
        return a1.d_2.a(lowerScheme, "https") && W0.d_2.J(allowedHosts, lowerHost);
    }
}
