package com.garrorex.garrorex.navigation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.TestSupport;
import com.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void guestSeesTheHomeTilesOfTheClubDatabase() throws Exception {
        TestBackend.start();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Find a Club") && texts.contains("Free Guest Pass") && texts.contains("Log In"));
    }

    @Test
    public void memberSignsIn() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(home.getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts.toString(), !texts.contains("Free Guest Pass"));
    }
}
