// Stand-in under a shortened name for kotlin.collections.MapsKt.mapCapacity; hands on to kotlin-stdlib.
package W0;

import kotlin.collections.MapsKt;

public final class o_2 {
    public static int J(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
