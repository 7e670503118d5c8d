/*
 * Lets the member edit email, phone numbers and postal address. onCreate starts
 * RetrieveCustomerInfo; while isTaskRunning is true the spinner shows and the fields stay
 * disabled, and onTaskFinished then fills the fields from customerBasic, attaches this fragment as
 * their TextWatcher and enables them. The first edit turns on the options menu, whose save item
 * runs validate: errors go to a MembershipDialogFragment, and valid input is copied into
 * customerBasic and sent by SaveCustomerInfo. A successful save stores a fresh AccountProfile list
 * and finishes the activity with RESULT_OK.
 */
package com.garrorex.garrorex.membership;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.AccountProfile;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class MembershipEditFragment extends Fragment implements TextWatcher {

    private Lib lib;
    private Util util;

    private TextView barcodeTextView;
    private EditText emailEditText, homeEditText, cellEditText, workEditText, addresssEditText, address2EditText, cityEditText, stateEditText, zipEditText;

    private ProgressBar pBar;

    /**
     * True from the start of a load or save until it ends; onCreateView reads it to decide whether
     * a newly built view starts with the spinner and disabled fields.
     */
    private boolean isTaskRunning;
    /**
     * Filled by RetrieveCustomerInfo, changed in place by validate and sent by SaveCustomerInfo;
     * stays null if the load failed.
     */
    private CustomerBasic customerBasic;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lib = new Lib();
        util = new Util();

        // The load starts before any view exists. setRetainInstance keeps this instance across
        // configuration changes, so onCreate and this load do not run again then.
        RetrieveCustomerInfo customerInfo = new RetrieveCustomerInfo();
        customerInfo.execute();
        isTaskRunning = true;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.membership_fragment_edit, container, false);
        pBar = (ProgressBar)rootView.findViewById(R.id.progressBar);

        emailEditText = (EditText) rootView.findViewById(R.id.editText_MembershipEmail);
        homeEditText = (EditText) rootView.findViewById(R.id.editText_MembershipHome);
        cellEditText = (EditText) rootView.findViewById(R.id.editText_MembershipCell);
        workEditText = (EditText) rootView.findViewById(R.id.editText_MembershipWork);
        addresssEditText = (EditText) rootView.findViewById(R.id.editText_MembershipAddress);
        address2EditText = (EditText) rootView.findViewById(R.id.editText_MembershipAddress2);
        cityEditText = (EditText) rootView.findViewById(R.id.editText_MembershipCity);
        stateEditText =  (EditText) rootView.findViewById(R.id.editText_MembershipState);
        zipEditText =  (EditText) rootView.findViewById(R.id.editText_MembershipZip);
        barcodeTextView = (TextView) rootView.findViewById(R.id.textView_barcodeID);

        if(isTaskRunning){
            pBar.setVisibility(View.VISIBLE);
            enableItems(false);
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The save item appears only after setHasOptionsMenu(true), which onTextChanged calls on
        // the first edit.
        inflater.inflate(R.menu.membership_menu_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_MembershipSave:
                validate();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Collects one message per failed field, each on its own line. Email and phones are optional
     * but must be valid when given; address and city must not be blank; state must be two
     * characters accepted by isState; address2 is never checked. Example: a blank city with
     * everything else valid yields a single line, the city message.
     */
    private void validate(){
        Validators validators = new Validators();
        StringBuilder errors = new StringBuilder();
        String s = emailEditText.getText().toString().trim();
        if(s.length() > 0  && !validators.isEMailAddress(s)){
            errors.append(getString(R.string.membership_email) + "\n");
        }
        String home = homeEditText.getText().toString().trim();

        if(home.length() > 0 && !validators.isPhoneNumber(home)){
            errors.append(getString(R.string.membership_home) + "\n");
        }
        String cell = cellEditText.getText().toString().trim();
        if(cell.length() > 0 && !validators.isPhoneNumber(cell)){
            errors.append(getString(R.string.membership_cell) + "\n");
        }
        String work = workEditText.getText().toString().trim();
        if(work.length() > 0 && !validators.isPhoneNumber(work)){
            errors.append(getString(R.string.membership_work) + "\n");
        }
        String address = addresssEditText.getText().toString().trim();
        if(address.length() == 0){
            errors.append(getString(R.string.membership_address) + "\n");
        }
        String address2 = address2EditText.getText().toString().trim();

        String city = cityEditText.getText().toString().trim();
        if(city.length() == 0){
            errors.append(getString(R.string.membership_city) + "\n");
        }
        String state = stateEditText.getText().toString().trim();
        if(!(state.length() == 2 && validators.isState(state))){
            errors.append(getString(R.string.membership_state) + "\n");

        }
        String zip = zipEditText.getText().toString().trim();
        // The zip rule depends on the state: US states need a zip code, Canadian ones a postal
        // code, and a state in neither group skips the zip check.
        if(validators.isStateUS(state)){
            if(zip.length() == 0 || !validators.isZipCode(zip)){
                errors.append(getString(R.string.membership_zip_us) + "\n");
            }
        } else if(validators.isStateCanada(state)){
            if(zip.length() == 0 || !validators.isCanadianPostalCode(zip)){
                errors.append(getString(R.string.membership_zip_ca) + "\n");
            }
        }

        if(errors.length() != 0){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            MembershipDialogFragment editNameDialog = MembershipDialogFragment.newInstance(errors.toString());
            // The error text doubles as the dialog's fragment tag.
            editNameDialog.show(fm, errors.toString());
        } else{
            // customerBasic is changed before the save runs, so after a failed save it keeps the
            // edited values.
            customerBasic.Email = s;
            customerBasic.HomePhone = home;
            customerBasic.MobilePhone = cell;
            customerBasic.WorkPhone = work;
            customerBasic.Address = address;
            customerBasic.Address2 = address2;
            customerBasic.City = city;
            customerBasic.State = state;
            customerBasic.Zipcode = zip;
            SaveCustomerInfo saveCustomerInfo = new SaveCustomerInfo();
            saveCustomerInfo.execute();
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_membership), "M_Profile_Edit", "Profile_Edit_Save");
        }
    }

    /**
     * Called from SaveCustomerInfo's onPreExecute; pBar must already exist, so a view must have
     * been created.
     */
    public void onTaskStarted() {
        this.isTaskRunning = true;
        pBar.setVisibility(View.VISIBLE);
        enableItems(false);
    }

    /**
     * Acts while the progress bar is set visible, that is, while a task runs, also when the member
     * has left the screen meanwhile.
     */
    public void onTaskFinished() {
        // The visible spinner, shown by onTaskStarted or by onCreateView while isTaskRunning is
        // true, is the only gate; when it is hidden nothing here runs.
        if(pBar.getVisibility() == View.VISIBLE){
            this.isTaskRunning = false;


            // Fields are filled before the watcher is attached, so these setText calls are not
            // taken as edits and do not reveal the save menu.
            emailEditText.setText(customerBasic.Email);
            homeEditText.setText(customerBasic.HomePhone);
            cellEditText.setText(customerBasic.MobilePhone);
            workEditText.setText(customerBasic.WorkPhone);
            addresssEditText.setText(customerBasic.Address);
            address2EditText.setText(customerBasic.Address2);
            cityEditText.setText(customerBasic.City);
            stateEditText.setText(customerBasic.State);
            zipEditText.setText(customerBasic.Zipcode);
            barcodeTextView.setText(customerBasic.BarcodeID);

            //add listener for changes to enable saving
            emailEditText.addTextChangedListener(this);
            homeEditText.addTextChangedListener(this);
            cellEditText.addTextChangedListener(this);
            workEditText.addTextChangedListener(this);
            addresssEditText.addTextChangedListener(this);
            address2EditText.addTextChangedListener(this);
            cityEditText.addTextChangedListener(this);
            stateEditText.addTextChangedListener(this);
            zipEditText.addTextChangedListener(this);

            // An empty stored state keeps the zip field off until a state is entered.
            if(customerBasic.State.trim().length() == 0){
                zipEditText.setEnabled(false);
            }

            enableItems(true);
            pBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs for any of the nine watched fields, so the first change anywhere makes the save
        // menu available.
        setHasOptionsMenu(true);
        String state = stateEditText.getText().toString().trim();
        // The zip field follows the state: empty or unrecognised disables it, a US state enables
        // it with numeric input, and a Canadian one with text input for letter-and-digit postal
        // codes.
        if(state.length() == 0){
            zipEditText.setEnabled(false);
        } else {
            Validators validators = new Validators();
            if (validators.isStateUS(state)) {
                zipEditText.setEnabled(true);
                zipEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (validators.isStateCanada(state)) {
                zipEditText.setEnabled(true);
                zipEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }  else{
                zipEditText.setEnabled(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The zip field is never enabled while the state field is empty.
     */
    private void enableItems(boolean enable){
        emailEditText.setEnabled(enable);
        homeEditText.setEnabled(enable);
        cellEditText.setEnabled(enable);
        workEditText.setEnabled(enable);
        addresssEditText.setEnabled(enable);
        address2EditText.setEnabled(enable);
        cityEditText.setEnabled(enable);
        stateEditText.setEnabled(enable);
        if(stateEditText.getText().toString().trim().length() == 0){
            zipEditText.setEnabled(false);
        }else {
            zipEditText.setEnabled(enable);
        }
    }

    /**
     * Shows the spinner in onPreExecute and sends the edited customerBasic; on success it reloads
     * the account profile list, stores it under "AccountProfile" and raises
     * MembershipProfileFragment.updateContent.
     */
    private class SaveCustomerInfo extends G2AsyncTask<Void, Boolean> {
        @Override
        protected void onPreExecute() {
            onTaskStarted();
        }
    @Override
         protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try{
                success = lib.UpdatedMemberInfo(App.AppContext(), customerBasic);
                if(success){
                    ArrayList<AccountProfile> profile = lib.GetAccountProfile(App.AppContext());
                    util.SaveObject(App.AppContext(), "AccountProfile", profile);
                    MembershipProfileFragment.updateContent = true;
                }
            } catch (Exception e){}

            return success;
        }

        @Override
        protected void  onPostExecute(Boolean success) {
            // Exceptions here, for example when getActivity returns null after the fragment has
            // detached, are swallowed.
            try {
                if (success) {
                    // Refills the fields from the saved object and hides the spinner before the
                    // activity closes.
                    onTaskFinished();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    // After a failed save the spinner is hidden and the fields are enabled again.
                    isTaskRunning = false;
                    if (pBar.getVisibility() == View.VISIBLE) {
                        pBar.setVisibility(View.GONE);
                        enableItems(true);
                    }
                }
            }catch (Exception e){}
        }

    }


    private class RetrieveCustomerInfo extends G2AsyncTask<Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // If the lookup fails, customerBasic stays null. onPostExecute then hides the spinner
            // and says so, and the fields stay locked, as there is nothing to edit.
            try{
                customerBasic = lib.GetCustomerInfo(getActivity());
            } catch (Exception e){}

            return null;
        }

        @Override
        protected void  onPostExecute(Void result) {
            try {
                // onTaskFinished acts here because onCreateView showed the spinner while
                // isTaskRunning was true.
                if (customerBasic != null) {
                    onTaskFinished();
                } else {
                    isTaskRunning = false;
                    pBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Your information could not be loaded. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){}
        }

    }

}
