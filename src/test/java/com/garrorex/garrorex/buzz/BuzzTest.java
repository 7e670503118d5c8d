package com.garrorex.garrorex.buzz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.navigation.SideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuzzTest {

    @Test
    public void socialListsTheClubsPagesAndOpensOne() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        SideMenu.clickRow(home, "Social");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BuzzActivity.class.getName(), intent.getComponent().getClassName());

        Activity buzz = Robolectric.buildActivity(BuzzActivity.class, intent).setup().get();
        ListView links = buzz.findViewById(R.id.lvLinks);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < links.getAdapter().getCount(); i++) names.add(links.getAdapter().getItem(i));
        assertEquals(List.of("Facebook", "Instagram"), names);

        shadowOf(links).performItemClick(1);
        Intent page = shadowOf(buzz).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/social/instagram", page.getDataString());
    }
}
