/*
 * Shows one banner as a page of a slider. create packs the banner, page index, page count and
 * login flag into the fragment arguments, and onCreate reads them back into fields. onCreateView
 * loads the banner image bytes by ImageID through BannersOpenHelper, decodes them from Base64 into
 * a bitmap, fills the optional manual-banner text, button and colour, wires clicks, and marks the
 * current page among the position dots. A click runs OnClick, which records analytics and user
 * tracking and then, by action type, opens an in-app screen parsed from the endpoint, a web page,
 * or nothing.
 */
package com.garrorex.garrorex.navigation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.GPSTracker;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailsServiceActivity;
import com.garrorex.garrorex.search.findclass.FindClassByTypeOneListActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.lib.AnalyticsLib;

import java.util.HashMap;

public class MainAdFragment extends Fragment {
    public static final String ARG_BANNER = "BANNER";
    public static final String ARG_CURRENTPAGE = "currentpage";
    public final static String ARG_TOTALPAGES = "totalpages";
    public final static String ARG_LOGGEDIN = "loggedin";

    private int _totalPages;
    private int _currentPage;
    private String _url;
    private Banner banner;
    private String ActionEndPoint;
    private int ActionTypeID;
    private boolean _loggedIn;

    /**
     * Use this factory: onCreate calls getArguments() and reads these four keys without a null
     * check, so the fragment must get its arguments this way before it is created.
     */
    public static MainAdFragment create(Banner banner, int pageNumber, int totalPages, boolean loggedIn) {
        MainAdFragment fragment = new MainAdFragment();
        Bundle args = new Bundle();
        args.putSerializable(MainAdFragment.ARG_BANNER, banner);
        args.putInt(MainAdFragment.ARG_CURRENTPAGE, pageNumber);
        args.putBoolean(MainAdFragment.ARG_LOGGEDIN, loggedIn);
        args.putInt(MainAdFragment.ARG_TOTALPAGES, totalPages);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _currentPage = getArguments().getInt(MainAdFragment.ARG_CURRENTPAGE);
        _totalPages = getArguments().getInt(MainAdFragment.ARG_TOTALPAGES);
        _loggedIn = getArguments().getBoolean(MainAdFragment.ARG_LOGGEDIN, false);
        banner = (Banner)getArguments().getSerializable(MainAdFragment.ARG_BANNER);

        // _url is the endpoint with null replaced by "", so the length test in onCreateView and
        // the web page extra never see null. ActionEndPoint keeps the raw value, null included,
        // for the in-app parser in OnClick.
        _url = (banner.ActionEndPoint == null)? "" :  banner.ActionEndPoint;
        ActionTypeID = banner.BannerActionTypeID;
        ActionEndPoint = banner.ActionEndPoint;
    }

    FrameLayout framelayoutBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.navigation_ad_fragment, container, false);
        ImageView bannerImageView = (ImageView) view.findViewById(R.id.imageViewBanner);
        Bitmap bm;

        // ImageBinary is filled from the store only for this decode and set back to null after the
        // image block, so the bytes are not left on the banner afterwards.
        banner.ImageBinary = GetImageBinary(banner.ImageID);
        // A BannerID of 0 skips all image handling and leaves the layout's own image. A null from
        // the lookup hides the image view, while an empty decode or a null bitmap leaves it
        // visible and unchanged.
        if (banner.BannerID != 0) {
            if (banner.ImageBinary != null) {
                byte[] decodedString = Base64.decode(banner.ImageBinary, Base64.DEFAULT);
                if (decodedString.length > 0) {
                    try {
                        bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        if (bm != null) {
                            bannerImageView.setImageBitmap(bm);
                        }
                    } catch (Exception e) {
                    }
                }
            } else
                bannerImageView.setVisibility(View.INVISIBLE);
        }
        banner.ImageBinary = null;

        LinearLayout linearLayoutBanner = (LinearLayout) view.findViewById(R.id.linearLayoutBanner);
        framelayoutBanner = (FrameLayout) view.findViewById(R.id.framelayoutBanner);

        // Manual banners show a text overlay whose button runs the same OnClick as the image.
        // Other banners hide the overlay with INVISIBLE, which still keeps its layout space.
        if (banner.IsManualBanner) {
            linearLayoutBanner.setVisibility(View.VISIBLE);
            TextView textviewBannerTitle = (TextView) view.findViewById(R.id.textviewBannerTitle);
            TextView textviewBannerDescription = (TextView) view.findViewById(R.id.textviewBannerDescription);
            Button bannerButton = (Button) view.findViewById(R.id.bannerButton);

            textviewBannerTitle.setText(banner.ManualBannerTitle);
            textviewBannerDescription.setText(banner.ManualBannerDescription);
            bannerButton.setText(banner.ManualBannerButtonName);
            bannerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnClick();
                }
            });

            try {
                // The stored colour has no leading '#', so "FF8800" becomes "#FF8800". A value
                // that parseColor rejects throws, the exception is swallowed, and the frame keeps
                // its layout background.
                if (banner.ManualColorCode != null){
                    int ManualColorCode = Color.parseColor("#" + banner.ManualColorCode);
                    framelayoutBanner.setBackgroundColor(ManualColorCode);
                }
            } catch (Exception e) {
            }
        }
        else
        {
            linearLayoutBanner.setVisibility(View.INVISIBLE);
        }

        // The image takes clicks only when the action type is not 1 and an endpoint is present.
        // _url is non-empty exactly when ActionEndPoint is non-null and non-empty, so the two
        // tests agree. The manual button, by contrast, is wired for every action type.
        if (ActionTypeID != 1) {
            if (_url.length() > 0 || (banner.ActionEndPoint != null && banner.ActionEndPoint.length() > 0)) {
                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnClick();
                    }
                });
            }
        }

        // Dot views are found by resource name "img0", "img1" and so on at run time. Ids the
        // layout lacks are skipped by the null check. Example: with 3 pages and _currentPage 1,
        // img0 and img2 are gray and img1 is green.
        if (_totalPages > 1) {
            for (int i = 0; i < _totalPages; i++) {
                ImageView imgDotView = (ImageView) view.findViewById(this.getResources().getIdentifier("img" + Integer.toString(i), "id", this.getActivity().getPackageName()));
                if (imgDotView != null) {
                    imgDotView.setVisibility(View.VISIBLE);
                    if (i == _currentPage)
                        imgDotView.setImageResource(R.drawable.slider_dot_green);
                    else
                        imgDotView.setImageResource(R.drawable.slider_dot_gray);
                }
            }
        } else {
            // With zero or one page the whole dot row is hidden.
            LinearLayout llPositionDots = (LinearLayout) view.findViewById(R.id.llPositionDots);
            llPositionDots.setVisibility(View.INVISIBLE);
        }
        return view;
    }
    /**
     * Runs for both the image and the manual button. The analytics label is "hl_banner" when
     * logged in and "hnl_banner" otherwise, followed by the BannerID, so BannerID 42 gives
     * "hl_banner42". Analytics and user tracking are recorded before the action type is checked,
     * so even type 1 and 4 clicks are counted.
     */
    private void OnClick()
    {
        if (_loggedIn){
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), "hl_banner" + String.valueOf(banner.BannerID),"");
        }else{
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home), "hnl_banner" + String.valueOf(banner.BannerID),"");
        }

        //UserTrack Tracking
        TrackingLib tracking = new TrackingLib();
        tracking.UserTrack(getActivity(),"click_bannerID_" + String.valueOf(banner.BannerID));

        Intent intent = null;
        // Types 1 and 4 open nothing, type 2 navigates inside the app, and type 3 opens _url in
        // WebPageActivity. Any other value leaves intent null, so nothing starts.
        switch (ActionTypeID) {
            case 1:
                //no action...
                break;
            case 2://In App Navigation...
                //Format: <navigationtype>?<key>=<value>&<key>=<value>...

                int clubid = 0, classid = 0, licensedamenityid = 0;
                // The endpoint must contain '?'. For "clubdetail?clubid=12", the navigation type
                // is "clubdetail" and the parameters are "clubid=12". Without a '?' the click ends
                // after tracking.
                if (ActionEndPoint == null || ActionEndPoint.indexOf("?") == -1)
                    return;

                String NavigationTypeStr = ActionEndPoint.substring(0,ActionEndPoint.indexOf("?"));
                String NavigationParametersStr = ActionEndPoint.substring(ActionEndPoint.indexOf("?")+1, ActionEndPoint.length());
                HashMap<String, String> navParams = GetQueryString(NavigationParametersStr);

                // Parameter values are read with Integer.parseInt, so they must be decimal
                // integers. An absent key leaves its id at 0, which the branches below treat as
                // not given.
                if (navParams.containsKey("clubid"))
                    clubid = Integer.parseInt(navParams.get("clubid"));
                if (navParams.containsKey("classid"))
                    classid = Integer.parseInt(navParams.get("classid"));
                if (navParams.containsKey("licensedamenityid"))
                    licensedamenityid = Integer.parseInt(navParams.get("licensedamenityid"));

                // clubdetail opens only when clubid is above 0, and the id is passed as a String
                // extra named "selectedClub".
                if (NavigationTypeStr.equalsIgnoreCase("clubdetail")){
                    if (clubid > 0) {
                        intent =  new Intent(getActivity(), ClubDetailActivity.class);
                        intent.putExtra("selectedClub", String.valueOf(clubid));
                    }
                }else if (NavigationTypeStr.equalsIgnoreCase("classbytype")){
                    // The GPS position is read once and tracking is stopped straight away.
                    // Coordinates come from the stored club when clubid is above 0, otherwise from
                    // the current location, and otherwise stay (0, 0). The class list still opens
                    // only when classid is above 0.
                    GPSTracker gps =  new GPSTracker(getActivity());
                    Location currentLocation = gps.getLocation();
                    gps.stopUsingGPS();

                    AppUtil appUtil = new AppUtil();
                    int SearchRadious = appUtil.GetSearchRadious(getActivity());

                    double latitude = 0;
                    double longitude = 0;
                    if (clubid > 0){
                        Club club = ClubDBOpenHelper.getInstance(getActivity()).getClubByClubID(String.valueOf(clubid));
                        latitude = club.getLatitude();
                        longitude = club.getLongitude();

                    }else if (currentLocation != null){
                        latitude = currentLocation.getLatitude();
                        longitude = currentLocation.getLongitude();
                    }

                    if (classid > 0) {
                        intent = new Intent(getActivity(), FindClassByTypeOneListActivity.class);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("userDistanceSearch", SearchRadious);
                        intent.putExtra("selectedClass", classid);
                        intent.putExtra("citySelection", "");
                    }
                }else if (NavigationTypeStr.equalsIgnoreCase("licensedamenity")){
                    // licensedamenity opens even when licensedamenityid is 0 or absent.
                    intent = new Intent(getActivity(), ClubDetailsServiceActivity.class);
                    intent.putExtra("licensedamenityid", licensedamenityid);
                }
                break;
            case 3:
                // A false result from Lib.WarnIfNoConnection ends the click before the web page is
                // created.
                if (!Lib.WarnIfNoConnection())
                    return;

                intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("url", _url);
                break;
            case 4:
                break;
        }

        if (intent != null)
            startActivity(intent);

    }
    /**
     * Splits on '&', then splits each pair at its first '=', so "a=b=c" gives key "a" with value
     * "b=c". Keys are lowercased, so "ClubID=5" matches "clubid", while values are kept as written
     * and are not URL-decoded. A repeated key keeps the last value.
     */
    private HashMap<String, String> GetQueryString(String navigationParametersStr)
    {
        String[] paramSetArray = navigationParametersStr.split("&");
        HashMap<String, String> rtnList = new HashMap<String, String>();
        if (paramSetArray.length > 0){
            for(int i = 0; i < paramSetArray.length; i++){
                String key;
                String value;
                key = paramSetArray[i].substring(0, paramSetArray[i].indexOf("="));
                value = paramSetArray[i].substring(paramSetArray[i].indexOf("=")+1, paramSetArray[i].length());

                rtnList.put(key.toLowerCase(), value);
            }
        }
        return rtnList;
    }

    /**
     * Uses the application context rather than the fragment's. Any exception from the lookup
     * becomes null, which onCreateView treats as having no image.
     */
    private byte[] GetImageBinary(int ImageID){
        byte[] decodedString;
        try
        {
            decodedString = BannersOpenHelper.getInstance(App.AppContext()).GetImageBinary(ImageID);
        }
        catch (Exception e){
            decodedString = null;
        }
        return decodedString;
    }
}
