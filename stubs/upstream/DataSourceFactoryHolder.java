// Stand-in for the video engine's data-source factory type.
package upstream;

public class DataSourceFactoryHolder {
    public interface Listener {
    }
}
