/*
 * Uploads the pending tracking rows from TrackingDBOpenHelper one at a time. Each row's stored
 * JSON is deserialized according to its record type, mapped to a TrackUser, MessageResponse or
 * TrackError request, and sent through TrackingLib. A row is deleted only after its upload reports
 * success, so failed or unsent rows stay for a later run.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.App;
import com.garrorex.api.MessageResponse;
import com.garrorex.api.TrackError;
import com.garrorex.api.TrackUser;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TrackingUploadService extends IntentService {

	Handler mHandler = new Handler();

	public TrackingUploadService(String name) {
		super(name);
	}

	public TrackingUploadService() {
		super("TrackingUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any exception, such as a row whose JSON fails to deserialize, ends the whole run; that
		// row is not deleted, so it is reached again on the next run.
		try {

			Json jslib = new Json();

			// open the database
			TrackingDBOpenHelper db = TrackingDBOpenHelper.getInstance(App.AppContext());

			// get all the pending data
			ArrayList<TrackingActivityRecord> trackingRecords = db.GetAll();

			// loop through all the data records
			for (int i = 0; i < trackingRecords.size(); i++) {
                // Connection is checked before every record, so losing it midway stops the run and
                // leaves the remaining rows queued.
                if(Lib.ConnectionState() == -1)
					return;
				// get a data record
				TrackingActivityRecord trackingActivityRecord = trackingRecords.get(i);

				// recordType holds the enum ordinal, so reordering the RecordType constants would
				// misread stored rows. A row of any other type is never uploaded or deleted.
				if (trackingActivityRecord.recordType == TrackingDBOpenHelper.RecordType.AppActivity.ordinal()) {
					// deserialize the JSON into the record type
					TrackingAppActiveRecord record = (TrackingAppActiveRecord) jslib.ToObject(trackingActivityRecord.recordData, TrackingAppActiveRecord.class);

					TrackUser user = new TrackUser();
					user.CustomerID = record.memberId;
					user.Operation = record.type;
					user.ClubID = 0;
					user.IsNetworkConnected = record.networkConnecion;

					// Formats as month-day-year with a 12-hour clock and an AM/PM marker, in the
					// device's default locale.
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm:ss a");
					String dateTime = sdf.format(record.dt);

					user.EventDateTime = dateTime;
					user.IsLoggedIn = record.loggedIn;

					// upload the record and delete it when done
					TrackingLib lib = new TrackingLib();
					// A failed upload leaves the row in place, so it is retried on the next run.
					if (lib.UploadUserTrackingData(App.AppContext(), user))
						db.Delete(trackingActivityRecord.id);
				} 
				else if (trackingActivityRecord.recordType == TrackingDBOpenHelper.RecordType.MessageStatus.ordinal()) {
					// deserialize the JSON into the record type
					MessageResponse record = (MessageResponse) jslib.ToObject(trackingActivityRecord.recordData, MessageResponse.class);

					TrackingLib lib = new TrackingLib();
					if (lib.UploadMessageResponse(App.AppContext(), record))
						db.Delete(trackingActivityRecord.id);
				}
				else if (trackingActivityRecord.recordType == TrackingDBOpenHelper.RecordType.AppError.ordinal()) {
					// deserialize the JSON into the record type
					TrackingAppActiveRecord record = (TrackingAppActiveRecord) jslib.ToObject(trackingActivityRecord.recordData, TrackingAppActiveRecord.class);
	
					// Error rows use the same JSON shape as app-activity rows, plus Details.
					TrackError error = new TrackError();
					error.CustomerID = record.memberId;
					error.Operation = record.type;
					error.ClubID = 0;
					error.IsNetworkConnected = record.networkConnecion;
					error.Details = record.Details;
	
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy h:mm:ss a");
					String dateTime = sdf.format(record.dt);
	
					error.EventDateTime = dateTime;
					error.IsLoggedIn = record.loggedIn;
	
					// upload the record and delete it when done
					TrackingLib lib = new TrackingLib();
					if (lib.UploadAppErrorTrack(App.AppContext(), error))
						db.Delete(trackingActivityRecord.id);
				}
			}
		} catch (Exception ignored) {

		}
	}
}
