// Stand-in under a shortened name for Kotlin's Result failure holder: keeps the caught Throwable.
package V0;

public final class b_2 {
    public final Throwable exception;

    public b_2(Throwable exception) {
        this.exception = exception;
    }
}
