/*
 * Shows the About screen: a list of actions, the app and database version text, and hidden tap
 * sequences on an image. onCreate builds the labels and leaves out the profile-sync label when the
 * user is not logged in. onResume registers two local broadcast receivers, reads the legal links
 * from the club database, rebuilds the item list and attaches a new AboutAdapter; onPause
 * unregisters the receivers. A tapped row is sent to Navigate, which acts on the row's item id
 * rather than its position. The receivers react to the database-download and profile-sync
 * broadcasts with a toast, and the download one also refreshes the data date.
 */
package com.garrorex.garrorex.about;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.Lib;
import com.garrorex.api.ServerStatus;
import com.garrorex.app.AppUtil;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.MobileAppLink;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment {
	/**
	 * These flags are static, so every instance of this fragment shares them. onResume registers a
	 * receiver only while its flag is false, and onPause clears the flag after unregistering.
	 */
	private static boolean registered = false;
	private static boolean registered2 = false;

	private BaseActivity base;
	private ListView listView;
	/**
	 * LoadAdapterList fills this list and Navigate reads item ids from it by row position, so both
	 * must see the same contents as the adapter.
	 */
	ArrayList<AboutAdapter.AboutItem> list;
	private AboutAdapter adapter;
	private IntentFilter filter;
	private BroadcastReceiver receiver;

	private IntentFilter filter2;
	private BroadcastReceiver profileReceiver;
	static final String TERMS = "URL_TermsAndConditions";
	static final String PRIVACY = "URL_PrivacyPolicy";

	private String[] aboutNav;
	/**
	 * Indexed in step with aboutNav and ids; indices 5 and 6 share the download icon.
	 */
	private int[] icons = {Const.icon_ContactUs, Const.icon_ShareThisApp, Const.icon_ReviewThisApp, Const.icon_PrivacyPolicy, Const.icon_Terms, Const.icon_DownloadDB, Const.icon_DownloadDB};
	/**
	 * Action codes stored in AboutItem.id for Navigate. Each code equals its array index, so a row
	 * keeps its correct action even when rows before it are left out.
	 */
	private int[] ids = {0, 1, 2, 3, 4, 5, 6};

	// for easter egg test
	private boolean loggedIn;
	/**
	 * Each counter holds how many steps of its sequence have matched so far. All three sequences
	 * are checked independently on every input.
	 */
	private int eeCounterDevelopers = 0;
	private int eeCounterAPITest = 0;
	private int eeCounterNewHomeScreen = 0;
	/**
	 * true means a short tap and false a long press, as passed by the image listeners. For
	 * example, tap, tap, long, tap, tap, tap, long completes this sequence.
	 */
	private boolean[] CodeDevelopers = {true, true, false, true, true, true, false};
	private boolean[] CodeAPITest = {true, true, true, true, true, true, true, true, true, false};
	private boolean[] CodeNEWHOMESCREEN = {false, true, true, false, false, true, true};
	TextView version, dbversion;
	/**
	 * Legal links filled by GetApplink. They stay null until a matching database row is found, and
	 * while null their rows are not listed.
	 */
	MobileAppLink terms, Privacy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		base = (BaseActivity) getActivity();
		// Retaining the instance keeps fields such as the tap counters and the list across
		// configuration changes.
		setRetainInstance(true);
		// The label order must match icons and ids, because LoadAdapterList pairs the three arrays
		// by index.
		aboutNav = new String[]{getResources().getString(R.string.about_ContactUs), getResources().getString(R.string.about_ShareApp),
				getResources().getString(R.string.about_ReviewApp), getResources().getString(R.string.about_PrivacyPolicy),
				getResources().getString(R.string.about_Terms), getResources().getString(R.string.about_DownloadData),
				"Sync my profile"};

		// The action string must match the one DatabaseDownloaded checks, or the receiver ignores
		// the broadcast.
		filter = new IntentFilter("com.garrorex.DownloadClubDBService.intent.DOWNLOAD_COMPLETE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new DatabaseDownloaded();

		filter2 = new IntentFilter("com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE");
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		profileReceiver = new ProfileUpdated();

		Lib l = new Lib();
		loggedIn = l.IsUserLoggedIn(getActivity());

		list = new ArrayList<AboutAdapter.AboutItem>();

		// Logged-out users get only six labels, so LoadAdapterList never builds the profile-sync
		// row (id 6).
		if (!loggedIn)
			aboutNav = new String[]{getResources().getString(R.string.about_ContactUs), getResources().getString(R.string.about_ShareApp),
					getResources().getString(R.string.about_ReviewApp), getResources().getString(R.string.about_PrivacyPolicy),
					getResources().getString(R.string.about_Terms), getResources().getString(R.string.about_DownloadData)};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_fragment, container, false);

		listView = (ListView) view.findViewById(R.id.listView_About);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Navigate(position);
			}
		});

		// A short click feeds true and a long press feeds false into the tap sequences.
		final ImageView i = (ImageView) view.findViewById(R.id.imageView1);
		i.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EasterEggTest(true);

			}
		});
		i.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				EasterEggTest(false);
				// Returning true consumes the long press, so the short-click listener does not
				// also fire and feed a second input.
				return true;
			}
		});

		// Any failure while reading the package version or the data date is swallowed. The text
		// views then keep their layout text, and the view is still returned.
		try {
			version = ((TextView) view.findViewById(R.id.textView_AboutVersion));
			String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			version.setText("Version: " + versionName);
			dbversion = ((TextView) view.findViewById(R.id.textView_AboutData));
			AppUtil util = new AppUtil();
			dbversion.setText(util.GetDatabaseDataTime(getActivity()));

		} catch (Exception ex) {
		}

		return view;
	}

	/**
	 * Advances each sequence whose next expected input equals CorrectAnswer, and resets it to 0 on
	 * a mismatch. The wrong input is not retried as a first step: after three matched steps, a
	 * wrong input sets the counter to 0 even if it would start the sequence. A counter that
	 * reaches its sequence length fires its action and is reset in the same call, so the next call
	 * indexes from 0 again.
	 */
	private void EasterEggTest(boolean CorrectAnswer) {
		if (eeCounterDevelopers <= CodeDevelopers.length) {
			if (CodeDevelopers[eeCounterDevelopers] == CorrectAnswer)
				eeCounterDevelopers++;
			else
				eeCounterDevelopers = 0;
		}

		if (eeCounterAPITest <= CodeAPITest.length) {
			if (CodeAPITest[eeCounterAPITest] == CorrectAnswer)
				eeCounterAPITest++;
			else
				eeCounterAPITest = 0;
		}

		if (eeCounterNewHomeScreen <= CodeNEWHOMESCREEN.length) {
			if (CodeNEWHOMESCREEN[eeCounterNewHomeScreen] == CorrectAnswer)
				eeCounterNewHomeScreen++;
			else
				eeCounterNewHomeScreen = 0;
		}

		if (eeCounterDevelopers == CodeDevelopers.length) {
			eeCounterDevelopers = 0;

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle("Ta Dah");
			builder.setMessage("This app was built by Alex, Sam & Jordan\n\nWe Apologize for how it looks, the inconsistancies, and how slow it runs some times. \nWe have no control of the design or the backend servers.");

			builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.show();
		}
		if (eeCounterAPITest == CodeAPITest.length) {
			eeCounterAPITest = 0;

			// Starts the server status check; GetServerStatus shows the outcome in a dialog.
			new GetServerStatus().execute();

		}
		if (eeCounterNewHomeScreen == CodeNEWHOMESCREEN.length) {
			eeCounterNewHomeScreen = 0;
			// Stores the flag in the app-wide private preferences, so it persists after this
			// fragment is gone.
			SharedPreferences appValues = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = appValues.edit();
			e.putBoolean("Preference_EnableNewHomeScreen", true);
			e.apply();
			Toast.makeText(getActivity(), "New home screen option is now enabled on home page menu. ", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * position indexes list, and the stored id picks the action. Most actions call
	 * WarnIfNoConnection and stop when it returns false. Share and review track the analytics
	 * event before that check; the other actions track it after. Id 0 does nothing.
	 */
	private void Navigate(int position) {
		Intent I = null;

		switch (list.get(position).id) {

			case 0:
				break;

			case 1:

				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Share this App", "");
				if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
					break;
				}
				I = new Intent(Intent.ACTION_SEND);
				I.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_emailSubject));
				I.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.about_emailMessage)));
				// The chooser lets the user pick the app that sends the HTML-typed share text.
				I.setType("text/html");
				startActivity(Intent.createChooser(I, "Choose an Email client:"));

				break;

			case 2:
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Leave a Review", "");
				if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
					break;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_Review))));

				break;

			case 3:
				if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
					break;
				}

				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about), "A_Privacy Policy", "");
				if (Privacy != null) {
					I = new Intent(getActivity(), WebPageActivity.class);
					I.putExtra("url", Privacy.URL);
				}

				if (I != null) {
					startActivity(I);
				}

				break;

			case 4:

				if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
					break;
				}

				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_about), "A_TC", "");
				if (terms != null) {
					I = new Intent(getActivity(), WebPageActivity.class);
					I.putExtra("url", terms.URL);
					startActivity(I);
				}

				break;

			case 5:
				if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
					break;
				}

				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), getResources().getString(R.string.event_cat_menu),
						"hl_menu_downloadlatestclassschedule");
				AppUtil util = new AppUtil();
				boolean showAlert = true;
				// showAlert is passed as true to DownloadClubDB.
				util.DownloadClubDB(showAlert);
				break;

			case 6:
				if (!com.garrorex.lib.Lib.WarnIfNoConnection()) {
					break;
				}

				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), getResources().getString(R.string.event_cat_menu), "hl_menu_Syncmyprofile");
				ServiceUtil.GetCustomerProfile(true);
				break;

		}

	}

	/**
	 * Loads links in the "Legal" category for group and keeps those named TERMS or PRIVACY,
	 * compared ignoring case. A later row with the same name replaces an earlier one. If the
	 * database fails to open or throws, terms and Privacy keep their previous values. The local
	 * list shadows the field of the same name.
	 */
	private void GetApplink(String group) {
		List<MobileAppLink> list = new ArrayList<MobileAppLink>();
		try {
			ClubDBOpenHelper dbh = ClubDBOpenHelper.getInstance(getActivity());
			if (dbh.open()) {
				list = dbh.GetMobileLinks("Legal", group);
				for (MobileAppLink l : list) {
					if (l.Name.equalsIgnoreCase(TERMS)) {
						terms = l;
					} else if (l.Name.equalsIgnoreCase(PRIVACY)) {
						Privacy = l;
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onResume() {
		if (!registered) {
			// receiver
			LocalBroadcastManager l = LocalBroadcastManager.getInstance(getActivity());
			l.registerReceiver(receiver, filter);
			registered = true;
		}
		if (!registered2) {
			// receiver
			LocalBroadcastManager l = LocalBroadcastManager.getInstance(getActivity());
			l.registerReceiver(profileReceiver, filter2);
			registered2 = true;
		}
		super.onResume();

		// GetApplink must run before LoadAdapterList, which reads terms and Privacy to decide
		// whether the legal rows appear. A new adapter is built on every resume.
		GetApplink("About");
		LoadAdapterList();
		adapter = new AboutAdapter(getActivity(), list);
		listView.setAdapter(adapter);

	}

	@Override
	public void onPause() {
		// unregisterReceiver is called only when this code marked the receiver as registered. The
		// flag is cleared so the next onResume registers it again.
		if (registered && receiver != null) {
			// receiver
			LocalBroadcastManager l = LocalBroadcastManager.getInstance(getActivity());
			l.unregisterReceiver(receiver);
			registered = false;
		}
		try {
			// receiver
			if (registered2 && profileReceiver != null) {
				LocalBroadcastManager l = LocalBroadcastManager.getInstance(getActivity());
				l.unregisterReceiver(profileReceiver);
				registered2 = false;
			}
		} catch (Exception ex) {
		}
		super.onPause();
	}

	/**
	 * Rebuilds list from aboutNav starting at index 1, so the entry at index 0 is never shown.
	 * Entries 3 and 4 are added only when Privacy or terms was found, and then show the link's
	 * Text instead of the string resource. For example, a logged-in user with only the terms link
	 * found gets rows with ids 1, 2, 4, 5 and 6.
	 */
	private void LoadAdapterList() {
		list.clear();
		for (int i = 1; i < aboutNav.length; i++) {
			AboutAdapter.AboutItem item = new AboutAdapter.AboutItem();
			item.iconId = icons[i];
			item.name = aboutNav[i];
			item.id = ids[i];
			if (i == 3 || i == 4) {
				if (i == 3) {
					if (Privacy != null) {
						item.name = Privacy.Text;
						list.add(item);
					}
				}

				if (i == 4) {
					if (terms != null) {
						item.name = terms.Text;
						list.add(item);
					}
				}

			} else {
				list.add(item);
			}
		}

	}

	/**
	 * Handles the download-complete action by showing a toast and refreshing the data date through
	 * the receiver's context. It relies on dbversion having been set in onCreateView.
	 */
	public class DatabaseDownloaded extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garrorex.DownloadClubDBService.intent.DOWNLOAD_COMPLETE")) {
				Toast.makeText(getActivity(), "Database updated", Toast.LENGTH_SHORT).show();
				// update the layout

				AppUtil util = new AppUtil();
				dbversion.setText(util.GetDatabaseDataTime(context));
			}
		}
	}

	public class ProfileUpdated extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE")) {
				Toast.makeText(getActivity(), "Profile updated", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * doInBackground fetches the server status. Any exception becomes a status with WebSuccess
	 * false and the exception message, so a failure still produces something to display.
	 */
	private class GetServerStatus extends G2AsyncTask<String, ServerStatus> {
		@Override
		protected ServerStatus doInBackground(String... p) {
			try {
				Lib lib = new Lib();

				return lib.GetServerStatus();
			} catch (Exception ex) {
				ServerStatus result = new ServerStatus();
				result.WebSuccess = false;
				result.WebStatusMag = ex.getMessage();
				return result;
			}
		}

		@Override
		protected void onPostExecute(ServerStatus result) {
			// Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle("Server Status");
			String StatusMsg = "";
			// On web success the message shows the status code, the message only if it is
			// non-empty, and the web host. It then shows either the app host with the DB outcome,
			// or the app-tier error. On failure it shows only the code and message.
			if (result.WebSuccess) {
				StatusMsg += "API call status: " + result.WebStatusCode;
				if (result.WebStatusMag.length() > 0)
					StatusMsg += " - " + result.WebStatusMag + "\n";
				else
					StatusMsg += "\n";
				StatusMsg += "\nWeb Host Name: " + result.WebHostName + "\n";
				if (result.AppSuccess) {
					StatusMsg += "\nApp Host Name: " + result.AppHostName + "\n";
					if (result.DBSuccess) {
						StatusMsg += "\nDB call was Ok";
					} else {
						StatusMsg += "\nDB call failed\n" + result.DBErrorMsg;
					}
				} else {
					StatusMsg += "\nApp tier call failed: " + result.AppErrorMsg;
				}
			} else {
				StatusMsg += "API call status: " + (result.WebStatusCode).toString() + " - " + result.WebStatusMag;
			}
			builder.setMessage(StatusMsg);

			builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.show();

		}
	}

}
