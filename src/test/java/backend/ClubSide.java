package backend;

import com.TestBackend;
import com.garrorex.app.AppUtil;

import org.robolectric.RuntimeEnvironment;

/**
 * What the club's staff do in the stand-in backend while a test runs.
 */
public final class ClubSide {

    private ClubSide() { }

    /** The front desk gives Carla, whose membership has lapsed, a login for the app. */
    public static void lapsedMemberCanSignIn() {
        Data d = TestBackend.backend().data;
        synchronized (d) {
            d.member(1003).username = "carla";
            d.member(1003).password = "Passw0rd!";
        }
    }

    /** Sends a new message to this device (whoever is signed in on it gets it); returns its MessageId. */
    public static long message(String title, String summary, String detail, String url) {
        Data d = TestBackend.backend().data;
        synchronized (d) {
            Data.Message message = new Data.Message(d.newId(), 0, 0, "General", title, summary, detail, url, Data.now(), Data.now().plusDays(30));
            message.deviceId = new AppUtil().GetDeviceId(RuntimeEnvironment.getApplication());
            d.messages.add(message);
            return message.id;
        }
    }
}
