/*
 * Hosts the notifications list screen and clears old state whenever it opens. A logged-out user is
 * sent to MainActivity in a fresh task, and this activity finishes. Otherwise expired records are
 * purged from the local store, each purged id is passed to NotificationsLib for removal, the
 * widget is refreshed, and every status bar notification is cancelled. The list itself comes from
 * the fragment that createFragment returns.
 */
package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.Lib;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.widgets.LAFWidget;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity {
    long msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Lib lib = new Lib();
        if (!lib.IsUserLoggedIn(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the existing back stack, so Back cannot
            // return to this screen without a login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
        } else {
            NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
            NotificationsLib notificationsLib = new NotificationsLib();
            // deleteExpired returns the ids it removed; each one is then passed to
            // RemoveNotification, and a failure on one id does not stop the rest.
            ArrayList<Integer> alExpiredIds = db.deleteExpired();
            for (Integer expiredId : alExpiredIds) {
                try {
                    notificationsLib.RemoveNotification(expiredId);
                } catch (Exception e) {

                }
            }
            // The widget is refreshed after the purge so it reflects the store.
            LAFWidget.update();

            NotificationManager notificationManager = (NotificationManager) App.AppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll clears every notification this app has posted, not just the expired ones.
            notificationManager.cancelAll();
        }
    }

    @Override
    protected Fragment createFragment() {
        return new NotificationsFragment();
    }

    private void ClearNotification(long msgId){
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cast keeps only the low 32 bits of msgId, so this notification id equals msgId only
        // while msgId fits in an int.
        notificationManager.cancel((int) msgId);
    }
}
