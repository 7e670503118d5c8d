package backend;

import com.TestBackend;

/**
 * What the stand-in backend recorded during the run, for the tests to check.
 */
public final class Recorded {

    private Recorded() { }

    /** The push opt-in the device last saved, or null when the device never registered. */
    public static Boolean pushOptIn(String deviceId) {
        Data d = TestBackend.backend().data;
        synchronized (d) {
            Data.Device device = d.devices.get(deviceId);
            return device == null ? null : device.optIn;
        }
    }

    /** The rating the member gave the video, or null. */
    public static Integer videoRating(int customerId, int videoId) {
        Data d = TestBackend.backend().data;
        synchronized (d) {
            return d.videoRatings.getOrDefault(customerId, new java.util.HashMap<>()).get(videoId);
        }
    }
}
