package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.esporta.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen steps beside the login tests' Screens: type into a field, pick from the toolbar menu, share, read a
 * list's rows, lay the window out, find the dialog shown.
 */
public final class Ui {

    /** Types the text one key at a time, as the keyboard does. */
    public static void type(EditText field, String text) {
        if (!field.isShown()) throw new AssertionError("the field is not on the screen");
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of each row of the list, the ones scrolled out of sight too. */
    public static List<List<String>> rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(TestSupport.texts(adapter.getView(i, null, list)));
        return rows;
    }

    /** The first text of each row. */
    public static List<String> firstTexts(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(list)) names.add(row.isEmpty() ? "" : row.get(0));
        return names;
    }

    /** Picks the option of the toolbar's menu. */
    public static void pickMenu(Activity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        if (menu.findItem(itemId) == null || !menu.findItem(itemId).isVisible()) throw new AssertionError("no menu item " + itemId);
        menu.performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen on a phone with one app that takes a text, taps its Share item and picks that app; what the app was sent. */
    public static Intent share(Class<? extends Activity> screen, Intent open) {
        ResolveInfo notes = new ResolveInfo();
        notes.nonLocalizedLabel = "Notes";
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = notes.activityInfo.name = "notes";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        Activity activity = Robolectric.buildActivity(screen, open).setup().get();
        pickMenu(activity, R.id.menu_SearchShare);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_SearchShare).getSubMenu().performIdentifierAction(0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        if (sent == null || !"notes".equals(sent.getComponent().getPackageName())) throw new AssertionError("nothing shared: " + sent);
        return sent;
    }

    /** Lays the window out at a phone's size, so pagers and lists put their rows on the screen. */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog that a dialog fragment of the activity shows. */
    public static AlertDialog shownDialog(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no dialog on " + activity.getClass().getSimpleName());
    }
}
