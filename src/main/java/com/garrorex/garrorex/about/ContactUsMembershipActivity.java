/*
 * Activity whose createFragment returns a new ContactUsMembershipFragment on each call.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

@Deprecated
public class ContactUsMembershipActivity extends BaseActivity {
	protected Fragment createFragment() {
		return new ContactUsMembershipFragment();
	}
}
