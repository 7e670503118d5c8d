/*
 * Shows a membership contact screen with one call button. A tap logs an analytics event and opens
 * the dialer with the button's own label as the number. On devices without a phone radio, nothing
 * happens.
 */
package com.garrorex.garrorex.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.esporta.R;
import com.lib.AnalyticsLib;

@Deprecated
public class ContactUsMembershipFragment extends Fragment {
	private BaseActivity base;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = ((BaseActivity) getActivity());
		// The instance is kept across configuration changes, so onCreate does not run again then.
		setRetainInstance(true);
		
	}
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.about_fragment_contact_us_membership, container, false);
	    Button btnCall = (Button)v.findViewById(R.id.btnContactUsCall);
	    btnCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MakeCall(v);
			}
		});
		
		return v;
		
	}
	
	/**
	 * Receives the tapped button itself; findViewById on a view also matches the view itself, so
	 * the lookup finds the button and uses its text as the number.
	 */
	public void MakeCall(View view)
    {
		
		TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		{
			AnalyticsLib.TrackEvent(getString(R.string.event_cat_about), "A_Member Service", "A_MemSer_Hit Call");
	        Button button = (Button) view.findViewById(R.id.btnContactUsCall);
	        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
	        phoneIntent.setData(Uri.parse("tel:" + button.getText()));
	        startActivity(phoneIntent);
		}
        
    }
}
