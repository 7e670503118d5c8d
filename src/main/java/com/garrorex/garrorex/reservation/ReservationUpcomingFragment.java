/*
 * Shows one upcoming reservation in a fragment and lets the user get directions, share, cancel it
 * or, for courts, move it to another court. The fragment's TypeID argument picks the title and
 * where to navigate, while the reservation's own TypeID picks the photo, button behaviour and
 * share text. Cancelling and changing courts go through dialogs that report back via
 * onActivityResult, which then start background tasks. Each task sets the static progress fields,
 * shows a progress dialog and, on success, closes this fragment and either relaunches the list
 * activity or broadcasts RESERVATION_UPDATED.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.AmenityAvailability;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CancelAppointmentValidationResponse;
import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.app.WorkoutCalendar;
import com.garrorex.esporta.R;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReservationUpcomingFragment extends Fragment {
	/**
	 * Request code the cancel confirmation dialog reports back with for personal training;
	 * onActivityResult starts CancelTrainingReservation when it returns with RESULT_OK.
	 */
	private static final int CANCEL_TRAINING = 1000;
	/**
	 * Request code for the court cancel confirmation; an OK result starts CancelCourtReservation.
	 */
	private static final int CANCEL_COURT = 2000;
	public static final int CHANGE_COURT_REQUEST = 3000;
	/**
	 * Result code, distinct from the Activity.RESULT_* values, that onActivityResult requires
	 * before reading the chosen court from the ALTER_COURT extra.
	 */
	public static final int CHANGE_COURT_RESULT = 4000;
	public static final String ALTER_COURT = "com.garrorex.garrorex.reservation.alternateCourt";
	/**
	 * Local broadcast action sent after a successful cancel when the fragment was opened with
	 * cameFrom "calendar", in place of relaunching an activity.
	 */
	public static final String RESERVATION_UPDATED = "com.garrorex.garrorex.reservation.reservationUpdated";

	private Button directionsButton;
	private Button cancelButton;
	private Button shareButton;
	private Button changeCourtButton;
	private Button btnClose;
	private ImageView mProfileImageView;
	private TextView mTrainerNameTextView;
	private TextView mDayTextView;
	private TextView mClubDescriptionTextView;
	private TextView mClubAddress;
	private TextView mClubCityState;
	private UpcomingReservation upcoming;
	private Club club;
	/**
	 * Shared progress dialog; each task's onPreExecute replaces it and onPostExecute dismisses it.
	 */
	private LafProgressDialog dialog;
	private G2AsyncTask task;
	/**
	 * These three are static, so they outlive a recreated fragment; onActivityCreated reads them
	 * to show the same progress dialog again while a task is still marked running.
	 */
	private static boolean isTaskRunning = false;
	private static String title;
	private static String message;
	/**
	 * Taken from the arguments (defaulting to 1) and used for the title and navigation; button
	 * behaviour reads upcoming.TypeID instead.
	 */
	private int TypeID;
	/**
	 * Empty unless the three-argument newInstance passed a value; an empty value makes closeDialog
	 * relaunch a list activity, and "calendar" makes the cancel tasks broadcast instead.
	 */
	private String cameFrom = "";

	/**
	 * Same as the three-argument factory with an empty cameFrom, so closing returns to a
	 * reservation list.
	 */
	public static Fragment newInstance(UpcomingReservation currentReservation, int typeID) {
		Bundle args = new Bundle();
		args.putSerializable("upcomingReservations", currentReservation);
		args.putSerializable("ReservationTypeID", typeID);
		args.putString("CameFrom", "");
		Fragment fragment = new ReservationUpcomingFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public static Fragment newInstance(UpcomingReservation currentReservation, int typeID, String cameFrom) {
		Bundle args = new Bundle();
		args.putSerializable("upcomingReservations", currentReservation);
		args.putSerializable("ReservationTypeID", typeID);
		args.putString("CameFrom", cameFrom);
		Fragment fragment = new ReservationUpcomingFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments there is nothing to show, so it returns to ReservationActivity with
		// CLEAR_TOP; upcoming stays null and the later null checks keep the view empty.
		if (getArguments() == null) {
			Intent intent = new Intent(getActivity(), ReservationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else {
			upcoming = (UpcomingReservation) getArguments()
					.getSerializable("upcomingReservations");
			cameFrom = getArguments().getString("CameFrom", "");
			TypeID = getArguments().getInt("ReservationTypeID", 1);
			// A missing reservation sends the user to the list matching the type: 1 to
			// ReservationActivity, 3 to CTReservationActivity, anything else to WorkoutCalendar.
			if (upcoming == null) {
				Intent intent = null;
				if (TypeID == 1) {
					intent = new Intent(getActivity(), ReservationActivity.class);
				} else if (TypeID == 3) {
					intent = new Intent(getActivity(), CTReservationActivity.class);
				}
				else {
					intent = new Intent(getActivity(), WorkoutCalendar.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		}

		// Keeps this instance, its reservation and running-task references across configuration
		// changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.reservation_fragment_upcoming, container, false);

		mProfileImageView = (ImageView) v.findViewById(R.id.imageView_profilePicture);
		mTrainerNameTextView = (TextView) v.findViewById(R.id.textView_trainerName);
		mDayTextView = (TextView) v.findViewById(R.id.textView_dayDate);
		mClubDescriptionTextView = (TextView) v.findViewById(R.id.textView_clubDescription);
		directionsButton = (Button) v.findViewById(R.id.button_directions);
		directionsButton.setEnabled(false);
		changeCourtButton = (Button) v.findViewById(R.id.button_changeCourt);
		cancelButton = (Button) v.findViewById(R.id.button_cancel);
		shareButton = (Button) v.findViewById(R.id.button_share);
		btnClose = (Button) v.findViewById(R.id.btnClose);


		// Only court reservations (TypeID 2) can change court, so the button is removed from
		// layout for every other case, including a null reservation.
		if (upcoming == null || upcoming.TypeID != 2)
			changeCourtButton.setVisibility(View.GONE);

		mClubAddress = (TextView) v.findViewById(R.id.textView_clubAddress);
		mClubCityState = (TextView) v.findViewById(R.id.textView_clubCityState);
		TextView txtTitle =  (TextView) v.findViewById(R.id.txtTitle);
		// Types 1 and 3 both count as personal training here; every other value gets the court
		// title.
		if (TypeID == 1  || TypeID == 3) {
			txtTitle.setText("Personal Training Reservation");
		}
		else {
			txtTitle.setText("Court Reservation");

		}

		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After recreation a task may still be running with its old dialog gone; the static title
		// and message let the same progress dialog be shown again.
		if (isTaskRunning && (dialog == null || !dialog.isShowing())) {
			dialog = LafProgressDialog.show(getActivity(), title, message);
		}
	}

	public void onResume() {
		super.onResume();
		// Order matters: loadListeners enables the directions button, so the offline check must
		// run after it to leave every button disabled when there is no connection.
		loadReservationInformation();
		loadListeners();
		// A ConnectionState of -1 is handled as no network: a toast is shown and all four action
		// buttons are disabled.
		if(Lib.ConnectionState()== -1)
		{
			Toast.makeText(App.AppContext(), App.AppContext().getString(R.string.nonetwork),Toast.LENGTH_SHORT).show();
			directionsButton.setEnabled(false);
			changeCourtButton.setEnabled(false);
			cancelButton.setEnabled(false);
			shareButton.setEnabled(false);
		}
		if (upcoming != null) {
			GetClubInfo();
		}
	}

	public void onDetach() {
		super.onDetach();

		// Dismisses a progress dialog still open when the fragment leaves its activity.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// Results come from the confirmation and change-court dialogs, which target this fragment
		// with one of the request codes below.
		if (requestCode == CANCEL_TRAINING) {
			if (resultCode == Activity.RESULT_OK) {
				CancelTrainingReservation cancelTask = new CancelTrainingReservation(upcoming);
				task = cancelTask;
				cancelTask.execute();
			}
		}
		else if (requestCode == CANCEL_COURT) {
			if (resultCode == Activity.RESULT_OK) {
				AnalyticsLib.TrackEvent(App.AppContext().getResources()
						.getString(R.string.event_cat_reservations), "R_Upcoming", "R_UpcomRB_Cancel");
				CancelCourtReservation cancelTask = new CancelCourtReservation(upcoming);
				task = cancelTask;
				cancelTask.execute();
			}
		}
		else if (requestCode == CHANGE_COURT_REQUEST) {
			if (resultCode == CHANGE_COURT_RESULT) {
				if (data != null) {
					AmenityAvailability aa = (AmenityAvailability) data.getSerializableExtra(ALTER_COURT);
					// The appointment and chosen amenity IDs are passed as strings and parsed back
					// to ints in ChangeAppointmentCourt.doInBackground.
					String[] params = {String.valueOf(upcoming.AppointmentID), String.valueOf(aa.AmenitiesID)};
					ChangeAppointmentCourt changeTask = new ChangeAppointmentCourt();
					task = changeTask;
					changeTask.execute(params);
				}
			}
		}

	}

	/**
	 * Returns true only if the reservation starts at least 720000 ms (12 minutes) from now. A
	 * start 20 minutes away gives a diff of 1,200,000 and returns true; 5 minutes away gives
	 * 300,000 and returns false. A start string that does not match the pattern, including one
	 * without the .SSS part, fails to parse and also returns false.
	 */
	private boolean IsWithinClassCancelWindow() {
		Calendar now = Calendar.getInstance();
		Date startDate = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		try {
			startDate = formatter.parse(upcoming.StartDateTime);
		}
		catch (Exception ex1) {

		}

		if (startDate == null) {
			return false;
		}

		long diff = startDate.getTime() - now.getTimeInMillis();

		if (diff < 720000) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Looks up the club from the local database by ClubID and stores it in the club field, which
	 * the directions listener and GetAlternateCourts both read later.
	 */
	private void loadListeners() {
		if (upcoming == null)
			return;
		ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(getActivity());
		clubDB.open();
		club = clubDB.getClubByClubID(String.valueOf(upcoming.ClubID));
		clubDB.close();

		// Directions need the club's coordinates, so the button stays disabled when the club is
		// not in the database.
		directionsButton.setEnabled(club != null);
		directionsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticsLib.TrackScreenEvent("UpcomingRes_GetDirections");
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + club.getLatitude() + "," + club.getLongitude()));
				startActivity(i);
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
				AnalyticsLib.TrackScreenEvent("UpcomingRes_CancelRes");
				// Type 1 asks the server to validate the cancel first and shows the confirmation
				// only after that; types 3 and 2 show a confirmation dialog at once.
				if (upcoming.TypeID == 1) {
					CancelAppointmentValidation validationTask = new CancelAppointmentValidation(upcoming.AppointmentID);
					task = validationTask;
					validationTask.execute();
				}
				else if (upcoming.TypeID == 3) {
					// The refund wording depends on IsWithinClassCancelWindow: a full refund when
					// the start is at least 12 minutes away, otherwise the late-fee text.
					CancelDialogFragment fragment = CancelDialogFragment.newInstance(IsWithinClassCancelWindow() ? "Are you sure you want to cancel this reservation?</n>Your Booking Fee will be refunded." : "Are you sure you want to cancel this reservation?</n>Your Booking Fee minus $10 late cancel fee will be refunded.", "Cancel Personal Training");
					fragment.setTargetFragment(ReservationUpcomingFragment.this, CANCEL_TRAINING);
					fragment.show(mFragmentManager, null);
				}
				else if (upcoming.TypeID == 2) {
					CancelDialogFragment fragment = CancelDialogFragment.newInstance("Are you sure you want to cancel this reservation?", "Cancel Court Reservation");
					fragment.setTargetFragment(ReservationUpcomingFragment.this, CANCEL_COURT);
					fragment.show(mFragmentManager, null);
				}

			}

		});

		changeCourtButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (upcoming.TypeID == 2) {
					AnalyticsLib.TrackScreenEvent("UpcomingRes_ChangeCourt");
					GetAlternateCourts courtsTask = new GetAlternateCourts();
					task = courtsTask;
					courtsTask.execute(upcoming);
				}
			}

		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDialog();
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closeDialog();
				AnalyticsLib.TrackScreenEvent("UpcomingRes_ShareDetails");
				// The local message declared below shadows the static progress message, so
				// building the share text leaves the progress dialog text untouched.
				if (upcoming.TypeID == 1 || upcoming.TypeID == 3) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// The later setType call replaces this one, so the intent is sent as
					// text/plain.
					emailIntent.setType("message/rfc822");

					String appName = getActivity().getString(com.rensavia.graphview.R.string.app_name);
					String trainerName = upcoming.TrainerName;
					String date = getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime);
					String time = Lib.FormatTimeString(upcoming.StartDateTime) + " to " + Lib.FormatTimeString(upcoming.EndDateTime);
					String clubDescription = upcoming.ClubDescription;


					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							appName + ": Personal Training Reservation");
					emailIntent.setType("text/plain");

					String message = clubDescription + "\n" +
							trainerName + "\n" +
							date + "\n" +
							time + "\n\n";

					emailIntent.putExtra(Intent.EXTRA_TEXT, message);
					getActivity().startActivity(emailIntent);
				}
				else if (upcoming.TypeID == 2) {
					closeDialog();
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");

					String appName = getActivity().getString(com.rensavia.graphview.R.string.app_name);
					String description = upcoming.AmenityDescription;
					String date = getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime);
					String time = Lib.FormatTimeString(upcoming.StartDateTime) + " to " + Lib.FormatTimeString(upcoming.EndDateTime);
					String clubDescription = upcoming.ClubDescription;


					emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + ": Court Reservation");
					emailIntent.setType("text/plain");

					String message = clubDescription + "\n" +
							description + "\n" +
							date + "\n" +
							time + "\n\n";

					emailIntent.putExtra(Intent.EXTRA_TEXT, message);
					getActivity().startActivity(emailIntent);
				}
			}
		});
	}

	/**
	 * Removes this fragment and, when no origin was given, relaunches a list with CLEAR_TOP:
	 * TypeID 1 goes to ReservationActivity and 2 to CTReservationActivity, while other types only
	 * remove the fragment.
	 */
	private void closeDialog()
	{
		closeWindow();
		if (cameFrom.length() == 0) {
			if (TypeID == 1) {
				Intent intent = new Intent(getActivity(), ReservationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if (TypeID == 2) {
				Intent intent = new Intent(getActivity(), CTReservationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	/**
	 * Finds the fragment by its class-name tag, so it only removes it if it was added under that
	 * tag; otherwise nothing happens.
	 */
	private void closeWindow() {
		FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
		Fragment frag = mFragmentManager.findFragmentByTag(ReservationUpcomingFragment.class.getName());
		if (frag != null) {
			mFragmentManager.beginTransaction().remove(frag)
					.commit();
		}
	}

	private void loadReservationInformation() {
		if (upcoming != null) {
			loadBitmap(upcoming.TrainerID, mProfileImageView);

			// Load trainer information
			if (upcoming.TypeID == 1 || upcoming.TypeID == 3)
				mTrainerNameTextView.setText(Html.fromHtml("<b>" + upcoming.TrainerName + "</b>"));
			else if (upcoming.TypeID == 2)
				mTrainerNameTextView.setText(Html.fromHtml("<b>" + upcoming.AmenityDescription + "</b>"));

			mDayTextView.setText(Html.fromHtml("<b>" + getDayString(upcoming.day) + ", " + Lib.FormatDateString(upcoming.StartDateTime) + "</b>"));
			mClubDescriptionTextView.setText(upcoming.ClubDescription);
		}
	}

	/**
	 * Maps 1 to 7 to Sunday through Saturday, matching the numbering of java.util.Calendar's
	 * DAY_OF_WEEK; any other value gives an empty string.
	 */
	private String getDayString(int day) {
		switch (day) {
			case 1:
				return "Sunday";
			case 2:
				return "Monday";
			case 3:
				return "Tuesday";
			case 4:
				return "Wednesday";
			case 5:
				return "Thursday";
			case 6:
				return "Friday";
			case 7:
				return "Saturday";
		}

		return "";
	}

	/**
	 * For types 1 and 3 it searches the cached trainer photos for a matching trainerID and shows a
	 * cropped copy, or a cropped placeholder if none matches. If the cache cannot be loaded, the
	 * image is left unchanged. Other types show a fixed court drawable.
	 */
	public void loadBitmap(int trainerID, ImageView profileImage) {

		if (upcoming.TypeID == 1 || upcoming.TypeID == 3) {
			Util util = new Util();
			CacheTrainerPhoto photo = (CacheTrainerPhoto) util.LoadObject(getActivity(), "cachedTrainerPictures");

			if (photo != null && photo.photos != null) {
				for (CacheTrainer ct : photo.photos) {
					if (ct.trainerID == trainerID) {
						profileImage.setImageBitmap(Lib.getCroppedBitmap(getActivity(), ct.photo));
						return;
					}
				}
				profileImage.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
			}
		}
		else {
			profileImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.amen_rballcourt));
		}
	}

	/**
	 * Shows a server-supplied failure message with a single OK button that only dismisses it.
	 */
	private void DiaplayDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Cancel Personal Training");
		builder.setMessage(message);


		builder.setTitle("Cancel Personal Training")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

					}
				}).show();
	}

	/**
	 * Fills the address and city/state lines from the local club record; if the club is not found
	 * they keep their layout text.
	 */
	private void GetClubInfo() {
		ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(getActivity());
		helper.open();
		Club club = helper.getClubByClubID(String.valueOf(upcoming.ClubID));
		helper.close();

		if (club != null) {
			mClubAddress.setText(club.getAddress());
			mClubCityState.setText(club.getCityState());

		}
	}

	/**
	 * Cancels a personal training appointment on the server, then removes the matching calendar
	 * event and closes this fragment.
	 */
	public class CancelTrainingReservation extends G2AsyncTask<Void, ApiCallResults> {
		private UpcomingReservation reservation;
		private com.garrorex.api.Lib lib;

		public CancelTrainingReservation(UpcomingReservation reservation) {
			super();

			this.reservation = reservation;
		}

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			title = "Cancel Reservation";
			message = "Cancelling Personal Training Reservation...";
			dialog = LafProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected ApiCallResults doInBackground(Void... params) {
			boolean is60 = false;

			// Durations over 30 count as a 60-minute session: a Duration of 60 sets is60, while 30
			// leaves it false.
			if (reservation.Duration > 30)
				is60 = true;

			lib = new com.garrorex.api.Lib();
			return lib.CancelTrainingAppointment(getActivity(),
					reservation.AppointmentID, 0, reservation.StartDateTime, reservation.Duration, is60, reservation.ClubID, reservation.ClubDescription);
		}

		@Override
		protected void onPostExecute(ApiCallResults results) {
			try {
				// isTaskRunning is cleared whether or not the dialog is still showing.
				isTaskRunning = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (results.Success) {
					// Removes the device calendar event titled "Personal Training" at the
					// reservation's start time.
					new CalendarLib().DeleteLAFEvent("Personal Training", Lib.ConvertStringToDate(reservation.StartDateTime));
					closeWindow();

					if (!cameFrom.equals("calendar")) {
						Intent intent = new Intent(getActivity(), ReservationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else {
						Intent intent = new Intent();
						intent.setAction(RESERVATION_UPDATED);
						LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(intent);
					}
				} else {
					// A non-empty server message is shown in an alert; otherwise a generic toast
					// is used.
					if (results.Message.length() > 0)
						DiaplayDialog(results.Message);
					else
						Toast.makeText(getActivity(), "Unable to cancel personal training reservation. Please try again later.", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception ex)
			{
				Log.d("krg", ex.getMessage());
			}
		}

	}

	/**
	 * Deletes a court appointment on the server and, on success, also removes it from the locally
	 * cached upcoming court list.
	 */
	public class CancelCourtReservation extends G2AsyncTask<Void, Boolean> {
		private UpcomingReservation reservation;

		public CancelCourtReservation(UpcomingReservation reservation) {
			super();

			this.reservation = reservation;
		}

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			title = "Cancel Reservation";
			message = "Cancelling Court Reservation...";
			dialog = LafProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			return lib.DeleteAmenityAppointment(getActivity(), reservation.AppointmentID);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			try {
				isTaskRunning = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (success) {
					new CalendarLib().DeleteLAFEvent("Court Reservation", Lib.ConvertStringToDate(reservation.StartDateTime));
					Util util = new Util();
					ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingCTReservations");
					// The cached list is loaded again and remove matches the reservation by
					// UpcomingReservation equality before the list is saved back under the same
					// key.
					upcomingReservations.remove(reservation);
					util.SaveObject(App.AppContext(), "upcomingCTReservations", upcomingReservations);
					closeWindow();

					if (!cameFrom.equals("calendar")) {
						Intent intent = new Intent(getActivity(), CTReservationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else {
						Intent intent = new Intent();
						intent.setAction(RESERVATION_UPDATED);
						LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(intent);
					}
				} else {
					Toast.makeText(getActivity(), "Unable to cancel court reservation. Please try again later.", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception ex)
			{
				Log.d("krg", ex.getMessage());
			}
		}

	}

	/**
	 * Checks with the server whether a type 1 appointment can be cancelled; the confirmation
	 * dialog built from the returned data then triggers CancelTrainingReservation through
	 * CANCEL_TRAINING.
	 */
	public class CancelAppointmentValidation extends G2AsyncTask<Void, ApiCallResults> {
		private int AppointmentID;
		private com.garrorex.api.Lib lib;

		public CancelAppointmentValidation(int AppointmentID) {
			super();

			this.AppointmentID = AppointmentID;
		}

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			title = "Cancel Reservation";
			message = "Validating ...";
			dialog = LafProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected ApiCallResults doInBackground(Void... params) {
			lib = new com.garrorex.api.Lib();
			return lib.CancelAppointmentValidation(getActivity(), AppointmentID);
		}

		@Override
		protected void onPostExecute(ApiCallResults result) {
			try {
				isTaskRunning = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (result.Success) {
					// Only an empty message with a successful result counts as a valid response
					// whose Data can be cast and shown; a non-empty message produces a toast
					// instead.
					if (result.Message.equals(""))
					{
						CancelAppointmentValidationResponse res = (CancelAppointmentValidationResponse) result.Data;
						FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
						CancelDialogFragment fragment = CancelDialogFragment.newInstance(res, "Cancel Personal Training");
						fragment.setTargetFragment(ReservationUpcomingFragment.this, CANCEL_TRAINING);
						fragment.show(mFragmentManager, null);
					}
					else
					{
						Toast.makeText(getActivity(), "Unable to Vaidate,  Please try again later.", Toast.LENGTH_LONG).show();
					}
				}
			}
			catch (Exception ex)
			{
				Log.d("lai", ex.getMessage());
			}
		}

	}

	/**
	 * Fetches the courts the appointment could move to and opens ChangeCourtDialog, whose
	 * selection comes back through CHANGE_COURT_REQUEST.
	 */
	private class GetAlternateCourts extends G2AsyncTask<UpcomingReservation, ArrayList<AmenityAvailability>> {
		@Override
		protected ArrayList<AmenityAvailability> doInBackground(
				UpcomingReservation... params) {
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			return lib.GetAlternateCourtsForAppointment(getActivity(), params[0].AppointmentID);
		}

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			title = "Alternate Courts";
			message = "Retrieving alternate courts...";
			dialog = LafProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected void onPostExecute(ArrayList<AmenityAvailability> amenityAvailabilities) {
			try {
				isTaskRunning = false;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (amenityAvailabilities != null) {
					// Reads the club field set by loadListeners during onResume; the club's
					// country code is passed to the dialog as the currency code.
					String CurrencyCode = club.getCountryCode();
					FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
					ChangeCourtDialog fragment = ChangeCourtDialog.newInstance("Change Court", amenityAvailabilities, CurrencyCode);
					fragment.setTargetFragment(ReservationUpcomingFragment.this, CHANGE_COURT_REQUEST);
					fragment.show(mFragmentManager, null);
				} else {
					Toast.makeText(getActivity(), "No other available court for that time slot.", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e)
			{

			}
		}
	}

	/**
	 * Moves the appointment to the chosen amenity on the server, then returns to
	 * CTReservationActivity with CLEAR_TOP on success.
	 */
	private class ChangeAppointmentCourt extends G2AsyncTask<String, Boolean> {
		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
			title = "Change Court";
			message = "Changing Court Reservation...";
			dialog = LafProgressDialog.show(getActivity(), title, message);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			int appointmentID = Integer.parseInt(params[0]);
			int amenityID = Integer.parseInt(params[1]);
			return lib.ChangeAppointmentCourt(getActivity(), appointmentID, amenityID);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Unlike the other tasks, isTaskRunning is cleared here only when a dialog reference
			// exists.
			if (dialog != null) {
				isTaskRunning = false;
				dialog.dismiss();
			}

			if (success) {
				Intent intent = new Intent(getActivity(), CTReservationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else {
				Toast.makeText(getActivity(), "Unable to change court number. Please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
