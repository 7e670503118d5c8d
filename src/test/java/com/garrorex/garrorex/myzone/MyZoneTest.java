/*
 * Checks the partner-program screen and the partner's return link under Robolectric by reading the
 * intents each click starts and the member data kept on the device. The first test opens the
 * screen through the side menu and takes the started intents in click order, since the shadow
 * hands each one out once. The second signs in, feeds a deep link to EmailLinkReceiver, lets
 * pending work finish, then fetches the profile again so the stored object can show what the
 * server recorded.
 */
package com.garrorex.garrorex.myzone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.EmailLinkReceiver;
import com.TestSupport;
import com.garrorex.api.MyZone;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.SideMenu;
import com.garrorex.garrorex.util.YouTubePlayerActivity;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyZoneTest {

    /** The partner's screen plays its intro video and, without the partner's app, opens its store page. */
    @Test
    public void partnerScreenPlaysTheIntroAndOpensTheStorePage() throws Exception {
        Activity partner = SideMenu.open("ana", "MYZONE", MyZoneActivity.class);
        partner.findViewById(R.id.frame_PlayVideo).performClick();
        Intent video = shadowOf(partner).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("eTs99nuq5yY", video.getStringExtra("url"));

        partner.findViewById(R.id.btnMyZoneApp).performClick();
        Intent store = shadowOf(partner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.myzone.myzoneble", store.getDataString());
    }

    /** The partner's link back to the app hands the member's guid to the server, which then counts the member in. */
    @Test
    public void partnerLinkSavesTheMembersGuid() throws Exception {
        TestSupport.login("dan", "Passw0rd!");
        Util util = new Util();
        // Baseline taken before the link arrives: with 0 here, a 1 at the end can only come from
        // the link's effect on the server.
        assertEquals(0, ((MyZone) util.LoadObject(RuntimeEnvironment.getApplication(), "myzone")).IsAvailableToMember);

        Uri link = Uri.parse("https://" + RuntimeEnvironment.getApplication().getString(R.string.link_host) + "/MyZoneGuid?guid=MZ-1004");
        Activity receiver = Robolectric.buildActivity(EmailLinkReceiver.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The receiver handles the link and finishes within setup; work it started may still be
        // pending, so settle() runs before the profile is fetched.
        assertEquals(true, receiver.isFinishing());
        TestSupport.settle();
        // The final check relies on this profile fetch to bring the server's new value into the
        // stored "myzone" object.
        new ServiceLib().getCustomerProfile(RuntimeEnvironment.getApplication());
        assertEquals(1, ((MyZone) util.LoadObject(RuntimeEnvironment.getApplication(), "myzone")).IsAvailableToMember);
    }
}
