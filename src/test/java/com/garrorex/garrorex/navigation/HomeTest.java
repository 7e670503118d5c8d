/*
 * Exercises MainActivity, the home screen, for guests and members under Robolectric: which tiles,
 * bottom-bar buttons, drawer rows and menu items show, and which screen each one starts. Tests
 * build activities directly and read texts from the view tree through TestSupport. After a sign-in
 * or a style change, restartHome gives the fresh-task start the app uses. Because Robolectric
 * draws nothing, helpers stand in for the missing frames: slide pumps the drawer animation, menu
 * idles the looper before reading the toolbar menu, and click climbs to the nearest clickable
 * parent. The "private_preferences" file carries the chosen home page between activity instances.
 */
package com.garrorex.garrorex.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.TestBackend;
import com.TestSupport;
import com.Ui;
import com.garrorex.app.AppUtil;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.reserve.Screens;
import com.garrorex.garrorex.search.findclub.FindClubRedesignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Texts a guest home must contain somewhere in its window; only presence is checked, not
     * order.
     */
    private static final List<String> GUEST_TILES = Arrays.asList("Find a Club", "Classes", "Free Guest Pass", "Join Now", "Log In", "Contact Us");
    /**
     * The member bar in the order TestSupport.texts reads it; both member-bar checks compare the
     * whole list, so adding or moving a button breaks them.
     */
    private static final List<String> MEMBER_BAR = Arrays.asList("Home", "Check In", "Reserve", "Find a Club", "Messages");

    @Test
    public void launcherShowsTheGuestTilesOfTheClubDatabase() throws Exception {
        TestBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        // Launching through the package manager's launch intent makes the test depend on
        // MainActivity being the app's launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestSupport.settle();

        List<String> texts = TestSupport.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(GUEST_TILES));
        // A member-only tile; its absence shows the launcher home was built for a guest.
        assertFalse(texts.toString(), texts.contains("Check In"));
        // The guest bar sits inside content_frame and, for a guest, has exactly these four buttons
        // in this order.
        assertEquals(Arrays.asList("Home", "Find a Club", "Classes", "Log In"), TestSupport.texts(bottomBar(home)));
    }

    /**
     * Searching from content_frame finds the guest bar the fragment holds, not the member bar that
     * sits beside content_frame.
     */
    private static View bottomBar(Activity home) {
        return ((ViewGroup) home.findViewById(R.id.content_frame)).findViewById(R.id.bottom_nav);
    }

    /** A guest signs in; home comes back as the login does, with the member's tiles and bar. */
    @Test
    public void memberHomeShowsTheMemberTilesAndBottomBar() throws Exception {
        TestBackend.start();
        // A guest home comes up first, so the restart after the login is a return to home rather
        // than its first launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.login("ana", "Passw0rd!");
        // restartHome also settles pending work before the texts below are read.
        Activity home = restartHome();

        List<String> texts = TestSupport.texts(home.findViewById(R.id.homepageBody));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Check In", "Reserve", "My Schedule", "Favorites", "Gift Cards")));
        assertFalse(texts.toString(), texts.contains("Free Guest Pass"));
        assertEquals(MEMBER_BAR, TestSupport.texts(memberBar(home)));
    }

    @Test
    public void drawerListsItsItems() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertFalse(TestSupport.texts(drawer).contains("About"));

        // Opens the drawer the way a user does, through the toolbar's navigation button.
        navigationButton(home.findViewById(R.id.toolbar)).performClick();
        // The open animation has to be pumped to its end, or the isDrawerOpen check below would
        // run mid-slide.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // rows() reads every adapter position, so this is the full list in adapter order; adding,
        // removing or moving a drawer row means updating it.
        assertEquals(Arrays.asList("Find a Club", "Clubs near you", "Find a Class", "Group fitness", "My Schedule", "Upcoming bookings",
                "Favorites", "Clubs and classes", "My Account", "About", "Contact Us", "Studio Zone", "On-demand classes", "At-Home Workouts",
                "Train with our PTs", "Partner Programs", "Gallery", "Our clubs", "Social", "Achievements", "My Stats", "Classes attended", "MYZONE",
                "Heart-rate partner", "Heart Rate Monitor", "My Profile"), rows(home.findViewById(R.id.drawer_list)));

        // On any other screen the drawer starts with Home, which goes back to the home page.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        DrawerLayout aboutDrawer = about.findViewById(R.id.drawer_layout);
        aboutDrawer.openDrawer(GravityCompat.START);
        slide(aboutDrawer);
        List<String> items = rows(about.findViewById(R.id.drawer_list));
        assertEquals(items.toString(), "Home", items.get(0));
        click(about.findViewById(R.id.drawer_list), "Home");
        // The row's start is delayed, so 300 ms of looper time passes before the started intent is
        // read; SideMenu.clickRow waits the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK makes going Home drop the screens below it instead of piling a second home on
        // top of About.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** A home tile, a bottom-bar button and a drawer row each open the screen they name. */
    @Test
    public void tileClickStartsItsActivity() throws Exception {
        TestBackend.start();
        // No login here, so this is a guest home: its bar has Log In and its drawer has About.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(home.findViewById(R.id.homepageBody), "Find a Club");
        // Each click's intent is consumed right away, so the next getNextStartedActivity sees only
        // the next click's start.
        assertEquals(FindClubRedesignActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(bottomBar(home), "Log In");
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        slide((DrawerLayout) home.findViewById(R.id.drawer_layout));
        click(home.findViewById(R.id.drawer_list), "About");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The style choices appear in the Home menu only after the About gesture (long, tap, tap, long,
     * long, tap, tap on the logo); each choice restarts home with its page, and every page shows the
     * member's tiles and bar.
     */
    @Test
    public void homeStyleChoiceRestartsWithTheChosenPage() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(menu(home).findItem(R.id.menu_HomePageLiveTiles).isVisible());

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logo = about.findViewById(R.id.imageView1);
        // The array encodes the gesture: each false is a long press and each true a tap, applied
        // left to right.
        for (boolean tap : new boolean[]{false, true, true, false, false, true, true}) {
            if (tap) logo.performClick(); else logo.performLongClick();
        }

        // The home built before the gesture is replaced by a fresh one, whose menu is then checked
        // for the style items.
        home = restartHome();
        // Pairs of menu item id and the page number that choice must store under
        // Preference_CurrentHomePage; for example LiveTiles must store 2 and Classic, last, must
        // store 1.
        int[][] choices = {{R.id.menu_HomePageLiveTiles, 2}, {R.id.menu_HomePageCleanLook, 3}, {R.id.menu_HomePageClubStudio, 6},
                {R.id.menu_HomePageButtonStyle, 7}, {R.id.menu_HomePageStyleClassic, 1}};
        for (int[] choice : choices) {
            // Each pass reads the menu of the home restarted by the previous pass, so each choice
            // is made from a different page.
            Menu menu = menu(home);
            assertTrue(menu.findItem(choice[0]).isVisible());
            menu.performIdentifierAction(choice[0], 0);
            // The default 0 given to getInt is not among the expected values, so a missing key
            // fails the check.
            assertEquals(choice[1], prefs().getInt("Preference_CurrentHomePage", 0));
            // The choice must start a new MainActivity; building from that intent below is what
            // brings up the chosen page.
            Intent restart = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            // Idling runs the new home's posted work before its menu and texts are read.
            shadowOf(Looper.getMainLooper()).idle();

            // On the page just chosen its own item is hidden, while the next pass needs the next
            // choice's item to be visible.
            assertFalse(menu(home).findItem(choice[0]).isVisible());
            List<String> texts = TestSupport.texts(home.findViewById(R.id.homepageBody));
            assertTrue(choice[1] + ": " + texts, texts.containsAll(Arrays.asList("Check In", "Reserve", "My Schedule", "Favorites")));
            assertEquals(MEMBER_BAR, TestSupport.texts(memberBar(home)));
            // Page 2 is also expected to greet the member by name and to show Messages in its
            // body.
            if (choice[1] == 2) {
                assertTrue(texts.toString(), texts.contains("Welcome, Ana") && texts.contains("Messages"));
            }
        }
    }

    /** Turning the phone keeps the home menu: the kept home page hands its items to the new screen. */
    @Test
    public void homeMenuStaysAfterTheScreenTurns() throws Exception {
        TestBackend.start();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Only presence is checked, not visibility, since the style items stay hidden until the
        // gesture.
        assertNotNull(menu(home.get()).findItem(R.id.menu_HomePageLiveTiles));
        // recreate() takes the configuration-change path, destroying and rebuilding the activity
        // as a rotation would; get() then returns the new instance.
        home.recreate();
        assertNotNull(menu(home.get()).findItem(R.id.menu_HomePageLiveTiles));
    }

    /** A banner with no text of its own shows only its picture: the title, text and button stay hidden with their container. */
    @Test
    public void pictureBannerShowsNoButton() throws Exception {
        Activity home = Screens.homeWithBanners("ana");
        // Ui.layOut brings the banner views into a laid-out state before their visibility is read.
        Ui.layOut(home);
        ViewPager banners = TestSupport.find(home.getWindow().getDecorView(), ViewPager.class);
        assertTrue(banners.findViewById(R.id.imageViewBanner).isShown());
        // isShown is false when the button or any ancestor is not visible, so it covers the hidden
        // container as well.
        assertFalse(banners.findViewById(R.id.bannerButton).isShown());
    }

    /** On the first home visit a member answers the push question once; the answer is kept. */
    @Test
    public void memberIsAskedAboutNotificationsOnce() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View prompt = home.findViewById(R.id.dialogNotifications);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        home.findViewById(R.id.btnNo).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        // settle() lets pending work from the answer finish before the stored preference is read.
        TestSupport.settle();
        assertFalse(new AppUtil().GetUserPreferences(home).acceptPushNotifications);

        // A new home instance has to read the stored answer and keep the prompt hidden.
        Activity again = restartHome();
        assertEquals(View.GONE, again.findViewById(R.id.dialogNotifications).getVisibility());
    }

    /** A guest's first home asks whether they are a member; Yes opens the login, and it is not asked again. */
    @Test
    public void guestIsAskedIfMemberOnce() throws Exception {
        TestBackend.start();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View question = home.findViewById(R.id.dialogMember);
        assertEquals(View.VISIBLE, question.getVisibility());

        home.findViewById(R.id.btnYes2).performClick();
        assertEquals(View.GONE, question.getVisibility());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Activity again = restartHome();
        // The question stays hidden on a restarted home, so the answer outlives the activity.
        assertEquals(View.GONE, again.findViewById(R.id.dialogMember).getVisibility());
    }

    /** Starts home as the app does after a sign-in or a style choice: a fresh task. */
    private static Activity restartHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; with both, the task is emptied
        // before this home starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.settle();
        return home;
    }

    /** The activity's bottom bar (members); the fragment's own one, for guests, sits inside content_frame. */
    private static View memberBar(Activity home) {
        // The member bar is a sibling of content_frame in the same parent, so the search scans
        // only that parent's direct children by id.
        ViewGroup column = (ViewGroup) home.findViewById(R.id.content_frame).getParent();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i).getId() == R.id.bottom_nav) return column.getChildAt(i);
        }
        // Fails with a clear message rather than a NullPointerException later when no member bar
        // is present, as on a guest home.
        throw new AssertionError("no bottom bar");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
    }

    /** The options menu as the toolbar shows it. */
    private static Menu menu(Activity activity) {
        // Idling first runs pending main-thread work, such as a menu rebuild, before the toolbar's
        // menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The texts of all the list's rows, the ones scrolled out of sight too. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Passing null as convertView makes the adapter inflate a new row for each position
        // instead of reusing one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.addAll(TestSupport.texts(list.getAdapter().getView(i, null, list)));
        return texts;
    }

    /** Runs the drawer's slide frame by frame, as drawing would (nothing draws here). */
    private static void slide(DrawerLayout drawer) {
        // 60 steps of 16 ms give about 960 ms of frames, close to one second at 60 frames per
        // second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Takes the first ImageButton child as the navigation icon; an ImageButton placed before it
     * would be clicked instead.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    /** Clicks the view that holds the visible text (the nearest clickable parent). */
    private static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + TestSupport.texts(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // A view that is GONE or INVISIBLE cuts off its whole subtree, so hidden texts are never
        // matched or clicked.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only an exact match of the full text counts; a text that differs in case or has extra
        // words is not found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
