/*
 * Builds the data and views for a configurable home screen from rows in the club database. Section
 * rows become container layouts and section widgets. Tile rows (HomePageParameter) first pass a
 * service-code access filter, then may be reordered by a saved per-user order, and then getItem
 * maps each row's controlType to a tile widget class wrapped in HomepageItem. instanciateWidget
 * later creates the tile from that class by reflection. The saved order is a HomepageSettings
 * object stored under "homepageSettings_" plus the page id, and every database method opens the
 * shared ClubDBOpenHelper instance before it queries.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.app.HomepageSettings;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageBannerWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionBottomNavigationWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionButtonsWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidgetNoScroll;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionLiveTilesWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionSingleWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionTableWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionTilesWidget;
import com.garrorex.garrorex.navigation.HomepageTileAboutWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileAchievementWidget;
import com.garrorex.garrorex.navigation.HomepageTileAtHomeClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileChoiceWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileClassesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileClubReservationWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCommunicationsSettingsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileContactUsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileContactlessWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileEmployeePortal;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFavoritesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassLandingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidgetShortcut;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClubWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGalleryWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGiftCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGroupTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileGuestpassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHeartRateMonitorWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHiitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHomeWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileHotYogaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileLoginWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMembershipCardWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMessagesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyAccountWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyMembershipWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyProfileWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyScheduleWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyStatsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileNcFitWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalProfileWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePilatesWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReservationHistoryWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReserveClassWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReserveCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReservePtWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReserveWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileSocialMediaWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStretchWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileStudioZoneWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileTextWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileUpcomingScheduleWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWebLinkWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWelcomeStatusWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWorkoutJournalCalendarWidget;
import com.garrorex.lib.Util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class HomepageLib {
    /**
     * Used only to refresh loggedIn in getList and getConfigList.
     */
    Lib lib=new Lib();
    /**
     * Login state captured when getList or getConfigList last ran; it stays false until one of
     * them is called.
     */
    boolean loggedIn;

    /**
     * The value 1 holds only until the constructor runs, because the constructor always overwrites
     * it.
     */
    int homepageId=1;

    /**
     * Resolves the page id in two steps: it starts from App.homePageId, and then a value stored
     * under "Preference_CurrentHomePage" in the private preferences replaces it.
     */
    public HomepageLib(){
        SharedPreferences private_preferences=App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        private_preferences.getBoolean("Preference_EnableNewHomeScreen", false);
        homepageId = App.homePageId;
        // getInt returns the App value passed as its default when nothing is stored, so
        // App.homePageId is used only when no page id has been saved.
        homepageId = private_preferences.getInt("Preference_CurrentHomePage", homepageId);
    }

    /**
     * Builds a new two-colour linear gradient on a rectangle, with startColour as the first stop
     * and endColour as the last. No orientation is set, so GradientDrawable's default direction
     * applies. Each call returns a fresh drawable, so a caller that changes one does not affect
     * another.
     */
    public GradientDrawable generateBackgroundGradient(int startColour, int endColour){
        int[] colors = {startColour,endColour};

        GradientDrawable gradient = new GradientDrawable();
        gradient.setColors(colors);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setShape(GradientDrawable.RECTANGLE);

        return gradient;
    }

    /**
     * Returns the id resolved in the constructor; later preference changes are not seen by an
     * existing instance.
     */
    public int getHomePageId() {
        return homepageId;
    }

    /**
     * Only affects which banner category instanciateSectionWidget asks for (profile page or home
     * page).
     */
    public enum PageType {
        Home,
        MyProfile
    }

    /**
     * The constant names reach the database through name() in getSectionForPage, so each must
     * match the stored section type text exactly, lowercase included.
     */
    public enum ScreenSectionTypes{
        homepage, menu, navbar, banner, speciality, buttons
    }

    /**
     * Fetches one section row of the given type for the page, filtered by App.BrandId and
     * App.VariantId. The boolean is converted to 1 or 0 for the query. The helper is a shared
     * instance, so open() is called before each query rather than relying on an earlier caller to
     * have opened it.
     */
    public HomepageSections getSectionForPage(int pageId, ScreenSectionTypes type, boolean enabled){
        ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbOpenHelper.open();

        return dbOpenHelper.getSectionForPage(pageId, App.BrandId, App.VariantId, type.name(), (enabled)?1:0);
    }

    /**
     * Uses the same brand, variant and enabled filter as getSectionForPage, but returns every
     * section of the page instead of one type.
     */
    public ArrayList<HomepageSections> getHomePageSections(int pageId, boolean enabled){
        ClubDBOpenHelper dbOpenHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbOpenHelper.open();

        return dbOpenHelper.getHomePageSections(pageId,App.BrandId, App.VariantId, (enabled)?1:0);
    }

    /**
     * With visibility 0 the visible rows are put into the user's saved order; any other value
     * keeps the database order. Each row is then mapped through getItem, and rows with an unknown
     * controlType or that fail are dropped, so the result can be shorter than the row list.
     * Example: visible rows "text", "somethingelse", "login" give two items, the text tile and the
     * login tile.
     */
    public ArrayList<HomepageItem> getList(int pageId, int visiblity) {
        ArrayList<HomePageParameter> list = null;
        if(visiblity==0) {
            list = getListOrderedForUser(pageId, getListUserCanSee(pageId, visiblity));
        } else{
            list = getListUserCanSee(pageId, visiblity);
        }
        ArrayList<HomepageItem> tileList=new ArrayList<HomepageItem>();
        // The stored login state is refreshed on every call.
        loggedIn=lib.IsUserLoggedIn(App.AppContext());
        for(int i=0;i<list.size();i++)
        {
            // getItem catches its own errors and returns null. This outer catch makes sure any
            // other exception skips only that row and not the rest of the page.
            try {
                HomepageItem item=getItem(list.get(i));
                if(item!=null)
                {
                    tileList.add(item);
                }
            }catch(Exception e)
            {
            }
        }
        return tileList;
    }

    /**
     * Unlike getList, this always applies the saved user order whatever the visibility value. The
     * order is still applied only in sections that allow customizing.
     */
    public ArrayList<HomepageItem> getConfigList(int pageId, int visiblity) {
        ArrayList<HomePageParameter> list = getListOrderedForUser(pageId, getListUserCanSee(pageId, visiblity));
        ArrayList<HomepageItem> tileList=new ArrayList<HomepageItem>();
        loggedIn=lib.IsUserLoggedIn(App.AppContext());
        for(int i=0;i<list.size();i++)
        {
            try {
                HomepageItem item=getItem(list.get(i));
                if(item!=null)
                {
                    tileList.add(item);
                }
            }catch(Exception e)
            {
            }
        }
        return tileList;
    }

    /**
     * Maps a row's controlType to a widget class with a case-sensitive string switch, so "Text"
     * does not match "text". An unknown type falls to default and returns null. A null controlType
     * makes the switch throw, which the catch below turns into a null result. Class.forName on the
     * class's own name resolves the same class through the class loader, and the HomepageItem
     * keeps the original row alongside the class.
     */
    public HomepageItem getItem(HomePageParameter item){
        HomepageItem returnItem=null;
        try {
            switch (item.controlType) {
                case "text":
                    returnItem = new HomepageItem(Class.forName(HomepageTileTextWidget.class.getName()),item);
                    break;
                case "choice":
                    returnItem = new HomepageItem(Class.forName(HomepageTileChoiceWidget.class.getName()),item);
                    break;
                case "classes":
                    returnItem = new HomepageItem(Class.forName(HomepageTileClassesWidget.class.getName()),item);
                    break;
                case "commsettings":
                    returnItem = new HomepageItem(Class.forName(HomepageTileCommunicationsSettingsWidget.class.getName()),item);
                    break;
                case "favorites":
                    returnItem = new HomepageItem(Class.forName(HomepageTileFavoritesWidget.class.getName()),item);
                    break;
                case "findclub":
                    returnItem = new HomepageItem(Class.forName(HomepageTileFindClubWidget.class.getName()),item);
                    break;
                case "findclass":
                    returnItem = new HomepageItem(Class.forName(HomepageTileFindClassWidget.class.getName()),item);
                    break;
                case "findclasslandingpage":
                    returnItem = new HomepageItem(Class.forName(HomepageTileFindClassLandingWidget.class.getName()),item);
                    break;
                case "findclass_shortcut":
                    returnItem = new HomepageItem(Class.forName(HomepageTileFindClassWidgetShortcut.class.getName()),item);
                    break;
                case "clubreservation":
                    returnItem = new HomepageItem(Class.forName(HomepageTileClubReservationWidget.class.getName()),item);
                    break;
                case "welcomestatus":
                    returnItem = new HomepageItem(Class.forName(HomepageTileWelcomeStatusWidget.class.getName()),item);
                    break;
                case "stretch":
                    returnItem = new HomepageItem(Class.forName(HomepageTileStretchWidget.class.getName()),item);
                    break;
                case "contactlessqr":
                    returnItem = new HomepageItem(Class.forName(HomepageTileContactlessWidget.class.getName()),item);
                    break;
                case "myzone":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMyZoneWidget.class.getName()),item);
                    break;
                case "membershipcard":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMembershipCardWidget.class.getName()),item);
                    break;
                // "qrcode" is an alias and builds the same membership card widget as
                // "membershipcard".
                case "qrcode":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMembershipCardWidget.class.getName()),item);
                    break;
                case "workoutcalendar":
                    returnItem = new HomepageItem(Class.forName(HomepageTileWorkoutJournalCalendarWidget.class.getName()),item);
                    break;
                case "social":
                    returnItem = new HomepageItem(Class.forName(HomepageTileSocialMediaWidget.class.getName()),item);
                    break;
                case "courts":
                    returnItem = new HomepageItem(Class.forName(HomepageTileCourtsWidget.class.getName()),item);
                    break;
                case "gallery":
                    returnItem = new HomepageItem(Class.forName(HomepageTileGalleryWidget.class.getName()),item);
                    break;
                case "hiit":
                    returnItem = new HomepageItem(Class.forName(HomepageTileHiitWidget.class.getName()),item);
                    break;
                case "guestpass":
                    returnItem = new HomepageItem(Class.forName(HomepageTileGuestpassWidget.class.getName()),item);
                    break;
                case "myschedule":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMyScheduleWidget.class.getName()),item);
                    break;
                case "heartmonitor":
                    returnItem = new HomepageItem(Class.forName(HomepageTileHeartRateMonitorWidget.class.getName()),item);
                    break;
                case "mystats":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMyStatsWidget.class.getName()),item);
                    break;
                case "studiozone":
                    returnItem = new HomepageItem(Class.forName(HomepageTileStudioZoneWidget.class.getName()),item);
                    break;
                case "messages":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMessagesWidget.class.getName()),item);
                    break;
                case "myachievement":
                    returnItem = new HomepageItem(Class.forName(HomepageTileAchievementWidget.class.getName()),item);
                    break;
                case "contactus":
                    returnItem = new HomepageItem(Class.forName(HomepageTileContactUsWidget.class.getName()),item);
                    break;
                case "home":
                    returnItem = new HomepageItem(Class.forName(HomepageTileHomeWidget.class.getName()),item);
                    break;
                case "myprofile":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMyProfileWidget.class.getName()),item);
                    break;
                case "myaccount":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMyAccountWidget.class.getName()),item);
                    break;
                case "giftcard":
                    returnItem = new HomepageItem(Class.forName(HomepageTileGiftCardWidget.class.getName()),item);
                    break;
                case "employeeportal":
                    returnItem = new HomepageItem(Class.forName(HomepageTileEmployeePortal.class.getName()),item);
                    break;
                case "ncfit":
                    returnItem = new HomepageItem(Class.forName(HomepageTileNcFitWidget.class.getName()),item);
                    break;
                // "athomeworkouts" and "pt" share the at-home class widget, while "pt2" and
                // "personaltraining" below map to the personal training widget.
                case "athomeworkouts":
                case "pt":
                    returnItem = new HomepageItem(Class.forName(HomepageTileAtHomeClassWidget.class.getName()),item);
                    break;
                case "pt2":
                case "personaltraining":
                    returnItem = new HomepageItem(Class.forName(HomepageTilePersonalTrainingWidget.class.getName()),item);
                    break;
                case "weblink":
                    returnItem = new HomepageItem(Class.forName(HomepageTileWebLinkWidget.class.getName()),item);
                    break;
                case "mymembership":
                    returnItem = new HomepageItem(Class.forName(HomepageTileMyMembershipWidget.class.getName()),item);
                    break;
                case "upcomingschedule":
                    returnItem = new HomepageItem(Class.forName(HomepageTileUpcomingScheduleWidget.class.getName()),item);
                    break;
                case "reserve":
                    returnItem = new HomepageItem(Class.forName(HomepageTileReserveWidget.class.getName()),item);
                    break;
                case "reserve_pt":
                    returnItem = new HomepageItem(Class.forName(HomepageTileReservePtWidget.class.getName()),item);
                    break;
                case "reserve_classes":
                    returnItem = new HomepageItem(Class.forName(HomepageTileReserveClassWidget.class.getName()),item);
                    break;
                case "reserve_courts":
                    returnItem = new HomepageItem(Class.forName(HomepageTileReserveCourtsWidget.class.getName()),item);
                    break;
                // Shares the generic reserve widget with "reserve"; any difference in behaviour
                // has to come from the row's own parameters.
                case "reserve_classes_bytype":
                    returnItem = new HomepageItem(Class.forName(HomepageTileReserveWidget.class.getName()),item);
                    break;
                case "pilates":
                    returnItem = new HomepageItem(Class.forName(HomepageTilePilatesWidget.class.getName()),item);
                    break;
                case "about":
                    returnItem = new HomepageItem(Class.forName(HomepageTileAboutWidget.class.getName()),item);
                    break;
                case "welcome":
                    returnItem = new HomepageItem(Class.forName(HomepageTilePersonalProfileWidget.class.getName()),item);
                    break;
                case "reservationhistory":
                    returnItem = new HomepageItem(Class.forName(HomepageTileReservationHistoryWidget.class.getName()),item);
                    break;
                case "groupersonaltraining":
                    returnItem = new HomepageItem(Class.forName(HomepageTileGroupTrainingWidget.class.getName()),item);
                    break;
                case "hotyoga":
                    returnItem = new HomepageItem(Class.forName(HomepageTileHotYogaWidget.class.getName()),item);
                    break;
                case "login":
                    returnItem = new HomepageItem(Class.forName(HomepageTileLoginWidget.class.getName()),item);
                    break;
                // An unrecognised type leaves returnItem null, and getList and getConfigList then
                // skip the row.
                default:
                    break;
            }
        } catch (Exception ex){
            // Errors are only logged under the tag "krg", and the method still returns whatever
            // returnItem holds, which is null when the first step fails.
            Log.d("krg","Error: "+ex.getMessage());
        }
        return returnItem;
    }

    /**
     * Inflates one tile row. Passing parent with attachToRoot false gives the row the parent's
     * layout params without adding it, so the caller must add the returned view itself.
     */
    public View getHomePageTileView(Context ctx, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        view = li.inflate(R.layout.homepage_section_tiles_row, parent, false);
        return view;
    }

    /**
     * Creates the empty container for a section. layoutName is lowercased, so the match ignores
     * case. A layout not listed returns null, and a null layoutName throws. "h-list", "v-list" and
     * "table" get height 0 with weight 1, so inside a vertical LinearLayout they share the
     * leftover height by weight; for example, two such sections split it evenly.
     */
    public LinearLayout instanciateSectionLayout(Context ctx, HomepageSections sections) {
        LinearLayout returnlayout = null;

        switch (sections.layoutName.toLowerCase()){
            case "h-list":
            case "v-list":
            case "table":
                returnlayout = new LinearLayout(ctx);
                returnlayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1.0f
                ));
                break;
            case "grid":
                returnlayout = new LinearLayout(ctx);
                // Speciality grids wrap their content instead of taking a weighted share. This
                // matches instanciateSectionWidget, which gives speciality grids the non-scrolling
                // grid widget whose height comes from its rows.
                if(sections.type.toLowerCase().equals("speciality")){
                    returnlayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                }
                else {
                    returnlayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            1.0f
                    ));
                }
                break;
            // A single-tile section takes only the height it needs.
            case "single":
                returnlayout = new LinearLayout(ctx);
                returnlayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                break;
        }

        return returnlayout;
    }

    /**
     * Picks the section widget by section type and then by layout, both lowercased. Any pair not
     * listed returns null, and the caller has to handle that; examples are type "menu" and a
     * speciality section whose layout is not "grid".
     */
    public View instanciateSectionWidget(Context ctx, HomepageSections sections, PageType pageType) {
        View returnView = null;

        switch (sections.type.toLowerCase()){
            case "homepage":

                switch (sections.layoutName.toLowerCase()){
                    case "h-list":
                        // The extra true argument selects horizontal mode, while v-list uses the
                        // two-argument constructor. The customize flag is passed only to the two
                        // list widgets.
                        HomepageSectionTilesWidget returnLayout = new HomepageSectionTilesWidget(ctx, sections.sectionId, true);
                        returnView = returnLayout;
                        returnLayout.userCanCustomize(sections.UserCanCustomize);
                        break;
                    case "v-list":
                        HomepageSectionTilesWidget vertLayout = new HomepageSectionTilesWidget(ctx, sections.sectionId);
                        vertLayout.userCanCustomize(sections.UserCanCustomize);
                        returnView = vertLayout;
                        break;
                    case "grid":
                        returnView = new HomepageSectionGridWidget(ctx, sections.sectionId);
                        break;
                    case "single":
                        returnView = new HomepageSectionSingleWidget(ctx, sections.sectionId);
                        break;
                    case "table":
                        // A table section named "livetiles" in any case gets the live tiles
                        // widget, and every other table gets the plain table widget.
                        if(sections.sectionName.toLowerCase().equals("livetiles"))
                        {
                            returnView = new HomepageSectionLiveTilesWidget(ctx, sections.sectionId);
                        }
                        else {
                            returnView = new HomepageSectionTableWidget(ctx, sections.sectionId);
                        }
                        break;
                }
                break;
            case "navbar":
                // Receives the simple class name of ctx, which is the host screen's class name
                // when ctx is an Activity.
                returnView = new HomePageSectionBottomNavigationWidget(ctx, sections.sectionId, ctx.getClass().getSimpleName());
                break;
            case "banner":
                // Profile pages ask for profile banners and every other page type asks for home
                // page banners.
                if(pageType == PageType.MyProfile){
                    returnView = new HomepageBannerWidget(ctx, BannersOpenHelper.BannerCategory.profilepage);
                }
                else {
                    returnView = new HomepageBannerWidget(ctx, BannersOpenHelper.BannerCategory.homepage);
                }
                break;
            case "speciality":
                // Grid is the only speciality layout handled; the section's column count is passed
                // through to the grid.
                switch (sections.layoutName.toLowerCase()){
                    case "grid":
                        returnView = new HomepageSectionGridWidgetNoScroll(ctx, sections.sectionId, sections.columns);
                        break;
                }
                break;
            case "buttons":
                // This comparison is case-sensitive, unlike the other layout checks, so "H-List"
                // takes the two-argument branch below.
                if(sections.layoutName.equals("h-list")){
                    returnView = new HomePageSectionButtonsWidget(ctx, sections.sectionId, false);
                }
                else {
                    returnView = new HomePageSectionButtonsWidget(ctx, sections.sectionId);
                }
                break;
        }

        return returnView;
    }

    /**
     * Creates the tile widget by reflection in two steps, always in the card style. It first looks
     * for a public (Context, Style, HomePageParameter) constructor and passes the item's row. If
     * none exists, it falls back to a public (Context, Style) constructor. Any failure returns
     * null, and so does a null item.widget: a missing constructor, a constructor that throws, or a
     * class that is not a HomepageTileWidgetBase.
     */
    public HomepageTileWidgetBase instanciateWidget(Context ctx, HomepageItem item){
        HomepageTileWidgetBase returnWidget = null;
        if(item.widget != null) {
            Constructor<?> constructor = null;
            try {
                constructor = item.widget.getConstructor(Context.class,HomepageTileWidgetBase.Style.class,HomePageParameter.class);
            } catch (Exception e){}

            try {
                if(constructor != null){
                    returnWidget = (HomepageTileWidgetBase) constructor.newInstance(ctx, HomepageTileWidgetBase.Style.card,item.homePageParameter);
                }
                else {
                    constructor = item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class);
                    returnWidget = (HomepageTileWidgetBase) constructor.newInstance(ctx, HomepageTileWidgetBase.Style.card);
                }
            } catch (Exception e){}
        }
        return returnWidget;
    }

    /**
     * Same as the overload above, except the three-argument constructor gets the given style. The
     * two-argument fallback is still built with Style.card, so only widgets that accept the row
     * also receive style.
     */
    public HomepageTileWidgetBase instanciateWidget(Context ctx, HomepageItem item, HomepageTileWidgetBase.Style style){
        HomepageTileWidgetBase returnWidget = null;
        if(item.widget != null) {
            Constructor<?> constructor = null;
            try {
                constructor = item.widget.getConstructor(Context.class,HomepageTileWidgetBase.Style.class,HomePageParameter.class);
            } catch (Exception e){}

            try {
                if(constructor != null){
                    returnWidget = (HomepageTileWidgetBase) constructor.newInstance(ctx, style,item.homePageParameter);
                }
                else {
                    constructor = item.widget.getConstructor(Context.class, HomepageTileWidgetBase.Style.class);
                    returnWidget = (HomepageTileWidgetBase) constructor.newInstance(ctx, HomepageTileWidgetBase.Style.card);
                }
            } catch (Exception e){}
        }
        return returnWidget;
    }

    /**
     * Passes false for routedbyname to the database query.
     */
    public ArrayList<HomePageParameter> getListUserCanSee(int PageId, int visibility) {
        return getListUserCanSee(PageId,visibility,false);
    }

    /**
     * Passes true for routedbyname; the helper's query decides how that changes the rows returned.
     */
    public ArrayList<HomePageParameter> getListUserCanSeeByName(int PageId, int visibility) {
        return getListUserCanSee(PageId,visibility,true);
    }
    /**
     * Returns the tile rows of a page that the current member may see, in database order. The rows
     * are queried with App.ClubBrandId and App.VariantId; the section queries above use
     * App.BrandId instead.
     */
    public ArrayList<HomePageParameter> getListUserCanSee(int PageId, int visibility, boolean routedbyname) {
        ArrayList<HomePageParameter> layout = new ArrayList<>();

        Lib lib = new Lib();
        ClubDBOpenHelper clubDatabase = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDatabase.open();

        // A null access list lets every row through in haveAccessToControl. Otherwise service
        // codes are matched as ",code," inside this string.
        String access=App.memberAccessList;

        Util util=new Util();

        // If the saved settings are missing, a default object is saved, so getListOrderedForUser
        // then finds stored settings instead of creating them again.
        HomepageSettings settings = (HomepageSettings) util.LoadObject(App.AppContext(), "homepageSettings_"+PageId);
        if(settings==null)
        {
            settings = new HomepageSettings();

            util.SaveObject(App.AppContext(), "homepageSettings_"+PageId,settings);
        }

        // The routedbyname flag and the visibility value are passed straight through, so their
        // filtering happens in the database helper.
        ArrayList<HomePageParameter> masterList = clubDatabase.getHomePageParameters(PageId,App.ClubBrandId, App.VariantId,visibility,routedbyname);

        HashMap<String,String> userCanSee=new HashMap<String, String>();
        MyZone myZone = (MyZone) util.LoadObject(App.AppContext(), "myzone");
        if(myZone==null)
        {
            myZone=new MyZone();
        }
        CustomerBasic customerBasic=(CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

        for(int i=0;i<masterList.size();i++)
        {
            HomePageParameter current=masterList.get(i);
            String key=current.row+"|"+current.col;

            // Only the access check decides inclusion, and kept rows stay in the order the query
            // returned them.
            if (haveAccessToControl(access, current.allowedForService, loggedIn)) {
                layout.add(current);
                userCanSee.put(key, "");
            }

        }
        return layout; //return all the items the user can see
    }

    /**
     * Puts the visible rows into the order saved in HomepageSettings.items, which holds itemParmId
     * values. The saved order is not applied if the page's section cannot be customized or nothing
     * has been saved yet. Saved ids with no visible row are skipped. In non-navbar sections,
     * visible rows missing from the saved order are put at the front. Example: rows A1, B2, C3, D4
     * with saved ids 3 and 1 give C, A; then B and D are each inserted at index 0, giving D, B, C,
     * A.
     */
    public ArrayList<HomePageParameter> getListOrderedForUser(int pageId, ArrayList<HomePageParameter> list)
    {
        ArrayList<HomePageParameter> retList=new ArrayList<>();
        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);

        Util util=new Util();
        HomepageSettings homepageSettings = (HomepageSettings) util.LoadObject(App.AppContext(), "homepageSettings_"+pageId);
        if(homepageSettings==null)
        {
            homepageSettings = new HomepageSettings();

            util.SaveObject(App.AppContext(), "homepageSettings_"+pageId,homepageSettings);
        }

        ClubDBOpenHelper clubDatabase = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDatabase.open();
        // The section lookup must return a row, because the next line reads it without a null
        // check.
        HomepageSections homePageSection=clubDatabase.getHomePageSection(pageId);

        // Sections that cannot be customized keep the database order, even if the user has a saved
        // order.
        if(!homePageSection.UserCanCustomize)
        {
            return list; //section can't be customized, keep the default order
        }


        // An empty saved list also means the database order is kept.
        if(homepageSettings.items.size()>0)
        {

            // For each saved id, the first visible row with that itemParmId is taken. A saved id
            // that appears twice therefore adds the same row twice.
            for(int i=0;i<homepageSettings.items.size();i++)
            {
                int value=homepageSettings.items.get(i);
                for(int j=0;j<list.size();j++)
                {
                    if(value==list.get(j).itemParmId)
                    {
                        retList.add(list.get(j));
                        break;
                    }
                }
            }
            // Navbar sections show only the tiles the user saved. Every other section also gets
            // the visible tiles the user never placed.
            if(!homePageSection.type.equalsIgnoreCase("navbar"))
            {
                //add in things new that do not exist in the user list
                for(int i=0;i<list.size();i++)
                {
                    HomePageParameter p=list.get(i);
                    boolean found=false;
                    //scan looking for a match
                    for(int j=0;j<retList.size();j++)
                    {
                        if(p.itemParmId==retList.get(j).itemParmId)
                        {
                            found=true;
                            break;
                        }
                    }
                    if(found==false)
                    {
                        //here is a control the user did not have defined
                        retList.add(0,p); //add it to the new item group as the user will want to check this
                    }
                }
            }
            return retList;
        }
        return list;
    }


    /**
     * allowedForService lists service codes separated by commas. An empty string or a null access
     * list means visible to everyone. Each code is searched for as ",code," inside access, so
     * access needs a leading and trailing comma for its first and last codes to match. Example:
     * access ",123,245," with "999,245" finds ",245," and returns true. Codes are not trimmed, so
     * " 245" does not match, and allowedForService must not be null.
     */
    private boolean haveAccessToControl(String access, String allowedForService, boolean loggedIn) {
        if(access==null)
            return true;
        if(allowedForService.length()==0)
            return true;
        //123,245
        String[] servs = allowedForService.split(",");
        for(String s : servs)
        {
            if(access.indexOf(","+s+",")>=0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs the widget class chosen by getItem with the row it came from, so that
     * instanciateWidget can build the tile later.
     */
    public static class HomepageItem {
        public Class<?> widget = null;
        public HomePageParameter homePageParameter = null;

        /**
         * Leaves homePageParameter null, so a widget with the three-argument constructor receives
         * a null row.
         */
        public HomepageItem(Class<?> widget) {
            this.widget = widget;
        }

        public HomepageItem(Class<?> widget, HomePageParameter homePageParameter) {
            this.widget = widget;
            this.homePageParameter = homePageParameter;
        }
    }
}
