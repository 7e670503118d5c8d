/*
 * Shows locally stored notifications in a swipable list and keeps it current. onCreate builds a
 * filter for two local broadcast actions and sends logged-out users to the login screen.
 * onCreateView connects a tap, which opens the detail screen, and a swipe, which dismisses a
 * record, and installs the options menu. onResume registers the receiver, loads the list and
 * starts the download service if it is not running; onPause unregisters it, and the registered
 * flag keeps the two calls paired. LoadData reads all records or only active ones, depending on
 * showDeleted, which the menu toggles, and rebuilds the adapter.
 */
package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.SwipableListView;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadNotificationsService;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

    private NotificationsAdapter adapter;
    private IntentFilter intentFilters;
    private BroadcastReceiver msgReceiver;
    private boolean registered;
    private SwipableListView listView;
    private TextView txtNoMessages;
    ProgressBar pBar;
    private boolean showDeleted = false;
    private MenuItem menuItemDeleted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps fields such as showDeleted, adapter and msgReceiver across
        // configuration changes.
        this.setRetainInstance(true);

        // The filter matches the two actions that MsgBroadcastReceiver handles.
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS");
        intentFilters.addAction("com.garrorex.garrorex.intent.PUSHMSG");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);

        //Analytics
        AnalyticsLib.TrackScreenEvent("myMessages");

        Lib lib = new Lib();
        // Unlike the activity, this opens LoginActivity with a "camefrom" extra and does not
        // finish, so setting up the fragment continues.
        if (!lib.IsUserLoggedIn(getActivity())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("camefrom", "notificationsactivity");
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notifications_fragment, parent, false);

        txtNoMessages = v.findViewById(R.id.txtNoMessages);

        listView = v.findViewById(R.id.lvNotices);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // adapter is the one LoadData last created. The record id is read before any
                // change to the store.
                long msgId = adapter.get(position)._id;

                NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());

                // Expired records are purged before the detail screen opens. The ids it returns
                // are not used here.
                db.deleteExpired();
                LAFWidget.update();

                Notification m = ((NotificationsAdapter)listView.getAdapter()).get(position);

                // With a NoticeId of 42, for example, the label is "hl_messages_42_my messages"
                // and the action is that label plus "_select message".
                String label = "hl_messages_" + Integer.toString(m.NoticeId) + "_my messages";
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_messages), getResources().getString(R.string.event_cat_messages), label, label + "_select message");

                Intent intent = new Intent(getActivity(), NotificationsGeneralActivity.class);
                // The detail activity receives the local record _id under the key "msgId".
                intent.putExtra("msgId", msgId);
                startActivity(intent);
            }
        });

        listView.setSwipeListener(new SwipableListView.SwipeListener() {
            @Override
            public void swipe(int position, int direction) {
                // Only direction 2 has any effect; a swipe in any other direction is ignored.
                if (direction == 2) {
                    long msgId = adapter.get(position)._id;

                    NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
                    // Only records not yet deleted are dismissed in the store, tracked and counted
                    // for the badge. A row that was already deleted, seen while showDeleted is on,
                    // is just removed from the list below.
                    if (adapter.get(position).Deleted == 0) {

                        db.dismissNotification(msgId);

                        int noticeId = ((NotificationsAdapter)listView.getAdapter()).get(position).NoticeId;
                        // The delete_notopened event is sent only when the record was never
                        // viewed.
                        if (adapter.get(position).Viewed == 0) {
                            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_messages), getResources().getString(R.string.event_cat_messages), "hl_messages_" + Integer.toString(noticeId), "hl_messages_" + Integer.toString(noticeId) + "_delete_notopened");
                        }

                        TrackingLib trackingLib = new TrackingLib();
                        trackingLib.LogMessageAction((int) msgId, false, true, false, false);

                        // The unread count is read after the dismiss, so the launcher badge does
                        // not count the record just removed.
                        int unreadCt = db.getUnreadNotificationCount();

                        Util util = new Util();
                        util.setBadge(getActivity(), unreadCt);
                    }

                    ((NotificationsAdapter)listView.getAdapter()).Remove(msgId);

                    NotificationManager notificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the status bar notification whose id is the message id cast to int.
                    notificationManager.cancel((int) msgId);

                    // menuItemDeleted stays null until the menu is created. Once it exists, it is
                    // shown only while the store holds deleted records.
                    if (menuItemDeleted != null) {
                        if (db.getDeletedNotificationCount() == 0)
                            menuItemDeleted.setVisible(false);
                        else
                            menuItemDeleted.setVisible(true);
                    }

                    LAFWidget.update();
                }
            }
        });

        listView.StartEdit();

        pBar = v.findViewById(R.id.progressBar);

        // The menu provider is tied to getViewLifecycleOwner, so it must be set up after the view
        // exists, and it is removed when the view is destroyed.
        setupMenu();

        return v;
    }

    /**
     * Returns the number of records loaded. With 0, the "no messages" text is shown and the list
     * is hidden, but the old adapter is not replaced.
     */
    private int LoadData() {
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
        ArrayList<Notification> alNotifications;
        if (showDeleted) {
            alNotifications = db.getAllNotificationsDesc();
        } else {
            alNotifications = db.getActiveNotificationsDesc();
        }

        if (alNotifications.size() == 0) {
            txtNoMessages.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            adapter = new NotificationsAdapter(getActivity(), alNotifications);
            listView.setAdapter(adapter);

            if (menuItemDeleted != null) {
                if (db.getDeletedNotificationCount() == 0)
                    menuItemDeleted.setVisible(false);
                else
                    menuItemDeleted.setVisible(true);
            }

            txtNoMessages.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        return alNotifications.size();
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.notification_menu, menu);
                menuItemDeleted = menu.findItem(R.id.menu_deleted);
                NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
                if (menuItemDeleted != null) {
                    if (db.getDeletedNotificationCount() == 0)
                        menuItemDeleted.setVisible(false);
                    else
                        menuItemDeleted.setVisible(true);
                }

            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.menu_deleted) {
                    // Flips showDeleted and sets the item title to the action the next tap will
                    // take, then reloads the list.
                    if (showDeleted) {
                        showDeleted = false;
                        menuItem.setTitle("Show Deleted");
                    } else {
                        showDeleted = true;
                        menuItem.setTitle("Hide Deleted");
                    }

                    LoadData();

                    return true;
                }
                if (itemId == R.id.menu_deleteall) {
                    NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
                    // Clears the store, cancels every status bar notification, reloads the list
                    // (now empty, so the "no messages" text shows) and refreshes the widget.
                    db.deleteAll();

                    NotificationManager notificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();

                    LoadData();

                    LAFWidget.update();

                    return true;
                }

                // Returning false leaves other menu items to other providers.
                return false;
            }
        };

        getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is created once and reused on each resume.
        if (msgReceiver == null) {
            msgReceiver = new MsgBroadcastReceiver();
        }

        if (!registered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(msgReceiver, intentFilters);
            registered = true;
        }

        // An empty store shows the progress bar while a download runs. A DOWNLOADNOTIFICATIONS
        // broadcast hides it again.
        if (LoadData()==0)
            pBar.setVisibility(View.VISIBLE);

        // The download service is started only when it is not already running, so repeated resumes
        // do not start it twice.
        if (!App.isServiceRunning(DownloadNotificationsService.class.getName())) {
            ServiceUtil.DownloadNotificationsService(true);
        }

    }

    @Override
    public void onPause() {
        if (registered) {

            // LocalBroadcastManager holds one instance per application, so using the app context
            // here reaches the same manager the receiver was registered with.
            LocalBroadcastManager.getInstance(App.AppContext()).unregisterReceiver(msgReceiver);
            registered = false;
        }
        super.onPause();
    }

    public class MsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.garrorex.garrorex.intent.DOWNLOADNOTIFICATIONS")) {
                    pBar.setVisibility(View.GONE);
                    // A missing changeCt counts as 0. For example, changeCt 3 reloads the list,
                    // while 0 only hides the progress bar.
                    int nChangeCt = intent.getIntExtra("changeCt", 0);
                    if (nChangeCt > 0)
                        LoadData();
                }

                // A push message always reloads the list from the store.
                if (intent.getAction().equals("com.garrorex.garrorex.intent.PUSHMSG")) {
                    LoadData();
                }
            } catch (Exception e) {
            }
        }
    }
}
