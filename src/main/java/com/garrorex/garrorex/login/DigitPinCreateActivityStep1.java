/*
 * Hosts a PIN screen whose fragment collects a four-digit PIN twice on an on-screen keypad. Keypad
 * taps append digits to userEntered and star the matching box. The fourth digit calls pinEntered,
 * which either stores the first entry, accepts a matching second entry, or starts over on a
 * mismatch. On success the PIN is saved for the current customer, the PIN reminder is turned off,
 * the event is tracked, and the app restarts at MainActivity in a fresh task.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.DigitPin;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class DigitPinCreateActivityStep1 extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        // "create" after login or from Settings, "reset" from PIN management.
        return DigitPinCreateFragment.newInstance(getIntent().getStringExtra("mode"));
    }

    /**
     * Takes a 4-digit PIN, then the same PIN again to confirm it, and stores it for PIN login.
     */
    public static class DigitPinCreateFragment extends Fragment {

        /**
         * The number of digits in a PIN. It must match the four box views looked up in
         * onCreateView.
         */
        final int PIN_LENGTH = 4;

        TextView statusView;
        TextView[] pinBoxArray;
        /**
         * Any mode other than "reset" gets the create title, toast and analytics label.
         */
        String mode = "create";
        /**
         * Empty while the first entry is awaited, and holds that entry during the confirmation
         * pass.
         */
        String firstPin = "";
        /**
         * The digits typed in the current pass, never more than PIN_LENGTH.
         */
        String userEntered = "";

        public static DigitPinCreateFragment newInstance(String mode) {
            Bundle args = new Bundle();
            args.putString("mode", mode);
            DigitPinCreateFragment fragment = new DigitPinCreateFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A missing or null mode argument keeps the default "create".
            if (getArguments() != null && getArguments().getString("mode") != null)
                mode = getArguments().getString("mode");
            // The fragment is retained so firstPin survives a configuration change. showStep,
            // called on the rebuilt view, then still asks for confirmation.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_pin_entry_view, parent, false);

            getActivity().setTitle(mode.equals("reset") ? "Change PIN" : "Create PIN");
            v.findViewById(R.id.btnForgotPin).setVisibility(View.GONE);
            v.findViewById(R.id.progressBar_pin).setVisibility(View.GONE);

            pinBoxArray = new TextView[PIN_LENGTH];
            pinBoxArray[0] = (TextView) v.findViewById(R.id.pinBox0);
            pinBoxArray[1] = (TextView) v.findViewById(R.id.pinBox1);
            pinBoxArray[2] = (TextView) v.findViewById(R.id.pinBox2);
            pinBoxArray[3] = (TextView) v.findViewById(R.id.pinBox3);
            statusView = (TextView) v.findViewById(R.id.statusMessage);
            showStep();

            View.OnClickListener keyPad0to9Listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps after the fourth digit are ignored until pinEntered clears the entry.
                    if (userEntered.length() >= PIN_LENGTH)
                        return;
                    userEntered = userEntered + ((Button) v).getText();
                    // The new digit's box is masked. After the third digit the length is 3, so box
                    // index 2 gets the star.
                    pinBoxArray[userEntered.length() - 1].setText("*");
                    if (userEntered.length() == PIN_LENGTH)
                        pinEntered();
                }
            };
            int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                    R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
            for (int key : keys) {
                v.findViewById(key).setOnClickListener(keyPad0to9Listener);
            }

            v.findViewById(R.id.buttonDeleteBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userEntered.length() > 0) {
                        // Drops the last digit and blanks its box: "123" becomes "12" and box
                        // index 2 is cleared.
                        userEntered = userEntered.substring(0, userEntered.length() - 1);
                        pinBoxArray[userEntered.length()].setText("");
                    }
                }
            });
            v.findViewById(R.id.buttonClear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearBoxes();
                }
            });
            return v;
        }

        private void showStep() {
            statusView.setTextColor(Color.BLACK);
            statusView.setText(firstPin.length() == 0 ? "Enter a 4-digit PIN" : "Enter the PIN again to confirm it");
        }

        private void clearBoxes() {
            userEntered = "";
            for (TextView box : pinBoxArray) {
                box.setText("");
            }
        }

        private void pinEntered() {
            // On the first full entry, the digits are kept as firstPin and the boxes are cleared
            // for the confirmation pass.
            if (firstPin.length() == 0) {
                firstPin = userEntered;
                clearBoxes();
                showStep();
            } else if (firstPin.equals(userEntered)) {
                savePin(userEntered);
            } else {
                // A mismatch also discards the first entry, so the user starts again from step
                // one.
                firstPin = "";
                clearBoxes();
                statusView.setTextColor(Color.RED);
                statusView.setText("The PINs did not match. Enter a 4-digit PIN");
            }
        }

        private void savePin(String pin) {
            DigitPin digitPin = new DigitPin();
            digitPin.DigitPin = pin;
            CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
            // Uses the saved customer record's id, falling back to App.memberId when no record is
            // stored.
            digitPin.CustomerID = customerBasic != null ? customerBasic.ID : App.memberId;

            Lib lib = new Lib();
            lib.saveDigitalPin(digitPin);
            // A PIN exists now, so stop offering to create one.
            lib.setPINReminder(getActivity(), false);
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings), "pinManagement", mode.equals("reset") ? "changePIN_successful" : "createPIN_successful");
            Toast.makeText(App.AppContext(), mode.equals("reset") ? "Your PIN has been changed." : "Your PIN has been created.", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            // Together these flags make MainActivity the root of a new task, removing the PIN
            // screens from the back history.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
