// Stand-in for the video engine's bandwidth meter: measures nothing (files play locally).
package upstream;

public class BandwidthMeter {
}
