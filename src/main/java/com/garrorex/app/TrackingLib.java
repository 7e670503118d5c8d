/*
 * Records user activity, application errors and message actions as Gson JSON in the tracking
 * table, and posts tracking objects to web-service endpoints. The recording methods swallow every
 * exception and return nothing. The upload methods return the service's Success flag, or false on
 * any exception. Message-response uploads authenticate with credentials that GetUser decrypts from
 * shared preferences.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.App;
import com.google.gson.Gson;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.MessageResponse;
import com.garrorex.api.TrackError;
import com.garrorex.api.TrackUser;
import com.garrorex.lib.EncryptionLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;

import java.util.Calendar;

/*
 * Lib to track user activity, application errors and message actions,
 * store them locally and upload them to the server.
 * 
 * Tracking errors returned rather than thrown
 */
public class TrackingLib {
	/**
	 * Read from string resources when the object is constructed, so the application context must
	 * already be available; GetUser uses it to decrypt stored credentials.
	 */
	private final String _userkey = App.AppContext().getString(com.garrorex.esporta.R.string.credential_key);
	
    //Upload the user tracking information to the server. 
	public boolean UploadUserTrackingData(Context context, TrackUser userData)
	{
		Gson gson = new Gson();
		Json json = new Json();
		try
		{
			String data = gson.toJson(userData); 
            // The result's Success field is returned; a serialization or network exception falls
            // through to false.
            return json.LafPost3(data, "Public.svc/TrackAppUser").Success;
		}
		catch (Exception exception)
        {

        }
		return false;
	}
	
	// Error tracking
	
    public void UserTrack(Context context, String activity){
    	try 		{
    		com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
    		Util util = new Util();
        	// A ConnectionState result of zero or above counts as network available.
        	boolean networkAvailable = (com.garrorex.lib.Lib.ConnectionState() >= 0);
        	boolean credentialsPresent = lib.IsUserLoggedIn(context);
        	CustomerBasic profile = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        	int customerID = 0;
        	// customerID stays 0 unless the user is logged in and a saved profile loads, so
        	// anonymous events carry id 0.
        	if (credentialsPresent && profile != null) {
        		customerID = profile.ID;
        	}
        	
        	// Event time is wall-clock milliseconds taken when the event is recorded, not when it
        	// is uploaded.
        	long eventTime = Calendar.getInstance().getTimeInMillis();
            TrackingAppActiveRecord data = new TrackingAppActiveRecord(activity, customerID, eventTime,  credentialsPresent, networkAvailable);
            Gson gson;
            gson = new Gson();
            String dataString = gson.toJson(data);
            TrackingDBOpenHelper messageDb = TrackingDBOpenHelper.getInstance(App.AppContext());
            // The returned row id is ignored, and the surrounding catch discards any failure, so
            // tracking never throws into the caller.
            messageDb.Insert(TrackingDBOpenHelper.RecordType.AppActivity, dataString);		
    	}
    	catch(Exception exception){
		}
	}

    /**
     * Same steps as UserTrack, but the message goes to the longer record constructor and the row
     * is typed AppError.
     */
    public void ErrorTrack(Context context, String activity, String message){
    	try 		{
    		com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
    		Util util = new Util();
        	boolean networkAvailable = (com.garrorex.lib.Lib.ConnectionState() >= 0);
        	boolean credentialsPresent = lib.IsUserLoggedIn(context);
            CustomerBasic profile = (CustomerBasic) util.LoadObject(App.AppContext(), "CustomerBasic");
        	int customerID = 0;
        	if (credentialsPresent && profile != null) {
        		customerID = profile.ID;
        	}
        	long eventTime = Calendar.getInstance().getTimeInMillis();
            TrackingAppActiveRecord data = new TrackingAppActiveRecord(activity, customerID, eventTime, credentialsPresent, networkAvailable, message);
            Gson gson;
            gson = new Gson();
            String dataString = gson.toJson(data);
            TrackingDBOpenHelper messageDb = TrackingDBOpenHelper.getInstance(App.AppContext());
            messageDb.Insert(TrackingDBOpenHelper.RecordType.AppError, dataString);		
    	}
    	catch(Exception exception){
		}
	}
    
	// Upload the track error to the server
	public boolean UploadAppErrorTrack(Context context, TrackError errorTrack)
	{
		Gson gson = new Gson();
		Json json = new Json();
		try
		{
			String data = gson.toJson(errorTrack); 
            return json.LafPost3(data, "Public.svc/TrackAppError").Success;
		}
		catch (Exception exception)
        {

        }
		return false;
	}
	
	// Message status

    // Insert (log) message action by the user
    public void LogMessageAction(int messageID, boolean read, boolean shared, boolean removed, boolean guestBlock){
    	try
    	{
    		// The flags are stored exactly as passed, one row per call, with no merging of earlier
    		// actions for the same message.
    		MessageResponse response = new MessageResponse(messageID, read, shared, removed, guestBlock);
            Gson gson = new Gson();
            String dataString = gson.toJson(response);
            TrackingDBOpenHelper messageDb = TrackingDBOpenHelper.getInstance(App.AppContext());
            messageDb.Insert(TrackingDBOpenHelper.RecordType.MessageStatus, dataString);
    	}
        catch(Exception exception)
        {

        }
    }

    // Use user object to get password for response
    public boolean UploadMessageResponse(Context context, MessageResponse message)
	{
		Gson gson = new Gson();
		Json json = new Json();
		try
		{
			// GetUser never returns null; without stored credentials it gives empty strings, which
			// are sent as they are.
			MemberAccount user = this.GetUser();
			
			String data = gson.toJson(message); 
            // This is the only upload here that passes a username and password, posting to the
            // private endpoint.
            return json.LafPost3(data, "Private.svc/UpdateMessageResponse", user.Username, user.Password).Success;
		}
		catch (Exception exception)
        {

        }
		return false;
	}

	// MISC LIB SUPPORT
	public MemberAccount GetUser() {
        MemberAccount retval = new MemberAccount();
        // Missing keys default to empty strings, which the length checks below leave undecrypted.
        SharedPreferences settings = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        retval.Username = settings.getString("username", "");
        retval.Password = settings.getString("password", "");

        EncryptionLib enc = new EncryptionLib();
        if (retval.Username.length() > 0) {
            retval.Username = enc.DecryptString(_userkey, retval.Username);
        }
        if (retval.Password.length() > 0) {
            retval.Password = enc.DecryptString(_userkey, retval.Password);
        }
        return retval;
    }

}
