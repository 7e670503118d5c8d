/*
 * Shows the detail screen for one stored message, whose database id arrives as the "msgId" long
 * extra on the hosting activity's intent. onCreate clears the matching status-bar notification,
 * sends logged-out users to MainActivity, prunes expired messages, loads the message, and marks it
 * read the first time it is viewed. onCreateView then shows either the expired panel or the title,
 * body and buttons of that loaded Notification. The action button opens the message's URL in a web
 * page, the YouTube player or an internal screen, and the dismiss button flags the message and
 * returns to the list. The IsDoSomething flag is set by either button and read by onDestroy to
 * decide whether a no-action analytics event is sent.
 */
package com.garrorex.garrorex.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.garrorex.util.YouTubePlayerActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;
import com.lib.apachex.NameValuePair;
import com.lib.apachex.URLEncodedUtils;

import java.net.URI;
import java.util.ArrayList;

public class NotificationsGeneralFragment extends Fragment {
    /**
     * Loaded in onCreate and read by onCreateView, the click handlers, onResume and onDestroy; it
     * stays null only when onCreate returns early for a logged-out user.
     */
    Notification notice;
    TextView tvTitle,tvMsg;
    Button btnAction,btnDismiss,btnLater;
    /**
     * Row id of the message in NotificationsOpenHelper; its int cast is also used as the
     * status-bar notification id and as the id passed to TrackingLib.
     */
    long msgId;
    Context context;
    boolean IsDoSomething;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps onCreate from running again on rotation, so the
        // read-marking and tracking below happen once per screen rather than once per
        // configuration change.
        setRetainInstance(true);
        Intent intent=getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() is read without a null check, so the launching intent must carry the "msgId"
        // long.
        msgId=bundle.getLong("msgId");
        NotificationManager mNotificationManager = (NotificationManager) App.AppContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the status-bar notification posted under the same id, cast to int because
        // NotificationManager ids are ints.
        mNotificationManager.cancel((int)msgId);
        context=getContext();
        // Logged-out users are sent to MainActivity in a fresh task with the back stack cleared,
        // and this activity is finished so Back cannot return to it.
        if(!(new Lib().IsUserLoggedIn(getActivity()))){
            Intent intentlogin =new Intent(getActivity(), MainActivity.class);
            intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentlogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentlogin);
            getActivity().finish();
            return;

        }
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
        NotificationsLib lib = new NotificationsLib();
        // deleteExpired returns the ids of the rows it removed; each id is passed to
        // RemoveNotification, and a failure on one id is ignored so the remaining ids are still
        // processed.
        for(Integer id:db.deleteExpired()){
            try {
                lib.RemoveNotification(id.intValue());
            }catch (Exception ex){}
        }
        // Refreshes the home-screen widget after the pruning above.
        LAFWidget.update();
        notice=db.getNotification(msgId);
        // A missing row, for example one just pruned as expired, becomes a blank Notification so
        // that later code does not see null.
        if(notice==null){
            notice=new Notification();
        }
        // An _id of 0 means no stored message matched msgId; the user sees a toast and is sent
        // back to MainActivity, as a logged-out user is.
        if(notice._id==0){
            Toast.makeText(getActivity(), "This message is no longer valid.", Toast.LENGTH_LONG).show();
            Intent intentlogin =new Intent(getActivity(), MainActivity.class);
            intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentlogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentlogin);
            getActivity().finish();
            return;
        }
        // Only the first view of a message counts: it is marked read, the launcher badge is set to
        // the new unread count, and a view action is logged. A later visit, with Viewed already
        // set, skips all three.
        if(notice.Viewed==0) {
            db.markAsRead(msgId);
            int len=db.getUnreadNotificationCount();
            new Util().setBadge(getActivity(),len);
            TrackingLib tracker = new TrackingLib();
            tracker.LogMessageAction((int)msgId,false,false,false,true);
        }

    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        // IsDoSomething is set only by the action and dismiss taps, so leaving a loaded message
        // without either is reported as a no-action event.
        if(!IsDoSomething && notice != null) {
            AnalyticsLib.TrackEvent(
                    getResources().getString(R.string.event_src_messages),
                    getResources().getString(R.string.event_cat_messages),
                    "hl_messages_" + Integer.toString(notice.NoticeId),
                    "hl_messages_" + Integer.toString(notice.NoticeId)  + "_noAction");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notifications_general_fragment, container, false);
        AnalyticsLib.TrackScreenEvent("My Messages Details");
        try {
            LinearLayout l=(LinearLayout)v.findViewById(R.id.llMessageExpired);
            // Both the null case and the _id 0 case show the expired panel and hide the body,
            // because onCreateView can still run before the finishing activity is gone.
            if(notice==null){
                l.setVisibility(View.VISIBLE);
                l=(LinearLayout)v.findViewById(R.id.llMessageBody);
                l.setVisibility(View.GONE);
            }
            else if(notice._id==0){
                l.setVisibility(View.VISIBLE);
                l=(LinearLayout)v.findViewById(R.id.llMessageBody);
                l.setVisibility(View.GONE);
            }
            else{
                l.setVisibility(View.GONE);
                l=(LinearLayout)v.findViewById(R.id.llMessageBody);
                l.setVisibility(View.VISIBLE);
                TextView tvTitle=(TextView)v.findViewById(R.id.txtTitle);
                // Each Html.fromHtml call sits in its own try, so a title that fails to render
                // still leaves the body and buttons filled in.
                try {
                    CharSequence charSequence = Html.fromHtml(notice.Title);
                    tvTitle.setText(charSequence);
                } catch (Exception ex) {
                }
                TextView txtMsg=(TextView)v.findViewById(R.id.txtMsg);
                try {
                    CharSequence charSequenceMsg = Html.fromHtml(notice.Detail);
                    txtMsg.setText(charSequenceMsg);
                } catch (Exception ex) {
                }
                btnAction = (Button) v.findViewById(R.id.btnAction);
                btnDismiss = (Button) v.findViewById(R.id.btnDismiss);
                btnLater = (Button) v.findViewById(R.id.btnLater);
                // A blank or whitespace-only ActionTitle hides the action button, so the message
                // offers no action.
                if(notice.ActionTitle==null || notice.ActionTitle.trim().length()==0){
                    btnAction.setVisibility(View.GONE);
                }
                else{
                    try {
                        CharSequence charSequence = Html.fromHtml(notice.ActionTitle);
                        btnAction.setText(charSequence);
                    } catch (Exception ex) {
                    }

                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Records that the user acted, so onDestroy skips its no-action event.
                            IsDoSomething=true;
                            AnalyticsLib.TrackEvent(
                                    getResources().getString(R.string.event_src_messages),
                                    getResources().getString(R.string.event_cat_messages),
                                    "hl_messages_" + Integer.toString(notice.NoticeId),
                                    "hl_messages_" + Integer.toString(notice.NoticeId) + "_tapActionTitle");
                            TrackingLib tracker = new TrackingLib();
                            tracker.LogMessageAction((int)msgId,true,false,false,true);
                            NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
                            // Reads the message again from the database instead of using notice,
                            // so the URL is the one stored at tap time.
                            Notification n=db.getNotification(msgId);
                            // With no URL, the action only closes the screen.
                            if(n.URL==null || n.URL.trim().length()==0){
                                getActivity().finish();
                            }
                            else{
                                // Compares the first four characters in upper case, so http and
                                // https links in any case take this branch, while other schemes go
                                // to the internal-link branch.
                                if(n.URL.substring(0,4).toUpperCase().equals("HTTP")){
                                    // Nothing opens unless WarnIfNoConnection returns true.
                                    if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
                                        // indexOf > 0 requires "youtube.com" to appear after the
                                        // start of the URL, as it does when a scheme precedes it.
                                        if (n.URL.toLowerCase().indexOf("youtube.com") > 0) {
                                            String youTubeCode = null;
                                            String lnk = n.URL;
                                            // Takes the video code after "v=" up to the next "&",
                                            // or failing that the next "?"; for example
                                            // ".../watch?v=abc123&t=5" gives "abc123". A YouTube
                                            // URL with no "v=" leaves the code null and opens in
                                            // WebPageActivity instead.
                                            int i = lnk.indexOf("v=");
                                            if (i > 0) {
                                                youTubeCode = lnk.substring(i + 2);
                                                i = youTubeCode.indexOf("&");
                                                if (i == -1) {
                                                    i = youTubeCode.indexOf("?");
                                                }
                                                if (i > 0) {
                                                    youTubeCode = youTubeCode.substring(0, i);
                                                }
                                            }
                                            if (youTubeCode == null) {
                                                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                                                intent.putExtra("url", n.URL);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
                                                intent.putExtra("url", youTubeCode);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent(getActivity(), WebPageActivity.class);
                                            intent.putExtra("url", n.URL);
                                            startActivity(intent);
                                        }
                                    }
                                }
                                else{
                                    // internal links open the app screen named by the host, query parameters become extras
                                    try {
                                        // Any failure in this block, such as a malformed URI or
                                        // one with no scheme, is caught below and the tap then
                                        // does nothing; schemes other than internal are ignored as
                                        // well.
                                        URI uri = new URI(n.URL);
                                        Log.d("krg", uri.getHost());
                                        if (uri.getScheme().toLowerCase().equals("internal")) {
                                            Log.d("krg", "Host: " + uri.getHost());
                                            Log.d("krg", "Query: " + uri.getQuery());
                                            Class newActivity = new Util().getActivityClass(uri.getHost());
                                            Intent intent = new Intent(getActivity(),
                                                    newActivity);
                                            URLEncodedUtils l = new URLEncodedUtils();
                                            ArrayList<NameValuePair> parms = l.getParameters(uri);
                                            Log.d("krg", "Parms: " + parms.size());
                                            for (int i = 0; i < parms.size(); i++) {
                                                Log.d("krg", "Parm " + parms.get(i).getName() + " = " + parms.get(i).getValue());
                                                intent.putExtra(parms.get(i).getName(), parms.get(i).getValue());
                                            }
                                            startActivity(intent);
                                        }
                                    }
                                    catch (Exception ex){

                                    }
                                }

                            }
                        }
                    });

                }

                // A blank or whitespace-only DismissTitle hides the dismiss button.
                if(notice.DismissTitle==null || notice.DismissTitle.trim().length()==0){
                    btnDismiss.setVisibility(View.GONE);
                }
                else {

                    btnDismiss.setText(Html.fromHtml(notice.DismissTitle));
                    btnDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IsDoSomething=true;
                            AnalyticsLib.TrackEvent(
                                    getResources().getString(R.string.event_src_messages),
                                    getResources().getString(R.string.event_cat_messages),
                                    "hl_messages_" + Integer.toString(notice.NoticeId),
                                    "hl_messages_" + Integer.toString(notice.NoticeId) + "_tapDismissTitle");
                            NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
                            // Checks the copy loaded in onCreate: the message is flagged as
                            // dismissed and the dismissal logged only while Deleted is 0, and in
                            // either case the user is taken to the message list.
                            if (notice.Deleted == 0) {
                                db.dismissNotification(msgId);
                                TrackingLib tracker = new TrackingLib();
                                tracker.LogMessageAction((int) msgId, false, true, false, true);
                            }
                            Intent intent = new Intent(getActivity(), NotificationsActivity.class);
                            startActivity(intent);
                        }
                    });
                }

            }
        } catch (Exception ex) {
            // Any error while building the view is logged, and the partly filled view is still
            // returned.
            App.logError("NotificationError", ex);
        }
        // The later button is hidden in every case.
        v.findViewById(R.id.btnLater).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name carries the message's NoticeId, so each message is tracked as its own
        // screen.
        AnalyticsLib.SetCurrentScreen(getActivity(), getResources().getString(R.string.event_scr_messageDetails) + "_" + notice.NoticeId);
    }

}
