/*
 * Shows the first privacy choice: an HTML notice looked up under PrivacyChoice1, and a switch for
 * Google Analytics. The switch works in reverse, with on meaning analytics off, both when it is
 * filled from AnalyticsLib and when it is read back. Nothing is stored until the confirm button is
 * pressed, which writes the choice and closes the host activity.
 */
package com.garrorex.garrorex.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class PrivacySettings1Fragment extends Fragment {
    TextView tvNotice;
    Switch swGoogleAnalytics;
    TextView swQRPromptReq;
    private Util utl;
    private Context context;
    BaseActivity base;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        base = (BaseActivity) getActivity();
        // Keeps this fragment instance across configuration changes such as rotation, so onCreate
        // does not run again then.
        setRetainInstance(true);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // inflate the View from the XML

        View v = inflater.inflate(R.layout.privacy_settings1_fragment, container, false);
        tvNotice = (TextView) v.findViewById(R.id.tvNotice);
        String notice = ClubDBOpenHelper.getInstance(context).GetDynamic("PrivacyChoice1");
        tvNotice.setText(Html.fromHtml(notice));
        swGoogleAnalytics = (Switch) v.findViewById(R.id.swGoogleAnalytics);
        // Enabled analytics leaves the switch off; disabled analytics turns it on.
        if (AnalyticsLib.getGoogleAnalyticsEnabled()) {
            swGoogleAnalytics.setChecked(false);
        }else{
            swGoogleAnalytics.setChecked(true);
        }

        Button btnConfirm = (Button)v.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (swGoogleAnalytics.isChecked()){
                    AnalyticsLib.setGoogleAnalyticsEnabled(false);
                }else{
                    AnalyticsLib.setGoogleAnalyticsEnabled(true);
                }
                // Closes the host activity only after the setting has been written; leaving by any
                // other route keeps the previous analytics setting.
                getActivity().finish();
            }
        });
        return v;
    }

}
