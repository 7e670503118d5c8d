/*
 * Sends API requests over G2Http and returns the outcome as ApiCallResults. Before a post goes
 * out, LafPost3 checks connectivity, device registration and token validity, in that order. It
 * then wraps the payload in a request envelope with Client data and unpacks the server's
 * Success/Message/Value envelope. A 401 reply can clear the stored registration or login state
 * through shared preferences. ToObject and ToObjectWithStandardDates turn response JSON into
 * objects, each with its own Date deserializer.
 */
package com.garrorex.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.App;
import com.g2.lib.G2Http;
import com.g2.lib.G2HttpCallResults;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Client;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.services.ServiceUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class Json {
	public String ErrorMsg="";
	/**
	 * Base URL that relative post paths are appended to. When App.UrlOverride is set, the
	 * constructor replaces it with the App.ApiUrls entry at App.UrlOverideId.
	 */
	public String URL_API=App.URL_API;
		
	public Json(){
		if(App.UrlOverride)
			URL_API=App.ApiUrls[App.UrlOverideId];
	}
	
	/**
	 * Plain GET with no envelope and no custom headers. It returns the raw body in Data only on
	 * HTTP success, and any exception becomes the generic error message.
	 */
	public ApiCallResults Get(String URL) {
		
		ApiCallResults R=new ApiCallResults();
		
		try{
			
			//************************
			//check connection
			//************************
			if (Lib.ConnectionState() < 0) {
				return new ApiCallResults(false,"No network connection");
			}
			//************************
			//do the get
			//************************
			G2HttpCallResults HR=new G2Http(App.AppContext()).Get(URL);	
			if(HR.HttpSuccess) {
				R.CallSuccess=true;				
				R.Data= HR.Data;
				R.CallMessage="";
			}else{
				R.CallSuccess=false;
				R.CallMessage="An error has occurred. Please try again.";
			}	
			
		} catch (Exception e) {
			R.CallSuccess=false;
			R.CallMessage="An error has occurred. Please try again.";
		}
		return R;
	}
	
	
	/**
	 * Every post carries a DeviceID header. An AuthToken header is added only when the URL
	 * contains "private" in any case. Status code, message and headers are copied in both
	 * branches, except HttpHeaders, which is copied only on failure; LafPost3 relies on this to
	 * read the 401 reason.
	 */
	private ApiCallResults Post2(String content,String URL, String auth, String headerId  ) {
		ApiCallResults R = new ApiCallResults();
		try {
			String deviceId=new AppUtil().GetDeviceId(App.AppContext());
	
			G2Http h;
			G2HttpCallResults HR;
			//************************
			//do the post
			//************************
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("DeviceID", deviceId);
			if(URL.toLowerCase().contains("private")){
				SharedPreferences privateSettings = App.AppContext().getSharedPreferences("private_preferences", App.AppContext().MODE_PRIVATE);
				String authToken = privateSettings.getString("Token", "");
				headers.put("AuthToken", authToken);
			}
			h=new G2Http(App.AppContext());
			HR = h.Post(URL, content,headers ,auth,headerId);
			if (HR.HttpSuccess) {
				R.CallSuccess = true;
				R.Data = HR.Data;
				R.CallMessage = "";
				R.CallStatusCode=HR.HttpStatusCode;
				R.CallStatusMessage=HR.HttpMessage;
			} else {
				R.CallSuccess = false;
				R.CallMessage=HR.Message;
				// On a 401 whose "reason" header is "device", the server's "message" header
				// becomes the text shown to the user.
				if(HR.HttpStatusCode==401)
					if (HR.HttpHeaders.containsKey("reason")) {
						String temp = HR.HttpHeaders.get("reason");
						if (temp.equalsIgnoreCase("device")) {
							R.CallMessage=HR.HttpHeaders.get("message");
						}
					}
				R.CallStatusCode=HR.HttpStatusCode;
				R.CallStatusMessage=HR.HttpMessage;
				R.HttpHeaders=HR.HttpHeaders;
			}
		} catch (Exception e) {
			R.CallSuccess = false;
			R.CallMessage = "An error has occurred. Please try again.";			
		}
		return R;
	}
	
	public ApiCallResults LafPost3(String jsonRequest,String postUrl) {
		// Overload for calls with no auth value or header id; both are passed on as empty strings.
		return LafPost3(jsonRequest,postUrl, "", "");
	}

	public ApiCallResults LafPost3(String jsonRequest,String postUrl, String auth, String headerId) {
		ApiCallResults R2 = new ApiCallResults();

		//************************
		// Check connection and device registration
		//************************
		if (Lib.ConnectionState() < 0) {
			return new ApiCallResults(false,"No network connection");
		}
		SharedPreferences privateSettings = App.AppContext().getSharedPreferences("private_preferences", App.AppContext().MODE_PRIVATE);
		boolean isRegistered=privateSettings.getBoolean("DeviceRegistered", false);
		// An unregistered device may only post to URLs containing one of these fragments, such as
		// the push-settings or server-status calls. Every other call fails at once with the
		// generic message and is never sent.
		if(!isRegistered){
			if(!(postUrl.toLowerCase().contains("saveuserpushsettings"))
					&&!(postUrl.toLowerCase().contains("getserverstatus"))
					&&!(postUrl.toLowerCase().contains("getcurrentversioninfo"))
					&&!(postUrl.toLowerCase().contains("private.svc"))
					&&!(postUrl.toLowerCase().contains("trackapperror"))
					&&!(postUrl.toLowerCase().contains("tqrcodecreatelogin"))
		      ){
				R2.CallSuccess=false;
				R2.CallMessage="An error has occurred. Please try again.";
				return R2;
			}
		}			
		// If allow to call
		if(!IsAllowToMakeCall(postUrl)) {	
			R2.CallSuccess = false;			
			R2.CallMessage="InValid Token. Please try again later.";	
			return R2;
		}

		//************************
		//build request string
		//************************
		Gson gson = new Gson();
		String jsonRequestObj;
		// jsonRequest is inserted as raw text and so must already be valid JSON. For example,
		// {"Id":5} becomes {"request":{"Client":{...},"Value":{"Id":5}}}.
		if(jsonRequest.equals("")){
			jsonRequestObj = "{\"request\":{\"Client\":" + gson.toJson(new Client()) + "}}";
		}else{
			jsonRequestObj = "{\"request\":{\"Client\":" + gson.toJson(new Client()) + ",\"Value\":" + jsonRequest + "}}";
		}

		ApiCallResults R;
		// A postUrl starting with "http" in any case is treated as absolute. Any other value is
		// treated as a path under URL_API.
		if(postUrl.substring(0, 4).equalsIgnoreCase("http")){
			R = Post2(jsonRequestObj, postUrl, auth, headerId);
		}else{
			R = Post2(jsonRequestObj, URL_API + postUrl, auth, headerId);
		}


		if (R.CallSuccess) {
			try{
				// The check is indexOf > 0, so the fragment counts only when it is not at the
				// start of the URL. Tracking calls skip parsing and report Success with empty
				// Data.
				if(postUrl.toLowerCase().indexOf("trackapperror")>0 || postUrl.toLowerCase().indexOf("trackappuser")>0){
					R.Success=true;
					R.Data ="";
				} else{
					// The body is read as a JSON object, and each envelope key is copied only if
					// present; Value replaces Data as a string. A parse error is swallowed,
					// leaving the fields set before it failed.
					JSONObject jo = new JSONObject((String)R.Data);				        
					if ( jo.has("Success") )
						R.Success=jo.getBoolean("Success");
			
					if ( jo.has("Message") )
						R.Message=jo.getString("Message");
			
					if ( jo.has("Value") )
						R.Data=jo.getString("Value");
					
					if ( jo.has("UTCServerTime") )
						R.UTCServerTime=jo.getString("UTCServerTime");
				}				
			}catch(Exception e){
				
			}
		} else {
			R.Success=false;
			if(postUrl.toLowerCase().indexOf("trackapperror")>0 || postUrl.toLowerCase().indexOf("trackappuser")>0){					
				R.Data="An error has occurred. Please try again.";
			}
			// The transport error text becomes the business message, so callers can always read
			// Message.
			R.Message=R.CallMessage;
			// A 401 with reason "device" clears the registration flag, so later calls are blocked
			// by the check at the top except for the allowed URLs. A 401 with reason "login"
			// clears the logged-in flag and restarts MainActivity in a new, cleared task.
			if (R.CallStatusCode == 401)
				if (R.HttpHeaders.containsKey("reason")) {
					String temp = (String) R.HttpHeaders.get("reason");
					if (temp.equalsIgnoreCase("device")) {
						SharedPreferences ps = App.AppContext().getSharedPreferences("private_preferences", App.AppContext().MODE_PRIVATE);
						SharedPreferences.Editor editor = ps.edit();
						editor.putBoolean("DeviceRegistered", false);
						editor.apply();
						App.deviceIsRegistered=false;
					}
					if (temp.equalsIgnoreCase("login")) {
						new com.garrorex.api.Lib().SetLoggedInFlag(App.AppContext(),false);
						Intent i = new Intent(App.AppContext(), MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.AppContext().startActivity(i);
					}

				}
		}

		return R;
	}

	/**
	 * Static and synchronized, so concurrent callers run the token check and any re-authentication
	 * one at a time. URLs without "private" are always allowed. Private calls need stored login
	 * info and either a successful re-authentication or an unexpired token.
	 */
	public static synchronized boolean IsAllowToMakeCall(String URL){
		SharedPreferences privateSettings = App.AppContext().getSharedPreferences("private_preferences", App.AppContext().MODE_PRIVATE);
		long ServerTimeDiff=privateSettings.getLong("ServerTimeDiff",0);
		boolean AllowToCall=true;
		if(URL.toLowerCase().contains("private")) {
			// Private calls need login info and a valid token
			AllowToCall=false;
			com.garrorex.api.Lib lib=new com.garrorex.api.Lib();
			if(lib.HaveLoginInfo(App.AppContext())){
				String tokenExpDate=privateSettings.getString("TokenExpDate", "");

				if(tokenExpDate.length()==0){
					MemberAccount member=lib.GetUser(App.AppContext());
					AllowToCall=lib.ReAuthenticate(App.AppContext(),member.Username,member.Password);
				}else{
					Date expDate = Lib.ConvertStringToUTCDate(tokenExpDate);
					// Epoch milliseconds do not depend on the UTC time zone requested here.
					// ServerTimeDiff is multiplied by 1000 as seconds, so a stored 30 moves the
					// compared time back by 30000 ms.
					long CurentDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime()-(ServerTimeDiff*1000);

					if(expDate==null || expDate.getTime()< CurentDateTime) {
						//Token is unreadable or has expired, need to login again
						MemberAccount member = lib.GetUser(App.AppContext());
						AllowToCall = lib.ReAuthenticate(App.AppContext(), member.Username, member.Password);
						// After a failed re-authentication, the three stored timestamps in the
						// default preferences are reset to 0.
						if(!AllowToCall){
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
							SharedPreferences.Editor editor = preferences.edit();
							editor.putLong("lastLongTime", 0);
							editor.putLong("lastShortTime", 0);
							editor.putLong("lastReAuthLongTime", 0);
							editor.commit();
						}
					} else {
						//Token still valid make call
						if(expDate.getTime()<(CurentDateTime+20000)) {
							ServiceUtil.ReAuthenticate(true);
						}
						AllowToCall = true;
					}
				}
			}
		}
				
		return AllowToCall;
	}
	
	/**
	 * Date fields are read with JsonLAFDateDeserializer. If parsing throws, the caller gets a new
	 * instance from the class's no-arg constructor, or a bare Object if that also fails, so the
	 * result must be cast with care.
	 */
	public Object ToObject(String jsonObject, Class<?> Class) {

		Object ret=null;
		
		try {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(java.util.Date.class, new com.garrorex.lib.JsonLAFDateDeserializer());
			Gson gson = gsonb.create();
			ret=gson.fromJson(jsonObject,Class);
		} catch (Exception e) {
			try {
				ret=Class.newInstance();
			} catch (Exception e1) {
				ret=new Object();
			}
		}
		
		return ret;
	}
	
	/**
	 * Same fallbacks as ToObject, but Date fields are read with JsonDateDeserializer, which also
	 * handles strings with time zones.
	 */
	public Object ToObjectWithStandardDates(String jsonObject, Class<?> Class) {

		Object ret=null;
		
		try {
			GsonBuilder gsonb = new GsonBuilder();
			gsonb.registerTypeAdapter(java.util.Date.class, new com.garrorex.lib.JsonDateDeserializer());
			Gson gson = gsonb.create();
			ret=gson.fromJson(jsonObject,Class);
		} catch (Exception e) {
			try {
				ret=Class.newInstance();
			} catch (Exception e1) {
				ret=new Object();
			}
		}
		
		return ret;
	}	
}
