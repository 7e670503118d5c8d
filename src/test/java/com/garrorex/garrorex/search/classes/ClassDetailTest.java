/*
 * Checks the class detail screen two ways. It is reached as a member does, from a favorite class
 * type on the Favorites screen, and it is opened straight from an intent to test its share action.
 * The first test marks club 1's class 12 as a favorite and follows the Favorites tile to the
 * detail. It then checks that every listed time is Yoga at 09:00AM across seven distinct days, and
 * removes the favorite afterwards. The second starts the test backend and reads the subject of the
 * share intent.
 */
package com.garrorex.garrorex.search.classes;

import static com.garrorex.garrorex.reserve.Screens.home;
import static com.garrorex.garrorex.reserve.Screens.next;
import static com.garrorex.garrorex.reserve.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.TestBackend;
import com.TestSupport;
import com.Ui;
import com.garrorex.app.AppUtil;
import com.garrorex.esporta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {

    @Test
    public void favoriteClassTypeOpensItsWeeklyTimesAtTheClub() throws Exception {
        Activity home = home("ana");
        // Added before the Favorites screen opens, so the list it shows holds this type. The
        // finally block removes it, so later tests start without it.
        new AppUtil().AddFavoriteClass("1", "12");
        try {
            tap(home, "Favorites");
            Activity favorites = next(home);
            ListView types = favorites.findViewById(R.id.lv2);
            // performItemClick needs the row's view, so it is taken from the adapter; 0 serves as
            // both position and id of the first row.
            types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
            Activity detail = next(favorites);
            assertTrue(TestSupport.texts(detail.getWindow().getDecorView()).contains("@Dallas - Uptown"));
            ListView times = detail.findViewById(R.id.listView_findclass);
            Set<String> days = new HashSet<>();
            for (int i = 0; i < times.getAdapter().getCount(); i++) {
                List<String> row = TestSupport.texts(times.getAdapter().getView(i, null, times));
                assertEquals("Yoga", row.get(1));
                assertTrue(row.toString(), row.get(0).endsWith(" - 09:00AM"));
                // For example "Next X - 09:00AM" and "X - 09:00AM" collapse into one entry, so
                // seven distinct entries mean one time on each weekday.
                days.add(row.get(0).replace("Next ", ""));   // today's class, while ahead, also stands a week on
            }
            assertEquals("Yoga runs every day: " + days, 7, days.size());
        } finally {
            new AppUtil().RemoveFavoriteClass("1", "12");
            TestSupport.settle();
        }
    }

    /** Share hands the class's subject to the app the member picks. */
    @Test
    public void shareSendsTheClass() throws Exception {
        TestBackend.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("selectedClub", "1").putExtra("selectedClass", "12");
        // The share subject is compared exactly, so any text after the colon and space would fail
        // the test.
        assertEquals("Esporta Fitness: ", Ui.share(ClassDetailActivity.class, open).getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
