// Stand-in under a shortened name for kotlin.collections.CollectionsKt.contains; hands on to kotlin-stdlib.
package W0;

import kotlin.collections.CollectionsKt;

public final class d_2 {
    public static boolean J(Iterable iterable, Object element) {
        return CollectionsKt.contains(iterable, element);
    }
}
