// Stand-in for the video engine's media source: a uri and the data-source factory that reads it.
package source;

import android.net.Uri;

import extractor.ExtractorsFactory;
import upstream.DataSourceFactoryHolder;

public class MediaSource {
    private final Uri uri;
    private final DataSourceFactoryHolder.Listener dataSourceFactory;

    public MediaSource(Uri uri, DataSourceFactoryHolder.Listener dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public static class MediaSourceBuilder {
        private final DataSourceFactoryHolder.Listener dataSourceFactory;
        private ExtractorsFactory extractorsFactory;

        public MediaSourceBuilder(DataSourceFactoryHolder.Listener dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSourceBuilder setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri, dataSourceFactory);
        }
    }
}
