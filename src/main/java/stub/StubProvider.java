package stub;

public class StubProvider {

    /**
     * Declared to return a delegate, but no call of this method returns normally.
     */
    public StubDelegate getDelegate() {
        // Always fails with a NullPointerException.
        throw null;
    }
}
