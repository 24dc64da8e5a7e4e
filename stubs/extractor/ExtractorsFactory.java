// Stand-in for the video engine's extractors factory: android.media.MediaPlayer does the extracting.
package extractor;

public class ExtractorsFactory {
}
