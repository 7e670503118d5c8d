/*
 * Robolectric tests for the club detail screen. The first test opens the screen for club "1"
 * against the test backend, walks its view-pager tabs in order and checks the texts each page
 * shows, then follows the address to the map screen; the second checks the text handed over for
 * sharing. The helper page() switches to a tab, forces a layout and reads only the pager child
 * that is on screen. It finds that child through indexOfCurrent(), by comparing each child's left
 * edge with the pager's scroll.
 */
package com.garrorex.garrorex.search.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.TestBackend;
import com.TestSupport;
import com.Ui;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClubDetailTest {

    /**
     * A club picked in the search opens on its details; the tabs show its hours, its classes from
     * the club database and its trainers from the backend; the address opens the club's map.
     */
    @Test
    public void clubDetailShowsInfoHoursClassesAndTrainers() throws Exception {
        // Started before the activity is built, so the backend is already there to answer the
        // screen's first requests.
        TestBackend.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClubDetailActivity.class).putExtra("selectedClub", "1");
        Activity club = Robolectric.buildActivity(ClubDetailActivity.class, open).setup().get();
        TestSupport.settle();
        ViewPager pager = club.findViewById(R.id.viewPager_Search);

        List<String> details = page(club, pager, 0);
        // Tab 0 is the info page. containsAll ignores order and extra texts, so only the presence
        // of each line is checked, and the whole list is the failure message.
        assertTrue(details.toString(), details.containsAll(Arrays.asList("Dallas - Uptown", "2500 McKinney Ave", "DALLAS, TX 75201", "(214) 555-0101")));
        assertTrue(details.toString(), details.containsAll(Arrays.asList("Indoor Pool", "Kids Klub", "Pickleball Courts")));

        List<String> hours = page(club, pager, 1);
        // Each day's entry is a single text: the club's hours, then indented lines for the kids
        // area and the pool, joined by newlines. On Sunday the kids area line reads Closed.
        assertTrue(hours.toString(), hours.contains("Mon  5:00 AM - 11:00 PM\n    Kids Klub: 8:00 AM - 12:00 PM\n    Pool: 6:00 AM - 9:00 PM"));
        assertTrue(hours.toString(), hours.contains("Sun  6:00 AM - 10:00 PM\n    Kids Klub: Closed\n    Pool: 6:00 AM - 9:00 PM"));

        List<String> classes = page(club, pager, 2);
        // The class count is matched by pattern, not by a fixed number. [1-9]\d* accepts "1
        // Classes" or "12 Classes" but not "0 Classes", so the tab must list at least one class.
        assertTrue(classes.toString(), classes.contains("Dallas - Uptown") && classes.stream().anyMatch(t -> t.matches("[1-9]\\d* Classes")));

        // The texts returned for tab 3 are dropped; the call only brings the tab on screen and
        // lays it out, and the trainers are then read row by row from their list view.
        page(club, pager, 3);
        List<String> trainers = new ArrayList<>();
        // Flattens every row into one list, so names and titles are checked together whichever row
        // holds them.
        for (List<String> row : Ui.rows((ListView) club.findViewById(R.id.listView_trainers))) trainers.addAll(row);
        assertTrue(trainers.toString(), trainers.containsAll(Arrays.asList("Tom Reed", "Personal Trainer", "Sara Kim", "Master Trainer")));

        // Returns to the info tab, where the address is shown, before the address row is clicked.
        pager.setCurrentItem(0);
        club.findViewById(R.id.relativeLayout_SearchAddress).performClick();
        // Screens.next is given the map activity's class, and the screen it returns is the one
        // read below.
        Activity mapScreen = Screens.next(club, ClubMapActivity.class);
        // The map screen shows the street and the city line as one two-line text.
        assertTrue(TestSupport.texts(mapScreen.getWindow().getDecorView()).contains("2500 McKinney Ave\nDALLAS, TX 75201"));
    }

    /** Share hands the club's name, address and phone to the app the member picks. */
    @Test
    public void shareSendsTheClub() throws Exception {
        TestBackend.start();
        // Uses the same club id, "1", as the first test, so the shared text can be compared with
        // the details checked there.
        Intent sent = Ui.share(ClubDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClubDetailActivity.class).putExtra("selectedClub", "1"));
        // The exact string is compared: name, street, city line and phone, each followed by a
        // newline, with one more newline ending the text.
        assertEquals("Dallas - Uptown\n2500 McKinney Ave\nDALLAS, TX 75201\n(214) 555-0101\n\n", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The texts the tab shows once it is on the screen. */
    private static List<String> page(Activity club, ViewPager pager, int tab) {
        // Passing false turns off the smooth scroll, so the page is in place at once rather than
        // after an animation.
        pager.setCurrentItem(tab, false);
        // Laying out after the switch places the pages, so their left edges and the pager's scroll
        // are current when indexOfCurrent compares them.
        Ui.layOut(club);
        // The pager also keeps neighbouring pages as children, and child order need not match tab
        // order, so the child on screen is picked rather than the one at the tab's index.
        return TestSupport.texts(pager.getChildAt(indexOfCurrent(pager)));
    }

    /**
     * Returns the child whose left edge, less the pager's horizontal scroll, is zero. For example,
     * with pages at left 0, 1080 and 2160 and scrollX 1080, the second child is returned.
     */
    private static int indexOfCurrent(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() - pager.getScrollX() == 0) return i;
        }
        // Reached only when no child sits at the left edge, which turns a misplaced page into a
        // test failure instead of a read of the wrong texts.
        throw new AssertionError("no page on the screen");
    }
}
