package stub;

/**
 * The type StubProvider.getDelegate names.
 */
public class StubDelegate {
}
