/*
 * Supplies the navigation menu icons to an adapter view. LoadMenu builds the full icon list: a
 * member set when the user is logged in, which first runs CheckMemberStatus to get expiry data,
 * and a shorter guest set otherwise. getCount and getItem expose only the icons whose visible flag
 * is set, and they map adapter positions onto that filtered subset. Reload rebuilds the list but
 * does not itself call notifyDataSetChanged.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberStatus;
import com.garrorex.app.AppUtil;
import com.garrorex.app.NavigationIcon;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.esporta.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NavigationAdapter extends BaseAdapter {
    // Globals
    private Context context;
    private ArrayList<NavigationIcon> icons;
    private Lib lib;
    /**
     * These are set only by CheckMemberStatus. IsCancelled keeps its previous value when the
     * member's Status is null.
     */
    boolean IsExpiredMember, IsCancelled, HasNotifications;
    Date ExpDate;
    Date ExpDatePlus1Year;

    /**
     * Menu identifiers stored in each NavigationIcon. They are public, non-final ints, and their
     * numbers do not follow menu order.
     */
    public int ID_QR = 10;
    public int ID_FINDCLUB = 3;
    public int ID_FINDCLASS = 4;
    public int ID_FAVORITES = 1;
    public int ID_PTRESERVE = 7;
    public int ID_MYACCOUNT = 6;
    public int ID_GUESTS = 8;
    public int ID_SOCIAL = 5;
    public int ID_ABOUT = 9;
    public int ID_NOTIFICATIONS = 15;
    public int ID_MYZONE = 16;
    public int ID_GUESTPASS = 13;
    public int ID_LEAGUES = 14;
    public int ID_GALLERY = 12;
    public int ID_STORE = 2;
    public int ID_WHYJOIN = 11;
    public int ID_WIFI = 17;
    public int ID_CTRESERVE = 18;
    // Constructor
    public NavigationAdapter(Context c) {
        HasNotifications = false;
        this.context = c;
        this.lib = new Lib();
        this.LoadMenu();
    }

    /**
     * Counts only visible icons, so the adapter's size matches the filtered indexing in getItem.
     */
    @Override
    public int getCount() {
        int visibleCount = 0;
        for (int i = 0; i < icons.size(); i++)
            if (icons.get(i).visible)
                visibleCount++;
        return visibleCount;
    }

    /**
     * Walks the whole list and counts visible icons until the count reaches position. For icons [A
     * visible, B hidden, C visible], position 1 returns C. A position past the last visible icon
     * returns null.
     */
    @Override
    public NavigationIcon getItem(int position) {
        int visibleCount = -1;
        for (int i = 0; i < icons.size(); i++)
            if (icons.get(i).visible){
                visibleCount++;
                if (visibleCount == position)
                    return icons.get(i);
            }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows are reused when convertView is non-null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationIcon ni = this.getItem(position);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_navigation, parent, false);
        }

        ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView_NavigationIcon);
        TextView textView = (TextView)convertView.findViewById(R.id.textView_NavigationIcon);
        textView.setText(ni.iconLabel);
        imageView.setImageResource(ni.thumb);
        // An icon whose alpha is not 100 is drawn at 75 of 255 opacity, and its views are made
        // non-clickable. setImageAlpha is used from Jelly Bean on, and the older setAlpha before
        // that.
        if (ni.alpha != 100) {
            imageView.setClickable(false);
            textView.setClickable(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imageView.setImageAlpha(75);
            else
                imageView.setAlpha(75);
        }

        return convertView;
    }
    /**
     * Does nothing when GetMemberStatus returns null. A Status equal to "Cancelled", ignoring
     * case, sets IsCancelled.
     */
    private void CheckMemberStatus(){
        AppUtil apputil = new AppUtil();
        MemberStatus membership = apputil.GetMemberStatus(context);
        if(membership != null){
            if (membership.Status != null) {
                if (membership.Status.equalsIgnoreCase("Cancelled"))
                    IsCancelled = true;
                else
                    IsCancelled = false;
            }
            IsExpiredMember = membership.getExpired();
            // An expiry date that will not parse, or that equals the one sentinel timestamp
            // checked below, is replaced by the current time.
            ExpDate = com.garrorex.lib.Lib.ConvertStringToUTCDate(membership.ExpDate);
            if (ExpDate == null)
                ExpDate = new Date();
            if (ExpDate.getTime() == -2208960000000L)
                ExpDate = new Date();
            ExpDatePlus1Year = new Date();
            // Adds a fixed 365 days in milliseconds (31,536,000,000), with no leap-day adjustment.
            ExpDatePlus1Year.setTime(ExpDate.getTime() + (1000L * 60 * 60 * 24 * 365));
        }
    }

    public void Reload(){
        this.LoadMenu();
    }

    /**
     * The order of the add calls is the menu's display order.
     */
    private void LoadMenu(){
        icons = new ArrayList<NavigationIcon>();
        int show = 75;
        AppUtil appUtil = new AppUtil();
        if (lib.IsUserLoggedIn(App.AppContext())) {
            CheckMemberStatus();

            //Check if to allow using the card.
            boolean ableToCreateQRPass = true;
            // The Membership Card is built in the five-argument form with show (75) once more than
            // 365 days have passed since expiry. For example, an expiry 366 days ago takes this
            // branch.
            if (ExpDatePlus1Year.getTime() < Calendar.getInstance().getTimeInMillis()) {
                ableToCreateQRPass = false;
            }

            if(ableToCreateQRPass) {
                icons.add(new NavigationIcon(ID_QR, R.drawable.check, "Membership Card"));
            }else{
                icons.add(new NavigationIcon(ID_QR, R.drawable.check, "Membership Card", true, show));
            }

            icons.add(new NavigationIcon(ID_FINDCLUB, R.drawable.clubicon, "Find Club"));
            icons.add(new NavigationIcon(ID_FINDCLASS, R.drawable.find_class_small, "Find Class"));
            icons.add(new NavigationIcon(ID_FAVORITES, R.drawable.favorite_on, "Favorites"));
            icons.add(new NavigationIcon(ID_CTRESERVE, R.drawable.racquetball, "Reserve Court"));
            icons.add(new NavigationIcon(ID_PTRESERVE, R.drawable.personal_training, "Personal Training"));
            icons.add(new NavigationIcon(ID_MYACCOUNT, R.drawable.membership, "My Account"));
            icons.add(new NavigationIcon(ID_GUESTS, R.drawable.guest, "Guests"));
            icons.add(new NavigationIcon(ID_SOCIAL, R.drawable.social, "Social"));
            icons.add(new NavigationIcon(ID_ABOUT, R.drawable.about, "About"));

            // When there are no active notifications, Messages uses the four-argument form with
            // false. My Zone below does the same when GetMyZone returns null.
            if (checkNotifications()){
                icons.add(new NavigationIcon(ID_NOTIFICATIONS, R.drawable.notifications, "Messages"));
            }else{
                icons.add(new NavigationIcon(ID_NOTIFICATIONS, R.drawable.notifications, "Messages", false));
            }

            if (appUtil.GetMyZone() != null){
                icons.add(new NavigationIcon(ID_MYZONE, R.drawable.myzone, "My Zone"));
            }else{
                icons.add(new NavigationIcon(ID_MYZONE, R.drawable.myzone, "My Zone", false));
            }
        } else {

            // Guests see the Membership Card only when a guest pass can be created.
            if (appUtil.CanCreateGuestPass())
                icons.add(new NavigationIcon(ID_QR, R.drawable.check, "Membership Card"));

            icons.add(new NavigationIcon(ID_FINDCLUB, R.drawable.clubicon, "Find Club"));
            icons.add(new NavigationIcon(ID_FINDCLASS, R.drawable.find_class_small, "Find Class"));
            icons.add(new NavigationIcon(ID_GUESTPASS, R.drawable.freepass, "Guest Pass"));
            icons.add(new NavigationIcon(ID_GALLERY, R.drawable.gallery, "Gallery"));
            icons.add(new NavigationIcon(ID_SOCIAL, R.drawable.social, "Social"));
            icons.add(new NavigationIcon(ID_ABOUT, R.drawable.about, "About"));
        }
    }
    /**
     * Returns true when the active notification count is above zero.
     */
    private boolean checkNotifications() {
        NotificationsOpenHelper notificationsOpenHelper = NotificationsOpenHelper.getInstance(App.AppContext());
        int notificationCount = notificationsOpenHelper.getActiveNotificationCount();
        if (notificationCount > 0)

            return true;

        return false;
    }
}
