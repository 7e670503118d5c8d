/*
 * Runs the member sign-in screen. It checks that a username and password were typed, calls the
 * login API in a task, and then either starts PIN setup for a different member or sends the user
 * back to the caller or to a destination named by the launching intent's "camefrom" extra.
 * onCreate reads that extra and creates the lib and util helpers that the inner tasks share.
 * onCreateView wires the buttons and, when the club database holds a login link, starts
 * GetThumbnail to show a video preview. Login shares the userName, password and view fields with
 * the fragment, disabling the inputs while it runs.
 */
package com.garrorex.garrorex.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.MobileAppLink;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.ContactlessCheckinActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.search.findclass.ReservationPassListActivity;
import com.garrorex.garrorex.util.YouTubePlayerActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceLib;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.net.URL;

public class LoginFragment extends Fragment {
	private static final String LOG = "Login";
	private EditText userNameEditText, pwdEditText;
	private Button loginButton, createButton, forgotButton, btnScan;
	private ProgressBar pBar;
	private Lib lib;
	private String userName, password, message;
	private Util util;
	/**
	 * An empty default makes onPostExecute fall back to returnToHome when no origin extra was
	 * given.
	 */
	private String cameFrom = "";

	private FrameLayout frPlayVideo;
	private ImageView imgThumbnail, imgPlayVideo;
	LinearLayout llVideo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lib = new Lib();						util = new Util();	
		// Keeps this instance, and with it the lib, util and cameFrom fields, across configuration
		// changes. Views are still rebuilt in onCreateView.
		setRetainInstance(true);
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			cameFrom = extras.getString("camefrom", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.login_fragment, container, false);

		pBar = (ProgressBar)v.findViewById(R.id.progressBar_login);
		
		frPlayVideo = (FrameLayout)v.findViewById(R.id.relativeLayout_PlayVideo);
		imgPlayVideo = (ImageView)v.findViewById(R.id.imgPlayVideo);
		imgThumbnail = (ImageView)v.findViewById(R.id.imageView_SearchClassVideo);
		llVideo = (LinearLayout) v.findViewById(R.id.llVideo);
		
		try{
			ClubDBOpenHelper ClubDB=ClubDBOpenHelper.getInstance(getActivity());
			// Only the first link returned for the two "Login" arguments is previewed. With no
			// links, both video containers are hidden.
			if (ClubDB.open()){
				java.util.ArrayList<MobileAppLink> AppLinkList = ClubDB.GetMobileLinks("Login", "Login");
				ClubDB.close();
				if(AppLinkList.size() > 0){
					GetThumbnail task = new GetThumbnail();
					task.execute(AppLinkList.get(0).URL);
				}
				else
				{
					llVideo.setVisibility(View.GONE);
					frPlayVideo.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception ex){
			// Any failure while reading the links hides only the play frame, and llVideo keeps its
			// layout visibility.
			frPlayVideo.setVisibility(View.GONE);
		}

		loginButton = (Button)v.findViewById(R.id.button_Login);	
		createButton = (Button)v.findViewById(R.id.button_LoginCreate);
		forgotButton = (Button)v.findViewById(R.id.button_LoginForgotPwd);
		btnScan = (Button) v.findViewById(R.id.btnScan);
		userNameEditText = (EditText)v.findViewById(R.id.editText_LoginUserName);
		pwdEditText = (EditText)v.findViewById(R.id.editText_LoginPassword);


		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QRScanLoginInDialog();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login),
					getResources().getString(R.string.event_cat_login), "hnl_login_direct_login", "");	
				// Reset on each click so the message lists only the fields missing now. For
				// example, if both fields are empty it holds the username prompt, a newline, then
				// the password prompt.
				message = "";
				com.garrorex.lib.Lib.HideKeyboard(view);
				userName = userNameEditText.getText().toString();
				if(userName.equalsIgnoreCase(""))
					message += getString(R.string.login_userName) + "\n";
				password = pwdEditText.getText().toString();
				if(password.equalsIgnoreCase(""))
					message += getString(R.string.login_enterpassword);
				if (userName.equalsIgnoreCase("") || password.equalsIgnoreCase("")){					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					LoginDialogFragment dialog = LoginDialogFragment.newInstance(message);
					// The built message doubles as the fragment tag.
					dialog.show(fm, message);
				}
				else if(com.garrorex.lib.Lib.WarnIfNoConnection()) {
					// The task starts only when WarnIfNoConnection returns true.
					new Login().execute();
				}				      
			}
		});

		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login),
					getResources().getString(R.string.event_cat_login), "hnl_login_create_newaccount", "");	
				com.garrorex.lib.Lib.HideKeyboard(view);
				// The create and forgot buttons start the same activity with an empty barcode.
				// Only the mode extra, "Create" here and "Reset" for forgot, differs.
				Intent i = new Intent(getActivity(), LoginIdentificationActivity.class);
				i.putExtra("com.garrorex.garrorex.login.Mode", "Create");
				i.putExtra("com.garrorex.garrorex.login.BARCODE", "");

				startActivity(i);
			}
		});

		forgotButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login),
					getResources().getString(R.string.event_cat_login), "hnl_login_forgot_username_password", "");	
				com.garrorex.lib.Lib.HideKeyboard(view);
				Intent i = new Intent(getActivity(), LoginIdentificationActivity.class);
				i.putExtra("com.garrorex.garrorex.login.Mode", "Reset");
				i.putExtra("com.garrorex.garrorex.login.BARCODE", "");
				startActivity(i);
			}
		});
		
		com.garrorex.lib.Lib.HideKeyboard(v);
		return v;
	}

	private void QRScanLoginInDialog() {
		// A confirmation dialog. Continue fires the still-image camera intent action, and Cancel
		// just dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Scan QR Code to Login In and enable Mobile Membership Card");
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(true){
					final Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
					startActivity(cameraIntent);
				}else{
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The hide runs 200 ms after resume, and getView() is read when the runnable fires, not
		// when it is posted.
		new Handler().postDelayed(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	com.garrorex.lib.Lib.HideKeyboard(getView());
	        }
	    }, 200L);
	}
	
	/**
	 * Locks the inputs for the duration of a login call. btnScan is not in this list, so it stays
	 * usable.
	 */
	private void enableItems(boolean b) {
		loginButton.setEnabled(b);
		createButton.setEnabled(b);
		forgotButton.setEnabled(b);
		userNameEditText.setEnabled(b);
		pwdEditText.setEnabled(b);
	}

	private void deletepin() {
		new Lib().clearDigitalPin();
	}
	
	
	private void returnToHome() {

		// When started for a result, this reports RESULT_OK and closes. Otherwise it restarts
		// MainActivity as the root of a new task.
		if (getActivity().getCallingActivity() != null) {

			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();


		} else {

			Intent i = new  Intent(getActivity(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////////
	private class Login extends G2AsyncTask<Void, ApiCallResults> {
		private CustomerProfile cp;
		/**
		 * Set in doInBackground and read in onPostExecute. It is true when the typed credentials
		 * differ from the stored user, and it drives the clearing of favourites and the PIN
		 * creation dialog.
		 */
		private boolean newUser = false;

		@Override
        protected void onPreExecute() {
			// The visible bar also acts as the flag that onPostExecute checks before re-enabling
			// the inputs.
			pBar.setVisibility(View.VISIBLE);
			enableItems(false);
		}

		@Override
		protected ApiCallResults doInBackground(Void... params) {
			ApiCallResults res = new ApiCallResults();
			Context c = App.AppContext();
			MemberAccount u = lib.GetUser(c);

			// returning user logged in, we need to check if member has switched accounts
			// the username and password in memory will not be the same as they typed in

			if (!userName.equals(u.Username) || !password.equals(u.Password)) {
				// Either field differing is enough. For example, the same username with a new
				// password is also treated as a new user.
				newUser = true;
			}
			else {
				newUser = false;
			}

			try{
				AppUtil au = new AppUtil();
				Log.d("krg", "Login: Start login call");
				// res is replaced by the login result. On failure it is returned as is, message
				// included.
				res = lib.Login(getActivity(), userName, password);
				Log.d("krg","Login: Finish login call - Status: " + res.Success);

				if(res.Success){
					lib.SetLoggedInFlag(getActivity(), true);

					if(newUser){

						// save username and password

						u.Username = userName;
						u.Password = password;
						// The user object from GetUser is saved back with the typed credentials,
						// and a freshly constructed CheckinValues2 is saved as well.
						lib.SaveUser(c, u);
						CheckinValues2 cv2 = new CheckinValues2();
						AppUtil apputil = new AppUtil();
						apputil.SaveCheckinValues(cv2);
					}

					AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login),
						getResources().getString(R.string.event_cat_login), "hnl_login_direct_login", "");	
					ServiceUtil.DownloadBannerService(true);
					ServiceUtil.DownloadClassReservations(true);
					ServiceUtil.ReserveCourtService(true);
					ServiceUtil.GetReservationsService(true);
					ServiceLib sl = new ServiceLib();
					// res is overwritten by the profile result. A failed profile fetch therefore
					// makes the whole login report failure, even though the logged-in flag is
					// already set.
					res= sl.getCustomerProfile(c);		//Full profile here!!
				}
			} catch (Exception e) {
				// Any exception, including one from the profile fetch, becomes a failure, and
				// res.Message keeps whatever it already held.
				res.Success = false;
				if (e.getMessage()!=null)
					Log.e(LOG,e.getMessage());
			}
			return res;
		}

		@SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(final ApiCallResults res) {
			try{			
				Context c = App.AppContext();
				if(pBar.getVisibility() == View.VISIBLE){
					// Re-enabling is tied to the bar still being visible, so it happens once per
					// task.
					enableItems(true);
					pBar.setVisibility(View.GONE);
				}
				
				if (res.Success) {
					ServiceUtil.DownloadClubDb(true);
	
					ServiceUtil.DownloadAchievements(false);
					util = new Util();
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = settings.edit();
					SharedPreferences.Editor ed = App.AppContext()
						.getSharedPreferences(
							"private_preferences", Context.MODE_PRIVATE)
						.edit();
					// Like every edit made through editor and ed, this is only written by the
					// apply calls below.
					editor.putLong("HomeScreen_LastRefreshTime", 0);
					// Tracking
					TrackingLib tl = new TrackingLib();
					tl.UserTrack(App.AppContext(), "LogInSuccessful");
					// Upload tracking data
					ServiceUtil.TrackingUploadService(false);
					
					// if we have a new user, delete favorites and pins
					
					if (newUser) {
						// For a different member, the previous member's PIN file and favourite
						// files are removed and their favourites are refreshed.
						c.deleteFile("4-digitpin");
						long favoriteFlagDefaultValue = 0;  // 0 means never processed
						editor.putLong("lastProcessed_Favorites", favoriteFlagDefaultValue);
						ed.putBoolean("update_pushmsg_customerid", true);
						c.deleteFile("FavoriteClubs");
						c.deleteFile("FavoriteClasses");
						c.deleteFile("FavoriteInstructors");
						Log.d("krg", "Login: Start UpdateFavoritesService");
						ServiceUtil.UpdateFavoritesService(false);
						// clear notifications
						NotificationsLib nl = new NotificationsLib();
						nl.ClearNotificationsForOtherMembers();
						LAFWidget.update();
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login),
							getResources().getString(R.string.event_cat_login), "hnl_login_direct_login", "");	
					}
					// Commit the edits after we delete the pin
					editor.apply();
					ed.apply();
					
					if (newUser) {

						// launch pin creation

						FragmentManager fm = getActivity().getSupportFragmentManager();
						// A new member goes straight to PIN creation in "create" mode, and this
						// branch does not navigate anywhere else.
						DigitPinDialogFragment dialog = DigitPinDialogFragment.newInstance("", "", "", "", "create", "");
						dialog.show(fm, "");

					}
					else {
						// this user is not new, continue

						Lib lib = new Lib();
						lib.SetLoggedInFlag(getActivity(), true);
						// When launched for a result, this returns RESULT_OK with a placeholder
						// extra and closes. Otherwise it routes by cameFrom.
						if (getActivity().getCallingActivity() != null) {
							Intent returnIntent = new Intent();
							returnIntent.putExtra("test", "test");
							getActivity().setResult(Activity.RESULT_OK, returnIntent);
							getActivity().finish();
						} else {
							// The comparison is case-sensitive, so "reservationpassListactivity"
							// must keep its capital L. Any unrecognised value goes home.
							if (cameFrom.length() > 0) {
								if (cameFrom.equals("notificationsactivity")) {
									Intent intentN = new Intent(getActivity(), NotificationsActivity.class);
									startActivity(intentN);
								}
								else if (cameFrom.equals("contactlesscheckinactivity")) {
									Intent intentMMC = new Intent(getActivity(), ContactlessCheckinActivity.class);
									startActivity(intentMMC);
								}
								else if (cameFrom.equals("reservationpassListactivity")) {
									Intent intentRPassLst = new Intent(getActivity(), ReservationPassListActivity.class);
									startActivity(intentRPassLst);
								} else
								{
									returnToHome();
								}
							} else {
								returnToHome();
							}
						}
					}
				}else {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// An empty server message is replaced by a generic one. A null Message throws
					// into the catch below, which only logs it.
					if(res.Message.equals(""))
						res.Message = "We are unable to log you in right now.  Please try again later.";
					LoginDialogFragment dialog = LoginDialogFragment.newInstance(res.Message);
					dialog.show(fm, res.Message);
				}
			}
			catch(Exception e){
				// Any error in this handler is only logged, and no dialog is shown.
				Log.d("krg", "Login: Error in Login: " + e.getMessage());
			}
			Log.d("krg", "Login: done");
		}
	}


	/**
	 * Fetches the preview frame for a video link, then makes the play frame open that video.
	 */
	private class GetThumbnail extends G2AsyncTask<String, Bitmap>{
		boolean success = false;
		String url;
		String youTubeId;

		@Override
		protected Bitmap doInBackground(String... params) {

			try {
				url = params[0];
				// For example, "watch?v=abc&t=5" yields "abc": the id is taken after "v=" and cut
				// at the first "&". A value with no "=" is used as the id itself.
				if(url.indexOf("=") > 0){
					youTubeId = url.substring(url.indexOf("v=") + 2);
					if(youTubeId.indexOf("&") > 0){
						youTubeId = youTubeId.substring(0, youTubeId.indexOf("&"));
					}
				}
				else{
					youTubeId = url;
				}

				// The image address is built from the extracted id. Any failure here returns null
				// with success left false.
				String imgUrl ="http://img.youtube.com/vi/"+ youTubeId + "/0.jpg";
				Bitmap b = BitmapFactory.decodeStream(new URL(imgUrl).openConnection().getInputStream());

				success = true;
				return b;

			} catch (Exception e) {
				success = false;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			try {
				imgThumbnail.setImageBitmap(b);

				// The thumbnail view is shown even when the bitmap is null, but the play icon
				// appears only after a successful download.
				if(success){
					imgPlayVideo.setVisibility(View.VISIBLE);
				}
				imgThumbnail.setVisibility(View.VISIBLE);
				frPlayVideo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnalyticsLib.TrackScreenEvent("ClassDetails_PlayVideo");

						try{
							// If the player activity cannot start, the check for an installed
							// YouTube app package decides which message to show.
							Intent i = new Intent(getActivity(), YouTubePlayerActivity.class);
							i.putExtra("url", GetThumbnail.this.youTubeId);
							startActivity(i);
						}
						catch(Exception ex){
							PackageManager pm = getActivity().getPackageManager();
							Intent appLaunchIntent = pm.getLaunchIntentForPackage("com.google.android.youtube");
							if(appLaunchIntent == null){
								Toast.makeText(getActivity(), "The YouTube player is not currently installed or is disabled.", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(getActivity(), "Unable to play video at this time. Check to see that you have a network connection.", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
			catch(Exception ex){
				
			}
		}
		
	}
}
