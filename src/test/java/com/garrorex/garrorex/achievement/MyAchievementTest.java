/*
 * Checks the achievements screen for member "ana": the categories the server counts, each
 * category's milestone cells with their badges and messages, and the congratulation dialog for
 * milestones reached. The first test reaches the screen through the side menu, lays it out at
 * phone size and reads geometry, message visibility and the badge's center pixel cell by cell. The
 * second test signs in, opens the screen from the home page and checks that the dialog survives
 * recreation and is not shown again on a later opening.
 */
package com.garrorex.garrorex.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.TestSupport;
import com.Ui;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.navigation.SideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyAchievementTest {

    /**
     * The server counts the member's attended classes by category; each category shows its
     * milestones, with the server's message on the ones reached.
     */
    @Test
    public void achievementsShowTheServersRows() throws Exception {
        // SideMenu.open is given the member, the side menu row to click and the screen class to
        // build.
        Activity achievements = SideMenu.open("ana", "Achievements", MyAchievementActivity.class);
        TestSupport.settle();
        // Without layOut, every top, bottom and height would read 0, so the position checks below
        // would pass or fail for the wrong reason.
        Ui.layOut(achievements);
        LinearLayout categories = achievements.findViewById(R.id.llCategories);
        List<String> names = new ArrayList<>();
        List<String> reached = new ArrayList<>();
        // These sets hold the color of each badge's center pixel, split by whether the milestone
        // was reached.
        Set<Integer> reachedBadges = new HashSet<>(), otherBadges = new HashSet<>();
        for (int c = 0; c < categories.getChildCount(); c++) {
            View category = categories.getChildAt(c);
            TextView name = category.findViewById(R.id.tvCategoryName);
            names.add(name.getText().toString());
            GridView types = category.findViewById(R.id.gvTypes);
            // on the laid-out screen the name stands above its milestones, all of them shown with their badges
            assertTrue(name.getBottom() <= types.getTop());
            // Each category is expected to show four milestone cells. A grid that places fewer
            // children on screen would fail here.
            assertEquals(4, types.getChildCount());
            for (int t = 0; t < types.getChildCount(); t++) {
                View cell = types.getChildAt(t);
                // A cell's bottom beyond the grid's height would mean it is cut off.
                assertTrue(cell.getBottom() <= types.getHeight());
                assertTrue(cell.findViewById(R.id.imgIcon).getHeight() > 0);
                TextView message = cell.findViewById(R.id.tvMessage);
                if (message.getVisibility() == View.VISIBLE) reached.add(message.getText().toString());
                Bitmap badge = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imgIcon)).getDrawable()).getBitmap();
                (message.getVisibility() == View.VISIBLE ? reachedBadges : otherBadges).add(badge.getPixel(badge.getWidth() / 2, badge.getHeight() / 2));
            }
        }
        assertEquals(List.of("Cardio", "Mind & Body", "Dance", "Pool"), names);
        assertEquals(List.of("Your first Cardio class!", "Your first Mind & Body class!", "Your first Dance class!"), reached);
        // one badge for the milestones reached, another for the rest
        assertEquals(1, reachedBadges.size());
        assertEquals(1, otherBadges.size());
        assertNotEquals(reachedBadges, otherBadges);

        // My Stats shows the same screen (its summary of classes attended)
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SideMenu.clickRow(home, "My Stats");
        assertEquals(MyAchievementActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The milestones reached are congratulated when the screen opens, once; turning the phone keeps them. */
    @Test
    public void reachedAchievementsAreCongratulatedOnce() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        SideMenu.clickRow(home, "Achievements");
        // The intent recorded by the side menu click is what builds the screen, so any extras it
        // carries reach the activity.
        ActivityController<MyAchievementActivity> achievements = Robolectric.buildActivity(MyAchievementActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TestSupport.settle();
        List<String> congrats = TestSupport.texts(Ui.shownDialog(achievements.get()).getWindow().getDecorView());
        assertTrue(congrats.toString(), congrats.containsAll(List.of("Your first Cardio class!", "1 of 3")));
        // recreate stands for turning the phone. The dialog is expected to come back with the same
        // texts, not be dropped or shown twice.
        achievements.recreate();
        congrats = TestSupport.texts(Ui.shownDialog(achievements.get()).getWindow().getDecorView());
        assertTrue(congrats.toString(), congrats.containsAll(List.of("Your first Cardio class!", "1 of 3")));

        // A fresh instance after the first has shown the congratulations must add no
        // CongratsDialogFragment. That is what "once" means here.
        FragmentActivity again = Robolectric.buildActivity(MyAchievementActivity.class).setup().get();
        TestSupport.settle();
        assertTrue(again.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CongratsDialogFragment));
    }
}
