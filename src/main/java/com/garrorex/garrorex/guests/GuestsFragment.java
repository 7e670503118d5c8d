/*
 * Shows the member's VIP guest list for a club and lets them contact, hide or invite guests.
 * onCreate reads configurable button labels, messages, flags and a share link from the club
 * database, and onCreateView wires those into the buttons and options menu. Each onResume reloads
 * the banner text and starts GetGuests, which fetches guests off the main thread and then builds
 * the list adapter. A long press stores the chosen guest in selectedGuest, which the context menu
 * handler then acts on. The instance is retained across rotation, so the fields and isTaskRunning
 * outlive the view.
 */
package com.garrorex.garrorex.guests;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.VIPGuestBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.VIPDynamicText;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.freepass.FreePassDialogFragment;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class GuestsFragment extends Fragment
{
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, so a menu choice always acts
	 * on the row that was long-pressed.
	 */
	VIPGuestBasic selectedGuest;
	/**
	 * Static, so it is shared by every instance; onCreate overwrites it only when arguments are
	 * present, otherwise the previous value stays.
	 */
	static Club club;
	GuestsAdapter guestsAdapter;
	/**
	 * Written by GetGuests on a background thread, then wrapped by a new adapter on the main
	 * thread.
	 */
	ArrayList<VIPGuestBasic> guests;
	/**
	 * True from onPreExecute until the list is filled; onCreateView uses it to show the progress
	 * bar again on a recreated view.
	 */
	boolean isTaskRunning;
	ProgressBar pBar;
	String SMSVIPButtonText, EmailVIPButtonText, SMSVIPLink, SMSVIPMessage, EmailVIPMessage, EmailVIPLinkSubject;
	/**
	 * Zero hides both send buttons, any other number shows them; an empty setting counts as zero.
	 */
	int VIPSMSEmailSwitch;
	Button txtSendLink;
	Button txtEmailLink;
	Button tvTerms;
	/**
	 * True only when the "VIPGuestPass-AddNewFlag" setting is exactly "1".
	 */
	boolean hasPlusMenu=false;
	
	VIPDynamicText dynamicText;
	TextView textviewTitle;
	TextView textviewMsg1;
	TextView textviewMsg2;
	TextView textviewMsg1Url1;
	TextView textviewMsg1Url2;
	TextView textviewMsg2Url1;
	TextView textviewMsg2Url2;
	LinearLayout linearlayoutTitle;
	LinearLayout linearlayoutMsg1;
	LinearLayout linearlayoutMsg2;
	LinearLayout linearlayoutMsg1Url1;
	LinearLayout linearlayoutMsg1Url2;
	LinearLayout linearlayoutMsg2Url1;
	LinearLayout linearlayoutMsg2Url2;

	BaseActivity base;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		base=(BaseActivity) getActivity();
		setRetainInstance(true); //retain the displayed info on rotation

		// Runs once per retained instance and must come before onCreateView, which reads the
		// labels, messages and switch it sets.
		GetSMSVerbiage();

		if(getArguments() != null)
			club = (Club) getArguments().getSerializable("selectedClub");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The position indexes guestsAdapter, which exists only after GetGuests has finished at
		// least once.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		selectedGuest = guestsAdapter.get(info.position);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.guests_action_menu, menu);
		menu.setHeaderTitle(selectedGuest.FirstName.trim() + " " + selectedGuest.LastName.trim());
		String phone, cellPhone;
		// Only digits are compared, so "(01) 23-45" and "0123 45" both become "012345" and the
		// cell item is hidden as a duplicate.
		phone = selectedGuest.Phone.replaceAll("\\D", "");
		cellPhone = selectedGuest.CellPhone.replaceAll("\\D", "");
		if(phone.length() == 0)
			menu.findItem(R.id.menu_GuestCall).setVisible(false);
		if(cellPhone.length() == 0 || phone.equals(cellPhone))
			menu.findItem(R.id.menu_GuestCallCell).setVisible(false);
		if(selectedGuest.Email.trim().length() == 0)
			menu.findItem(R.id.menu_GuestEmail).setVisible(false);
		// Add to contacts is hidden for every guest.
		menu.findItem(R.id.menu_GuestAddToContacts).setVisible(false);
		menu.setHeaderIcon(R.drawable.ic_launcher);
	}

	private void GetSMSVerbiage() {
		ClubDBOpenHelper db= ClubDBOpenHelper.getInstance(getActivity());
		db.open();

		//determine whether to display + menu for adding Guests
		hasPlusMenu= db.GetDynamic("VIPGuestPass-AddNewFlag").equals("1");

		SMSVIPButtonText= db.GetDynamic("SMSVIPButtonText");
		EmailVIPButtonText= db.GetDynamic("EmailVIPButtonText");
		SMSVIPLink= db.GetDynamic("SMSVIPLink");
		// Must run before the message substitution below so both messages carry the link with
		// CustId added.
		GetSMSFullLink();

		// Every "%%link%%" placeholder in the SMS and email messages becomes the final share link.
		SMSVIPMessage = db.GetDynamic("SMSVIPMessage").replace("%%link%%",SMSVIPLink);
		EmailVIPMessage = db.GetDynamic("EmailVIPMessage").replace("%%link%%",SMSVIPLink);
		EmailVIPLinkSubject= db.GetDynamic("EmailVIPLinkSubject");
		// An empty setting gives zero, otherwise the text is parsed as an integer; the setting is
		// read from the database twice.
		VIPSMSEmailSwitch= db.GetDynamic("VIPSMSEmailSwitch").equals("")?0:Integer.valueOf(db.GetDynamic("VIPSMSEmailSwitch"));

		db.close();
	}

	private void GetSMSFullLink() {
		if (SMSVIPLink.indexOf("CustId=")<1) { //Avoid appending if direct link is already appended with the same Id
			Lib lib=new Lib();
			boolean loggedIn=lib.IsUserLoggedIn(getActivity());
			// Without a logged-in user and a saved CustomerBasic the link is left unchanged.
			if (loggedIn) {
				Util util= new Util();
				CustomerBasic cb= (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
				if (cb!=null)
				{
					String custId= cb.EncryptedID;
					if (SMSVIPLink.indexOf("?")>0) {
						SMSVIPLink=SMSVIPLink+"&CustId="+custId;
					} else {
						SMSVIPLink=SMSVIPLink+"?CustId="+custId;
					}
				}
			}
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String uri;
		switch (item.getItemId()) {
			case R.id.menu_GuestCall:
				// The number is reduced to digits; ACTION_DIAL opens the dialer with the number
				// filled in but does not place the call.
				uri = "tel:" + selectedGuest.Phone.replaceAll("\\D", "");
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
				startActivity(it);
				return true;
			case R.id.menu_GuestCallCell:
				uri = "tel:" + selectedGuest.CellPhone.replaceAll("\\D", "");
				Intent it2 = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
				startActivity(it2);
				return true;
			case R.id.menu_GuestEmail:
				// The guest email uses fixed string resources, not the configurable VIP message.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { selectedGuest.Email });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.guests_EmailSubject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.guests_EmailMessage)));
				emailIntent.setType("text/html");
				startActivity(Intent.createChooser(emailIntent, "Choose a Email client:"));
				return true;
			case R.id.menu_GuestHide:
				(new Lib()).AddToHiddenGuestList(App.AppContext(), Integer.toString(selectedGuest.GuestID));
				guestsAdapter.removeGuest(selectedGuest.GuestID);
				return true;
		}
		// Any other item is passed to the base class.
		return super.onContextItemSelected(item);
	}

	/**
	 * The club travels in the arguments under "selectedClub", which onCreate reads back.
	 */
	public static GuestsFragment newInstance(Club club) {
		Bundle args = new Bundle();
		args.putSerializable("selectedClub", club);
		GuestsFragment fragment = new GuestsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The banner text is loaded and then shown on every resume, and a fresh guest load starts
		// each time, so a first display also overlaps the load started in onCreateView.
		GetVIPDynamicText();
		DisplayDynamicText();
		new GetGuests().execute(null, null, null);
	}

	private void GetVIPDynamicText() {
		//get the dynamic text from db
		dynamicText= new VIPDynamicText();
		// If the lookup throws, dynamicText keeps the newly built default object; a null result
		// skips all display in DisplayDynamicText.
		try {
			ClubDBOpenHelper clubDBO= ClubDBOpenHelper.getInstance(getActivity());
			dynamicText = clubDBO.GetVIPDynamicText("VipGuestPass");
		} catch( Exception e){
		}

	}
	public void DisplayDynamicText() {
		// Sections are only ever made visible here, never hidden again, so a section shown once
		// stays shown for the life of the view.
		if (dynamicText!=null) {
			if (!dynamicText.VipGuestPass_TitleText.equals("")) {
				textviewTitle.setText(dynamicText.VipGuestPass_TitleText);
				linearlayoutTitle.setVisibility(View.VISIBLE);
			}
			// The first block appears if its text is non-empty or if either link has both a URL
			// and a label; a URL with an empty label counts as absent.
			if (!dynamicText.VipGuestPass_Msg1Text.equals("") || 
					(!dynamicText.VipGuestPass_Msg1URL1.equals("") && !dynamicText.VipGuestPass_Msg1URL1Text.equals(""))
					|| (!dynamicText.VipGuestPass_Msg1URL2.equals("") && !dynamicText.VipGuestPass_Msg1URL2Text.equals(""))
					) {

				linearlayoutMsg1.setVisibility(View.VISIBLE);
				if (!dynamicText.VipGuestPass_Msg1Text.equals("")) {
					textviewMsg1.setText(dynamicText.VipGuestPass_Msg1Text);
					textviewMsg1.setVisibility(View.VISIBLE);
				}
				if (!dynamicText.VipGuestPass_Msg1URL1.equals("") && !dynamicText.VipGuestPass_Msg1URL1Text.equals("")) {
					linearlayoutMsg1Url1.setVisibility(View.VISIBLE);
					textviewMsg1Url1.setVisibility(View.VISIBLE);
					textviewMsg1Url1.setText(dynamicText.VipGuestPass_Msg1URL1Text);
					textviewMsg1Url1.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// When the check returns false the page is not opened.
							if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
								return;
							}
							Intent intent = new Intent(GuestsFragment.this.getActivity(), WebPageActivity.class);
							// The URL gets the customer's CustId through FormatURL before
							// WebPageActivity loads it.
							intent.putExtra("url", FormatURL(dynamicText.VipGuestPass_Msg1URL1));
							startActivity(intent);				
						}
					});
				}
				if (!dynamicText.VipGuestPass_Msg1URL2.equals("") && !dynamicText.VipGuestPass_Msg1URL2Text.equals("")) {
					linearlayoutMsg1Url2.setVisibility(View.VISIBLE);
					textviewMsg1Url2.setVisibility(View.VISIBLE);
					textviewMsg1Url2.setText(dynamicText.VipGuestPass_Msg1URL2Text);
					textviewMsg1Url2.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
								return;
							}
							Intent intent = new Intent(GuestsFragment.this.getActivity(), WebPageActivity.class);
							intent.putExtra("url", FormatURL(dynamicText.VipGuestPass_Msg1URL2));
							startActivity(intent);				
						}
					});
				}

			}
			// The second block follows the same rule as the first: its own text, or a link with
			// both URL and label.
			if (!dynamicText.VipGuestPass_Msg2Text.equals("") || 
					(!dynamicText.VipGuestPass_Msg2URL1.equals("") && !dynamicText.VipGuestPass_Msg2URL1Text.equals(""))
					|| (!dynamicText.VipGuestPass_Msg2URL2.equals("") && !dynamicText.VipGuestPass_Msg2URL2Text.equals(""))
					) {
					linearlayoutMsg2.setVisibility(View.VISIBLE);
					if (!dynamicText.VipGuestPass_Msg2Text.equals("")) {
						textviewMsg2.setText(dynamicText.VipGuestPass_Msg2Text);
						textviewMsg2.setVisibility(View.VISIBLE);
					}
					if (!dynamicText.VipGuestPass_Msg2URL1.equals("") && !dynamicText.VipGuestPass_Msg2URL1Text.equals("")) {
						linearlayoutMsg2Url1.setVisibility(View.VISIBLE);
						textviewMsg2Url1.setVisibility(View.VISIBLE);
						textviewMsg2Url1.setText(dynamicText.VipGuestPass_Msg2URL1Text);
						textviewMsg2Url1.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
									return;
								}
								Intent intent = new Intent(GuestsFragment.this.getActivity(), WebPageActivity.class);
								intent.putExtra("url", FormatURL(dynamicText.VipGuestPass_Msg2URL1));
								startActivity(intent);				
							}
						});
					}
					if (!dynamicText.VipGuestPass_Msg2URL2.equals("") && !dynamicText.VipGuestPass_Msg2URL2Text.equals("")) {
						linearlayoutMsg2Url2.setVisibility(View.VISIBLE);
						textviewMsg2Url2.setVisibility(View.VISIBLE);
						textviewMsg2Url2.setText(dynamicText.VipGuestPass_Msg2URL2Text);
						textviewMsg2Url2.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
									return;
								}
								Intent intent = new Intent(GuestsFragment.this.getActivity(), WebPageActivity.class);
								intent.putExtra("url", FormatURL(dynamicText.VipGuestPass_Msg2URL2));
								startActivity(intent);				
							}
						});
					}
			}

		}

	}

	/**
	 * Unlike GetSMSFullLink, this appends CustId, when a CustomerBasic is saved, without checking for an existing one.
	 * A "?" past position 0 selects "&" as the separator.
	 */
	private String FormatURL(String url) {
		Util util=new Util();
		// Unlike GetSMSFullLink, this does not check login state; a saved CustomerBasic alone is
		// enough to add the ID.
		CustomerBasic cb=(CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
		if (cb==null)
			return url;
		if (url.indexOf("?")>0) {
			return url +"&CustId="+cb.EncryptedID;
		} else {
			return url+"?CustId="+cb.EncryptedID;
		}
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.guests_fragment, container, false);
		AnalyticsLib.TrackScreen(this.getClass().getName()+".terms");
		// Registering the list is what routes long presses to onCreateContextMenu.
		registerForContextMenu((ListView)view.findViewById(R.id.listViewGuests));
		pBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Restores the spinner when a load started before this view was recreated is still
		// running.
		if (isTaskRunning)
			pBar.setVisibility(View.VISIBLE);
		// A load starts here only on first creation; onResume starts another on every resume.
		if(savedInstanceState==null) 
		{
			new GetGuests().execute(null, null, null);	
		}

		tvTerms= (Button) view.findViewById(R.id.tvFreepass_terms);
		tvTerms.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_guests), "G_T&C", "");
				// Here "this" is the anonymous listener, so the tracked name is built from the
				// listener's class rather than the fragment's.
				AnalyticsLib.TrackScreen(this.getClass().getName()+".terms");

				Terms_Click(v);
			}
		});



		textviewTitle= (TextView) view.findViewById(R.id.textviewTitle);
		textviewMsg1= (TextView) view.findViewById(R.id.textviewMsg1);
		textviewMsg1Url1= (TextView) view.findViewById(R.id.textviewMsg1Url1);
		textviewMsg1Url2= (TextView) view.findViewById(R.id.textviewMsg1Url2);
		textviewMsg2= (TextView) view.findViewById(R.id.textviewMsg2);
		textviewMsg2Url1= (TextView) view.findViewById(R.id.textviewMsg2Url1);
		textviewMsg2Url2= (TextView) view.findViewById(R.id.textviewMsg2Url2);
		linearlayoutMsg1Url1= (LinearLayout) view.findViewById(R.id.linearlayoutMsg1Url1);
		linearlayoutMsg1Url2= (LinearLayout) view.findViewById(R.id.linearlayoutMsg1Url2);
		linearlayoutMsg2Url1= (LinearLayout) view.findViewById(R.id.linearlayoutMsg2Url1);
		linearlayoutMsg2Url2= (LinearLayout) view.findViewById(R.id.linearlayoutMsg2Url2);
		linearlayoutTitle= (LinearLayout) view.findViewById(R.id.linearlayoutTitle);
		linearlayoutMsg1= (LinearLayout) view.findViewById(R.id.linearlayoutMsg1);
		linearlayoutMsg2= (LinearLayout) view.findViewById(R.id.linearlayoutMsg2);
		// The menu is tied to this view's lifecycle, so it is added again each time the view is
		// created.
		setupMenu();

		txtSendLink= (Button) view.findViewById(R.id.txtSendLink);

		// The label comes from the value GetSMSVerbiage read in onCreate.
		txtSendLink.setText(SMSVIPButtonText);
		txtSendLink.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// "smsto:" with no number lets the user pick the recipient; the body carries the
				// message with the link already substituted.
				Uri uri= Uri.parse("smsto:");
				Intent it= new Intent(Intent.ACTION_SENDTO, uri);

				it.putExtra("sms_body", SMSVIPMessage);
				startActivity(it);

			}
		});

		txtEmailLink= (Button) view.findViewById(R.id.txtEmailLink);
		txtEmailLink.setText(EmailVIPButtonText);
		txtEmailLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "mailto:" limits the chooser to email apps and no recipient is filled in;
				// subject and body come from the configured settings.
				Intent Email = new Intent(Intent.ACTION_SENDTO);
				Email.setData(Uri.parse("mailto:"));
				Email.putExtra(Intent.EXTRA_EMAIL, "");
				Email.putExtra(Intent.EXTRA_SUBJECT, EmailVIPLinkSubject);
				Email.putExtra(Intent.EXTRA_TEXT, EmailVIPMessage);
				startActivity(Intent.createChooser(Email, "Chooser Title"));
			}
		});		

		if (VIPSMSEmailSwitch == 0)
		{
			txtEmailLink.setVisibility(View.GONE);
			txtSendLink.setVisibility(View.GONE);

		}
		else {
			txtEmailLink.setVisibility(View.VISIBLE);
			txtSendLink.setVisibility(View.VISIBLE);
		}


		return view;
	}

	public void guestClicked(int position)
	{
	}

	//asynchronously load the VIP guests and show them in the list
	private class GetGuests extends G2AsyncTask<String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
		    	Lib lib = new Lib();
		    	// An exception makes the result "error", but onPostExecute ignores the result and
		    	// builds the list from whatever guests holds.
		    	guests = lib.GetVipGuests(getActivity().getApplicationContext());
			}
			catch(Exception ex)
			{
		        return "error";
			}
	        return "";
		}

		@Override
	    protected void onPreExecute()
		{
			// Runs on the main thread before the fetch, so pBar must already come from
			// onCreateView.
			isTaskRunning = true;
			pBar.setVisibility(View.VISIBLE);
	    }
		@Override
	    protected void onPostExecute(String result)
	    {
			try
			{
				// The list is filled only while the bar is on screen; otherwise the fetched guests
				// are kept but not shown, and isTaskRunning stays true.
				if (pBar.isShown())
				{
					pBar.setVisibility(View.GONE);
					isTaskRunning = false;
					// A null result becomes an empty list so the adapter always gets a non-null
					// collection.
					if (guests == null)
						guests = new ArrayList<VIPGuestBasic>();
					ListView view = (ListView) getView().findViewById(R.id.listViewGuests);
					// Each run builds a new adapter, so earlier removals made through removeGuest
					// are replaced by the fresh data.
					guestsAdapter = new GuestsAdapter(getActivity().getApplicationContext(), R.layout.guests_list_row, guests);
					view.setAdapter(guestsAdapter);
				}
	        }
	        catch(Exception ex) 
			{  }
	    }
	}

	private void Terms_Click(View v) {
		FragmentManager mgr= this.getActivity().getSupportFragmentManager();
		// The dialog is given the terms caption and the "terms" key, and is shown with an empty
		// tag.
		FreePassDialogFragment ds= FreePassDialogFragment.newInstance("", this.getString(R.string.freePass_TermsAndConditions_caption), "terms", "");
		ds.show(mgr, ""); 
	}

	private void setupMenu() {
		MenuProvider menuProvider = new MenuProvider() {
			@Override
			public void onCreateMenu(final Menu menu, final MenuInflater menuInflater) {
				// Both callbacks forward to public methods, so the menu logic can be called
				// without going through the provider.
				onCreateOptionsMenuNew(menu, menuInflater);
			}

			@Override
			public boolean onMenuItemSelected(final MenuItem menuItem) {
				return onOptionsItemSelectedNew(menuItem);
			}
		};
		// The provider goes on the hosting activity for the lifetime of this fragment's view,
		// so each new view adds it to the current activity and it is removed with the view.
		getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner());
	}

	public void onCreateOptionsMenuNew(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.guests_menu, menu);
		MenuItem mi= menu.findItem(R.id.menu_AddGuest);
		if (mi!=null) {
			// The add item comes from the menu resource and is hidden unless the setting turned
			// hasPlusMenu on.
			if (!hasPlusMenu) {
				mi.setVisible(false);
			}
		}
	}

	// handle button activities
	public boolean onOptionsItemSelectedNew(MenuItem item) {
		if (item.getItemId() == R.id.menu_AddGuest) {
			// The flag is checked again here, so the item does nothing even if it is shown some
			// other way.
			if (hasPlusMenu) {
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_guests), "G_Add My VIP Guests", "G_SelectClub");
				Intent i = new Intent(getActivity(), GuestsAddActivity.class);
				// The club is passed on only when set; a null club starts GuestsAddActivity
				// without it.
				if(club != null)
					i.putExtra("selectedClub", club);  		      			
				startActivity(i);
				return true;
			}
		}

		// Returning false leaves unhandled items to the activity's other menu providers.
		return false;
	}

}
