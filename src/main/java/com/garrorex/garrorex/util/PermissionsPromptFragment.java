/*
 * Shows an in-app panel that asks for one Android runtime permission, chosen by the caller through
 * the newInstance arguments, and reports the outcome to the hosting activity. onCreate reads the
 * arguments and two per-permission flags from the default SharedPreferences. onCreateView then
 * either shows an explanatory panel, when the system says a rationale is due, or calls
 * requestPermissions straight away. onRequestPermissionsResult times the reply and stores flags,
 * then either hands control back through HidePermissionPrompt or switches the panel to follow-up
 * text that the Yes and No buttons act on. The promptType field carries the panel's stage between
 * these steps, and promptStartTime must be set just before each request so the elapsed-time check
 * stays accurate.
 */
package com.garrorex.garrorex.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.rensavia.graphview.R;

import java.util.Calendar;

public class PermissionsPromptFragment extends Fragment {
    View rootView;
    /**
     * Handed unchanged to the host's HidePermissionPrompt. It is held only in this field, not in
     * the arguments Bundle, so SetCallback must be called on the instance that receives the
     * result.
     */
    PermissionsPromptInterface callBack;
    /**
     * Milliseconds taken from the clock just before each requestPermissions call;
     * onRequestPermissionsResult subtracts it from the reply time.
     */
    long promptStartTime = 0;
    /**
     * Loaded from "FirstPrompt_<permission>", defaulting to true. Replies for request codes 1 and
     * 3 write it back as false in storage, but this field is not changed.
     */
    boolean firstPrompt = true;
    /**
     * Loaded from "DontAskAgain_<permission>" and used only in onCreate;
     * onRequestPermissionsResult declares a local of the same name that hides it.
     */
    boolean dontAskAgain = false;
    String permissionType;
    /**
     * Chooses whether getActivity() is cast to BaseActivity or BaseNonFragmentActivity when
     * control is handed back.
     */
    boolean baseActivity;
    /**
     * When true, a denial only dismisses the prompt, the never-ask checkbox can appear below API
     * 30, and a stored never-ask flag dismisses the prompt as soon as it is created.
     */
    boolean optional;
    /**
     * Passed back unchanged to the host so the caller can tell which request finished.
     */
    int identifier;
    /**
     * Extra text for the info area; onCreateView shows it only when isEmpty() is false.
     */
    String Note;

    private LinearLayout llPermissionsPromptSection;
    private TextView txtTitle;
    private TextView txtMessage1;
    private TextView txtMessage2;
    private Button btnYes;
    private Button btnNo;
    private CheckBox chkNeverAskAgain;
    private String title = "title";
    /**
     * Threshold in milliseconds for the fast-reply check. For example, a reply 300 ms after the
     * request is below 500 and counts as the system not showing its dialog, while a reply after
     * 2000 ms counts as a real answer.
     */
    private int dontAskAgainTime = 500;
    Context context;

    /**
     * Each permission has three text sets: set 1 for the justification panel, set 2 for the panel
     * after a required permission is denied, and set 3 for the panel that points to the system
     * settings page.
     */
    String ContactsTitle1 = "Permission to read your contacts";
    String ContactsTitle2 = "Unable to access your contacts";
    String ContactsTitle3 = "Unable to access your contacts";
    String ContactsMsg1 = "To use this feature, please grant the App permission to read your contacts.";
    String ContactsMsg2 = "You did not grant permission to read your contacts. We are unable to process your request.";
    String ContactsMsg3 = "Please change the ‘Contacts’ permission using the Systems Settings Page";
    /**
     * GrantPermission1, 2 and 3 go into the second message line of stages 1, 2 and 3 for every
     * permission.
     */
    String GrantPermission1 = "";
    String GrantPermission2 = "Would you like to allow access?";
    String GrantPermission3 = "";


    String LocationTitle1 = "Permission to get your current location";
    String LocationTitle2 = "Unable to get your current location";
    String LocationTitle3 = "Unable to get your current location";
    String LocationMsg1 = "To find clubs and classes near you, may the App use your current location?";
    String LocationMsg2 = "You did not grant permission to get your current location. We are unable to process your request.";
    String LocationMsg3 = "Please change the ‘Location’ permission using the Systems Settings Page to find clubs and classes near you";

    String CalendarTitle1 = "Permission to update your calendar";
    String CalendarTitle2 = "Unable to update your calendar";
    String CalendarTitle3 = "Unable to update your calendar";
    String CalendarMsg1 = "To use this feature, please grant the App permission to add to your calendar.";
    String CalendarMsg2 = "You did not grant permission to update to your calendar. We are unable to process your request.";
    String CalendarMsg3 = "Please change the ‘Calendar’ permission using the Systems Settings Page.";

    String CameraTitle1 = "Permission to use camera";
    String CameraTitle2 = "Unable to scan QR code or take a photo";
    String CameraTitle3 = "Unable to scan QR code or take a photo";
    String CameraMsg1 = "To scan a QR code to log you in and enable the mobile membership card or manage your guests, if applicable.";
    String CameraMsg2 = "You did not grant permission to use your camera. We are unable to process your request.";
    String CameraMsg3 = "Please change the ‘Camera’ permission using the Systems Settings Page.";

    String storageTitle1 = "Permission to access downloaded files";
    String storageTitle2 = "Unable to access downloaded files";
    String storageTitle3 = "Unable to access downloaded files";
    String storageMsg1 = "Can the App access your download folder?";
    String storageMsg2 = "You did not grant permission to access your download folder. We are unable to process your request.";
    String storageMsg3 = "Please change the ‘Storage’ permission using the Systems Settings Page.";



    /**
     * Delegates with a note whose isEmpty() is true, so setInstructionArea is not called.
     */
    public static Fragment newInstance(String permissionType, boolean baseActivity, boolean optional, int identifier ) {
        return newInstance("", permissionType, baseActivity, optional, identifier);
    }

    /**
     * Arguments go in a Bundle so they survive the system re-creating the fragment; the keys must
     * match those read in onCreate.
     */
    public static Fragment newInstance( String note, String permissionType, boolean baseActivity, boolean optional, int identifier ) {
        Bundle bundle = new Bundle();
        bundle.putString("PermissionType", permissionType);
        bundle.putBoolean("BaseActivity", baseActivity);
        bundle.putBoolean("Optional", optional);
        bundle.putInt("Identifier", identifier);
        bundle.putString("note", note);
        Fragment fragment = new PermissionsPromptFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void SetCallback(PermissionsPromptInterface callBack) {
        this.callBack = callBack;
    }

    /**
     * Stage of the panel. Justification is set when a rationale is shown, AreYouSure after a
     * required permission is denied by the user, and UseSystemPage after a denial that came back
     * too fast to be real. ProcessYesButton acts only on those three stages.
     */
    enum PromptType {
        FirstTime,
        Justification,
        AreYouSure,
        UseSystemPage,
        Notice,
    }

    /**
     * Starts at FirstTime, a stage in which the Yes button only hides the panel.
     */
    PromptType promptType = PromptType.FirstTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context used for checkSelfPermission calls in onCreateView and
        // ProcessYesButton.
        context = App.AppContext();
        // Get Data from Fragment Instance
        if (getArguments() != null) {
            // These keys match those written in newInstance; the note falls back to an empty value
            // when the key is absent.
            permissionType = getArguments().getString("PermissionType");
            baseActivity = getArguments().getBoolean("BaseActivity");
            optional = getArguments().getBoolean("Optional");
            identifier = getArguments().getInt("Identifier");
            Note = getArguments().getString("note", "");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());

        // The keys include the full permission string, for example
        // "DontAskAgain_android.permission.CAMERA", so each permission keeps its own flags.
        firstPrompt = prefs.getBoolean("FirstPrompt_" + permissionType, true);
        dontAskAgain = prefs.getBoolean("DontAskAgain_" + permissionType, false);


        // An optional permission already marked as never-ask is dismissed at once: never-ask is
        // passed as true and granted as false.
        if (dontAskAgain && optional) {
            HidePermissionPrompt(true, false, identifier);
        }
        // Puts the app name into the camera title. This relies on getActivity(), which is attached
        // while onCreate runs.
        CameraTitle1 = getActivity().getString(R.string.app_name) + " Would Like to Access the Camera";
    }

    /**
     * Becomes true on any grant and is never reset. Case 2 reads it after its loop, so a grant
     * from an earlier reply to the same instance still counts.
     */
    boolean permissionGrranted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // bringToFront raises the prompt above sibling views in its container.
        rootView = inflater.inflate(com.garrorex.esporta.R.layout.permissions_prompt_fragment, container, false);
        rootView.bringToFront();

        // These views are assigned here and used later by onRequestPermissionsResult and the
        // button handlers, so those only work after onCreateView.
        llPermissionsPromptSection = (LinearLayout) rootView.findViewById(com.garrorex.esporta.R.id.PermissionsPromptSection);
        txtTitle = (TextView) rootView.findViewById(com.garrorex.esporta.R.id.txtTitle);
        txtMessage1 = (TextView) rootView.findViewById(com.garrorex.esporta.R.id.txtMessage1);
        txtMessage2 = (TextView) rootView.findViewById(com.garrorex.esporta.R.id.txtMessage2);
        chkNeverAskAgain = (CheckBox) rootView.findViewById(com.garrorex.esporta.R.id.chkNeverAskAgain);

        // If API Level is 30 or higher then hide the Check Box
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            // VERSION_CODES.R is API 30. Below it, the checkbox is visible only for optional
            // prompts; ProcessNoButton reads it when No is pressed.
            if (optional)
                chkNeverAskAgain.setVisibility(View.VISIBLE);
            else
                chkNeverAskAgain.setVisibility(View.GONE);
        } else {
            chkNeverAskAgain.setVisibility(View.GONE);
        }

        btnYes = (Button) rootView.findViewById(com.garrorex.esporta.R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProcessYesButton();
            }
        });

        btnNo = (Button) rootView.findViewById(com.garrorex.esporta.R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProcessNoButton();
            }
        });

        // shouldShowRequestPermissionRationale is true after an earlier denial that the system has
        // not yet turned into a permanent one. The custom panel is shown first, and no request is
        // made until Yes is pressed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionType)) {
            // Explain to the user why the permission is needed

            promptType = PromptType.Justification;
            llPermissionsPromptSection.setVisibility(View.VISIBLE);
            // The texts are picked by matching the permission. A permission that none of the
            // checks match keeps whatever text the views already hold.
            if (permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                txtTitle.setText(CalendarTitle1);
                txtMessage1.setText(CalendarMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if (permissionType.equals(Manifest.permission.READ_CONTACTS)) {
                txtTitle.setText(ContactsTitle1);
                txtMessage1.setText(ContactsMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    permissionType.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                txtTitle.setText(LocationTitle1);
                txtMessage1.setText(LocationMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if (permissionType.equals(Manifest.permission.CAMERA)) {
                txtTitle.setText(CameraTitle1);
                txtMessage1.setText(CameraMsg1);
                txtMessage2.setText(GrantPermission1);
            }

            if (permissionType.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                txtTitle.setText(storageTitle1);
                txtMessage1.setText(storageMsg1);
                txtMessage2.setText(GrantPermission1);
            }

        } else {

            // Without a rationale the panel stays hidden and the system dialog is launched
            // directly.
            llPermissionsPromptSection.setVisibility(View.GONE);

            // Coarse location is handled under fine location by checking both before asking.
            if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Manage Coarse Location Permissions under Fine Location Permissions

                boolean coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // If fine location is already held, neither branch below calls requestPermissions,
                // so no reply arrives.
                boolean fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                // The timestamp is taken before the request so the fast-reply check measures only
                // this request.
                promptStartTime = Calendar.getInstance().getTimeInMillis();

                // If neither permission is held, both are requested. If only coarse is held, only
                // fine is requested. Both use code 2, where any grant counts.
                if (!coarseLocation && !fineLocation) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                } else {
                    if (!fineLocation) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    }
                }
            } else if (permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                promptStartTime = Calendar.getInstance().getTimeInMillis();
                // Read and write calendar are asked for together under code 2. For example, if
                // READ is granted and WRITE is denied, the prompt still reports success.
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 2);
            } else if (permissionType.contentEquals(android.Manifest.permission.CAMERA) && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                // Below API 30, camera is requested together with storage under code 2. On API 30
                // and higher, camera goes to the single-permission branch with code 1.
                promptStartTime = Calendar.getInstance().getTimeInMillis();
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                // First time prompt
                promptStartTime = Calendar.getInstance().getTimeInMillis();
                // Code 1 is a single-permission request, so its reply reads only grantResults[0].
                requestPermissions(new String[]{permissionType}, 1);

            }
        }

        // Shows the caller's note once the views exist, which is why this runs at the end of
        // onCreateView.
        if (!Note.isEmpty())
            setInstructionArea(Note);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Raises the view again on pause. getView() is non-null between onCreateView and
        // onDestroyView.
        getView().bringToFront();
    }

    /**
     * Request code 1 is a single permission, code 2 is a group where any grant counts, and code 3
     * is the camera request made from the Yes button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A reply that comes back faster than a user could answer means the system did not show the prompt
        long promptEndTime = Calendar.getInstance().getTimeInMillis();
        // This local hides the field, so only this reply's timing decides the branch, not the
        // stored flag.
        boolean dontAskAgain = false;

        switch (requestCode) {
            case 1: {

                // Example: with promptStartTime at 10,000 and the reply at 10,300, the difference
                // of 300 is below 500. The reply is treated as never-ask and the flag is stored
                // with commit, which writes synchronously.
                if (promptEndTime - promptStartTime < dontAskAgainTime) {
                    dontAskAgain = true;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                    editor.putBoolean("DontAskAgain_" + permissionType, true);
                    editor.commit();
                }


                // Records in storage that this permission has been asked at least once.
                if (firstPrompt) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                    editor.putBoolean("FirstPrompt_" + permissionType, false);
                    editor.commit();
                }

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // grantResults[0] is the only entry for a code 1 request.
                    permissionGrranted = true;
                    try {
                        // Hands back with granted set to true. Any exception from the host call,
                        // such as a failed cast when the activity is not of the expected type, is
                        // ignored.
                        HidePermissionPrompt(false, true, identifier);
                    } catch (Exception e) {
                    }


                } else {
                    // Permission denied

                    if (dontAskAgain && !optional) {
                        // A required permission that came back too fast switches to settings-page
                        // text, and Yes then opens the system settings. The panel is made visible
                        // only inside a matching permission check.
                        promptType = PromptType.UseSystemPage;
                        if (permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(CalendarTitle3);
                            txtMessage1.setText(CalendarMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                        if (permissionType.equals(Manifest.permission.READ_CONTACTS)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(ContactsTitle3);
                            txtMessage1.setText(ContactsMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                        if (permissionType.equals(android.Manifest.permission.CAMERA)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(CameraTitle3);
                            txtMessage1.setText(CameraMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                        if (permissionType.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(storageTitle3);
                            txtMessage1.setText(storageMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                        if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                permissionType.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(LocationTitle3);
                            txtMessage1.setText(LocationMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                    } else if (!optional) {
                        // A required permission refused by the user shows the set 2 text. Yes then
                        // requests it again through ProcessYesButton.
                        promptType = PromptType.AreYouSure;
                        llPermissionsPromptSection.setVisibility(View.VISIBLE);
                        if (permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                            txtTitle.setText(CalendarTitle2);
                            txtMessage1.setText(CalendarMsg2);
                            txtMessage2.setText(GrantPermission2);
                        }

                        if (permissionType.equals(Manifest.permission.READ_CONTACTS)) {
                            txtTitle.setText(ContactsTitle2);
                            txtMessage1.setText(ContactsMsg2);
                            txtMessage2.setText(GrantPermission2);
                        }

                        if (permissionType.equals(android.Manifest.permission.CAMERA)) {

                            txtTitle.setText(CameraTitle2);
                            txtMessage1.setText(CameraMsg2);

                            txtMessage2.setText(GrantPermission2);
                        }

                        if (permissionType.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            txtTitle.setText(storageTitle2);
                            txtMessage1.setText(storageMsg2);
                            txtMessage2.setText(GrantPermission2);
                        }
                    } else {
                        try {
                            // An optional permission that was denied is dismissed with both
                            // never-ask and granted set to false.
                            HidePermissionPrompt(false, false, identifier);
                        } catch (Exception e) {
                        }
                    }
                }
            }
          break;

            // Case 2 does not clear the FirstPrompt flag, unlike codes 1 and 3.
            case 2:

                if (promptEndTime - promptStartTime < dontAskAgainTime) {
                    dontAskAgain = true;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                    editor.putBoolean("DontAskAgain_" + permissionType, true);
                    editor.commit();
                }
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so {-1, 0} counts as
                // granted. A cancelled request gives an empty array, skips the loop and falls to
                // denial.
                if (grantResults.length > 0) {
                    for (int index=0; index<grantResults.length; index++) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            permissionGrranted = true;
                            break;
                        }
                    }
                }
                if (permissionGrranted) {

                    try {
                        HidePermissionPrompt(false, true, identifier);
                    } catch (Exception e) {
                    }

                } else {

                    // This denial panel uses the calendar texts for WRITE_CALENDAR, otherwise the
                    // location texts.
                    if (dontAskAgain && !optional) {
                        // Unlike cases 1 and 3, this branch makes the panel visible for any
                        // permission type.
                        promptType = PromptType.UseSystemPage;
                        llPermissionsPromptSection.setVisibility(View.VISIBLE);
                        txtTitle.setText(permissionType.equals(Manifest.permission.WRITE_CALENDAR) ? CalendarTitle3 : LocationTitle3);
                        txtMessage1.setText(permissionType.equals(Manifest.permission.WRITE_CALENDAR) ? CalendarMsg3 : LocationMsg3);
                        txtMessage2.setText(GrantPermission3);

                    } else {
                        // Case 2 has no AreYouSure stage. Any denial that was optional, or that
                        // came back slowly enough to be a real answer, is dismissed with granted
                        // set to false.
                        try {
                            HidePermissionPrompt(false, false, identifier);
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            // Case 3 mirrors case 1. CAMERA is first in both arrays that ProcessYesButton builds,
            // so grantResults[0] is the camera result, and a denied storage entry is not checked.
            case 3: {

                // Same fast-reply test as case 1, measured from the timestamp set in
                // ProcessYesButton.
                if (promptEndTime - promptStartTime < dontAskAgainTime) {
                    dontAskAgain = true;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                    editor.putBoolean("DontAskAgain_" + permissionType, true);
                    editor.commit();
                }


                if (firstPrompt) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                    editor.putBoolean("FirstPrompt_" + permissionType, false);
                    editor.commit();
                }

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Camera granted: handed back as a success, whatever the storage result was.
                    permissionGrranted = true;
                    try {
                        HidePermissionPrompt(false, true, identifier);
                    } catch (Exception e) {
                    }


                } else {
                    // Permission denied

                    if (dontAskAgain && !optional) {
                        // Settings-page text for camera, storage, calendar or contacts. Yes then
                        // opens the app's details page.
                        promptType = PromptType.UseSystemPage;
                        if (permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(CalendarTitle3);
                            txtMessage1.setText(CalendarMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                        if (permissionType.equals(Manifest.permission.READ_CONTACTS)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(ContactsTitle3);
                            txtMessage1.setText(ContactsMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                        if (permissionType.equals(android.Manifest.permission.CAMERA)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(CameraTitle3);
                            txtMessage1.setText(CameraMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                        if (permissionType.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            llPermissionsPromptSection.setVisibility(View.VISIBLE);
                            txtTitle.setText(storageTitle3);
                            txtMessage1.setText(storageMsg3);
                            txtMessage2.setText(GrantPermission3);
                        }

                    } else if (!optional) {
                        // Camera or storage refused by the user: the set 2 text asks again, and
                        // Yes starts another code 3 request.
                        promptType = PromptType.AreYouSure;
                        llPermissionsPromptSection.setVisibility(View.VISIBLE);
                        if (permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                            txtTitle.setText(CalendarTitle2);
                            txtMessage1.setText((CalendarMsg2));
                            txtMessage2.setText(GrantPermission2);
                        }

                        if (permissionType.equals(Manifest.permission.READ_CONTACTS)) {
                            txtTitle.setText(ContactsTitle2);
                            txtMessage1.setText((ContactsMsg2));
                            txtMessage2.setText(GrantPermission2);
                        }

                        if (permissionType.equals(android.Manifest.permission.CAMERA)) {

                            txtTitle.setText(CameraTitle2);
                            txtMessage1.setText(CameraMsg2);

                            txtMessage2.setText(GrantPermission2);
                        }

                        if (permissionType.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            txtTitle.setText(storageTitle2);
                            txtMessage1.setText(storageMsg2);
                            txtMessage2.setText(GrantPermission2);
                        }

                    } else {
                        // An optional camera request that was denied dismisses without marking
                        // never-ask.
                        try {
                            HidePermissionPrompt(false, false, identifier);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            break;

        }
    }

    /**
     * Dismisses the prompt and always tells the host never-ask is true. Only a ticked checkbox
     * also saves the flag, which makes a later optional prompt for this permission dismiss itself
     * in onCreate.
     */
    private void ProcessNoButton() {

        llPermissionsPromptSection.setVisibility(View.GONE);
        try {
            // The checkbox is hidden on API 30 and higher and for required prompts, so there it is
            // normally unticked.
            if (chkNeverAskAgain.isChecked()) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                editor.putBoolean("DontAskAgain_" + permissionType, true);
                editor.commit();
            }

            // Exceptions here, including cast failures in the host call, are only logged at debug
            // level.
            HidePermissionPrompt(true, false, identifier);

        } catch (Exception e) {
            Log.d("krg", "PermissionsPromptFragment: ProcessNoButton: " + e.getMessage());
        }
    }

    /**
     * Acts on the panel's current stage. Justification and AreYouSure request again, UseSystemPage
     * opens the settings, and any other stage only hides the panel.
     */
    private void ProcessYesButton() {
        llPermissionsPromptSection.setVisibility(View.GONE);

        // The timer restarts before the repeat request so the fast-reply test in
        // onRequestPermissionsResult measures this request.
        if (promptType == PromptType.Justification || promptType == PromptType.AreYouSure) {
            promptStartTime = Calendar.getInstance().getTimeInMillis();
            // Fine and coarse location go together under code 2, so either grant reports success.
            if (permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
            } else if (permissionType.equals(Manifest.permission.WRITE_CALENDAR)) {
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 2);
            } else if (permissionType.contentEquals(android.Manifest.permission.CAMERA)) {
                // Storage is added to the camera request only while it is not yet held. Both
                // variants use code 3, with CAMERA first.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }
            } else {
                // Any other permission is requested alone under code 1.
                requestPermissions(new String[]{permissionType}, 1);
            }
        }

        // Only reached after a fast-reply denial of a required permission.
        if (promptType == PromptType.UseSystemPage) {
            Intent intent = new Intent();
            intent.setAction(
                    android.provider.Settings
                            .ACTION_APPLICATION_DETAILS_SETTINGS);
            // Points the settings screen at this app's own package details page.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            getActivity().startActivity(intent);
            try {
                // Dismisses with never-ask set to true, but passes no callback and identifier 0
                // instead of the stored ones.
                HidePermissionPrompt2();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Casts the host according to baseActivity and forwards the arguments, inserting callBack as
     * the second one. A host of the wrong type throws ClassCastException, which every caller
     * except onCreate catches.
     */
    private void HidePermissionPrompt(boolean neverAskAgain, boolean permissionGranted, int identifier) {
        if (baseActivity)
            ((BaseActivity) getActivity()).HidePermissionPrompt(neverAskAgain, callBack, permissionGranted, identifier);
        else
            ((BaseNonFragmentActivity) getActivity()).HidePermissionPrompt(neverAskAgain, callBack, permissionGranted, identifier);
    }

    /**
     * Variant used after opening the settings page. It sends fixed values: never-ask true, no
     * callback, not granted, identifier 0.
     */
    private void HidePermissionPrompt2() {
        if (baseActivity)
            ((BaseActivity) getActivity()).HidePermissionPrompt(true, null, false, 0);
        else
            ((BaseNonFragmentActivity) getActivity()).HidePermissionPrompt(true, null, false, 0);
    }

    /**
     * Public so callers can change the note, but it reads rootView and so works only after
     * onCreateView has run.
     */
    public void setInstructionArea(String message) {

                // The info view is shown only when a note is given.
                TextView txtInfo = (TextView) rootView.findViewById(com.garrorex.esporta.R.id.txtInfo);
                txtInfo.setVisibility(View.VISIBLE);
                txtInfo.setText(message);

    }
}
