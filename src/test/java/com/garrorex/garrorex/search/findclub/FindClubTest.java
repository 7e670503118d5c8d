/*
 * Robolectric tests of two club search screens. One is the redesigned search reached from the Find
 * a Club tile, which lists clubs by a typed postal code or city. The other is the location-based
 * list reached from the free-pass tile, together with its amenity filter dialog. Each test starts
 * the test backend, and the location tests first place the phone with standAt. The main looper is
 * idled after steps that change the list, before the rows are read, and clubNames reduces each row
 * to the expected club name it contains, keeping the list's order.
 */
package com.garrorex.garrorex.search.findclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TestBackend;
import com.Ui;
import com.garrorex.app.Club;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.freepass.FreePassActivity;
import com.garrorex.garrorex.login.Screens;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindClubTest {

    /**
     * The club names these tests expect; clubNames recognises only these three.
     */
    private static final String UPTOWN = "Dallas - Uptown", LAKEWOOD = "Dallas - Lakewood", IRVING = "Irving - Las Colinas";

    /** The Find a Club tile: a postal code lists the clubs nearest it, a city its clubs; a tap opens the club. */
    @Test
    public void findClubTileSearchesByPostalCodeAndCity() throws Exception {
        TestBackend.start();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(home.findViewById(R.id.homepageBody), "Find a Club");
        Activity find = Screens.next(home, FindClubRedesignActivity.class);
        // Runs the tasks queued on the main thread, so everything the screen posted while starting
        // has run before the search field is used.
        shadowOf(Looper.getMainLooper()).idle();

        EditText search = find.findViewById(R.id.txtSearch);
        ListView list = find.findViewById(R.id.lvClub);
        // A postal code yields all three clubs, nearest first; the expected lists are compared
        // with assertEquals, so their order is part of the check.
        Ui.type(search, "75214");
        assertTrue(list.isShown());
        assertEquals(Arrays.asList(LAKEWOOD, UPTOWN, IRVING), Ui.firstTexts(list));

        // The field is cleared before the city is typed, so the two queries are not run together.
        find.findViewById(R.id.btnClear).performClick();
        Ui.type(search, "Irving");
        assertEquals(Arrays.asList(IRVING), Ui.firstTexts(list));

        // Row 0 is the only row left after the city search. The detail intent carries that club's
        // id as a string, "3" here.
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(find).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("selectedClub"));
    }

    /**
     * A guest's free-pass tile lists the clubs nearest the phone's position, numbered with their
     * distance; the picked club goes to the free-pass form.
     */
    @Test
    public void freePassTileFindsClubsByLocation() throws Exception {
        TestBackend.start();
        // The phone is placed nearest the Lakewood club, which the list below puts first at 0.9
        // mi.
        standAt(32.8247, -96.7498);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(home.findViewById(R.id.homepageBody), "Free Guest Pass");
        Activity find = Screens.next(home, FindClubActivity.class);
        // The home tile marks this search with ClubSearchType "freepass"; the amenity test below
        // builds the same screen without that extra.
        assertEquals("freepass", find.getIntent().getStringExtra("ClubSearchType"));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = find.findViewById(R.id.listView);
        assertEquals(Arrays.asList(LAKEWOOD, UPTOWN, IRVING), clubNames(list));
        List<String> first = Ui.rows(list).get(0);
        // Each row shows its position number followed by a dot, and the club's distance to one
        // decimal place.
        assertTrue(first.toString(), first.contains("1.") && first.contains("0.9 mi"));

        // Position 1 is the second-nearest club, Uptown. The form receives the whole Club object
        // as a serializable extra, not just its id.
        shadowOf(list).performItemClick(1);
        Intent form = shadowOf(find).getNextStartedActivity();
        assertEquals(FreePassActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(UPTOWN, ((Club) form.getSerializableExtra("selectedClub")).getDescription());
    }

    /** The amenity filter keeps the clubs that have every chosen amenity; clearing it brings all back. */
    @Test
    public void amenityFilterNarrowsTheList() throws Exception {
        TestBackend.start();
        standAt(32.8247, -96.7498);
        // Built directly, without the home tile and without a search-type extra.
        Activity find = Robolectric.buildActivity(FindClubActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find.findViewById(R.id.listView);
        TextView filterText = find.findViewById(R.id.textView_filterText);

        // Filters combine: Sauna keeps Uptown and Irving, and adding Kids Klub then keeps only
        // Uptown, the club with both amenities.
        choose(find, "Sauna");
        assertEquals(Arrays.asList(UPTOWN, IRVING), clubNames(list));
        choose(find, "Kids Klub");
        assertEquals(Arrays.asList(UPTOWN), clubNames(list));
        assertEquals(View.VISIBLE, filterText.getVisibility());
        // The filter line names the chosen amenities, separated by a semicolon, but not in the
        // order they were picked; startsWith allows more text to follow them.
        assertTrue(filterText.getText().toString(), filterText.getText().toString().startsWith("Filters: Kids Klub; Sauna"));

        // The dialog's neutral button clears every choice, which brings back all three clubs and
        // hides the filter line.
        Ui.pickMenu(find, R.id.menu_filter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(LAKEWOOD, UPTOWN, IRVING), clubNames(list));
        assertEquals(View.GONE, filterText.getVisibility());
    }

    /** Opens the filter, checks the amenity and confirms. */
    private static void choose(Activity find, String amenity) {
        Ui.pickMenu(find, R.id.menu_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The matching entry is clicked by its position, with a null view and the position as
            // its id. A name that is not in the dialog is simply not clicked, and the positive
            // button then confirms whatever is already checked.
            if (amenity.equals(items.getItemAtPosition(i).toString())) items.performItemClick(null, i, i);
        }
        // Confirming applies the filter, and the looper is then idled so the list is rebuilt
        // before the caller reads it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The club named in each row of the list. */
    private static List<String> clubNames(ListView list) {
        // A row that names none of the three clubs adds nothing. A row that names several adds
        // each of them in the order of this inner list, so the result need not have one entry per
        // row.
        List<String> names = new ArrayList<>();
        for (List<String> row : Ui.rows(list)) {
            for (String name : Arrays.asList(UPTOWN, LAKEWOOD, IRVING)) if (row.contains(name)) names.add(name);
        }
        return names;
    }

    /** Location is allowed and the phone stands at the place. */
    static void standAt(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        // Grants both location permissions and turns on the GPS provider before the fix is
        // simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // A Location's time defaults to zero, so without this stamp the fix would date from the
        // epoch rather than from now.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
    }
}
