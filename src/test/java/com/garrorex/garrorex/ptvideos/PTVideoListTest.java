/*
 * Drives the trainer-video screens under Robolectric from the side menu: a category list, a video
 * list built from a category's intent, a player dialog, per-row rating and download, and a member
 * for whom the row opens nothing. One activity class shows both lists, told apart by intent
 * extras. openVideos runs the catalogue sync service by hand before rows are read, as Robolectric
 * only records started services.
 */
package com.garrorex.garrorex.ptvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.VideoView;

import com.TestSupport;
import com.garrorex.app.Const;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.navigation.SideMenu;
import com.garrorex.services.DownloadPTVideosService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Recorded;

@RunWith(RobolectricTestRunner.class)
public class PTVideoListTest {

    /** Opens the side-menu row, then runs the catalogue sync the screen starts, as the system would. */
    private static Activity openVideos(String row) throws Exception {
        Activity list = SideMenu.open("ana", row, PTVideoListActivity.class);
        Intent sync = shadowOf(list).getNextStartedService();
        while (sync != null && !sync.getComponent().getClassName().equals(DownloadPTVideosService.class.getName())) sync = shadowOf(list).getNextStartedService();
        assertTrue("the list starts the catalogue sync", sync != null);
        // Runs the start command with the screen's own intent, flags 0 and start id 1.
        Robolectric.buildService(DownloadPTVideosService.class, sync).create().startCommand(0, 1);
        TestSupport.settle();
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Rows are built fresh with a null convert view, so they can be read before layout; only
        // each row's first text is kept, and an empty adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(TestSupport.texts(list.getAdapter().getView(i, null, list)).get(0));
        return texts;
    }

    @Test
    public void studioZoneListsItsCategoriesAndPlaysAndRatesAVideo() throws Exception {
        Activity categories = openVideos("Studio Zone");
        ListView lvCategories = categories.findViewById(R.id.lvItems);
        assertEquals(List.of("Cycle", "Yoga Flow"), rows(lvCategories));

        // The first category starts the same activity again, with CategoryID 3 in its intent;
        // building from that intent lists its videos.
        shadowOf(lvCategories).performItemClick(0);
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("CategoryID", 0));
        Activity videos = Robolectric.buildActivity(PTVideoListActivity.class, intent).setup().get();
        ListView lvVideos = videos.findViewById(R.id.lvItems);
        assertEquals(List.of("Climb Intervals", "Endurance Ride"), rows(lvVideos));

        shadowOf(lvVideos).performItemClick(0);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        VideoView video = player.findViewById(R.id.videoView);
        // Not downloaded, the first video plays from its stream address.
        assertEquals("http://localhost:8765/Data/Videos/3101-sd.mp4", shadowOf(video).getVideoURIString());

        View row = lvVideos.getAdapter().getView(0, null, lvVideos);
        RatingBar stars = row.findViewById(R.id.rbRating);
        // Four right-key presses on a fresh row's bar are expected to record a rating of 4 once
        // settled.
        for (int i = 0; i < 4; i++) stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        TestSupport.settle();
        assertEquals(Integer.valueOf(4), Recorded.videoRating(1001, 3101));
    }

    @Test
    public void aDownloadedVideoPlaysFromThePhone() throws Exception {
        Activity categories = openVideos("Studio Zone");
        ListView lvCategories = categories.findViewById(R.id.lvItems);
        shadowOf(lvCategories).performItemClick(0);
        Activity videos = Robolectric.buildActivity(PTVideoListActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        ListView lvVideos = videos.findViewById(R.id.lvItems);

        lvVideos.getAdapter().getView(1, null, lvVideos).findViewById(R.id.btnDownload).performClick();
        TestSupport.settle();
        // Only the downloaded second row loses its button; the first keeps it.
        assertEquals(View.GONE, lvVideos.getAdapter().getView(1, null, lvVideos).findViewById(R.id.btnDownload).getVisibility());
        assertEquals(View.VISIBLE, lvVideos.getAdapter().getView(0, null, lvVideos).findViewById(R.id.btnDownload).getVisibility());

        shadowOf(lvVideos).performItemClick(1);
        VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.videoView);
        // Once downloaded, the video plays from a file under the app's files directory instead of
        // the stream address.
        assertEquals("file://" + videos.getFilesDir().getPath() + "/PTVIDEOS/3102", shadowOf(video).getVideoURIString());
    }

    /** The trainers' videos are for members whose data enables them and who train. */
    @Test
    public void atHomeWorkoutsAreForMembersWithPtVideos() throws Exception {
        Activity categories = openVideos("At-Home Workouts");
        assertEquals(List.of("Strength", "Core"), rows(categories.findViewById(R.id.lvItems)));
        // With a default of true, this passes only if the extra is present and false.
        assertTrue(!categories.getIntent().getBooleanExtra(Const.PTVIDEO_STUDIOZONEFLAG, true));

        TestSupport.login("dan", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        SideMenu.clickRow(home, "At-Home Workouts");
        // For dan the same row opens no screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
