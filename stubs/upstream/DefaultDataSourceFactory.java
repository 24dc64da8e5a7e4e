// Stand-in for the video engine's default data-source factory: carries the context and user agent.
package upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSourceFactoryHolder.Listener {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
