/*
 * Checks that the class-by-type banner on the home screen lists a week of one class type, with
 * each club's distance from a simulated phone position, and that tapping a row opens that class's
 * details. The location permission and the position are set before the home screen is built,
 * because the rows show distances measured from that position.
 */
package com.garrorex.garrorex.search.findclass;

import static com.garrorex.garrorex.reserve.Screens.homeWithBanners;
import static com.garrorex.garrorex.reserve.Screens.next;
import static com.garrorex.garrorex.reserve.Screens.tapBanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.TestSupport;
import com.garrorex.esporta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FindClassTest {

    @Test
    public void classBannerFindsThatClassNearThePhone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only fine location is granted here, whereas FindClubTest.standAt also grants coarse
        // location, enables the GPS provider and time-stamps the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location uptown = new Location(LocationManager.GPS_PROVIDER);
        uptown.setLatitude(32.80);
        uptown.setLongitude(-96.80);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(uptown);

        Activity home = homeWithBanners("ana");
        tapBanner(home, "classbytype");
        Activity byType = next(home);
        ListView list = byType.findViewById(R.id.listView_findclass);
        List<String> rows = new ArrayList<>();
        // a week of classes from today: today's, while ahead, also stands a week on as "Next"
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(TestSupport.texts(list.getAdapter().getView(i, null, list)).toString().replace("[Next ", "["));
        // Compared as a set, so neither row order nor repeated rows matter. Each row is one list
        // item's texts printed as a list, with a leading "Next " label removed, so "[Next Tue - …"
        // and "[Tue - …" compare equal.
        assertEquals(Set.of(
                "[Tue - 06:00PM, Boot Camp, Raj Patel, Dallas - Uptown, 0.2 mi, Reservation required]",
                "[Thu - 06:00PM, Boot Camp, Raj Patel, Dallas - Uptown, 0.2 mi, Reservation required]",
                "[Sat - 12:00PM, Boot Camp, Raj Patel, Irving - Las Colinas, 9.4 mi, Reservation required]",
                "[Sun - 12:00PM, Boot Camp, Raj Patel, Irving - Las Colinas, 9.4 mi, Reservation required]"), new HashSet<>(rows));

        // Clicks row 0 with position 0 and id 0. The set check leaves open which row comes first,
        // but every expected row is the same class with the same trainer, so the detail check
        // holds whichever row this is.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = next(byType);
        List<String> texts = TestSupport.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Boot Camp") && texts.contains("Raj Patel"));
    }
}
