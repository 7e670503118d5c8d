/*
 * Opens the gallery from the side menu as a logged-in member and pages through its ViewPager,
 * expecting three captioned photos in order. assertPage forces a fixed 480 by 640 measure and
 * layout so the pager has page views. It then finds the page whose texts hold the page label and
 * checks the caption, the drawable and the content description there.
 */
package com.garrorex.garrorex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.SideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The gallery's photos are downloaded with the club data when the app starts; the pages show them in order. */
    @Test
    public void galleryPagesThroughTheClubPhotos() throws Exception {
        Activity gallery = SideMenu.open("ana", "Gallery", GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertPage(pager, "1 of 3", "Dallas - Uptown: the lobby");

        // Passing false skips the scroll animation, and idling the main looper lets the pager
        // settle on the new page before it is checked.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(pager, "2 of 3", "Dallas - Lakewood: the cycle studio");
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(pager, "3 of 3", "Irving - Las Colinas: the pool");
    }

    private static void assertPage(ViewPager pager, String label, String caption) {
        // Without an explicit measure and layout the pager has no size in the test, so its pages
        // are not reliably present as children.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 640);
        // The pager also keeps neighbouring pages as children, so the page is found by its label
        // and not by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            List<String> texts = TestSupport.texts(page);
            if (texts.contains(label)) {
                assertTrue(texts.toString(), texts.contains(caption));
                ImageView photo = page.findViewById(R.id.imageView1);
                // The photo must be loaded and carry the caption as its content description.
                assertNotNull("photo of " + label, photo.getDrawable());
                assertEquals(caption, photo.getContentDescription());
                return;
            }
        }
        // Reached only when no child page showed the label.
        throw new AssertionError("no page " + label);
    }
}
