// Stand-in for the video engine's track-selection builder: carries the bandwidth meter.
package trackselection;

import upstream.BandwidthMeter;

public class MediaSourceFactoryBuilder {
    public static class Builder {
        private final BandwidthMeter bandwidthMeter;

        public Builder(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
