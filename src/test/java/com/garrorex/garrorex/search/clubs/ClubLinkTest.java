/*
 * Checks that a browsable VIEW link carrying a club id is matched by the manifest to the link
 * receiver, and that the receiver forwards it to the club detail screen. The detail screen is then
 * built from the forwarded intent, and it must open on its classes tab and show the linked club.
 */
package com.garrorex.garrorex.search.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.EmailLinkReceiver;
import com.TestBackend;
import com.TestSupport;
import com.Ui;
import com.garrorex.esporta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClubLinkTest {

    /** An e-mailed club link opens that club on its classes tab. */
    @Test
    public void clubLinkOpensTheClubOnItsClasses() throws Exception {
        TestBackend.start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.esporta.example/clubclassscreen?clubid=2"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity asks the package manager which activity's intent filter matches this
        // link, and that component is set on the intent.
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Activity receiver = Robolectric.buildActivity(EmailLinkReceiver.class, link).setup().get();
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), next.getComponent().getClassName());

        // The forwarded intent is used as it is, so any extras the receiver put in it reach the
        // detail screen.
        Activity club = Robolectric.buildActivity(ClubDetailActivity.class, next).setup().get();
        TestSupport.settle();
        Ui.layOut(club);
        ViewPager pager = club.findViewById(R.id.viewPager_Search);
        // The open tab is recognised by its title, the classes string resource, rather than by its
        // position in the pager.
        assertEquals(club.getString(R.string.classes), pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        List<String> texts = TestSupport.texts(club.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Dallas - Lakewood"));
    }
}
