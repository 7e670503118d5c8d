/*
 * Hosts a ContactUsFragment inside the layout's frame container. onCreate first looks the fragment
 * up by container id, so after the activity is recreated the restored fragment is reused instead
 * of a second one being added.
 */
package com.garrorex.garrorex.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseNonFragmentActivity;
import com.garrorex.esporta.R;

/**
 * @deprecated
 * @see ContactUsFragment
 */
@Deprecated
public class ContactUsActivity extends BaseNonFragmentActivity {

	private Fragment contactUs;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus_activity);

		FragmentManager fm = getSupportFragmentManager();
		contactUs = fm.findFragmentById(R.id.frameLayout_ContactUs);
		if (contactUs == null){
			contactUs = new ContactUsFragment();
			fm.beginTransaction().add(R.id.frameLayout_ContactUs,contactUs).commit();
		}
	}

}
