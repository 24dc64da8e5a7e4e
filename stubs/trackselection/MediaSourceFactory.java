// Stand-in for the video engine's track selector: carries its builder.
package trackselection;

public class MediaSourceFactory {
    private final MediaSourceFactoryBuilder.Builder builder;

    public MediaSourceFactory(MediaSourceFactoryBuilder.Builder builder) {
        this.builder = builder;
    }
}
