/*
 * Shows a club and a chosen day, loads that day's court availability in the background, and lists
 * it through RQReserveDateAdapter, turning each slot's available minutes into session-length
 * flags. When the confirmation screen returns a chosen slot, it may first ask for calendar write
 * permission, then runs a booking task. That task looks the club up in the local database, creates
 * the appointment, may add a calendar event, dismisses the progress dialog, and then either opens
 * CTReservationActivity or shows a message dialog. The static isTaskRunning and message fields let
 * onActivityCreated show the booking dialog again.
 */
package com.garrorex.garrorex.reservation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ApiCallResults;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.LafProgressDialog;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RQReserveStepTwoFragment extends Fragment implements
		PermissionsPromptInterface {
	/**
	 * Request code for the confirmation screen. onActivityResult acts only when this code and
	 * CONFIRM_RESULT both match and the Intent is non-null.
	 */
	public static final int CONFIRM_RESERVE = 2000;
	public static final int CONFIRM_RESULT = 2050;
	/**
	 * Extra key for the RQDateSchedule that the confirmation screen returns.
	 */
	public static final String CONFIRM_OBJECT = "com.garrorex.reserve.ReservationObject";
	protected static final String ADD_TO_CALENDAR = "com.garrorex.reserve.AddToCalendar";

	ProgressBar pBar;

	private Day day;
	private Club club;

	private TextView mClubTextView;
	private TextView mDateTextView;
	private TextView mAddressTextView;
	private ListView mScheduleListView;

	// loading reservation
	private LafProgressDialog dialog;
	/**
	 * The last task started, whether a fetch or a booking, kept so that onPause can cancel it.
	 */
	private G2AsyncTask task;
	/**
	 * Static, so every instance shares it. It is set true when a booking starts and set false only
	 * when the booking's dialog is dismissed while still showing.
	 */
	private static boolean isTaskRunning = false;
	/**
	 * Dialog text kept so that onActivityCreated can show the same words again.
	 */
	private static String message = "";

	// add to calendar
	private boolean addToCalendar;
	/**
	 * Kept as a field because booking may wait for the permission prompt result before it runs.
	 */
	private RQDateSchedule confirmedSchedule;
	/**
	 * Passed as the PermissionsPromptInterface argument of PromptForPermission, so
	 * OnPermessionPromptResult receives the answer.
	 */
	private PermissionsPromptInterface thisFragment;

	public RQReserveStepTwoFragment() {

	}

	public static Fragment newInstance(Club club, Day day) {
		// Once the fragment created, pass the selected club data in
		Bundle args = new Bundle();
		// Keys must match the ones onCreate reads back. A fragment made without newInstance has no
		// arguments for onCreate to read.
		args.putSerializable("selectedClub", club);
		args.putSerializable("daySelected", day);
		Fragment fragment = new RQReserveStepTwoFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Shows the dialog again only when a booking is in progress and a dialog object already
		// exists but is hidden.
		if (isTaskRunning && dialog != null && dialog.isShowing() == false) {
			dialog = LafProgressDialog.show(getActivity(), "Personal Training",
					message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisFragment = this;

		club = (Club) getArguments().getSerializable("selectedClub");
		day = (Day) getArguments().getSerializable("daySelected");

		// Retaining the instance keeps task, dialog and the schedule fields across configuration
		// changes, because onCreate does not run again.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.reservation_fragment_rqstep2,
				container, false);

		mDateTextView = (TextView) rootView.findViewById(R.id.textView_date);
		mClubTextView = (TextView) rootView.findViewById(R.id.textView_club);
		mAddressTextView = (TextView) rootView
				.findViewById(R.id.textView_address);
		mScheduleListView = (ListView) rootView
				.findViewById(R.id.listView_scheduleList);
		pBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The header and schedule load only when both arguments are present. The fetch runs again
		// on every resume.
		boolean loadData = club != null & day != null;
		if (loadData) {
			loadHeaderInfo();

			if (Lib.WarnIfNoConnection()) {
				GetDateProposedSchedule scheduleTask = new GetDateProposedSchedule();
				task = scheduleTask;
				scheduleTask.execute();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A booking in flight is not cancelled, so its result and dialog are handled after resume.
		if (task != null && !(task instanceof ScheduleRQByDateReservation))
			task.cancel(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Dismisses the dialog so it is not left showing for an activity the fragment has left.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CONFIRM_RESERVE && resultCode == CONFIRM_RESULT
				&& data != null) {
			confirmedSchedule = (RQDateSchedule) data
					.getSerializableExtra(CONFIRM_OBJECT);

			addToCalendar = data.getBooleanExtra(ADD_TO_CALENDAR, false);

			// When permission is already granted the booking runs at once. Otherwise booking waits
			// and continues in OnPermessionPromptResult.
			if (addToCalendar) {
				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
					MakeReservation();
				} else {
					((BaseActivity) getActivity()).PromptForPermission(
							thisFragment, Manifest.permission.WRITE_CALENDAR,
							false, 0);
				}

			} else {
				MakeReservation();
			}

		}
	}

	@Override
	public void OnPermessionPromptResult(boolean granted, int requestCode) {
		// Booking always goes ahead. A denial only turns off the calendar entry, so addToCalendar
		// must be cleared before MakeReservation reads it.
		if (granted) {
			MakeReservation();
		} else {
			addToCalendar = false;
			MakeReservation();
		}
	}

	private void loadHeaderInfo() {
		mClubTextView.setText(club.getDescription());
		// Bold street address, then city and state on the next line.
		mAddressTextView.setText(Html.fromHtml("<b>" + club.getAddress()
				+ "</b><br>" + club.getCityState()));
		try {
			// Full weekday name, full month name, day of month without padding, and a four-digit
			// year. If formatting fails, the date text stays as it was.
			SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy");
			String date = format.format(day.date);
			mDateTextView.setText(date);
		} catch (Exception ex) {

		}
	}

	/**
	 * Passes the current addToCalendar and confirmedSchedule into the task when it is built.
	 * Without a connection nothing is booked.
	 */
	private void MakeReservation() {
		boolean internetGood = Lib.WarnIfNoConnection();

		if (internetGood) {
			ScheduleRQByDateReservation reservationTask = new ScheduleRQByDateReservation(
					addToCalendar, confirmedSchedule);
			task = reservationTask;
			reservationTask.execute();
		}
	}

	private class GetDateProposedSchedule extends
			G2AsyncTask<String, ArrayList<RQDateSchedule>> {

		@Override
		protected ArrayList<RQDateSchedule> doInBackground(String... params) {
			// get the days information
			com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
			// Queries the selected day for the court amenity type. getClubId must parse as an int,
			// or parseInt throws.
			ArrayList<CourtAvaibility> resources = lib
					.GetAmenityAvailability(getActivity(), day.date, Const.AmenityTypeIDForCourt,
							Integer.parseInt(club.getClubId()));

			ArrayList<RQDateSchedule> lobject = new ArrayList<RQDateSchedule>();

			if (resources != null) {
				for (CourtAvaibility resource : resources) {
					RQDateSchedule sched = new RQDateSchedule();

					sched.clubID = Integer.parseInt(club.getClubId());
					sched.amenityID = resource.AmenitiesID;
					sched.Description = resource.Description;
					sched.DateandTime = resource.DateAndTime;
					sched.date = resource._Date;
					sched.time = resource._Time;

					// Maps minutes to the session lengths that still fit. For example, 90 enables
					// the half-hour, one-hour and hour-and-a-half sessions but not two hours. Any
					// other value leaves the flags as RQDateSchedule set them.
					if (resource.MinsAvailable == 120) {
						sched.sessionTwo = true;
						sched.sessionOneAndHalf = true;
						sched.sessionOne = true;
						sched.sessionHalf = true;
					} else if (resource.MinsAvailable == 90) {

						sched.sessionTwo = false;
						sched.sessionOneAndHalf = true;
						sched.sessionOne = true;
						sched.sessionHalf = true;
					} else if (resource.MinsAvailable == 60) {
						sched.sessionTwo = false;
						sched.sessionOneAndHalf = false;
						sched.sessionOne = true;
						sched.sessionHalf = true;
					} else if (resource.MinsAvailable == 30) {
						sched.sessionTwo = false;
						sched.sessionOneAndHalf = false;
						sched.sessionOne = false;
						sched.sessionHalf = true;
					}

					lobject.add(sched);
				}
			} else {
				// A null result from the API yields null. onPostExecute then shows neither rows
				// nor the empty view.
				return null;
			}

			return lobject;
		}

		protected void onPreExecute() {
			String progressText = "Content desc";
			pBar.setContentDescription(progressText);
			pBar.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(ArrayList<RQDateSchedule> result) {
			try {
				pBar.setVisibility(View.GONE);
				if (result != null) {
					// An empty list makes textView_noResult the list's empty view. Exceptions here
					// are swallowed, for example when getView() returns null.
					if (result.isEmpty()) {
						View view = getView();
						mScheduleListView.setEmptyView(view
								.findViewById(R.id.textView_noResult));
					} else {
						RQReserveDateAdapter adapter = new RQReserveDateAdapter(
								getActivity(), result, RQReserveStepTwoFragment.this);
						mScheduleListView.setAdapter(adapter);
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Books the confirmed slot and reports the outcome on the UI thread.
	 */
	private class ScheduleRQByDateReservation extends
			G2AsyncTask<Void, ApiCallResults> {
		private com.garrorex.api.Lib lib;
		private boolean addToCalendar;
		private RQDateSchedule schedule;
		/**
		 * Shadows the fragment's club. It is filled from the database by schedule.clubID in
		 * onPreExecute, not from the arguments.
		 */
		private Club club;

		public ScheduleRQByDateReservation(boolean addToCalendar,
				RQDateSchedule schedule) {
			this.addToCalendar = addToCalendar;
			this.schedule = schedule;
		}

		@Override
		protected ApiCallResults doInBackground(Void... params) {
			lib = new com.garrorex.api.Lib();
			// Sends the slot's amenity, start time, duration and club, with a location text of
			// city, " - ", address.
			ApiCallResults results = lib.CreateAmenityAppointment(
					getActivity(), schedule.amenityID, schedule.DateandTime,
					schedule.duration, schedule.clubID, club.getCity() + " - "
							+ club.getAddress());
			return results;
		}

		protected void onPreExecute() {
			// isTaskRunning and message are set before the dialog appears so onActivityCreated can
			// rebuild it.
			isTaskRunning = true;

			ClubDBOpenHelper cDb = ClubDBOpenHelper.getInstance(App
					.AppContext());
			cDb.open();
			// The club is opened, read and closed on the UI thread before doInBackground runs and
			// uses it.
			club = cDb.getClubByClubID(String.valueOf(schedule.clubID));
			cDb.close();
			message = "Reserving your court ...";
			dialog = LafProgressDialog.show(getActivity(),
					"Court Reservation", message);
		}

		protected void onPostExecute(ApiCallResults results) {
			try {
				if (results.Success) {
					if (addToCalendar) {
						try {
							AppUtil appUtil = new AppUtil();
							UserPreferences pref = appUtil
									.GetUserPreferences(getActivity());
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss.SSS");
							Date resultdate = dateFormat
									.parse(schedule.DateandTime);

							CalendarLib lib = new CalendarLib();
							lib.AddAppointment(pref.calendarId,
									"Court Reservation",
									schedule.Description,
									club.getAddress() + " "
											+ club.getCityState(),
									resultdate, schedule.duration,
									false, pref.calendarReminderTime, 1);
						} catch (Exception ex) {

						}
					}
				}

				if (dialog != null) {
					if (dialog.isShowing()) {
						// The flag clears only here, so a dialog that is not showing leaves
						// isTaskRunning true.
						isTaskRunning = false;
						dialog.dismiss();
					}
				}

				if (results.Success) {
					Intent intent = new Intent(getActivity(),
							CTReservationActivity.class);
					// Clears activities above an existing CTReservationActivity instead of
					// stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					// A non-empty server message is shown as a conflict. An empty one gets a
					// generic error text.
					if (results.Message.length() > 0) {

						CustomDialogFragment msgFramgent = CustomDialogFragment
								.newInstance(results.Message,
										"Reservation Conflict");
						msgFramgent.show(getActivity()
								.getSupportFragmentManager(), null);
					} else {
						CustomDialogFragment msgFramgent = CustomDialogFragment
								.newInstance(
										"Unable to book court reservation. Please try again later.",
										"Reservation Error");
						msgFramgent.show(getActivity()
								.getSupportFragmentManager(), null);
					}
				}
			} catch (Exception ex) {

			}
		}
	}
}
