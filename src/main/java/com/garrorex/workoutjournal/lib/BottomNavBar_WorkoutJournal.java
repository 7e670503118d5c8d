/*
 * A horizontal bar that inflates a shortcuts layout into itself and fills its five FrameLayout
 * slots with tile widgets, in the fixed order Home, Calendar, Workouts, Learn and Profile. Every
 * constructor ends in init, which stores the context, casts the hosting context to
 * FragmentActivity and then calls draw. draw looks up the slots and hands off to
 * configureShortcuts, which builds the tiles. The constructors that take sectionId or activityName
 * assign them before init runs, because the tiles are built right away and read activityName at
 * that moment.
 */
package com.garrorex.workoutjournal.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHomeWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalCalendarWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalLearnWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalProfileWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalWorkoutsWidget;

/**
 * The bar is built entirely in code; the AttributeSet passed to init is not read, so XML
 * attributes only reach the LinearLayout superclass.
 */
@SuppressWarnings( "deprecation" )
public class BottomNavBar_WorkoutJournal extends LinearLayout {

    private Context context;
    FrameLayout bottomNav1;
    FrameLayout bottomNav2;
    FrameLayout bottomNav3;
    FrameLayout bottomNav4;
    FrameLayout bottomNav5;
    ImageView imgMsgCount;
    int sectionId = 0;
    /**
     * Passed to every tile through setActivityName; it stays empty unless the three-argument
     * constructor is used.
     */
    String activityName = "";
    /**
     * Taken from getContext(), so the bar must be created with a FragmentActivity context; an
     * application or other non-activity context makes the cast in init throw ClassCastException.
     */
    FragmentActivity activity;

    public BottomNavBar_WorkoutJournal ( Context context ) {
        super( context );
        init( context, null );
    }

    public BottomNavBar_WorkoutJournal ( Context context, AttributeSet attrs ) {
        super( context, attrs, 0 );
        init( context, attrs );
    }

    public BottomNavBar_WorkoutJournal( Context context, AttributeSet attrs, int defStyle ) {
        // Passes 0 for defStyleRes, so only the defStyle attribute supplies default styling.
        super( context, attrs, defStyle, 0 );
        init( context, attrs );
    }

    public BottomNavBar_WorkoutJournal( Context context, AttributeSet attrs, int defStyle, int defStyleRes ) {
        super( context, attrs, defStyle, defStyleRes );
        init( context, attrs );
    }

    public BottomNavBar_WorkoutJournal ( Context context, int sectionId ) {
        super( context );
        // Must be set before init, because init builds the tiles immediately.
        this.sectionId = sectionId;
        init( context, null );
    }
    public BottomNavBar_WorkoutJournal ( Context context, int sectionId, String activityName ) {
        super( context );
        this.sectionId = sectionId;
        // Assigned before init so that configureShortcuts passes this name to every tile rather
        // than the empty default.
        this.activityName = activityName;
        init( context, null );
    }

    private void init( Context context, AttributeSet attrs ) {
        this.context = context;
        this.activity = (FragmentActivity) getContext();
        draw();
    }

    private void draw() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view;
        // With attachToRoot true, the layout's children are added to this bar and the returned
        // view is the bar itself, so the later lookups search the bar's own children.
        view = mInflater.inflate( R.layout.homepage_section_shortcuts, this, true );
        bottomNav1 = (FrameLayout) view.findViewById( R.id.bottomNav1 );
        bottomNav2 = (FrameLayout) view.findViewById( R.id.bottomNav2 );
        bottomNav3 = (FrameLayout) view.findViewById( R.id.bottomNav3 );
        bottomNav4 = (FrameLayout) view.findViewById( R.id.bottomNav4 );
        bottomNav5 = (FrameLayout) view.findViewById( R.id.bottomNav5 );

        imgMsgCount = (ImageView) view.findViewById( R.id.imgMsgCount );

        configureShortcuts();
    }

    private boolean isVisible ( View view ) { return view.getVisibility() == View.VISIBLE; }

    /**
     * Returns the fixed highlight "#F37124" when the hosting activity's simple class name equals
     * comp, and the given color otherwise; for example, comp "ProfileActivity" inside that
     * activity yields the highlight.
     */
    private String configureIconColor(String color, String comp) {
        if( activity.getClass().getSimpleName().equals( comp )) {
            return "#F37124";
        } else {
            return color;
        }
    }

    private void configureShortcuts() {

        // Slot index 0 to 4 maps to bottomNav1 to bottomNav5, and each slot receives exactly one
        // tile below.
        FrameLayout[] bottomNavContainers = new FrameLayout[]{
                bottomNav1,
                bottomNav2,
                bottomNav3,
                bottomNav4,
                bottomNav5
        };

        // One parameter object serves all five tiles. Both text colors and the icon color share
        // one value, and textLine2 is blank, while textLine1 and imageId are overwritten just
        // before each tile is constructed.
        HomePageParameter homePageParameter = new HomePageParameter();
        homePageParameter.text1Color = "#606060";
        homePageParameter.text2Color = homePageParameter.text1Color;
        homePageParameter.iconColor = homePageParameter.text1Color;
        homePageParameter.textLine2 = "";

        HomepageTileWidgetBase widgetBase;

        homePageParameter.textLine1 = "Home";
        homePageParameter.imageId = 31;
        widgetBase = new HomepageTileHomeWidget( context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widgetBase.setActivityName( this.activityName );

        // Forcing VISIBLE shows the slot whatever visibility the inflated layout gave it.
        bottomNavContainers[0].setVisibility( View.VISIBLE );
        bottomNavContainers[0].addView( widgetBase );

        homePageParameter.textLine1 = "Calendar";
        homePageParameter.imageId = 35;
        widgetBase = new HomepageTileWorkoutJournalCalendarWidget( context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widgetBase.setActivityName( this.activityName );

        bottomNavContainers[1].setVisibility( View.VISIBLE );
        bottomNavContainers[1].addView( widgetBase );

        homePageParameter.textLine1 = "Workouts";
        homePageParameter.imageId = 34;
        widgetBase = new HomepageTileWorkoutJournalWorkoutsWidget( context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widgetBase.setActivityName( this.activityName );

        bottomNavContainers[2].setVisibility( View.VISIBLE );
        bottomNavContainers[2].addView( widgetBase );

        homePageParameter.textLine1 = "Learn";
        homePageParameter.imageId = 32;
        widgetBase = new HomepageTileWorkoutJournalLearnWidget( context, HomepageTileWidgetBase.Style.bottom, homePageParameter);
        widgetBase.setActivityName( this.activityName );

        bottomNavContainers[3].setVisibility( View.VISIBLE );
        bottomNavContainers[3].addView( widgetBase );

        homePageParameter.textLine1 = "Profile";
        homePageParameter.imageId = 33;
        widgetBase = new HomepageTileWorkoutJournalProfileWidget( context, HomepageTileWidgetBase.Style.bottom, homePageParameter);

        widgetBase.setActivityName( this.activityName );

        bottomNavContainers[4].setVisibility( View.VISIBLE );
        bottomNavContainers[4].addView( widgetBase );
    }

}
