/*
 * Robolectric test that logs in and opens the Learn screen from the journal bar. It goes from a
 * topic group to that group's article list and then to one article, checking the names listed and
 * the article text, and leave() closes the app afterwards.
 */
package com.garrorex.workoutjournal.learn;

import static com.garrorex.workoutjournal.JournalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.garrorex.esporta.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    @After
    public void leaveTheApp() throws Exception {
        leave();
    }

    @Test
    public void learnTileOpensAnArticleOfTheLibrary() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity learn = fromJournalBar("Learn");
        ListView groups = (ListView) learn.findViewById(R.id.lvItems);
        // containsAll lets the library hold more groups than these four.
        assertTrue(rows(groups).toString(), rows(groups).containsAll(java.util.Arrays.asList("Exercise", "Strength Training", "Nutrition", "Hydration")));
        tapRow(groups, "Strength Training");
        Activity detail = next(learn);
        ListView articles = (ListView) detail.findViewById(R.id.lvItems);
        // This compares the whole list in order; the group's own name comes first as a heading
        // row.
        assertEquals("[Strength Training, Warm up first, Sets and repetitions, Progressing safely]", rows(articles).toString());
        tapRow(articles, "Sets and repetitions");
        Activity article = next(detail);
        String text = ((TextView) article.findViewById(R.id.tvText)).getText().toString();
        // Only the opening and one later sentence are checked, so the rest of the article's
        // wording can change.
        assertTrue(text, text.startsWith("For general strength, do 2 to 4 sets of 8 to 12 repetitions") && text.contains("Rest 60 to 90 seconds"));
    }
}
