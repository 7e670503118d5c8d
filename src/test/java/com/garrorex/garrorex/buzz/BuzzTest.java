/*
 * Checks the Social screen reached from the side menu. Its list items are the club's page names,
 * and tapping one starts an ACTION_VIEW intent for that page's URL.
 */
package com.garrorex.garrorex.buzz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.SideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuzzTest {

    @Test
    public void socialListsTheClubsPagesAndOpensOne() throws Exception {
        Activity buzz = SideMenu.open("ana", "Social", BuzzActivity.class);
        ListView links = buzz.findViewById(R.id.lvLinks);
        List<Object> names = new ArrayList<>();
        // The adapter's items are compared as they are, so they are expected to be the page names
        // themselves.
        for (int i = 0; i < links.getAdapter().getCount(); i++) names.add(links.getAdapter().getItem(i));
        assertEquals(List.of("Facebook", "Instagram"), names);

        // Index 1 is Instagram, the second item of the list checked above.
        shadowOf(links).performItemClick(1);
        Intent page = shadowOf(buzz).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/social/instagram", page.getDataString());
    }
}
