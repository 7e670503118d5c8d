package com.garrorex.garrorex.settings;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.App;
import com.NotifyBaseActivity;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.NavigationEnums;

/**
 * Screen where the user picks the five bottom nav entries. Icons are dragged from the list onto
 * slots B1..B5, slots are reordered by dragging one onto another, and a slot dragged to the trash
 * is cleared. Nothing is stored until Save is pressed.
 */
public class ConfigureFooterActivity extends NotifyBaseActivity {


    private LinearLayout btnCheckIn;
    private LinearLayout btnFindClub;
    private LinearLayout btnFindClass;
    private LinearLayout btnRacquetBall;
    private LinearLayout btnPersonalTraining;
    private LinearLayout btnMembership;
    private LinearLayout btnMessages;
    private LinearLayout btnFavorites;
    private LinearLayout btnGroupTraining;
    private LinearLayout btnGuestPass;
    private LinearLayout btnHiit;
    private LinearLayout btnHotYoga;
    private LinearLayout btnStudioZone;
    private LinearLayout bottomNav1;
    private LinearLayout bottomNav2;
    private LinearLayout bottomNav3;
    private LinearLayout bottomNav4;
    private LinearLayout bottomNav5;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private Button btnSave;
    private ImageView btnTrash;

    private Drawable border; //Drawable used to put a border around bottom bar nav items

    private Fragment contactUs;

    /**
     * Current choice per slot: index 0..4 holds the BottomNav ordinal for slots B1..B5. Drops
     * change it only in memory, and nothing is stored until Save writes it.
     */
    private int[] bottomNav = new int[5];

    // Long click listener that starts the drag of an item.
    private View.OnLongClickListener longClickListener;
    private String[] bottomNavType = new String[]{"", "", "", "", ""};
    String dragData = ""; //tag of the item being dragged


    /* Drag and drop listener for the bottom nav items and the trash can */

    protected class MyDragEventListener implements View.OnDragListener {


        @Override
        public boolean onDrag(View v, DragEvent event) {

            final int action = event.getAction();
            // Handles each of the expected events
            switch (action) {


                // Returning true here is what lets this view receive the later events of the drag.
                // Every drag started on this screen carries a plain-text clip, so all targets
                // accept it.
                case DragEvent.ACTION_DRAG_STARTED:
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // Invalidates the view to force a redraw.
                        v.invalidate();

                        return true;

                    }
                    return false;

                case DragEvent.ACTION_DRAG_ENTERED:
                    // Applies a blue tint to the View.
                    v.setBackgroundColor(Color.BLUE);
                    // Invalidate the view to force a redraw in the new tint
                    v.invalidate();
                    return true;

                // Falls out of the switch to the return true at the end of the method.
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                // Clears the highlight set on ENTERED. Views tagged "-1" are left without the
                // border.
                case DragEvent.ACTION_DRAG_EXITED:
                    // Turns off any color tints
                    v.setBackgroundColor(Color.TRANSPARENT);

                    if (!v.getTag().toString().equals("-1")) {
                        v.setBackground(border);
                    }
                    // Invalidates the view to force a redraw
                    v.invalidate();

                    return true;

                // Every listening view gets ENDED, whether or not the drop landed on it.
                case DragEvent.ACTION_DRAG_ENDED:
                    v.invalidate();
                    return true;

                // Handle the drag event.
                case DragEvent.ACTION_DROP:


                    // Turns off any color tints

                    v.setBackgroundColor(Color.TRANSPARENT);
                    // The trash is left with no background after a drop, while slots get their
                    // border back in place of the blue highlight.
                    if (!v.getTag().toString().equalsIgnoreCase("trash")) //trash can does not have border
                        v.setBackground(border);



                    // Gets the item containing the dragged data
                    event.getClipData().getItemAt(0);

                    //Check if this is a drop event for a replacement, or an addition
                    boolean itemChanged = false;
                    int newItemIndex = 0;
                    int newItemType = 0;
                    Drawable img = null;

                    //If this was a drop on bottom nav item and the dragged tag is an integer, it was dragged from the item list
                    if (isInt(dragData) && v.getTag().toString().substring(0, 1).equals("B")) {
                        // Slot number from the tag, e.g. "B3" gives 3. It is 1-based, hence the -
                        // 1 when indexing bottomNav.
                        newItemIndex = Integer.parseInt(v.getTag().toString().substring(1));
                        newItemType = Integer.parseInt(dragData);
                        img = getIconForType(newItemType);
                        // A type with no icon, None included, is stored as None and shown as the
                        // empty box.
                        if (img == null) {
                            newItemType = NavigationEnums.BottomNav.None.ordinal();
                            img = getResources().getDrawable(R.drawable.empty_box);
                        }
                        itemChanged = true;
                    }


                    //If we are dropping an item on trash can, remove it, set the bottom nav to none
                    if (v.getTag().toString().equalsIgnoreCase("trash")) {
                        //If this was from the bottom nav originally then remove it
                        if (dragData.substring(0, 1).equals("B")) {
                            newItemIndex = Integer.parseInt(dragData.substring(1));
                            newItemType = NavigationEnums.BottomNav.None.ordinal();
                            img = getResources().getDrawable(R.drawable.empty_box);
                            itemChanged = true;
                        }

                    }
                    //Update the nav properties on this screen
                    if (itemChanged) {
                        // bottomNav is 0-based while slot numbers run from 1 to 5.
                        bottomNav[newItemIndex - 1] = newItemType;
                        //Update the icon
                        updateNavBarIcon(newItemIndex, img);
                    }


                    //Check to see if the drag event was a drag between icons in the bottom nav (tags "B1".."B5")
                    if (v.getTag().toString().substring(0, 1).equals("B") && dragData.substring(0, 1).equals("B")) {
                        int oldIndex = Integer.parseInt(dragData.substring(1));
                        int newIndex = Integer.parseInt(v.getTag().toString().substring(1));
                        //If the item is moved forward
                        if (newIndex > oldIndex) {
                            int item0 = bottomNav[oldIndex - 1];
                            // Walks forward from the old position, so each read of bottomNav[i +
                            // 1] still sees the value from before this move. The slot number
                            // passed to updateNavBarIcon is i + 1.
                            for (int i = oldIndex - 1; i < newIndex - 1; i++) {
                                bottomNav[i] = bottomNav[i + 1];
                                img = getIconForType(bottomNav[i]);
                                updateNavBarIcon(i + 1, img);

                            }
                            bottomNav[newIndex - 1] = item0;
                            img = getIconForType(item0);
                            updateNavBarIcon(newIndex, img);

                        }
                        //If the item is moved backward
                        if (oldIndex > newIndex) {

                            int item0 = bottomNav[oldIndex - 1];

                            // Walks backward for the same reason: bottomNav[i - 1] must be read
                            // before it is overwritten.
                            for (int i = oldIndex - 1; i > newIndex - 1; i--) {
                                bottomNav[i] = bottomNav[i - 1];
                                img = getIconForType(bottomNav[i]);
                                updateNavBarIcon(i + 1, img);

                            }
                            bottomNav[newIndex - 1] = item0;
                            img = getIconForType(item0);
                            updateNavBarIcon(newIndex, img);

                        }
                    }


                    // Invalidates the view to force a redraw
                    v.invalidate();
                    break;


                default:
                    return false;
            }
            // Reached after ACTION_DROP and ACTION_DRAG_LOCATION.
            return true;
        }


    }

    ;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_footer_activity);

        //Bind all the icons
        btnCheckIn = (LinearLayout) findViewById(R.id.btnCheckIn);
        btnFindClub = (LinearLayout) findViewById(R.id.btnFindClub);
        btnFindClass = (LinearLayout) findViewById(R.id.btnFindClass);
        btnRacquetBall = (LinearLayout) findViewById(R.id.btnRacquetBall);
        btnPersonalTraining = (LinearLayout) findViewById(R.id.btnPersonalTraining);
        btnMembership = (LinearLayout) findViewById(R.id.btnMembership);
        btnMessages = (LinearLayout) findViewById(R.id.btnMessages);
        btnFavorites = (LinearLayout) findViewById(R.id.btnFavorites);
        btnGroupTraining = (LinearLayout) findViewById(R.id.btnGroupTraining);
        btnGuestPass = (LinearLayout) findViewById(R.id.btnGuestPass);
        btnHiit = (LinearLayout) findViewById(R.id.btnHiit);
        btnHotYoga = (LinearLayout) findViewById(R.id.btnHotYoga);
        btnStudioZone = (LinearLayout) findViewById(R.id.btnStudioZone);

        // Tags are Integer ordinals, and the drop handler reads their text as the type to place in
        // a slot.
        btnCheckIn.setTag(NavigationEnums.BottomNav.CheckIn.ordinal());
        btnFindClub.setTag(NavigationEnums.BottomNav.FindClub.ordinal());
        btnFindClass.setTag(NavigationEnums.BottomNav.FindClass.ordinal());
        btnRacquetBall.setTag(NavigationEnums.BottomNav.CourtReservation.ordinal());
        btnPersonalTraining.setTag(NavigationEnums.BottomNav.PT.ordinal());
        btnMembership.setTag(NavigationEnums.BottomNav.Membership.ordinal());
        btnMessages.setTag(NavigationEnums.BottomNav.Messages.ordinal());
        btnFavorites.setTag(NavigationEnums.BottomNav.Favorites.ordinal());
        btnGroupTraining.setTag(NavigationEnums.BottomNav.GroupTraining.ordinal());
        btnGuestPass.setTag(NavigationEnums.BottomNav.GuestPass.ordinal());
        btnHiit.setTag(NavigationEnums.BottomNav.Hiit.ordinal());
        btnHotYoga.setTag(NavigationEnums.BottomNav.HotYoga.ordinal());
        btnStudioZone.setTag(NavigationEnums.BottomNav.StudioZone.ordinal());

        //Bind the bottom nav bar
        bottomNav1 = (LinearLayout) findViewById(R.id.bottomNav1);
        bottomNav2 = (LinearLayout) findViewById(R.id.bottomNav2);
        bottomNav3 = (LinearLayout) findViewById(R.id.bottomNav3);
        bottomNav4 = (LinearLayout) findViewById(R.id.bottomNav4);
        bottomNav5 = (LinearLayout) findViewById(R.id.bottomNav5);

        //Bottom nav icons, save button and trash can
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnTrash = (ImageView) findViewById(R.id.btnTrash);

        //Get the current settings from shared settings on this device
        SharedPreferences mySettings = App.AppContext().getSharedPreferences("private_preferences", 0);
        // Stored as five comma-separated BottomNav ordinals, one per slot in order. Fewer than
        // five entries throws ArrayIndexOutOfBoundsException, and a non-numeric entry throws
        // NumberFormatException. Entries past the fifth are ignored. The values are ordinals, so
        // reordering NavigationEnums.BottomNav changes what saved settings mean.
        String input_string = mySettings.getString("BottomNavItems", "4,3,1,2,7");
        String[] input_strings = input_string.split(",");

        for (int i = 0; i < 5; i++) {
            bottomNav[i] = Integer.parseInt(input_strings[i]);
            //Depending on the index, draw the bottom nav items
            Drawable img = null;


            if (bottomNav[i] == NavigationEnums.BottomNav.CheckIn.ordinal())
                img = getResources().getDrawable(R.drawable.qr_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.FindClub.ordinal())
                img = getResources().getDrawable(R.drawable.find_club_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.FindClass.ordinal())
                img = getResources().getDrawable(R.drawable.find_class_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.CourtReservation.ordinal())
                img = getResources().getDrawable(R.drawable.racquetball_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.PT.ordinal())
                img = getResources().getDrawable(R.drawable.personal_training_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.Membership.ordinal())
                img = getResources().getDrawable(R.drawable.myaccount_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.Messages.ordinal())
                img = getResources().getDrawable(R.drawable.messages_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.Favorites.ordinal())
                img = getResources().getDrawable(R.drawable.favorite_on);
            if (bottomNav[i] == NavigationEnums.BottomNav.GroupTraining.ordinal())
                img = getResources().getDrawable(R.drawable.amen_group_training);
            if (bottomNav[i] == NavigationEnums.BottomNav.GuestPass.ordinal())
                img = getResources().getDrawable(R.drawable.guest_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.Hiit.ordinal())
                img = getResources().getDrawable(R.drawable.amen_hiit);
            if (bottomNav[i] == NavigationEnums.BottomNav.HotYoga.ordinal())
                img = getResources().getDrawable(R.drawable.amen_hotyoga);
            if (bottomNav[i] == NavigationEnums.BottomNav.StudioZone.ordinal())
                img = getResources().getDrawable(R.drawable.studio_zone_small);
            if (bottomNav[i] == NavigationEnums.BottomNav.None.ordinal()) {
                img = getResources().getDrawable(R.drawable.empty_box);

            }


            // An ordinal that matches no type leaves the slot showing the image from the layout.
            if (img != null) {

                switch (i + 1) {
                    case 1:
                        img1.setImageDrawable(img);
                        break;
                    case 2:
                        img2.setImageDrawable(img);
                        break;
                    case 3:
                        img3.setImageDrawable(img);
                        break;
                    case 4:
                        img4.setImageDrawable(img);
                        break;
                    case 5:
                        img5.setImageDrawable(img);
                        break;
                }
            }


        }


        // Starts the drag when a view is long-clicked.
        longClickListener = new View.OnLongClickListener() {
            // Defines the one method for the interface, which is called when the View is long-clicked

            @Override
            public boolean onLongClick(View v) {

                // Create an empty plain text ClipData.
                final ClipData clipData = ClipData.newPlainText("", "");


                // Instantiate the drag shadow builder.
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);

                v.setBackgroundColor(Color.LTGRAY);
                v.setBackground(getResources().getDrawable(R.drawable.drag_box));
                v.invalidate();


                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                // Starts the drag

                v.startDrag(clipData, myShadow, v, 0);

                v.setBackground(getResources().getDrawable(R.drawable.empty_box));

                v.invalidate();
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                // Recorded after startDrag returns. The drop handler reads this field to learn the
                // source, since the clip carries no payload. Its text is a digit string such as
                // "3" for list items, or "B2" style for slots.
                dragData = v.getTag().toString();


                return true;

            }
        };

        //Set the on long click listeners for the items we may drag
        btnCheckIn.setOnLongClickListener(longClickListener);
        btnFindClub.setOnLongClickListener(longClickListener);
        btnFindClass.setOnLongClickListener(longClickListener);
        btnRacquetBall.setOnLongClickListener(longClickListener);
        btnPersonalTraining.setOnLongClickListener(longClickListener);
        btnMembership.setOnLongClickListener(longClickListener);
        btnMessages.setOnLongClickListener(longClickListener);
        btnFavorites.setOnLongClickListener(longClickListener);
        btnGroupTraining.setOnLongClickListener(longClickListener);
        btnGuestPass.setOnLongClickListener(longClickListener);
        btnHiit.setOnLongClickListener(longClickListener);
        btnHotYoga.setOnLongClickListener(longClickListener);
        btnStudioZone.setOnLongClickListener(longClickListener);

        //Set the on drag listeners for the bottom nav and trash can
        MyDragEventListener myDragEventListener = new MyDragEventListener();
        // Only the five slots and the trash are drop targets. Items in the list can be dragged but
        // not dropped on.
        bottomNav1.setOnDragListener(myDragEventListener);
        bottomNav2.setOnDragListener(myDragEventListener);
        bottomNav3.setOnDragListener(myDragEventListener);
        bottomNav4.setOnDragListener(myDragEventListener);
        bottomNav5.setOnDragListener(myDragEventListener);
        btnTrash.setOnDragListener(myDragEventListener);

        //Set long click listener so the bottom nav items can be dragged too
        bottomNav1.setOnLongClickListener(longClickListener);
        bottomNav2.setOnLongClickListener(longClickListener);
        bottomNav3.setOnLongClickListener(longClickListener);
        bottomNav4.setOnLongClickListener(longClickListener);
        bottomNav5.setOnLongClickListener(longClickListener);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Save the preference here
                SharedPreferences mySettings = App.AppContext().getSharedPreferences("private_preferences", 0);
                SharedPreferences.Editor editor = mySettings.edit();
                String output_string = "";

                // Writes the same format onCreate reads, e.g. [4,1,2,3,7] becomes "4,1,2,3,7",
                // with no trailing comma.
                for (int i = 0; i < 5; i++) {
                    output_string += bottomNav[i];
                    if (i < 4)
                        output_string += ",";
                }

                editor.putString("BottomNavItems", output_string);
                // commit writes synchronously, so the value is stored before the activity
                // finishes.
                editor.commit();


                ConfigureFooterActivity.this.finish();
            }

        });

        //Border for the bottom nav items
        border = getResources().getDrawable(R.drawable.border);


    }

    /**
     * Returns the icon for a bottom nav type, or null if the type has none.
     */
    private Drawable getIconForType(int NavBarType) {

        // None has no branch here, so it also returns null. Callers that need a visible
        // placeholder substitute empty_box.
        Drawable img = null;
        if (NavBarType == NavigationEnums.BottomNav.CheckIn.ordinal())
            img = getResources().getDrawable(R.drawable.qr_small);
        else if (NavBarType == NavigationEnums.BottomNav.FindClub.ordinal())
            img = getResources().getDrawable(R.drawable.find_club_small);
        else if (NavBarType == NavigationEnums.BottomNav.FindClass.ordinal())
            img = getResources().getDrawable(R.drawable.find_class_small);
        else if (NavBarType == NavigationEnums.BottomNav.CourtReservation.ordinal())
            img = getResources().getDrawable(R.drawable.racquetball_small);
        else if (NavBarType == NavigationEnums.BottomNav.PT.ordinal())
            img = getResources().getDrawable(R.drawable.personal_training_small);
        else if (NavBarType == NavigationEnums.BottomNav.Membership.ordinal())
            img = getResources().getDrawable(R.drawable.myaccount_small);
        else if (NavBarType == NavigationEnums.BottomNav.Messages.ordinal())
            img = getResources().getDrawable(R.drawable.messages_small);
        else if (NavBarType == NavigationEnums.BottomNav.Favorites.ordinal())
            img = getResources().getDrawable(R.drawable.favorite_on);
        else if (NavBarType == NavigationEnums.BottomNav.GroupTraining.ordinal())
            img = getResources().getDrawable(R.drawable.amen_group_training);
        else if (NavBarType == NavigationEnums.BottomNav.GuestPass.ordinal())
            img = getResources().getDrawable(R.drawable.guest_small);
        else if (NavBarType == NavigationEnums.BottomNav.Hiit.ordinal())
            img = getResources().getDrawable(R.drawable.amen_hiit);
        else if (NavBarType == NavigationEnums.BottomNav.HotYoga.ordinal())
            img = getResources().getDrawable(R.drawable.amen_hotyoga);
        else if (NavBarType == NavigationEnums.BottomNav.StudioZone.ordinal())
            img = getResources().getDrawable(R.drawable.studio_zone_small);

        return img;
    }

    private Drawable getIconForType(String NavBarType) {

        Drawable img = getResources().getDrawable(R.drawable.empty_box);
        switch (NavBarType) {
            case "checkin":
                img = getResources().getDrawable(R.drawable.qr_small);
                break;
            case "findclub":
                img = getResources().getDrawable(R.drawable.find_club_small);
                break;
            case "findclass":
                img = getResources().getDrawable(R.drawable.find_class_small);
                break;
            case "racquetball":
                img = getResources().getDrawable(R.drawable.racquetball_small);
                break;
            case "pt":
                img = getResources().getDrawable(R.drawable.personal_training_small);
                break;
            case "membership":
                img = getResources().getDrawable(R.drawable.myaccount_small);
                break;
            case "messages":
                img = getResources().getDrawable(R.drawable.messages_small);
                break;
            case "favorites":
                img = getResources().getDrawable(R.drawable.favorite_on);
                break;
            case "grouptraining":
                img = getResources().getDrawable(R.drawable.amen_group_training);
                break;
            case "guestpass":
                img = getResources().getDrawable(R.drawable.guest_small);
                break;
            case "hiit":
                img = getResources().getDrawable(R.drawable.amen_hiit);
                break;
            case "hotyoga":
                img = getResources().getDrawable(R.drawable.amen_hotyoga);
                break;
            case "studiozone":
                img = getResources().getDrawable(R.drawable.studio_zone_small);
                break;
            default:
                break;
        }

        return img;
    }


    /**
     * Slot numbers are 1-based, and any other index is ignored. A null image clears the slot.
     */
    private void updateNavBarIcon(int index, Drawable img) {
        switch (index) {
            case 1:
                img1.setImageDrawable(img);
                break;
            case 2:
                img2.setImageDrawable(img);
                break;
            case 3:
                img3.setImageDrawable(img);
                break;
            case 4:
                img4.setImageDrawable(img);
                break;
            case 5:
                img5.setImageDrawable(img);
                break;

        }
    }
    /**
     * Digits only, with no sign, so a "B" slot tag never counts as an integer.
     */
    private boolean isInt(String input) {
        if (input.matches("^[0-9]*$"))
            return true;
        else
            return false;
    }

    // Creates a subclass of DragShadowBuilder named "MyDragShadowBuilder".
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // The drag shadow image, defined as a drawable thing
        private static Drawable shadow;

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter passed to myDragShadowBuilder.
            super(v);

            // Create a draggable image that will fill the Canvas provided by the system.
            shadow = new ColorDrawable(Color.LTGRAY);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // Defines local variables
            int width, height;

            // Sets the width of the shadow to half the width of the original View
            width = getView().getWidth() / 2;

            // Sets the height of the shadow to half the height of the original View
            height = getView().getHeight() / 2;

            // The drag shadow is a ColorDrawable. This sets its dimensions to be the same as the
            // Canvas that the system will provide. As a result, the drag shadow will fill the
            // Canvas.
            shadow.setBounds(0, 0, width, height);

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        // Defines a callback that draws the drag shadow in a Canvas that the system constructs
        // from the dimensions passed in onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {

            // Draws the ColorDrawable in the Canvas passed in from the system.
            shadow.draw(canvas);
        }
    }

}
