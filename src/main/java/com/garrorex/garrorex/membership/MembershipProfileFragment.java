/*
 * Shows the member's profile screen. The account, personal and billing sections are filled from a
 * cached AccountProfile list, and the barcode and billing link come from a cached CustomerBasic.
 * The billing, pause-calls and cancel links open web pages. onCreate starts a customer-info
 * request while the static updateContent flag is false. The local broadcast receiver is registered
 * in onResume and removed in onPause or after its first broadcast; it reloads the cache and
 * redraws through DisplayData. Editing personal info launches an activity whose OK result also
 * reloads the cache and redraws.
 */
package com.garrorex.garrorex.membership;

import android.app.Activity;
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.PauseCallDynamicText;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class MembershipProfileFragment extends Fragment {


    /**
     * This flag is public and static, so all instances share it; while it stays true, new
     * fragments skip the customer-info request in onCreate.
     */
    public static boolean updateContent = false;
    /**
     * Guards the registerReceiver and unregisterReceiver calls in onResume, onPause and onReceive.
     * Because it is static, its value is shared across instances.
     */
    private static boolean registered = false;

    private ExpandableListView list;

    private ArrayList<AccountProfile> accountProfile;
    private MemberProfileAdapter adapter;


    private MembershipProfileReceiver receiver;
    private IntentFilter filter;
    private Util util;

    private TextView tvBarcode, tvBillingInfoEdit, tvBillingInfoDash,tvBillingInfoUpdateNeeded,
            btnContactUs,tvPersonalInfoEdit;

    private LinearLayout llAccountInformation, llBillingInformation, llPersonalInformation;
    TextView txtCancelMembership;
    private boolean isPIF = false;
    /**
     * Set from customerBasic.Alerts.NeedPIFRenewal in DisplayData. It makes the billing click open
     * the renew URL instead of the EFT update URL.
     */
    private boolean isPIFRenew = false;
    private ListViewNoScroll lvAccountInformation, lvBillingInformation, lvPersonalInformation;

    private Intent webIntent;
    /**
     * Set when the billing web page is opened. onResume then clears it, makes sure the receiver is
     * registered and requests fresh customer info.
     */
    private boolean wentToAccountUpdatePage = false;
    private CustomerBasic customerBasic;

    private TextView btnPauseCalls;
    PauseCallDynamicText pauseCallDynamicText;
    /**
     * Taken in onCreate from the cached MyZone: any nonzero CanCancelMembership makes DisplayData
     * show the cancel link.
     */
    boolean CanCancelMembership = false;

    public MembershipProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        util = new Util();
        // Null when nothing is cached; DisplayData then leaves the section lists untouched.
        accountProfile = (ArrayList<AccountProfile>) util.LoadObject(getActivity(), "AccountProfile");


        // The receiver reacts only to broadcasts with this action and the default category.
        filter = new IntentFilter("com.garrorex.garrorex.GetCustomerInfoService_RESP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        receiver = new MembershipProfileReceiver();

        // The flag is set before the request, so later instances do not repeat it, and onResume
        // registers the receiver because the flag is now true.
        if (updateContent == false) {
            updateContent = true;
            ServiceUtil.GetCustomerInfo(false);
        }


        setHasOptionsMenu(true);
        // Keeps this instance, with its cached data and flags, across configuration changes such
        // as rotation.
        setRetainInstance(true);

        Util util = new Util();
        MyZone resource = null;
        // If no MyZone is cached, a fresh MyZone is used and its CanCancelMembership value decides
        // whether the cancel link shows.
        resource = (MyZone) util.LoadObject(App.AppContext(), "myzone");
        if (resource == null) {
            resource = new MyZone();
        }
        if (resource.CanCancelMembership == 0)
            CanCancelMembership = false;
        else
            CanCancelMembership = true;

        // Registered during onCreate because result launchers must be set up before the fragment
        // is started. The personal-info link and the edit menu item both use it.
        startForResult = registerForActivityResult(

                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // Only an OK result reloads the cached profile and redraws; any other
                        // result leaves the screen as it is.
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            accountProfile = (ArrayList<AccountProfile>) util.LoadObject(getActivity(), "AccountProfile");

                            DisplayData();

                            Toast.makeText(getActivity(), "Account Profile Updated", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.membership_fragment_profile, container, false);
        list = (ExpandableListView) view.findViewById(R.id.expandableList_MembershipProfile);
        llAccountInformation = (LinearLayout) view.findViewById(R.id.llAccountInformation);
        llBillingInformation = (LinearLayout) view.findViewById(R.id.llBillingInformation);
        llPersonalInformation = (LinearLayout) view.findViewById(R.id.llPersonalInformation);
        tvBarcode = (TextView) view.findViewById(R.id.tvBarcode);
        tvBillingInfoDash = (TextView) view.findViewById(R.id.tvBillingInfoDash);
        tvBillingInfoEdit = (TextView) view.findViewById(R.id.tvBillingInfoEdit);
        tvBillingInfoUpdateNeeded = (TextView) view.findViewById(R.id.tvBillingInfoUpdateNeeded);
        btnContactUs = (TextView) view.findViewById(R.id.btnContactUs);
        tvPersonalInfoEdit = (TextView) view.findViewById(R.id.tvPersonalInfoEdit);
        lvAccountInformation = (ListViewNoScroll) view.findViewById(R.id.lvAccountInformation);
        lvBillingInformation = (ListViewNoScroll) view.findViewById(R.id.lvBillingInformation);
        lvPersonalInformation = (ListViewNoScroll) view.findViewById(R.id.lvPersonalInformation);
        txtCancelMembership = (TextView) view.findViewById(R.id.txtCancelMembership);
        // The billing link picks the renew URL when PIF renewal is needed and the EFT update URL
        // otherwise, both looked up in the club database.
        tvBillingInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_profile_updateBilling", "");
                String EFTUpdateURL = "";
                if (isPIFRenew) {
                    EFTUpdateURL = ClubDBOpenHelper.getInstance(App.AppContext()).GetURL("URL-RenewMembership");
                } else {
                    EFTUpdateURL = ClubDBOpenHelper.getInstance(App.AppContext()).GetURL("URL-UpdateEFT");
                }
                // A URL of 10 characters or fewer is ignored, and the click then does nothing.
                if (EFTUpdateURL.length() > 10) {
                    if (Lib.WarnIfNoConnection() == false)
                        return;
                    wentToAccountUpdatePage = true;
                    webIntent = new Intent(getActivity(), WebPageActivity.class);
                    webIntent.putExtra("url", EFTUpdateURL);
                    getActivity().startActivity(webIntent);
                }

            }
        });

        tvPersonalInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_profile_editPersonalInfo", "");
                if (Lib.WarnIfNoConnection() == false)
                    return;

                Intent intent = new Intent(getActivity(), MembershipEditActivity.class);
                // Launching through startForResult lets an OK result trigger the reload set up in
                // onCreate.
                startForResult.launch(intent);

            }
        });
        // The contact button is always hidden on this screen.
        btnContactUs.setVisibility(View.GONE);
        // DisplayData also loads customerBasic, and the pause-calls visibility check below reads
        // it, so it must run first.
        DisplayData();

        btnPauseCalls = (TextView) view.findViewById(R.id.tvPausecall);

        pauseCallDynamicText = GetPauseCalls();
        // The button is visible only when the club flag is on and the cached customer has a
        // nonzero PauseCalls. INVISIBLE keeps its space in the layout.
        if (pauseCallDynamicText.Flag && customerBasic != null && customerBasic.PauseCalls != 0)
            btnPauseCalls.setVisibility(View.VISIBLE);
        else
            btnPauseCalls.setVisibility(View.INVISIBLE);
        btnPauseCalls.setText(pauseCallDynamicText.DisplayText);
        btnPauseCalls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_profile_pauseCalls", "");
                String customerid = "";
                if (customerBasic != null) {
                    customerid = customerBasic.EncryptedID;
                }
                webIntent = new Intent(getActivity(), WebPageActivity.class);
                // The customer id is added with & when the URL already has a query, otherwise with
                // ?. For example, a URL ending "?a=1" gets "&CustId=..." and a URL with no query
                // gets "?CustId=...". With no customerBasic, the id is left blank.
                if (pauseCallDynamicText.Url.contains("?")) {
                    webIntent.putExtra("url", pauseCallDynamicText.Url + "&CustId=" + customerid);
                } else {
                    webIntent.putExtra("url", pauseCallDynamicText.Url + "?CustId=" + customerid);
                }

                startActivity(webIntent);

            }
        });


        return view;
    }

    /**
     * Returns the club database record stored under PauseCalls, which holds the flag, display text
     * and URL used for the button.
     */
    private PauseCallDynamicText GetPauseCalls() {
        PauseCallDynamicText pauseCallDynamicText = new PauseCallDynamicText();
        pauseCallDynamicText = ClubDBOpenHelper.getInstance(App.AppContext()).GetPauseCallDynamicText("PauseCalls");
        return pauseCallDynamicText;
    }


    /**
     * Redraws the screen from accountProfile and the cached CustomerBasic. Each profile section
     * goes to its layout and list by exact title, and sections with other titles are skipped.
     * customerBasic then sets the barcode and the billing link's text and color. It runs from
     * onCreateView, after an OK edit result, and on each broadcast.
     */
    private void DisplayData(){
        if (accountProfile != null) {
            // customerBasic is refreshed only when accountProfile is non-null; otherwise the value
            // already held, which is null on a first run, is used below.
            customerBasic = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");

            for (int i = 0; i < accountProfile.size(); i++) {
                AccountProfile accountProfileModel = accountProfile.get(i);
                switch (accountProfileModel.getTitle()) {
                    case "Account Information": {
                        llAccountInformation.setVisibility(View.VISIBLE);
                        // A new adapter replaces the old one on each call, so a redraw shows the
                        // latest values.
                        MembershipProfileAdapter profileAdapter = new MembershipProfileAdapter(getActivity(), accountProfileModel.getListofValues());
                        lvAccountInformation.setAdapter(profileAdapter);
                        break;
                    }
                    case "Personal Information": {
                        llPersonalInformation.setVisibility(View.VISIBLE);
                        MembershipProfileAdapter profileAdapter = new MembershipProfileAdapter(getActivity(), accountProfileModel.getListofValues());
                        lvPersonalInformation.setAdapter(profileAdapter);
                        break;
                    }
                    case "Billing Information": {
                        llBillingInformation.setVisibility(View.VISIBLE);
                        MembershipProfileAdapter profileAdapter = new MembershipProfileAdapter(getActivity(), accountProfileModel.getListofValues());
                        lvBillingInformation.setAdapter(profileAdapter);
                        break;
                    }
                    default:

                        break;

                }
            }
        }
        // The billing link checks in order: NeedEFT first, then PIF renewal, then the plain Update
        // label. The first two use the cancelled-class color.
        if (customerBasic != null) {
            isPIFRenew = customerBasic.Alerts.NeedPIFRenewal;
            tvBarcode.setText(customerBasic.BarcodeID);
            if (customerBasic.Alerts.NeedEFT) {
                tvBillingInfoEdit.setTextColor(App.AppContext().getResources().getColor(R.color.laf_class_cancelled));
                tvBillingInfoEdit.setText("Update Needed");
            } else if (isPIFRenew) {
                tvBillingInfoEdit.setTextColor(App.AppContext().getResources().getColor(R.color.laf_class_cancelled));
                tvBillingInfoEdit.setText("Renew Membership");
            }
            else
            {
                tvBillingInfoEdit.setTextColor(App.AppContext().getResources().getColor(R.color.laf_button_text));
                tvBillingInfoEdit.setText("Update");
            }
        } else {
            // With no customer data, the barcode field shows a notice and both billing indicators
            // are hidden.
            tvBarcode.setText("Your information is not currently available");

            tvBillingInfoDash.setVisibility(View.GONE);

            tvBillingInfoUpdateNeeded.setVisibility(View.GONE);
        }
        // Any exception from setting up the cancel link is caught and dropped, so DisplayData
        // still returns normally.
        try {
            if (CanCancelMembership) {
                txtCancelMembership.setVisibility(View.VISIBLE);
                txtCancelMembership.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The cancel URL is looked up through GetDynamic at click time, while the
                        // billing URLs come from GetURL.
                        String cancelMembershipURL = ClubDBOpenHelper.getInstance(getActivity()).GetDynamic("URL-CancelMembership");
                        Intent intent = new Intent(getActivity(), WebPageActivity.class);
                        intent.putExtra("url", cancelMembershipURL);
                        getActivity().startActivity(intent);
                    }
                });

            } else {
                txtCancelMembership.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Set in onCreate, which runs before onCreateView attaches the click handlers that launch it.
     */
    ActivityResultLauncher<Intent> startForResult;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.membership_menu, menu);

    }

    /**
     * Handles one broadcast per registration. It reloads the cached profile, redraws, then
     * unregisters itself and clears registered, so later broadcasts are missed until onResume
     * registers it again.
     */
    public class MembershipProfileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            accountProfile = (ArrayList<AccountProfile>) util.LoadObject(getActivity(), "AccountProfile");

            DisplayData();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            registered = false;

            Toast.makeText(getActivity(), "Account Profile Updated.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Registering here while a request is outstanding lets the receiver catch the broadcast
        // that answers the request started in onCreate.
        if (updateContent && !registered) {

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            registered = true;
        }
        super.onResume();
        // Has the user returned from the AccountUpdate page? If so, then we'll respond to the upcoming broadcast
        if (wentToAccountUpdatePage) {
            // Registers the receiver if the first check skipped it, then starts a new request
            // whose answer the receiver will handle.
            if (!registered) {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
                registered = true;
            }

            wentToAccountUpdatePage = false;
            ServiceUtil.GetCustomerInfo(false);
        }

        // Read again on each resume, so the pause-calls click uses the current URL. The button's
        // visibility and text stay as onCreateView set them.
        pauseCallDynamicText = GetPauseCalls();

        AnalyticsLib.TrackScreen(getActivity(), getResources().getString(R.string.event_scr_myAccount_profileTab));
    }

    @Override
    public void onPause() {
        // Unregistering here means a broadcast that arrives while the fragment is paused is not
        // handled.
        if (registered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            registered = false;
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();

        // Follows the same path as the personal-info link: the same analytics event, the
        // connection check and the same launcher.
        if (id == R.id.menu_MembershipEdit) {

            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_membership), getResources().getString(R.string.event_cat_membership), "hl_myAccount_profile_editPersonalInfo", "");
            // Returns false with no connection, leaving the item unhandled.
            if (Lib.WarnIfNoConnection() == false)
                return false;

            Intent intent = new Intent(getActivity(), MembershipEditActivity.class);
            startForResult.launch(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
