/*
 * Lets the user choose which sections the home screen widget shows. onCreate fetches the settings
 * object from LAFWidget once, keeps it in a field and copies its three flags onto the matching
 * checkboxes. onCheckboxClicked then changes one flag on that same object, saves it back through
 * LAFWidget and asks the widget to refresh. Clicks therefore depend on onCreate having loaded
 * settings first.
 */
package com.garrorex.garrorex.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.NotifyBaseActivity;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.garrorex.widgets.LAFWidgetSettings;

public class ConfigureWidgetActivity extends NotifyBaseActivity  {

    private Fragment contactUs;
    Context context;
    private CheckBox chkShowAppointments;
    private CheckBox chkShowContactlessCheckin;
    private CheckBox chkShowMessages;
    LAFWidgetSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.configure_widget_activity);

        chkShowAppointments = (CheckBox) findViewById(R.id.chkShowAppointments);
        chkShowContactlessCheckin = (CheckBox) findViewById(R.id.chkShowContactlessCheckin);
        chkShowMessages = (CheckBox) findViewById(R.id.chkShowMessages);

        // Kept in a field because onCheckboxClicked changes this same object in place and then
        // saves it.
        settings = LAFWidget.getSettings();
        if(settings.showAppointments){
            chkShowAppointments.setChecked(true);
        }
        else{
            chkShowAppointments.setChecked(false);
        }

        if(settings.showContactlessCheckin){
            chkShowContactlessCheckin.setChecked(true);
        }
        else{
            chkShowContactlessCheckin.setChecked(false);
        }

        if(settings.showMessages){
            chkShowMessages.setChecked(true);
        }
        else{
            chkShowMessages.setChecked(false);
        }
    }

    /**
     * Public and taking only the clicked View, which is the signature Android needs for a handler
     * named by a layout's onClick attribute. An id outside the three cases leaves settings
     * unchanged but still saves and refreshes the widget.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getId()) {
            case R.id.chkShowContactlessCheckin:
                settings.showContactlessCheckin = checked ? true: false;
                break;
            case R.id.chkShowAppointments:
                settings.showAppointments = checked ? true: false;
                break;
            case R.id.chkShowMessages:
                settings.showMessages = checked ? true: false;
                break;
        }
        LAFWidget.saveSettings(settings);
        LAFWidget.update();
    }

    /**
     * Accepts strings made only of ASCII digits. The star also lets the empty string through, so
     * "123" and "" give true, while "-5" or "1.5" give false. A null val throws.
     */
    private boolean isInt(String val) {
        if(!val.matches("^[0-9]*$")) {
            return false;
        } else {
            return true;
        }
    }

}
