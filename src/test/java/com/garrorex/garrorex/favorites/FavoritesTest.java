/*
 * Drives the app's screens to mark a class, instructors and a club as favorites, then checks that
 * the server records each as active, removes them from the favorites screen and checks that the
 * server records them as removed. The static server helper reads every favorite update since a
 * fixed early timestamp and keeps the action of the last match, so a later change overrides an
 * earlier one. removeFirst long-presses position 0 of a list and confirms the dialog. Both phases
 * run TestSupport.settle before the server is queried.
 */
package com.garrorex.garrorex.favorites;

import static com.garrorex.garrorex.reserve.Screens.click;
import static com.garrorex.garrorex.reserve.Screens.dialog;
import static com.garrorex.garrorex.reserve.Screens.homeWithBanners;
import static com.garrorex.garrorex.reserve.Screens.next;
import static com.garrorex.garrorex.reserve.Screens.tap;
import static com.garrorex.garrorex.reserve.Screens.tapBanner;
import static com.garrorex.garrorex.reserve.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.app.SyncData;
import com.garrorex.esporta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** What the server holds for this favorite: "A" active, "D" removed, "" never set. */
    static String server(String table, String key) {
        // Starts empty, so a favorite with no matching update returns "", which is told apart from
        // "A" and "D".
        String state = "";
        // The early timestamp asks for the whole history, and each match overwrites state, so
        // updates A then D for one key yield "D". Quotes are stripped from the payload so a key
        // written as ClubId:1 matches the quoted field form.
        for (SyncData d : new Lib().GetFavoriteUpdates(RuntimeEnvironment.getApplication(), "2000-01-01 00:00:00"))
            if (d.table.equals(table) && d.data.replace("\"", "").contains(key)) state = d.action;
        return state;
    }

    static void removeFirst(ListView list) {
        // Builds the row view for position 0 from the adapter and hands it straight to the
        // long-click listener, so no laid-out row is needed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // Idles the main looper so work posted by the long-click runs before the dialog is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The positive button confirms the removal.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void memberAddsAndRemovesFavoriteClassClubAndInstructor() throws Exception {
        Activity home = homeWithBanners("ana");
        tap(home, "Reserve");
        Activity schedule = next(home);
        tapRow(schedule.findViewById(R.id.lvClassList), "Yoga");
        click(next(schedule).findViewById(R.id.imgAddToClassFavorite2));
        tapRow(schedule.findViewById(R.id.lvClassList), "Cycle");
        Activity cycle = next(schedule);
        // The instructor name opens the instructor's screen, whose icon adds that instructor.
        click(cycle.findViewById(R.id.tvInstructor));
        click(next(cycle).findViewById(R.id.imgInstructorFavorite));
        tapBanner(home, "clubdetail");
        shadowOf(next(home)).clickMenuItem(R.id.menu_SearchFavorite);
        TestSupport.settle();
        // All four records must read "A" before any removal starts.
        assertEquals("A", server("CLASS", "ClubId:1,ClassId:12"));
        assertEquals("A", server("INSTRUCTOR", "Instructorid:601"));
        assertEquals("A", server("INSTRUCTOR", "Instructorid:603"));
        assertEquals("A", server("CLUB", "ClubId:1"));

        tap(home, "Favorites");
        Activity favorites = next(home);
        // The collected texts serve as the failure message, so a miss shows what the screen held.
        List<String> texts = TestSupport.texts(favorites.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Dallas - Uptown", "Yoga", "Jo Lane")));
        removeFirst(favorites.findViewById(R.id.listViewClubFavorites));
        removeFirst(favorites.findViewById(R.id.lv2));
        ListView instructors = favorites.findViewById(R.id.listViewInstructorFavorites);
        while (instructors.getAdapter().getCount() > 0) removeFirst(instructors);
        TestSupport.settle();
        // After settling, each removed favorite's last action in the history must be "D".
        assertEquals("D", server("CLASS", "ClubId:1,ClassId:12"));
        assertEquals("D", server("INSTRUCTOR", "Instructorid:601"));
        assertEquals("D", server("CLUB", "ClubId:1"));
    }
}
