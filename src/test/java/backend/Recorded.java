package backend;

import com.TestBackend;

import java.time.LocalDate;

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

    /** The responses the member sent about the message, oldest first (MessageId, Read, Shared, Removed, GuestBlock). */
    public static java.util.List<com.google.gson.JsonObject> messageResponses(int customerId, long messageId) {
        Data d = TestBackend.backend().data;
        synchronized (d) {
            java.util.List<com.google.gson.JsonObject> found = new java.util.ArrayList<>();
            for (com.google.gson.JsonObject r : d.messageResponses)
                if (r.get("CustomerID").getAsInt() == customerId && r.get("MessageId").getAsLong() == messageId) found.add(r.deepCopy());
            return found;
        }
    }

    /** The clubs' day the stand-in's seed dates count from, even when the run has passed the clubs' midnight since. */
    public static LocalDate seedDay() throws Exception {
        TestBackend.start();
        return TestBackend.backend().data.seedDay;
    }

    /** How many times the app reported this event ("user:Operation" or "error:Operation"). */
    public static int tracked(String event) {
        Data d = TestBackend.backend().data;
        synchronized (d) {
            return d.tracked.getOrDefault(event, 0);
        }
    }
}
