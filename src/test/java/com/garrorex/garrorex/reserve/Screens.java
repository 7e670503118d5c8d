package com.garrorex.garrorex.reserve;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TestSupport;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.services.ServiceUtil;

import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Moving through the class screens as a member does: home tiles, list rows and buttons found by
 * their text, and the screens they start.
 */
public final class Screens {

    /** The clubs' zone (club.db Club.UTC -6, DST). */
    public static final ZoneId CLUB_ZONE = ZoneId.of("America/Chicago");

    /** Signs the member in and opens the home page. */
    public static Activity home(String user) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return home;
    }

    /** Signs in and downloads the banners as the login screen does, then opens the home page. */
    public static Activity homeWithBanners(String user) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        ServiceUtil.DownloadBannerService(true);
        TestSupport.settle();
        return home(user);
    }

    /** Turns the home banner to the one whose in-app link starts so and taps it. */
    public static void tapBanner(Activity home, String link) {
        ArrayList<Banner> banners = BannersOpenHelper.getInstance(home).getBanners(BannersOpenHelper.BannerCategory.homepage);
        int page = -1;
        for (int i = 0; i < banners.size(); i++) if (banners.get(i).ActionEndPoint.startsWith(link)) page = i;
        ViewPager pager = TestSupport.find(home.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(page, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment banner = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        click(banner.getView().findViewById(R.id.imageViewBanner));
    }

    /** Taps the view showing this text (or the part around it that takes the tap). */
    public static void tap(Activity activity, String text) {
        com.garrorex.garrorex.login.Screens.click(activity.getWindow().getDecorView(), text);
    }

    /** Taps a view and lets what it opens (a dialog, a fragment) appear. */
    public static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The dialog on top, after a tap opened it. */
    public static android.app.AlertDialog dialog() {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Opens the screen the last tap started. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** The texts of each row a list shows, laid out on a phone-sized screen. */
    public static List<List<String>> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(TestSupport.texts(list.getChildAt(i)));
        return rows;
    }

    /** Taps the first row whose texts include this one. */
    public static void tapRow(RecyclerView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** The club-local date of the next start of a class held every day at this time. */
    public static LocalDate nextDate(String time) {
        ZonedDateTime now = ZonedDateTime.now(CLUB_ZONE);
        ZonedDateTime start = now.toLocalDate().atTime(LocalTime.parse(time)).atZone(CLUB_ZONE);
        return start.isAfter(now) ? start.toLocalDate() : start.toLocalDate().plusDays(1);
    }

    /** The calendar strip's tag for a date. */
    public static String day(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }
}
