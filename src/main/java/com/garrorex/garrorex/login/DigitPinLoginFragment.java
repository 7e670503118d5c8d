/*
 * Runs the four-digit PIN unlock screen: a shared keypad listener builds the entry in userEntered,
 * masks each digit in its box and, on the fourth digit, compares it with the PIN stored through
 * Lib. A match clears the saved try counter and starts the login task, which re-authenticates with
 * the saved account and then opens MainActivity, or DigitPinManageActivity when mode is
 * "managepin". A miss locks the keypad, bumps and saves the counter, and starts a two-second task
 * that wipes the entry and unlocks; the tenth miss logs the user out and deletes the PIN. The
 * forgot link hands off to DigitPinDialogFragment.
 */
package com.garrorex.garrorex.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.garrorex.app.TrackingUploadService;

@SuppressWarnings("ALL")
public class DigitPinLoginFragment extends Fragment
{
    Context appContext;


    //UI Components
    TextView statusView;
    TextView titleView;
    TextView pinBox0,pinBox1,pinBox2,pinBox3;
    /**
     * Box i shows the mask for the (i+1)th digit, so userEntered.length()-1 is the box just filled
     * and userEntered.length() the box just emptied.
     */
    TextView[] pinBoxArray;
    TextView btnClearPin;
    TextView btnForgotPin;

    Button buttonDelete;
    Button buttonClear;
    Button button0;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button10;

    /**
     * Consecutive wrong entries, written to the "DigitalPinTries" preference after each miss and
     * removed on a match.
     */
    private int numOfTry;
    private ProgressBar pBar;

    String userPin;
    /**
     * Digits entered so far, from zero to PIN_LENGTH characters, kept in step with the masked
     * boxes.
     */
    String userEntered;
    /**
     * Also sizes pinBoxArray, but the boxes are assigned and cleared by the fixed indices 0 to 3,
     * so changing it means changing those lines and the layout too.
     */
    final int PIN_LENGTH=4;
    boolean keyPadLockedFlag=false; //disable and enable keypad operation
    /**
     * On the tenth consecutive wrong PIN, counted across visits to this screen, the PIN is deleted
     * and the user is sent to login.
     */
    private final int TOTAL_TRYS=10;


    /**
     * Defaults to "login"; the "pinlogin" argument overrides it, and only "managepin" changes
     * where a successful login goes.
     */
    private String mode="login";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A null value, as when the launching intent had no "pinlogin" extra, keeps the default
        // mode.
        if(getArguments().getString("pinlogin") !=null)
           mode=getArguments().getString("pinlogin");

        // A retained instance does not run onCreate again, so numOfTry survives configuration
        // changes. The count is stored beside the PIN, so leaving and reopening the screen keeps it.
        setRetainInstance(true);
        numOfTry=App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getInt("DigitalPinTries", 0);
        userEntered="";
    }

    /**
     * Stores the mode under "pinlogin"; DigitPinLoginActivity passes on its own intent extra of
     * the same name.
     */
    public static DigitPinLoginFragment newInstance(String pinlogin){
        Bundle args=new Bundle();
        args.putString("pinlogin",pinlogin);
        DigitPinLoginFragment fragment=new DigitPinLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.activity_pin_entry_view,parent,false);

        btnForgotPin=(Button) v.findViewById(R.id.btnForgotPin);

        //progress bar
        pBar= (ProgressBar) v.findViewById(R.id.progressBar_pin);

        //pin box view and assigned to an array
        pinBox0=(TextView) v.findViewById(R.id.pinBox0);
        pinBox1=(TextView) v.findViewById(R.id.pinBox1);
        pinBox2=(TextView) v.findViewById(R.id.pinBox2);
        pinBox3=(TextView) v.findViewById(R.id.pinBox3);
        pinBoxArray=new TextView[PIN_LENGTH];
        pinBoxArray[0]=pinBox0;
        pinBoxArray[1]=pinBox1;
        pinBoxArray[2]=pinBox2;
        pinBoxArray[3]=pinBox3;

        //status view
        statusView=(TextView) v.findViewById(R.id.statusMessage);

        // Shared by the ten digit buttons; each tap appends the button's label, so taps on 4, 0, 7
        // and 1 build "4071".
        View.OnClickListener keyPad0to9Listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while a wrong entry is on show, until LockKeyPadOperation or
                // Clear unlocks the keypad.
                if(keyPadLockedFlag)
                    return;

                Button button=(Button) v;

                if(userEntered.length()<PIN_LENGTH){
                    userEntered=userEntered +button.getText();
                    // After appending, length-1 is this digit's box: the first tap masks box 0,
                    // the fourth masks box 3.
                    pinBoxArray[userEntered.length()-1].setText("*");

                    // The check runs as soon as the fourth digit lands, so no submit button is
                    // needed and each full entry is compared once.
                    if(userEntered.length()==PIN_LENGTH){
                        boolean pinMatchFlag = DigitPinLogin();
                        if(pinMatchFlag){
                            // A match removes the saved miss count for later visits before the
                            // network login starts.
                            App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit().remove("DigitalPinTries").apply();
                            new login().execute();
                        }
                        else{
                            keyPadLockedFlag=true;
                            // The count is saved before the limit check, so a miss still counts
                            // after leaving the screen.
                            numOfTry++;
                            App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit().putInt("DigitalPinTries", numOfTry).apply();
                            statusView.setTextColor(Color.RED);

                            // Example: with 9 misses already saved, this miss makes numOfTry 10,
                            // which is not below TOTAL_TRYS, so the user is logged out, the
                            // reminder set to true, the PIN cleared and LoginActivity opened.
                            if(numOfTry<TOTAL_TRYS)
                                statusView.setText("Wrong PIN.");
                            else {
                                Lib lib=new Lib();
                                lib.SetLoggedInFlag(getActivity(), false);
                                lib.setPINReminder(getActivity(), true);
                                deletepin();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }

                            //Asynctask lock keypad for 2 sec
                            LockKeyPadOperation lockKeyPadOperation=new LockKeyPadOperation();
                            lockKeyPadOperation.execute("");
                        }

                    }
                }
                else{
                    // Reached when four digits are already entered and the keypad is unlocked, as
                    // after a match while the login task runs: everything is wiped and this tap
                    // becomes the first digit of a new entry.
                    pinBoxArray[0].setText("");
                    pinBoxArray[1].setText("");
                    pinBoxArray[2].setText("");
                    pinBoxArray[3].setText("");
                    userEntered="";
                    statusView.setText("");

                    userEntered=userEntered +button.getText();
                    pinBoxArray[userEntered.length()-1].setText("*");
                }

            }
        };

        button0= (Button) v.findViewById(R.id.button0);
        button0.setOnClickListener(keyPad0to9Listener);

        button1= (Button) v.findViewById(R.id.button1);
        button1.setOnClickListener(keyPad0to9Listener);

        button2= (Button) v.findViewById(R.id.button2);
        button2.setOnClickListener(keyPad0to9Listener);

        button3= (Button) v.findViewById(R.id.button3);
        button3.setOnClickListener(keyPad0to9Listener);

        button4= (Button) v.findViewById(R.id.button4);
        button4.setOnClickListener(keyPad0to9Listener);

        button5= (Button) v.findViewById(R.id.button5);
        button5.setOnClickListener(keyPad0to9Listener);

        button6= (Button) v.findViewById(R.id.button6);
        button6.setOnClickListener(keyPad0to9Listener);

        button7= (Button) v.findViewById(R.id.button7);
        button7.setOnClickListener(keyPad0to9Listener);

        button8= (Button) v.findViewById(R.id.button8);
        button8.setOnClickListener(keyPad0to9Listener);

        button9= (Button) v.findViewById(R.id.button9);
        button9.setOnClickListener(keyPad0to9Listener);


        buttonDelete=(Button) v.findViewById(R.id.buttonDeleteBack);

        buttonDelete=(Button)v.findViewById(R.id.buttonDeleteBack);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userEntered.length()>0){
                    userEntered=userEntered.substring(0,userEntered.length()-1);
                    pinBoxArray[userEntered.length()].setText("");
                }
            }
        });

        // Clear wipes the status and all four boxes and also lifts the keypad lock, so a new entry
        // can start before the two-second wait ends.
        buttonClear=(Button)v.findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setText("");
                pinBoxArray[0].setText("");
                pinBoxArray[1].setText("");
                pinBoxArray[2].setText("");
                pinBoxArray[3].setText("");
                userEntered="";
                keyPadLockedFlag=false;
            }
        });

        buttonDelete=(Button)v.findViewById(R.id.buttonDeleteBack);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete is ignored while locked; otherwise it drops the last digit and blanks the
                // box at the new length, so "407" becomes "40" and box 2 empties.
                if(keyPadLockedFlag)
                    return;
                if(userEntered.length()>0){
                    userEntered=userEntered.substring(0,userEntered.length()-1);
                    pinBoxArray[userEntered.length()].setText("");
                }
            }
        });

        btnForgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message="";
                // The warning mentions logging out only when Lib reports a logged-in user; both
                // variants open the dialog in "forgot" mode, whose Ok clears the PIN and logs out.
                boolean status=new Lib().IsUserLoggedIn(getActivity());
                if(status){
                    message="Your PIN will be deleted. You will be logged out of your account. You can re-create PIN in settings when logging in again. Do you want to continue?";
                }
                else{
                    message="Your PIN will be deleted. You can re-create PIN in settings when logging in again. Do you want to continue?";
                }

                FragmentManager fm=getActivity().getSupportFragmentManager();
                // The empty neutral label leaves that button out, and the message string doubles
                // as the fragment tag.
                DigitPinDialogFragment dialog=DigitPinDialogFragment.newInstance(message,"Ok","Cancel","","forgot","Forgot your PIN");
                dialog.show(fm,message);
            }
        });
        return  v;
    }

    private void deletepin(){
        Lib lib=new Lib();
        lib.clearDigitalPin();

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Returns true only when a PIN is stored and its String.valueOf form equals userEntered; no
     * stored PIN, or any exception while reading it, gives false, which the caller counts as a
     * miss.
     */
    private boolean DigitPinLogin(){
        boolean flag=false;
        try{
            Util util = new Util();
            Lib lib=new Lib();
            DigitPin digitPin= lib.getDigitalPin();
            if(digitPin !=null){
                String dbpin=String.valueOf(digitPin.DigitPin);

                if (userEntered.equals(dbpin)){
                    flag = true;
                }
                else{
                    flag = false;
                }


            }


        }
        catch (Exception e){
            System.out.println(e.getMessage());
        }
        return flag;
    }

    //keypad lock/unlock operation
    private class LockKeyPadOperation extends G2AsyncTask<String,String>{

        @Override
        protected String doInBackground(String... strings) {
            // Two one-second sleeps make the two-second pause; an interrupt only ends the current
            // sleep early and the loop carries on.
            for(int i=0;i<2;i++){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // Wipes the status, the four boxes and the entry, then unlocks, leaving the keypad
                // empty and ready.
                statusView.setText("");
                pinBoxArray[0].setText("");
                pinBoxArray[1].setText("");
                pinBoxArray[2].setText("");
                pinBoxArray[3].setText("");
                userEntered="";
                keyPadLockedFlag=false;
            }
            catch (Exception e){}
        }
    }

    private void returnToHome(){
        Intent intent;
        // Only "managepin" returns to PIN management, with no extra flags; every other mode
        // restarts MainActivity at the root of a new task.
        if(mode.equals("managepin")){
            intent=new Intent(getActivity(), DigitPinManageActivity.class);
        }
        else{
            intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    public void onBackPressed() {
    }


    /**
     * Re-authenticates in the background with the account Lib saved earlier, showing the progress
     * bar meanwhile.
     */
    private class login extends G2AsyncTask<Void,Boolean>{
        private  boolean success;
        Lib lib=new Lib();
        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                new AppUtil();
                MemberAccount m=lib.GetUser(getActivity());
                // Any exception, a missing saved account included, makes the task return null,
                // which is handled as failure.
                return lib.ReAuthenticate(getActivity(),m.Username,m.Password);
            }
            catch (Exception e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                if(pBar.isShown())
                    pBar.setVisibility(View.GONE);

                // Boolean.TRUE.equals treats both null and false as failure, so a login that threw
                // never takes the success path.
                if (Boolean.TRUE.equals(result)){
                    // On success the profile and banners are refreshed, the logged-in flag set,
                    // the login tracked and the tracking upload service started before leaving for
                    // home.
                    ServiceUtil.GetCustomerProfile(false);
                    ServiceUtil.DownloadBannerService(false);
                    lib.SetLoggedInFlag(getActivity(),true);
                    new TrackingLib().UserTrack(App.AppContext(),"LogInSuccessful");
                    Intent i=new Intent(App.AppContext(), TrackingUploadService.class);
                    App.AppContext().startService(i);
                    returnToHome();
                }
                else{
                    // Failure sends the user to full login with a centred toast; the stored PIN is
                    // left as it is.
                    Toast toast=Toast.makeText(App.AppContext(),"Unable to login. Your password may have changed.",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
            catch (Exception e){}

        }


    }
}
