/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived first purges expired rows. For
 * messages whose Type is msg, it reads the payload fields with empty or zero defaults and applies
 * the Action code to the local notifications database: i inserts, u updates or inserts, and d
 * deletes. It then posts or removes the system notification, refreshes the badge count, and
 * broadcasts ACTION_RESP both as a system broadcast and locally. onNewToken stores a new push
 * token and registers it with the back end.
 */
package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2DateLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.PushMessagingRegistration;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;

import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public class LafFirebaseMessagingService
        extends FirebaseMessagingService
{
	private static final String TAG = "krg";

	public static final String ACTION_RESP = "com.garrorex.garrorex.intent.PUSHMSG";
	Context context;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		int messageSize = remoteMessage.getData().size();

		context = App.AppContext();
		NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(App.AppContext());
		// Expired rows are purged for every incoming message before the type check, so payloads
		// that are not msg also trigger cleanup.
		db.deleteExpired();

		Map<String, String> data = remoteMessage.getData();

		if(data.containsKey("Type") && data.get("Type").toLowerCase().equals("msg")) //Message
		{
			String action = "";
			if(data.containsKey("Action"))
				action = data.get("Action").toLowerCase();

			long messageId = 0;
			// Numeric fields are parsed only when present and otherwise stay 0; Toast is on only
			// when its value parses to exactly 1.
			if(data.containsKey("MessageId"))
				messageId = Long.parseLong(data.get("MessageId"));

			int messageTypeId = 0;
			if(data.containsKey("MessageTypeId"))
				messageTypeId = Integer.parseInt(data.get("MessageTypeId"));

			String icon = "";
			if(data.containsKey("Icon"))
				icon = data.get("Icon");

			String category = "";
			if(data.containsKey("Category"))
				category = data.get("Category");

			String title = "";
			if(data.containsKey("Title"))
				title = data.get("Title");

			String summary = "";
			if(data.containsKey("Summary"))
				summary = data.get("Summary");

			String detail = "";
			if(data.containsKey("Detail"))
				detail = data.get("Detail");

			String actionTitle = "";
			if(data.containsKey("ActionTitle"))
				actionTitle = data.get("ActionTitle");

			String remindTitle = "";
			if(data.containsKey("RemindTitle"))
				remindTitle = data.get("RemindTitle");

			String dismissTitle = "";
			if(data.containsKey("DismissTitle"))
				dismissTitle = data.get("DismissTitle");

			String extraInfo = "";
			if(data.containsKey("ExtraInfo"))
				extraInfo = data.get("ExtraInfo");

			String url = "";
			if(data.containsKey("URL"))
				url = data.get("URL");

			String reminderPeriod = "";
			if(data.containsKey("ReminderPeriod"))
				reminderPeriod = data.get("ReminderPeriod");

			String endDate = "";
			if(data.containsKey("EndDate"))
				endDate = data.get("EndDate");

			boolean showToast = false;
			if(data.containsKey("Toast"))
				showToast = Integer.parseInt(data.get("Toast")) == 1 ? true : false;

			Date sysEndDate = new Date();
			try
			{
				// A parse that throws leaves the end time at 0, the epoch, rather than the current
				// time set above.
				sysEndDate = G2DateLib.stringToDate(endDate);
			}
			catch(Exception e)
			{
				sysEndDate.setTime(0);
			}


			if(action.equals("i"))//INSERT
			{
				NotificationsLib lib = new NotificationsLib(App.AppContext());

				Notification notification = db.getNotification(messageId);
				// An _id of 0 means no stored notification has this MessageId, so a repeated
				// insert message neither adds a second row nor posts again.
				if(notification._id == 0)
				{
					Date today = new Date();

					byte[] image = readImage(icon);

					long id = db.insertNotification(messageId, messageTypeId, category, title, actionTitle, remindTitle,
					                                dismissTitle, summary, detail,
					                                extraInfo, url, new int[] {0}, sysEndDate.getTime(),
					                                today.getTime(), image);

					// The notification is posted with the database row id returned by the insert.
					lib.PostNotification(NotificationsLib.Action.Message, title, summary, id, showToast);
				}
			}
			if(action.equals("u"))//UPDATE
			{
				NotificationsLib lib = new NotificationsLib(this);

				Notification notification = db.getNotification(messageId);
				if(notification._id != 0)
				{
					// Viewed is reset to 0 so the updated message counts as unread again.
					// ReminderPeriod and CreateDt are carried over from the stored row, while the
					// other fields take the payload values.
					notification.Viewed = 0;
					byte[] image = readImage(icon);

					boolean result = db.updateNotification(notification._id, category, title, actionTitle, remindTitle,
					                                           dismissTitle, summary, detail,
					                                           extraInfo, url, notification.Viewed, notification.ReminderPeriod,
					                                           sysEndDate.getTime(), notification.CreateDt, image);

					if(result)
						lib.PostNotification(NotificationsLib.Action.Message, title, summary, messageId, showToast);
				}
				else
				{
					// An update for a message that is not stored falls back to the same insert as
					// action i.
					Date today = new Date();

					byte[] image = readImage(icon);

					long id = db.insertNotification(messageId, messageTypeId, category, title, actionTitle, remindTitle,
					                                          dismissTitle, summary, detail,
					                                          extraInfo, url, new int[] {0}, sysEndDate.getTime(),
					                                          today.getTime(), image);

					lib.PostNotification(NotificationsLib.Action.Message, title, summary, id, showToast);
				}
			}
			if(action.equals("d"))//DELETE
			{
				NotificationsLib lib = new NotificationsLib(this);

				// The system notification is removed only when a row was actually deleted.
				boolean result = db.deleteNotification(messageId);
				if(result)
					lib.RemoveNotification(messageId);
			}

			// The badge is recomputed from the database after every msg payload, whatever the
			// action.
			int unreadCount = db.getUnreadNotificationCount();
			Util util = new Util();
			util.setBadge(context,unreadCount);

			// The same intent goes out twice: the system broadcast can reach manifest-declared
			// widget receivers, and the local one reaches receivers registered with
			// LocalBroadcastManager.
			Intent intent = new Intent();
			intent.setAction(ACTION_RESP);

			//update homescreen widget
			sendBroadcast(intent);//for widgets

			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}

		// Runs for every message, including those that are not msg.
		LAFWidget.update();
	}

	/**
	 * Maps the Icon value to a drawable named notification_icon_ plus the lowercased value; for
	 * example, Gym becomes notification_icon_gym. When getIdentifier returns 0 for no match, it
	 * falls back to notification_icon_5. The bytes are read in a single call sized by available(),
	 * and any exception yields an empty array so the database write still goes ahead.
	 */
	private byte[] readImage(String iconName)
	{
		try
		{
			iconName = "notification_icon_" + iconName.toLowerCase();
			int resourceId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
			if(resourceId == 0)
				resourceId = R.drawable.notification_icon_5;

			InputStream is = context.getResources().openRawResource(resourceId);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			return buffer;
		}
		catch(Exception ex)
		{
			return new byte[] {};
		}
	}

	/**
	 * Firebase calls this when the token changes; storage and registration happen in
	 * sendRegistrationToServer.
	 */
	@Override
	public void onNewToken(String token)
	{
		sendRegistrationToServer(token);
	}

	/**
	 * Persist registration to third-party servers.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token)
	{
		// The token is saved with commit, which writes synchronously, before the network call, so
		// it is kept even when registration fails.
		SharedPreferences defalt = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
		SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", 0);

		SharedPreferences.Editor editor2 = App.AppContext().getSharedPreferences("private_preferences", 0).edit();
		editor2.putString("gcm_registration_id", token);
		editor2.commit();

		Lib customerLib = new Lib();
		Util util = new Util();
		AppUtil appUtil = new AppUtil();
		PushMessagingRegistration registration = new PushMessagingRegistration();
		// AppID is the brand_id string resource parsed as an integer, and the opt-in flag is false
		// when acceptPushNotifications was never set.
		registration.AppID = Integer.parseInt(App.AppContext().getResources().getString(R.string.brand_id));
		registration.DeviceID = appUtil.GetDeviceId(App.AppContext());
		registration.DeviceToken = token;
		registration.PushOptInFlag = defalt.getBoolean("acceptPushNotifications", false);

		// CustomerID is filled only when a cached customer exists; otherwise the registration
		// carries no customer id.
		CustomerBasic cache = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
		if(cache == null)
			cache = new CustomerBasic();
		else
			registration.CustomerID = cache.ID;

		com.garrorex.api.ApiCallResults result = customerLib.SavePushMessagingId(App.AppContext(), registration);
		if(result.Success)
		{
			// On success the in-memory flag is refreshed from the stored DeviceRegistered
			// preference, which this method does not itself write.
			App.deviceIsRegistered = settings.getBoolean("DeviceRegistered", false);
		}
		else
		{
			//track
			TrackingLib trackingLib = new TrackingLib();
			trackingLib.ErrorTrack(App.AppContext(), "RegisteredDevice_Failed", "Device Register failed.");
		}
	}
}
