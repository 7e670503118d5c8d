/*
 * Sends the app's membership, booking, class, banner, workout and check-in requests to a web
 * service and turns the replies into app objects. Most public methods build a request object,
 * serialize it with Gson, post it through Json.LafPost3 to a named Public.svc or Private.svc
 * endpoint, and then read the returned string in ApiCallResults.Data with org.json or
 * Json.ToObject. Private.svc calls pass the username and password that GetUser decrypts from
 * "private_preferences", so SaveUser or Login must have stored them first. Several methods also
 * write shared state: the login token, the logged-in flag, the digital PIN, QR and geofencing
 * flags, preference entries, and static App fields. Failures are reported in different ways by
 * different methods: as an ApiCallResults with CallSuccess false, or as null, an empty list or
 * false.
 */
package com.garrorex.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.App;
import com.g2.lib.G2Http;
import com.g2.lib.G2HttpCallResults;
import com.g2.lib.G2HttpFileInfo;
import com.google.gson.Gson;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Banner;
import com.garrorex.app.BannerImage;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.DigitPin;
import com.garrorex.app.Image;
import com.garrorex.app.LazyApiCallLib;
import com.garrorex.app.Notification;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.achievement.Achievement;
import com.garrorex.garrorex.achievement.AchievementSummary;
import com.garrorex.garrorex.reservation.ClubPTSchedule;
import com.garrorex.garrorex.reservation.CourtAvaibility;
import com.garrorex.garrorex.reservation.PTSchedule;
import com.garrorex.garrorex.reserve.PickleBallCourt;
import com.garrorex.garrorex.reserve.PickleBallCourtSchedule;
import com.garrorex.garrorex.reserve.PickleBallSchedule;
import com.garrorex.lib.EncryptionLib;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only field is the credential key, so instances hold no state that changes between calls.
 * Methods such as ReAuthenticate and GetBanners create extra Lib instances freely.
 */
public class Lib {

    // key used to encrypt the stored credentials
    private final String _userkey = App.AppContext().getString(R.string.credential_key);

    /**
     * Builds a MemberAccount from the encrypted "username" and "password" entries in
     * "private_preferences". The passed Context is not used; the application context is read
     * instead. A value that was never saved is not decrypted and stays an empty string, which is
     * what HaveLoginInfo tests with length().
     */
    public MemberAccount GetUser(Context context) {
        //get user info from preferences
        MemberAccount useAccount = new MemberAccount();
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        useAccount.Username = prefs.getString("username", "");
        useAccount.Password = prefs.getString("password", "");
        //decrypt username and password if saved
        EncryptionLib encrypt = new EncryptionLib();
        if (useAccount.Username.length() > 0)
            useAccount.Username = encrypt.DecryptString(_userkey, useAccount.Username);
        if (useAccount.Password.length() > 0)
            useAccount.Password = encrypt.DecryptString(_userkey, useAccount.Password);
        return useAccount;
    }

    /**
     * Encrypts both fields with _userkey and writes them with apply(). A later GetUser in the same
     * process sees the new values at once, because apply() updates the in-memory preference map
     * before the disk write finishes. A null Username or Password reaches EncryptString unchanged.
     */
    public void SaveUser(Context context, MemberAccount account) {
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        EncryptionLib encrypt = new EncryptionLib();
        editor.putString("username", encrypt.EncryptString(_userkey, account.Username));
        editor.putString("password", encrypt.EncryptString(_userkey, account.Password));
        editor.apply();
    }

    /**
     * Reads the stored PIN and the customer id it belongs to. When nothing was saved it returns an
     * empty PIN with customer id 0, because those are the defaults passed to getString and getInt.
     */
    public DigitPin getDigitalPin() {
        DigitPin digitPin = new DigitPin();
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        digitPin.DigitPin = prefs.getString("DigitalPin", "");
        digitPin.CustomerID = prefs.getInt("DigitalPinCustomerId", 0);
        return digitPin;
    }

    /**
     * Writes the PIN and its customer id in one editor, so both land in the same apply() and are
     * stored together.
     */
    public void saveDigitalPin(DigitPin digitPin) {
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DigitalPin", digitPin.DigitPin);
        editor.putInt("DigitalPinCustomerId", digitPin.CustomerID);
        // a new or cleared PIN starts its count of wrong entries again
        editor.remove("DigitalPinTries");
        editor.apply();
    }

    /**
     * Clears the PIN by saving a freshly constructed DigitPin through saveDigitalPin. Whatever
     * defaults that class holds are written, and the stored count of wrong entries is removed as
     * well.
     */
    public void clearDigitalPin() {
        DigitPin digitPin = new DigitPin();
        saveDigitalPin(digitPin);
    }


    /**
     * Posts the last sync time and converts the returned JSON array into a SyncDataResults. It
     * holds one SyncData per element, built from its Action, TableName and Data strings, together
     * with results.UTCServerTime from the same call. If parsing fails, Success keeps the value
     * LafPost3 set, but CallSuccess becomes false and CallMessage gets the exception text. An
     * exception outside the parse returns a new failed ApiCallResults.
     */
    public ApiCallResults GetPTVideoUpdates2(Context context, String lastSyncTimeUTC) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            // Only the timestamp is sent, serialized by Gson as a JSON string; the credentials
            // travel as separate LafPost3 arguments.
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(lastSyncTimeUTC), "Private.svc/GetTrainingVideoUpdates", use.Username, use.Password);
            if (results.Success) {
                //no name on object as it is an array
                try {
                    SyncDataResults syncDataResults = new SyncDataResults();
                    ArrayList<SyncData> syncDataList = new ArrayList<SyncData>();
                    // The array text is wrapped as {"Value":...} so that the top-level array can
                    // be read with JSONObject.getJSONArray. For example, [{...},{...}] becomes
                    // {"Value":[{...},{...}]}.
                    JSONObject jsObj = new JSONObject("{\"Value\":" + ((String) results.Data) + "}");
                    JSONArray arr = jsObj.getJSONArray("Value");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonData = arr.getJSONObject(i);
                        SyncData data = new SyncData(jsonData.getString("Action"), jsonData.getString("TableName"), jsonData.getString("Data"));
                        syncDataList.add(data);
                    }
                    syncDataResults.syncData = syncDataList;
                    // Copies the server time of this response into the result, next to the rows it
                    // belongs to.
                    syncDataResults.UTCServerTime = results.UTCServerTime;
                    results.Data = syncDataResults;
                } catch (Exception ex) {
                    results.CallSuccess = false;
                    results.CallMessage = ex.getMessage();
                    return results;
                }
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, ex.getMessage());
        }
    }

    /**
     * Fetches every training video rating and writes each one into the local PTVideoDBOpenHelper
     * database through updateRating. Data is left as the raw response string. If a row fails
     * partway through, the rows before it are already updated and CallSuccess is set to false.
     */
    public ApiCallResults GetPTVideoRatings(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3("", "Private.svc/GetTrainingVideoRatings", use.Username, use.Password);
            if (results.Success) {
                //no name on object as it is an array
                try {
                    JSONObject jsObj = new JSONObject("{\"Value\":" + ((String) results.Data) + "}");
                    JSONArray arr = jsObj.getJSONArray("Value");
                    PTVideoDBOpenHelper db = new PTVideoDBOpenHelper(context);
                    for (int i = 0; i < arr.length(); i++) {
                        // Each element is read back as text with getString and mapped to
                        // TrainingVideoRating by Json.ToObject, instead of reading its fields one
                        // by one.
                        String j=arr.getString(i);
                        TrainingVideoRating rating= (TrainingVideoRating)laApi.ToObject(j,TrainingVideoRating.class);
                        db.updateRating(rating);
                    }
                } catch (Exception ex) {
                    results.CallSuccess = false;
                    results.CallMessage = ex.getMessage();
                    return results;
                }
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, ex.getMessage());
        }
    }

    /**
     * Queues the rating with LazyApiCallLib instead of posting it directly. process() runs only
     * when addLazyApicall returns true. The method returns true as soon as the queuing code runs
     * without throwing, which says nothing about whether the server received the rating.
     */
    public boolean RecordVideoRating(int videoId, int rating) {
        try {
            Gson jsonConverter = new Gson();
            TrainingVideoRating trainingVideoRating = new TrainingVideoRating();
            trainingVideoRating.Rating = rating;
            trainingVideoRating.VideoId = videoId;
            String query = jsonConverter.toJson(trainingVideoRating);
            LazyApiCallLib lazyApiCallLib = new LazyApiCallLib();
            if (lazyApiCallLib.addLazyApicall(true, "Private.svc/RecordTrainingVideoRating", query))
                lazyApiCallLib.process();
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Sends the base64 video id as a JSON string and returns the response text unchanged. An
     * unsuccessful call and any exception both give null.
     */
    public String GetTrainingVideoThumbnail(Context context, String base64VideoId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(base64VideoId), "Private.svc/GetTrainingVideoThumbnail", use.Username, use.Password);
            if (results.Success) {
                return (String) results.Data;
            } else
                return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same flow as GetTrainingVideoThumbnail, sent to the category image endpoint; returns null on
     * failure.
     */
    public String GetTrainingCategoryImage(Context context, String base64CategoryId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(base64CategoryId), "Private.svc/GetTrainingCategoryImage", use.Username, use.Password);
            if (results.Success) {
                return (String) results.Data;
            } else
                return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same flow as GetTrainingVideoThumbnail, sent to the category icon endpoint; returns null on
     * failure.
     */
    public String GetTrainingCategoryIcon(Context context, String base64CategoryId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(base64CategoryId), "Private.svc/GetTrainingCategoryIcon", use.Username, use.Password);
            if (results.Success) {
                return (String) results.Data;
            } else
                return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Parses Data directly as a JSONArray instead of wrapping it, and returns only the SyncData
     * list, without the server time that GetPTVideoUpdates2 keeps. Null means the call failed or
     * parsing threw; an empty list means there were no changes.
     */
    public ArrayList<SyncData> GetFavoriteUpdates(Context context, String lastSyncTimeUTC) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(lastSyncTimeUTC), "Private.svc/GetFavoriteUpdates", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);
                ArrayList<SyncData> syncDataList = new ArrayList<SyncData>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonData = arr.getJSONObject(i);
                    SyncData data = new SyncData(jsonData.getString("Action"), jsonData.getString("TableName"), jsonData.getString("Data"));
                    syncDataList.add(data);
                }
                return syncDataList;
            } else
                return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Public call whose body is a JSON null. Returns the response text, or an empty string when
     * the call fails or throws, so callers cannot tell a failure apart from an empty text.
     */
    public String GetGuestPassVerbiage(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        String result = "";
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson((Object) null), "Public.svc/GetGuestPassVerbiage");
            if (results.Success) {
                result = (String) results.Data;
            }
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    /**
     * Posts the favorite-class record with the stored credentials and returns the service result
     * unchanged. A new failed result carrying the exception message is returned only when an
     * exception is thrown.
     */
    public ApiCallResults UpdateFavoriteClass(Context context, FavoriteClass fc) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        NetLib net = new NetLib();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(fc), "Private.svc/UpdateFavoriteClass", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, ex.getMessage());
        }
    }

    /**
     * Same pattern as UpdateFavoriteClass, for a favorite club record.
     */
    public ApiCallResults UpdateFavoriteClub(Context context, FavoriteClub fc) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        NetLib net = new NetLib();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(fc), "Private.svc/UpdateFavoriteClub", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, ex.getMessage());
        }
    }

    /**
     * Same pattern as UpdateFavoriteClass, for a favorite instructor record.
     */
    public ApiCallResults UpdateFavoriteInstructor(Context context, FavoriteInstructor fc) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        NetLib net = new NetLib();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(fc), "Private.svc/UpdateFavoriteInstructor", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, ex.getMessage());
        }
    }

    /**
     * Static and synchronized on the Lib class, so concurrent registrations run one at a time. On
     * success it sets DeviceRegistered in "private_preferences" and App.deviceIsRegistered, then
     * sleeps 300 ms while still holding the lock. Any exception, including an interrupted sleep,
     * returns the result as it stands with a generic text in both CallMessage and Message.
     */
    public static synchronized ApiCallResults SavePushMessagingId(Context context, PushMessagingRegistration registrationInfo) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        NetLib net = new NetLib();
        ApiCallResults results = new ApiCallResults();
        try {
            results = laApi.LafPost3(jsonConverter.toJson(registrationInfo), "Public.svc/SaveUserPushSettings");
            if (results.Success) {
                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("DeviceRegistered", true);
                editor.apply();
                App.deviceIsRegistered = true;
                // The sleep happens inside the synchronized method, so a second caller waits at
                // least these 300 ms after a successful registration.
                Thread.sleep(300);
            }
            return results;
        } catch (Exception ex) {
            results.CallMessage = "An error has occurred. Please try again later.";
            results.Message = results.CallMessage;
            return results;
        }
    }

    /**
     * Public call that does not need a login. ClientIP is written into the caller's Guest before
     * the post is attempted, so the passed object is changed even when the post then fails.
     */
    public ApiCallResults CreateGuestPass(Context context, Guest data) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();

        //retrieve the ip address of the client
        NetLib net = new NetLib();
        data.ClientIP = net.getIPAddress(true);
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(data), "Public.svc/CreateGuestPass");
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, ex.getMessage());
        }
    }

    /**
     * The single guest is wrapped in a list, so the body is a one-element JSON array, for example
     * [{...}]. On an exception, a generic message is set in both CallMessage and Message of the
     * pre-created result.
     */
    public ApiCallResults CreateVIPGuest(Context context, Guest data) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();

        ApiCallResults results = new ApiCallResults();
        try {
            List<Guest> guestList = new ArrayList<Guest>();
            guestList.add(data);
            MemberAccount use = GetUser(context);
            results = laApi.LafPost3(jsonConverter.toJson(guestList), "Private.svc/CreateVIPGuest", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            results.CallMessage = "An error has occurred. Please try again later.";
            results.Message = results.CallMessage;
            return results;
        }
    }

    /**
     * Authenticates with the typed credentials against the public endpoint. On success, the Data
     * string is split at the first '|' into an expiry part and a token, which are committed. The
     * credentials are then saved encrypted through SaveUser. Geofencing starts only if the default
     * preference QRClubAlertOn is 1. On an exception, a new ApiCallResults with a login message in
     * Message is returned. A successful call does not set the loggedIn flag here.
     */
    public ApiCallResults Login(Context context, String username, String pwd) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = new MemberAccount();
        use.Username = username;
        use.Password = pwd;
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(use), "public.svc/AuthenticateAccount");
            if (results.Success) {
                String data = (String) results.Data;
                String temp_strExpDate = data.substring(0, data.indexOf("|") - 1);
                // Everything after the first '|' becomes the token; for example, Data of "X|abc"
                // gives the token "abc".
                String temp_strToken = data.substring(data.indexOf("|") + 1, data.length());
                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorPrivate = prefs.edit();
                editorPrivate.putString("Token", temp_strToken);
                editorPrivate.putString("TokenExpDate", temp_strExpDate);
                // commit() writes synchronously, so the token and expiry are on disk before
                // SaveUser and the geofencing start run.
                editorPrivate.commit();
                SaveUser(context, use);//Save username & password on local memory
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // QRClubAlertOn is read from default preferences, not from "private_preferences",
                // and only the exact value 1 starts geofencing.
                int isCustomerQRActive = sp.getInt("QRClubAlertOn", 0);
                if (isCustomerQRActive == 1) {
                    //start geofencing as the feature is enabled for user
                    GeofenceLib gl = new GeofenceLib(context);
                    gl.start(true);
                }
            }

            return results;
        } catch (Exception ex) {
            ApiCallResults results = new ApiCallResults();
            results.Message = "Unable to login. Please try again.";
            return results;
        }

    }

    /**
     * Refreshes the stored token and expiry with the given credentials. Unlike Login, it does not
     * save the credentials or start geofencing. Null or empty username or password returns false
     * before any request is made. On success it stores the token like Login and returns true.
     */
    public boolean ReAuthenticate(Context context, String username, String pwd) {
        if (username == null) return false;
        if (pwd == null) return false;
        if (username.length() == 0) return false;
        if (pwd.length() == 0) return false;
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = new MemberAccount();
        use.Username = username;
        use.Password = pwd;
        try {
            // Uses the same public authenticate endpoint and Data format as Login, so both store
            // the token under the same keys.
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(use), "public.svc/AuthenticateAccount");
            if (results.Success) {
                String data = (String) results.Data;
                String temp_strExpDate = data.substring(0, data.indexOf("|") - 1);
                String temp_strToken = data.substring(data.indexOf("|") + 1, data.length());
                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorPrivate = prefs.edit();
                editorPrivate.putString("Token", temp_strToken);
                editorPrivate.putString("TokenExpDate", temp_strExpDate);
                editorPrivate.commit();
                return true;
            } else {
                // A failed call that carries Data always returns false. When that Data equals the
                // literal in strLoginCauseCode, the loggedIn flag is also cleared through a
                // separate Lib instance.
                if (results.Data != null) {
                    String temp_data = (String) results.Data;
                    String strLoginCauseCode = "5008";
                    if (temp_data != null) {
                        if (temp_data.equals(strLoginCauseCode)) {
                            Lib app = new Lib();
                            app.SetLoggedInFlag(App.AppContext(), false);
                        }
                    }
                    return false;
                } else if (results.CallStatusCode==401)
                {
                    //check if auth failed because the device is not authorized
                    if (results.HttpHeaders.containsKey("reason")==true){
                        if (((String) results.HttpHeaders.get("reason")).equalsIgnoreCase("device"))
                            return true;
                    }
                }
                else{
                    if (((String) results.Data).equalsIgnoreCase("null"))
                        return false;
                }
            }
        } catch (Exception ex) {
            //unable to authenticate, assume success for now

        }
        // Only the explicit false returns above tell the caller the credentials were rejected.
        // Every other path, including a caught exception, ends here with true.
        return true;
    }

    /**
     * Clears the loggedIn flag and zeroes three timestamps, so the next session downloads
     * reservations and refreshes the home screen again. Geofencing stops only when the default
     * preference GeofencingAvailable is above zero. Saved credentials and the stored token are
     * left in place.
     */
    public void Logout(Context context) {
        SetLoggedInFlag(context, false);
        //Clear Preferences so we can download last reservation again
        SharedPreferences.Editor prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).edit();
        // A zero time makes the stored download times the oldest possible value, for the
        // reservation and home screen timers alike.
        prefs.putLong("lastPtReservationDownloadTime", 0);
        prefs.putLong("lastCtReservationDownloadTime", 0);
        prefs.putLong("HomeScreen_LastRefreshTime", 0);
        prefs.apply();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int geoSupported = sp.getInt("GeofencingAvailable", 0);
        // GetCustomerProfile stores GeofencingAvailable; with its value of 0, this check skips
        // stopping geofencing.
        if (geoSupported > 0) {
            //Stop geofencing
            GeofenceLib gf = new GeofenceLib(context);
            gf.stop();
        }
    }

    /**
     * Reads only the loggedIn flag written by SetLoggedInFlag. It does not check the token or its
     * expiry, and it returns false when the flag was never set or reading throws.
     */
    public boolean IsUserLoggedIn(Context context) {
        boolean isLoggedIn = false;
        try {
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            isLoggedIn = prefs.getBoolean("loggedIn", false);
        } catch (Exception ex) {
        }
        return isLoggedIn;
    }

    /**
     * True only when both decrypted values are non-empty. A saved username without a password
     * counts as no login info.
     */
    public boolean HaveLoginInfo(Context context) {
        MemberAccount use = GetUser(context);
        if (use.Username.length() > 0 && use.Password.length() > 0) return true;
        return false;
    }

    /**
     * Looks for ",787," in App.memberAccessList. GetCustomerProfile builds that list with a
     * leading and a trailing comma, so a whole entry has to match. For example, ",12,787," matches
     * but ",1787," does not. A null list throws inside the try and gives false.
     */
    public static boolean userHasCycleService() {
        boolean result = false;
        try {
            if (App.memberAccessList.contains(",787,")) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * The only writer of the loggedIn flag in this code. It is applied asynchronously, and
     * IsUserLoggedIn reads it back.
     */
    public void SetLoggedInFlag(Context context, boolean flag) {
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("loggedIn", flag);
        editor.apply();
    }

    //--- Start -  Create DigitalPin prompt until user say they like to create their pin or decline all together
    public void setPINReminder(Context context, boolean remindLater) {
        // Stores whether the create-PIN prompt should come back later. getPINReminder reads the
        // same key.
        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("digitpincreationreminderlater", remindLater);
        editor.apply();
    }

    /**
     * Defaults to true when nothing is stored, so the reminder stays on until
     * setPINReminder(context, false) has been saved.
     */
    public boolean getPINReminder(Context context) {

        SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        boolean releaseFlag = prefs.getBoolean("digitpincreationreminderlater", true);
        return releaseFlag;
    }

    //---End---  Create DigitalPin prompt until user say they like to create their pin or decline all together


    public ApiCallResults GetAccountSummary(Context context, String CardNumber, String ZipCode) {
        // Looks up an account by card number on the public endpoint and converts successful Data
        // to AccountSummary. There is no try/catch, so an exception from the post or the
        // conversion reaches the caller.
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = new MemberAccount();
        use.BarcodeID = CardNumber;
        use.Zipcode = "0";
        ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(use), "public.svc/GetAccountSummary");
        if (results.Success) {
            results.Data = (AccountSummary) laApi.ToObject((String) results.Data, AccountSummary.class);
        }
        return results;
    }

    /**
     * Returns every message as a Notification and never returns null. A failed call gives an empty
     * list, and a parse error returns the messages converted so far.
     */
    public ArrayList<Notification> GetAllMessagesByDeviceID(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<Notification> dataList = new ArrayList<Notification>();
        MemberAccount use = GetUser(context);
        ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(""), "Private.svc/GetAllMessagesByDeviceID", use.Username, use.Password);
        try {
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    Notification data = (Notification) laApi.ToObject(arr.get(i).toString(), Notification.class);
                    // shift the end date from US/Pacific to the device time zone
                    data.EndDate.setTime(data.EndDate.getTime() + Calendar.getInstance(TimeZone.getDefault()).getTimeZone().getRawOffset() - Calendar.getInstance(TimeZone.getTimeZone("US/Pacific")).getTimeZone().getRawOffset());
                    dataList.add(data);
                }
            }
            return dataList;
        } catch (Exception ex) {
            return dataList;
        }
    }

    /**
     * A successful Data becomes a VerifyAccountStatus. A failed call returns the service's own
     * result, and an exception returns a generic message instead of the exception text.
     */
    public ApiCallResults VerifyAccount(Context context, VerifyAccountData data) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(data), "Public.svc/VerifyAccount");
            if (results.Success) {
                results.Data = (VerifyAccountStatus) laApi.ToObject((String) results.Data, VerifyAccountStatus.class);
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Posts an empty body to the public endpoint and leaves Data as the raw response string for
     * the caller to interpret.
     */
    public ApiCallResults getCurrentVersionInfo() {
        Json laApi = new Json();
        try {
            ApiCallResults results = laApi.LafPost3("", "public.svc/GetCurrentVersionInfo");
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Does not call the web service. It asks G2Http for the metadata of the file at App.URL_ClubDB
     * and returns the file's modified time as epoch milliseconds, in decimal text in Data. Any
     * failure gives a generic message.
     */
    public ApiCallResults getCurrentDBVersionInfo() {
        Json laApi = new Json();
        try {
            G2Http http = new G2Http(App.AppContext());
            G2HttpFileInfo fileInfo= http.FileInfo(App.URL_ClubDB);
            if (fileInfo.success) {
                // The date becomes decimal text, so a file time of 1,000 ms is returned as "1000"
                // and the caller compares numbers as strings or parses them back.
                ApiCallResults results = new ApiCallResults(true,"",Long.toString(fileInfo.fileDate.getTime()));
                return results;
            } else {
                return new ApiCallResults(false, "An error has occurred. Please try again.");
            }
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }
    /**
     * Posts the new account to the public endpoint and returns the result unchanged. Only an
     * exception is replaced by a generic failure.
     */
    public ApiCallResults CreateAccount(Context context, MemberAccount data) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(data), "public.svc/CreateAccount");
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Same pass-through as CreateAccount, sent to the reset endpoint.
     */
    public ApiCallResults ResetAccount(Context context, MemberAccount data) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(data), "public.svc/ResetAccount");
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Converts successful Data to AutoLoginInfo and keeps it in Data. If its BarcodeID is empty,
     * Success is forced to false even though the object is still attached.
     */
    public ApiCallResults GetCustomerAutoLoginInfo(Context context, String barcod) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(barcod), "Public.svc/GetCustomerAutoLoginInfo");
            if (results.Success) {
                AutoLoginInfo info = (AutoLoginInfo) laApi.ToObject((String) results.Data, AutoLoginInfo.class);//convert it to a object
                results.Data = info;
                // An empty BarcodeID counts as no match; a null BarcodeID would throw and return
                // the generic failure.
                if (info.BarcodeID.length() == 0) results.Success = false;
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Returns the customer only when the call succeeds and BarcodeID is non-empty; otherwise it
     * returns null. There is no try/catch, so parse errors reach the caller.
     */
    public CustomerBasic GetCustomerInfo(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = GetUser(context);
        Client data = new Client();
        ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(data), "Private.svc/GetCustomer", use.Username, use.Password);
        if (results.Success) {
            CustomerBasic cInfo = (CustomerBasic) laApi.ToObject((String) results.Data, CustomerBasic.class);//convert it to a object
            if (cInfo.BarcodeID.length() > 0) return cInfo;
        }
        return null;
    }

    /**
     * Turns a flat list of Key/Value pairs into titled groups. A Key of "*" starts a new
     * AccountProfile titled with its Value; "-" entries are ignored; keys containing "HasPremium:"
     * are skipped; every other pair is added to the current group as "Key Value". For example,
     * [*:P, A:1, -:x, *:Q, B:2] gives P with ["A 1"] and Q with ["B 2"]. Returns null when the
     * call fails or no group is built.
     */
    public ArrayList<AccountProfile> GetAccountProfile(Context context) {

        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<AccountProfile> accountProfileList = new ArrayList<AccountProfile>();
        MemberAccount use = GetUser(context);
        Client data = new Client();
        String query = jsonConverter.toJson(data);
        try {
            ApiCallResults results = laApi.LafPost3(query, "Private.svc/GetAccountProfile", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);
                ArrayList<String> temp_profileValues = null;
                AccountProfile temp_profile = null;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    // This continue also skips the end-of-array check below, so it matters when
                    // this entry is the last element.
                    if (obj.getString("Key").contains("HasPremium:")) continue;// we dont want to add this value in form
                    if (obj.getString("Key").equals("*")) {
                        //title found
                        if (temp_profileValues != null && temp_profileValues.size() > 0) {
                            //we already have old values so stored it in list of added data
                            temp_profile.setProfileValues(temp_profileValues);
                            accountProfileList.add(temp_profile);
                            //initialise values for the next item in the list
                            temp_profile = new AccountProfile(obj.getString("Value")); //title value
                            temp_profileValues = new ArrayList<String>(); // new array of key value pair
                        } else {
                            //we are adding some data for the first time
                            //initialise values
                            temp_profile = new AccountProfile(obj.getString("Value")); //title value
                            temp_profileValues = new ArrayList<String>(); // new array of key value pair
                        }
                    } else {
                        //we dont care if "-" found
                        if (!obj.getString("Key").equals("-")) {
                            //adding key value pair to the list
                            String str = obj.getString("Key") + " " + obj.getString("Value");
                            // Before any "*" title the list is still null, so a leading pair
                            // throws here. The catch then returns the list built so far, which is
                            // empty.
                            temp_profileValues.add(str);
                        }
                    }
                    //adding last item in the list
                    if (i == arr.length() - 1) {
                        //reached end of list
                        temp_profile.setProfileValues(temp_profileValues);
                        accountProfileList.add(temp_profile);
                    }


                }
                if (accountProfileList.size() > 0) {
                    return accountProfileList;
                }

            }
        } catch (Exception ex) {
            // An error partway through returns the groups completed before it instead of null.
            return accountProfileList;
        }
        return null;
    }

    /**
     * Parses one composite JSON object into a CustomerProfile. It then copies parts of it into
     * default preferences, into "private_preferences" and into the static App.brandList and
     * App.memberAccessList. Account profile groups follow the same "*" and "-" rules as
     * GetAccountProfile. A missing key or wrong type throws and returns a generic failure.
     * Preference writes made earlier in the method stay in place when that happens.
     */
    public ApiCallResults GetCustomerProfile(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();

        try {
            MemberAccount use = GetUser(context);
            Client data = new Client();
            String query = jsonConverter.toJson(data);
            ApiCallResults results = laApi.LafPost3(query, "Private.svc/GetCustomerProfile", use.Username, use.Password);
            if (results.Success) {
                CustomerProfile customerProfile = new CustomerProfile();
                JSONObject obj = new JSONObject((String) results.Data);
                // CustomerBasic, MyZone, MemberStatus and QRPageMessage are nested objects. Each
                // is converted from its own JSON text through ToObject.
                customerProfile.customerBasic = (CustomerBasic) laApi.ToObject(obj.get("CustomerBasic").toString(), CustomerBasic.class);//convert it to a object
                ArrayList<AccountProfile> accountProfileList = new ArrayList<AccountProfile>();
                JSONArray array_profile = (JSONArray) obj.get("AccountProfileList");
                ArrayList<String> temp_profileValues = null;
                AccountProfile temp_profile = null;
                for (int i = 0; i < array_profile.length(); i++) {
                    JSONObject obj1 = (JSONObject) array_profile.get(i);
                    if (obj1.getString("Key").contains("HasPremium:")) continue;// we dont want to add this value in form
                    if (obj1.getString("Key").equals("*")) {
                        //title found
                        if (temp_profileValues != null && temp_profileValues.size() > 0) {
                            //we already have old values so stored it in list of added data
                            temp_profile.setProfileValues(temp_profileValues);
                            accountProfileList.add(temp_profile);
                            //initialise values for the next item in the list
                            temp_profile = new AccountProfile(obj1.getString("Value")); //title value
                            temp_profileValues = new ArrayList<String>(); // new array of key value pair
                        } else {
                            //we are adding some data for the first time
                            //initialise values
                            temp_profile = new AccountProfile(obj1.getString("Value")); //title value
                            temp_profileValues = new ArrayList<String>(); // new array of key value pair
                        }
                    } else {
                        //we dont care if "-" found
                        if (!obj1.getString("Key").equals("-")) {
                            //adding key value pair to the list
                            String str = obj1.getString("Key") + " " + obj1.getString("Value");
                            temp_profileValues.add(str);
                        }
                    }
                    //adding last item in the list
                    if (i == array_profile.length() - 1) {
                        //reached end of list
                        temp_profile.setProfileValues(temp_profileValues);
                        accountProfileList.add(temp_profile);
                    }


                }
                customerProfile.accountProfile = accountProfileList;
                customerProfile.customerServicesByClub = new ArrayList<CustomerServicesWithClub>();
                JSONArray array_services = (JSONArray) obj.get("ServicesWithClub");
                // Each service row is parsed inside its own try, so a malformed row is dropped
                // without failing the whole profile.
                for (int i = 0; i < array_services.length(); i++) {
                    try {
                        JSONObject obj1 = (JSONObject) array_services.get(i);
                        CustomerServicesWithClub temp_customerServicesWithClub = new CustomerServicesWithClub();
                        temp_customerServicesWithClub.ClubNumber = obj1.getInt("ClubNumber");
                        temp_customerServicesWithClub.ServiceID = obj1.getInt("ServiceID");
                        temp_customerServicesWithClub.UICategoryId = obj1.getInt("UICategoryId");
                        customerProfile.customerServicesByClub.add(temp_customerServicesWithClub);
                    } catch (Exception ex) {

                    }
                }
                customerProfile.MyZone = (MyZone) laApi.ToObject(obj.get("MyZone").toString(), MyZone.class);
                customerProfile.memberStatus = (MemberStatus) laApi.ToObject(obj.get("MemberStatus").toString(), MemberStatus.class);
                customerProfile.isQRCodeAvailableToMember = obj.getBoolean("IsQRCodeAvailableToMember");
                // The service sends this flag as an integer; only 1 maps to true.
                if (obj.getInt("IsCustomerDeviceActiveForQRCode")==1) customerProfile.isCustomerDeviceActiveForQRCode = true;
                else customerProfile.isCustomerDeviceActiveForQRCode=false;
                customerProfile.IsCustomerQRActive = obj.getInt("IsCustomerQRActive");
                // GeofencingAvailable is not read from the response. It is fixed at 0 and stored
                // as 0 in default preferences below, and Logout reads that value.
                customerProfile.GeofencingAvailable = 0;
                customerProfile.QRDeviceActivationDate = obj.getString("QRDeviceActivationDate");

                customerProfile.MobileBarcodeID = obj.getInt("MobileBarcodeID");
                customerProfile.SecretKey = obj.getString("SecretKey");
                customerProfile.ActiveQRDeviceId = obj.getString("ActiveQRDeviceId");
                customerProfile.AccessList = obj.getString("AccessList");

                customerProfile.qRPageMessage = (QRPageMessage) laApi.ToObject(obj.get("QRPageMessage").toString(), QRPageMessage.class);
                //for QR COde layout to know if this feature is available
                SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor1 = sp1.edit();
                editor1.putBoolean("clubIsQRAvailableFromLastCheckin", customerProfile.isQRCodeAvailableToMember);
                editor1.putInt("GeofencingAvailable", customerProfile.GeofencingAvailable);
                editor1.apply();

                SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorPrivate = prefs.edit();
                editorPrivate.putBoolean("IsCustomerDeviceActiveForQRCode", customerProfile.isCustomerDeviceActiveForQRCode);
                editorPrivate.putInt("IsCustomerQRActive", customerProfile.IsCustomerQRActive);
                editorPrivate.putString("QRDeviceActivationDate", customerProfile.QRDeviceActivationDate);
                editorPrivate.apply();
                // CheckPlasticTag runs before the brand, service and access fields are read, so a
                // later parse error still leaves club alerts already switched off.
                CheckPlasticTag(customerProfile.IsCustomerQRActive, context);
                customerProfile.BrandList = obj.get("BrandList").toString();
                customerProfile.ServiceList = obj.get("ServiceList").toString();
                customerProfile.PrimaryBrandID = obj.getInt("PrimaryBrandID");
                // The same editorPrivate is used again after its first apply(). The second apply()
                // writes the brand, service and access entries.
                editorPrivate.putInt("PrimaryBrandID", customerProfile.PrimaryBrandID);
                editorPrivate.putString("BrandList", customerProfile.BrandList);
                App.brandList = customerProfile.BrandList;
                editorPrivate.putString("ServiceList", customerProfile.ServiceList);
                // The stored AccessList gets only a leading comma, while App.memberAccessList gets
                // both. For example, an AccessList of "12,787" is stored as ",12,787" and kept in
                // memory as ",12,787,", the form userHasCycleService searches.
                editorPrivate.putString("AccessList", "," + customerProfile.AccessList);
                App.memberAccessList = "," + customerProfile.AccessList + ",";
                editorPrivate.apply();

                results.Data = customerProfile;
                return results;
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }


    }

    /**
     * Switches club alerts off only when the server reports QR inactive (0) while the local
     * QRClubAlertOn preference is still 1. In that case it clears the preference, saves 0 through
     * GeofenceLib and stops geofencing. Every other combination leaves the settings alone.
     */
    public void CheckPlasticTag(int IsCustomerQRActive, Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        int isCustomerQRActive = sp.getInt("QRClubAlertOn", 0);
        // The parameter and the local differ only in the case of their first letter: the parameter
        // is the server value and the local is the stored preference.
        if (IsCustomerQRActive == 0 && isCustomerQRActive == 1) {
            //Turn off the setting for club alerts..
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("QRClubAlertOn", 0);
            editor.apply();
            //Turn Off App settings for geofencing
            GeofenceLib geofenceLib = new GeofenceLib(context);
            geofenceLib.SaveQRClubAlertOn(0);
            //Unregister club services...
            geofenceLib.stop();
        }
    }

    /**
     * True only for a successful call. There is no try/catch, so exceptions reach the caller.
     */
    public boolean UpdatedMemberInfo(Context context, CustomerBasic data) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = GetUser(context);
        ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(data), "Private.svc/UpdateMemberInfo", use.Username, use.Password);
        if (results.Success) {
            return true;
        }
        return false;
    }

    /**
     * Returns the receipts when at least one arrives. It returns null when the call fails or the
     * array is empty, and the partly filled list if parsing throws, so null and an empty list mean
     * different things.
     */
    public List<ReceiptSummary> GetReceiptList(Context context, String lastReceiptSync) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = GetUser(context);
        List<ReceiptSummary> dataList = new ArrayList<ReceiptSummary>();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(lastReceiptSync), "Private.svc/GetReceiptList", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    ReceiptSummary rSummary = (ReceiptSummary) laApi.ToObject(arr.get(i).toString(), ReceiptSummary.class);//convert it to a object
                    dataList.add(rSummary);
                }
                // A successful but empty array falls through to null, the same as a failed call.
                if (dataList.size() > 0) return dataList;
            }
            return null;
        } catch (Exception ex) {
            return dataList;
        }
    }

    /**
     * Returns only the Message field of the response object. It returns null when the call fails,
     * when Data is not a JSON object, or when Message is missing.
     */
    public String GetReceipt(Context context, int receiptId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = GetUser(context);
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(receiptId), "Private.svc/GetReceipt", use.Username, use.Password);
            if (results.Success) {
                // Data is parsed as a JSON object, so a response that is a bare string ends in the
                // catch.
                JSONObject obj = new JSONObject((String) results.Data);
                String message = obj.get("Message").toString();
                return message;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Fetches check-ins since the given sync time and sorts them newest first. It returns null
     * when none arrive, and the unsorted partial list when parsing throws.
     */
    @Deprecated
    public ArrayList<CheckinSummary> getCheckLog2(Context context, String lastSyncTimeUTC) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = GetUser(context);
        ArrayList<CheckinSummary> dataList = new ArrayList<CheckinSummary>();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(lastSyncTimeUTC), "Private.svc/GetCheckLog2", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray(((String) results.Data));
                for (int i = 0; i < arr.length(); i++) {
                    CheckinSummary checkinSummary = (CheckinSummary) laApi.ToObject(arr.get(i).toString(), CheckinSummary.class);//convert it to a object
                    dataList.add(checkinSummary);
                }
                //dataList date sort -> Recent -> old
                Collections.sort(dataList, new Comparator<CheckinSummary>() {
                    // Turns DateStr into yyyy-MM-dd HH:mm:ss.SSS before comparing. Parsing happens
                    // again on every comparison, so an n-element sort parses about n log n pairs.
                    @Override
                    public int compare(final CheckinSummary check1client, final CheckinSummary check2client) {
                        Date date1 = null;
                        Date date2 = null;
                        String strDate1 = check1client.DateStr;
                        String strDate2 = check2client.DateStr;

                        // Two DateStr shapes are handled. A value containing "PDT" after its first
                        // character has that text removed. Any other value has its "T" separator
                        // replaced by a space, so yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd
                        // HH:mm:ss.SSS.
                        if (strDate1.indexOf("PDT") > 0) {
                            strDate1=strDate1.replace("PDT","");
                        }else{
                            strDate1 = strDate1.replace("T"," ");
                        }
                        if (strDate2.indexOf("PDT") > 0) {
                            strDate2= strDate2.replace("PDT","");
                        }else {
                            strDate2 = strDate2.replace("T"," ");
                        }
                        // No time zone is set on the format, so both dates are read in the device
                        // zone. Only their order matters here.
                        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        try {
                            date1 = simpleDateformat.parse(strDate1);
                            date2 = simpleDateformat.parse(strDate2);
                            // date2.compareTo(date1) reverses the natural order, so later
                            // check-ins come first.
                            return date2.compareTo(date1);
                        } catch (Exception ex) {
                            // If either string fails to parse, the raw strings are compared in
                            // ascending order instead.
                            return check1client.DateStr.compareTo(check2client.DateStr);
                        }
                    }
                });
            }
            // An empty result, whether from a failed call or no rows, is returned as null.
            if (dataList.size() > 0) return dataList;
            else return null;
        } catch (Exception ex) {
            return dataList;
        }
    }

    /**
     * Posts a from/to range and returns the check-ins in service order, without sorting. It
     * returns null when the call fails or returns none, and the partial list on a parse error.
     */
    public ArrayList<CheckinSummary> GetCheckinHistory(Context context, String FromDate, String ToDate) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        CheckinInput input = new CheckinInput();
        input.FromDate = FromDate;
        input.ToDate = ToDate;
        MemberAccount use = GetUser(context);
        ArrayList<CheckinSummary> dataList = new ArrayList<CheckinSummary>();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(input), "Private.svc/GetCheckinHistory", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    CheckinSummary checkinSummary = (CheckinSummary) laApi.ToObject(arr.get(i).toString(), CheckinSummary.class);//convert it to a object
                    dataList.add(checkinSummary);
                }
            }
            if (dataList.size() > 0) return dataList;
            else return null;
        } catch (Exception ex) {
            return dataList;
        }

    }

    /**
     * Unlike the check-in methods, a successful call with no rows returns an empty list rather
     * than null. Null means only that the call failed. A parse error returns the rows read so far.
     */
    public ArrayList<TrainingHistory> GetTrainingHistory(Context context, String LastServerUpdateTimeUTC) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use = GetUser(context);
        ArrayList<TrainingHistory> dataList = new ArrayList<TrainingHistory>();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(LastServerUpdateTimeUTC), "Private.svc/GetTrainingHistory", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    TrainingHistory trainingHistory = (TrainingHistory) laApi.ToObject(arr.get(i).toString(), TrainingHistory.class);//convert it to a object
                    dataList.add(trainingHistory);
                }
                return dataList;
            } else return null;
        } catch (Exception ex) {
            return dataList;
        }
    }

    /**
     * Always returns a ClubPTSchedule and reports problems through errorMessage. Without a
     * connection it returns before any request, with the no-network text. On success, schedule
     * holds the trainers for today's date. On failure, date is set to 0, schedule to null, and the
     * unable-to-get text is stored.
     */
    public ClubPTSchedule GetScheduledTrainerBiosWithPhoto(Context context, int clubID) {
        //get trainer schedule here
        ClubPTSchedule resultSchedule = new ClubPTSchedule();
        resultSchedule.clubID = clubID;
        // A ConnectionState below 0 counts as offline. Zero and above go ahead with the request.
        if (com.garrorex.lib.Lib.ConnectionState() < 0) {
            resultSchedule.errorMessage = App.AppContext().getString(R.string.nonetwork);
            return resultSchedule;
        }
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            TrainingScheduleRequest request = new TrainingScheduleRequest();
            request.ClubID = clubID;
            // The appointment date is the device's current date and time, formatted by
            // FormatDateTime.
            request.AppointmentDate = com.garrorex.lib.Lib.FormatDateTime(new Date());//get today's date
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/GetScheduledTrainerBiosWithPhoto", use.Username, use.Password);
            if (results.Success) {
                ArrayList<TrainerBioWithPhoto> TrainerBioWithPhotos = new ArrayList<TrainerBioWithPhoto>();
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    TrainerBioWithPhotos.add((TrainerBioWithPhoto) laApi.ToObject(arr.getString(i), TrainerBioWithPhoto.class));
                }
                resultSchedule.schedule = TrainerBioWithPhotos;

            } else {
                //didn't get trainer's schedule back, set values to default

                resultSchedule.errorMessage = App.AppContext().getString(R.string.unableToGetTrainerSchedule);
                resultSchedule.date = 0;
                resultSchedule.schedule = null;
            }

        } catch (Exception ex) {
            //didn't get trainer's schedule back, set values to default

            resultSchedule.errorMessage = App.AppContext().getString(R.string.unableToGetTrainerSchedule);
            resultSchedule.date = 0;
            resultSchedule.schedule = null;
        }

        return resultSchedule;

    }

    /**
     * Parses each trainer field by field. Photo arrives as a JSON array of integers and is copied
     * element by element into a byte array. Each value is cast to byte, so values above 127 wrap
     * around; for example, 255 becomes -1. A missing or null Photo leaves the field as
     * constructed. Any failure returns null.
     */
    public ArrayList<TrainerBioWithPhoto> GetTrainerBiosWithPhoto(Context context, int clubID){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try{
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(clubID), "Public.svc/GetClubTrainerBiosWithPhoto", use.Username, use.Password);
            if (results.Success) {
                ArrayList<TrainerBioWithPhoto> TrainerBioWithPhotos = new ArrayList<TrainerBioWithPhoto>();
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    // Each element is read back as text with getString and parsed again into a
                    // JSONObject before its fields are read.
                    JSONObject obj = new JSONObject(arr.getString(i));
                    TrainerBioWithPhoto data = new TrainerBioWithPhoto();
                    data.Name = obj.getString("Name");
                    data.EmployeeID = obj.getInt("EmployeeID");
                    data.Certificates = obj.getString("Certificates");
                    data.Hobbies = obj.getString("Hobbies");
                    data.Title = obj.getString("Title");
                    // isNull is true both for an absent key and for a JSON null, so either case
                    // skips the byte copy.
                    if (!obj.isNull("Photo")){
                        JSONArray array=obj.getJSONArray("Photo");
                        data.Photo = new byte[array.length()];
                        for (int i1 = 0; i1 < array.length(); i1++) {
                            data.Photo[i1] = (byte)array.getInt(i1);
                        }
                    }
                    TrainerBioWithPhotos.add(data);
                }
                return TrainerBioWithPhotos;
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * Sends only the club id, not a TrainingScheduleRequest, to the same scheduled-trainers
     * endpoint as GetScheduledTrainerBiosWithPhoto. Each element is mapped with ToObject, and any
     * failure gives null.
     */
    public ArrayList<TrainerBioWithPhoto> GetTrainerWithBiosWithPhotos(Context context, int clubID) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(clubID), "Private.svc/GetScheduledTrainerBiosWithPhoto", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);
                ArrayList<TrainerBioWithPhoto> dataList = new ArrayList<TrainerBioWithPhoto>();
                for (int i = 0; i < arr.length(); i++) {
                    TrainerBioWithPhoto trainer = (TrainerBioWithPhoto) laApi.ToObject(arr.getString(i), TrainerBioWithPhoto.class);//convert it to a object
                    dataList.add(trainer);
                }
                return dataList;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    //get available/trainer slots
    public ArrayList<PTSchedule> getProposedPTSchedule(Context context, int PackageID, String clubid) {
        // Requests trainer availability for a package at a club. clubid must parse as an integer;
        // if it does not, the NumberFormatException ends in the catch and the method returns null.
        // Each slot is read from the nested Club and Trainer objects, keeping the service's key
        // names exactly, including "Durration".
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<PTSchedule> dataList = new ArrayList<PTSchedule>();
        try {
            MemberAccount use = GetUser(context);
            TrainingScheduleRequestByTrainer request = new TrainingScheduleRequestByTrainer();
            request.ClubID = Integer.valueOf(clubid);
            request.DexRowID = PackageID;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/GetTrainerAvailability", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);

                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    PTSchedule ptSchedule = new PTSchedule();
                    JSONObject obj = arr.getJSONObject(i);
                    // The club and trainer ids come from nested objects. A row without them
                    // throws, and the whole call returns null.
                    ptSchedule.clubID = obj.getJSONObject("Club").getInt("ID");
                    ptSchedule.duration = obj.getInt("Durration");
                    ptSchedule.proposedScheduleID = obj.getInt("ProposedScheduleID");
                    ptSchedule.dateTime = obj.getString("StartDateTime");
                    ptSchedule.trainerID = obj.getJSONObject("Trainer").getInt("ID");
                    ptSchedule.trainerName = obj.getJSONObject("Trainer").getString("Name");
                    //Only future date appointment will be added
                    Date temDate = com.garrorex.lib.Lib.ConvertStringToDate(ptSchedule.dateTime);
                    // Only slots that start after the current device time are kept, so the list
                    // can be empty even when the service returned rows. An exception while
                    // converting a StartDateTime ends the whole call with null.
                    if(Calendar.getInstance(Locale.getDefault()).getTimeInMillis()<temDate.getTime())
                    dataList.add(ptSchedule);
                }
                return dataList;
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    //To get all only available slot
    public ArrayList<PTSchedule> getProposedDatePTSchedule(Context context, final Date date, String clubID) {
        // Asks for one day's schedule, formatted yyyy/MM/dd. Unlike getProposedPTSchedule, it
        // keeps slots that have already started.
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<PTSchedule> dataList = new ArrayList<PTSchedule>();
        try {
            MemberAccount use = GetUser(context);
            TrainingScheduleRequest request = new TrainingScheduleRequest();
            try {
                // If formatting throws, for example for a null date, AppointmentDate keeps its
                // default and the request is still sent.
                request.AppointmentDate = new SimpleDateFormat("yyyy/MM/dd").format(date);
            }catch (Exception ex){}
            request.ClubID = Integer.valueOf(clubID);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/GetTrainingSchedule", use.Username, use.Password);
            if (results.Success) {
                JSONArray arr = new JSONArray((String) results.Data);

                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    PTSchedule ptSchedule = new PTSchedule();
                    JSONObject obj = arr.getJSONObject(i);
                    ptSchedule.clubID = obj.getJSONObject("Club").getInt("ID");
                    ptSchedule.duration = obj.getInt("Durration");
                    ptSchedule.proposedScheduleID = obj.getInt("ProposedScheduleID");
                    ptSchedule.dateTime = obj.getString("StartDateTime");
                    ptSchedule.trainerID = obj.getJSONObject("Trainer").getInt("ID");
                    ptSchedule.trainerName = obj.getJSONObject("Trainer").getString("Name");
                    dataList.add(ptSchedule);
                }
                return dataList;
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * Copies the booking details into a TrainingAppointmentRequest and returns the service result
     * unchanged. CancelTrainingAppointment uses the same request type with AppointmentID set as
     * well.
     */
    public ApiCallResults CreatePTAppointment(Context context, int ProposedScheduleID, String StartDateTime, int Duration, boolean Link,int ClubID,String ClubDescription) {

        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            TrainingAppointmentRequest request = new TrainingAppointmentRequest();
            request.ProposedScheduleID = ProposedScheduleID;
            request.StartDateTime = StartDateTime;
            request.Duration = Duration;
            request.Link = Link;
            request.ClubID=ClubID;
            request.ClubDescription=ClubDescription;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/CreateTrainingAppointment", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }

    }

    /**
     * Builds each TrainingAppointment field by field, writing into its Trainer and Club members.
     * Those members must already be non-null on a new instance, or the first row throws and the
     * method returns null.
     */
    public ArrayList<TrainingAppointment> GetScheduledAppointments(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(new Client()), "Private.svc/GetScheduledAppointments", use.Username, use.Password);
            if (results.Success) {
                JSONArray array = new JSONArray(((String) results.Data));
                int length_array = array.length();
                ArrayList<TrainingAppointment> appointmentList = new ArrayList<TrainingAppointment>(length_array);
                for (int i = 0; i < length_array; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    TrainingAppointment data = new TrainingAppointment();
                    data.ID = obj.getInt("ID");
                    data.TrainingCustomerID = obj.getInt("TrainingCustomerID");
                    data.FitnessCustomerID = obj.getInt("FitnessCustomerID");
                    data.Consumed = obj.getBoolean("Consumed");
                    data.StartDateTime = obj.getString("StartDateTime");
                    data.EndDateTime = obj.getString("EndDateTime");
                    data.Durration = obj.getInt("Durration");
                    // Trainer and Club are filled in place rather than replaced, so their other
                    // fields keep the values from the constructor.
                    data.Trainer.ID = obj.getJSONObject("Trainer").getInt("ID");
                    data.Trainer.Name = obj.getJSONObject("Trainer").getString("Name");
                    data.Club.Description = obj.getJSONObject("Club").getString("Description");
                    data.Club.ID = obj.getJSONObject("Club").getInt("ID");
                    appointmentList.add(data);
                }
                return appointmentList;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;

    }

    /**
     * Turns each history row into a local ReservationsDBOpenHelper.Reservation. The dates are
     * parsed as yyyy-MM-dd HH:mm:ss.SSS in US locale, and club details are then filled from the
     * local club database by ClubId. Any missing field, bad date or failed club lookup throws, and
     * the whole call returns null.
     */
    public ArrayList<ReservationsDBOpenHelper.Reservation> GetReservationHistory(Context context, String fromDate, String toDate) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();

        try {
            MemberAccount use = GetUser(context);
            jsonConverter.toJson(new Client());
            ReservationHistoryRequest query = new ReservationHistoryRequest();
            query.FromDate=fromDate;
            query.ToDate=toDate;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query), "Private.svc/GetReservationHistory", use.Username, use.Password);
            if (results.Success) {
                JSONArray data1 = new JSONArray((String) results.Data);
                int length_array = data1.length();
                ArrayList<ReservationsDBOpenHelper.Reservation> appointmentList = new ArrayList<ReservationsDBOpenHelper.Reservation>(length_array);
                for (int i = 0; i < length_array; i++) {
                    JSONObject obj = data1.getJSONObject(i);
                    // Rows are created through the database helper singleton's factory method, so
                    // they are the same Reservation type the local reservations table uses.
                    ReservationsDBOpenHelper.Reservation dataEntity = ReservationsDBOpenHelper.getInstance(context).newReservationObject();
                    dataEntity.reservationType = obj.getInt("ReservationType");
                    dataEntity.reservationId = obj.getInt("ReservationId");
                    dataEntity.clubId = obj.getInt("ClubId");
                    dataEntity.classId = obj.getInt("ClassId");
                    dataEntity.instructorId = obj.getInt("InstructorId");
                    dataEntity.instructorName = obj.getString("InstructorName");
                    dataEntity.classScheduleId = obj.getInt("ClassScheduleId");
                    dataEntity.className = obj.getString("ClassName");
                    dataEntity.courtId = obj.getInt("CourtId");
                    dataEntity.courtName = obj.getString("CourtName");
                    String strtemp = obj.getString("ReservationDate");
                    // The service separates date and time with "T". Replacing it with a space
                    // makes the string fit the parse pattern; for example, yyyy-MM-ddTHH:mm:ss.SSS
                    // becomes yyyy-MM-dd HH:mm:ss.SSS.
                    strtemp=strtemp.replace("T"," ");
                    SimpleDateFormat simpleDateformatAPILog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    dataEntity.reservationDate=simpleDateformatAPILog.parse(strtemp).getTime();
                    dataEntity.AmenityType = obj.getInt("AmenityType");
                    String str = obj.getString("ReservationEndDate");
                    str=str.replace("T"," ");
                    dataEntity.reservationEndDate=simpleDateformatAPILog.parse(str).getTime();
                    // Types 1 and 2 get a fixed class name and a duration in whole minutes from
                    // the millisecond difference; for example, a one-hour booking is 3,600,000 ms
                    // / 60,000 = 60. Type 3 gets a fixed 60 minutes. Type 4 takes Title and
                    // SubTitle as class and court names. Other types keep the values read from the
                    // response.
                    switch (dataEntity.reservationType) {
                        case 1:
                            dataEntity.className = "Personal Training";
                            dataEntity.duration = (int) (dataEntity.reservationEndDate - dataEntity.reservationDate)/ (1000 * 60);

                            break;
                        case 2:
                            dataEntity.className = "Racquetball";
                            dataEntity.duration = (int) (dataEntity.reservationEndDate - dataEntity.reservationDate)/ (1000 * 60);
                            break;
                        case 3:
                            dataEntity.duration = 60;
                            break;
                        //Amenity
                        case 4:
                            dataEntity.className = obj.getString("Title");
                            dataEntity.courtName = obj.getString("SubTitle");
                            break;
                    }

                    dataEntity.TrainingAppointmentID = obj.getInt("TrainingAppointmentId");
                    dataEntity.ClassCategoryID = obj.getInt("ClassCategoryId");
                    dataEntity.BookedSpotID = obj.getInt("BookedSpotId");
                    dataEntity.SpotDisplayNumber = obj.getString("SpotDisplayNumber");
                    dataEntity.clubBrand = obj.getInt("ClubBrand");
                    dataEntity.clubName = obj.getString("ClubName");
                    dataEntity.Status = obj.getString("Status");

                    // The local club row overrides the ClubBrand and ClubName just read from the
                    // response and adds address, phone and coordinates. If the lookup returns
                    // null, the next lines throw and the method returns null.
                    com.garrorex.app.Club temp = ClubDBOpenHelper.getInstance(context).getClubByClubID(dataEntity.clubId);
                    dataEntity.classId = 0;
                    dataEntity.clubBrand = temp.BrandID;
                    dataEntity.clubName = temp.getDescription();
                    dataEntity.clubAddress = temp.getAddress();
                    dataEntity.clubCity = temp.getCity();
                    dataEntity.clubState = temp.getState();
                    dataEntity.clubZip = temp.getZipCode();
                    dataEntity.clubPhone = temp.getPhone();
                    dataEntity.clubCountry = temp.getCountryCode();
                    dataEntity.clubLatitude = temp.getLatitude();
                    dataEntity.clubLongitude = temp.getLongitude();

                    appointmentList.add(dataEntity);
                }
                return appointmentList;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;

    }



    /**
     * Maps each upcoming amenity booking field by field, using the service's key names exactly,
     * including WaitlistID, Title and SubTitle. Any failure gives null, and so does an
     * unsuccessful call.
     */
    public ArrayList<UpcomingAmenityAppointment> GetAmenityAppointmentsUpcoming(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(new Client()), "Private.svc/GetAmenityAppointmentsUpcoming", use.Username, use.Password);
            if (results.Success) {
                JSONArray array = new JSONArray(((String) results.Data));
                int length_array = array.length();
                ArrayList<UpcomingAmenityAppointment> upcomingAmenityAppointments = new ArrayList<UpcomingAmenityAppointment>(length_array);
                for (int i = 0; i < length_array; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    UpcomingAmenityAppointment data = new UpcomingAmenityAppointment();
                    data.AmenititesAppointmentID = obj.getInt("AmenititesAppointmentID");
                    data.StartTime = obj.getString("StartTime");
                    data.EndTime = obj.getString("EndTime");
                    data.Notes = obj.getString("Notes");
                    data.OtherCustomerNames = obj.getString("OtherCustomerNames");
                    data.ClubID = obj.getInt("ClubID");
                    data.ClubDescription = obj.getString("ClubDescription");
                    data.AmenityDescription = obj.getString("AmenityDescription");
                    data.AmenityType = obj.getInt("AmenityType");
                    data.Title = obj.getString("Title");
                    data.SubTitle = obj.getString("SubTitle");
                    data.WaitlistID = obj.getInt("WaitlistID");
                    upcomingAmenityAppointments.add(data);
                }
                return upcomingAmenityAppointments;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Sends the same request shape as CreatePTAppointment, plus AppointmentID, to the cancel
     * endpoint, and returns the result unchanged.
     */
    public ApiCallResults CancelTrainingAppointment(Context context, int AppointmentID, int ProposedScheduleID, String StartDateTime, int Duration, boolean Link,int ClubID,String ClubDescription) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            TrainingAppointmentRequest request = new TrainingAppointmentRequest();
            request.AppointmentID = AppointmentID;
            request.ProposedScheduleID = ProposedScheduleID;
            request.StartDateTime = StartDateTime;
            request.Duration = Duration;
            request.Link = Link;
            request.ClubID=ClubID;
            request.ClubDescription=ClubDescription;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/CancelTrainingAppointment", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Posts the appointment id as a bare JSON number. On success, Data becomes a
     * CancelAppointmentValidationResponse; otherwise the service result is returned unchanged.
     */
    public ApiCallResults CancelAppointmentValidation(Context context, int id) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(id), "Private.svc/CancelAppointmentValidation", use.Username, use.Password);
            if (results.Success) {
                results.Data = (CancelAppointmentValidationResponse) laApi.ToObject((String) results.Data, CancelAppointmentValidationResponse.class);
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Reduces the result to a boolean, so the service message and any failure details are not
     * passed on.
     */
    public boolean DeleteAmenityAppointment(Context context, int id) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            DeleteAmenityAppointmentQuery query = new DeleteAmenityAppointmentQuery();
            query.AmenititesAppointmentID = id;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query), "Private.svc/DeleteAmenityAppointment", use.Username, use.Password);
            if (results.Success) {
                return true;

            } else return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Books a court. The appointment type is fixed to Const.AmenityTypeIDForCourt, and the start
     * time is sent both as given and as converted by GetUTCdatetimeAsString.
     * CreatePickleballAppointment uses the same endpoint and query with the pickleball type and an
     * EventID.
     */
    public ApiCallResults CreateAmenityAppointment(Context context, int id, String startDate, int duration, int ClubId, String ClubDescription) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            CreateAmenityAppointmentQuery query = new CreateAmenityAppointmentQuery();
            query.AmenitiesApptTypeID = Const.AmenityTypeIDForCourt;
            query.AmenityID = id;
            query.StartDate = startDate;
            // The UTC string comes from startDate, so both fields describe the same moment in two
            // forms.
            query.StartDateUTC = com.garrorex.lib.Lib.GetUTCdatetimeAsString(startDate);
            query.Duration = duration;
            query.ClubID=ClubId;
            query.ClubDescription=ClubDescription;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query), "Private.svc/CreateAmenityAppointment_2", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");

        }
    }

    /**
     * Same flow as CancelAppointmentValidation for pickleball bookings, converting Data to
     * CancelPickleballValidationResponse.
     */
    public ApiCallResults CancelPickleballValidation(Context context, int id) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(id), "Private.svc/CancelPickleballValidation", use.Username, use.Password);
            if (results.Success) {
                results.Data = (CancelPickleballValidationResponse) laApi.ToObject((String) results.Data, CancelPickleballValidationResponse.class);
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }

    /**
     * Same query as CreateAmenityAppointment, with the pickleball type id and the event id added.
     */
    public ApiCallResults CreatePickleballAppointment(Context context, int id, String startDate, int duration, int ClubId, String ClubDescription, int eventId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            CreateAmenityAppointmentQuery query = new CreateAmenityAppointmentQuery();
            query.AmenitiesApptTypeID = Const.AmenityTypeIDForPickleball;
            query.AmenityID = id;
            query.EventID = eventId;
            query.StartDate = startDate;
            query.StartDateUTC = com.garrorex.lib.Lib.GetUTCdatetimeAsString(startDate);
            query.Duration = duration;
            query.ClubID = ClubId;
            query.ClubDescription = ClubDescription;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query), "Private.svc/CreateAmenityAppointment_2", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");

        }
    }

    /**
     * Lists open slots of one amenity type at a club for a single day. Each slot's derived date
     * and time fields are set through setDate and setTime only after DateAndTime has been
     * assigned. Any failure returns null.
     */
    public ArrayList<CourtAvaibility> GetAmenityAvailability(Context context, Date date, int amenityTypeId, int clubId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            AmenityAvailabilityQuery query = new AmenityAvailabilityQuery();
            query.ClubID = clubId;
            query.AmenityTypeID = amenityTypeId;
            // The date is written as MMM d yyyy in US English; for example, the third day of March
            // becomes "Mar 3" followed by the year, whatever the device locale.
            query.AvailabilityDate = new SimpleDateFormat("MMM d yyyy", Locale.US).format(date);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query), "Private.svc/GetAmenityAvailability", use.Username, use.Password);
            if (results.Success) {
                JSONArray jsonArray = new JSONArray((String) results.Data);
                int len = jsonArray.length();
                ArrayList<CourtAvaibility> datalist = new ArrayList<CourtAvaibility>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    CourtAvaibility data = new CourtAvaibility();
                    data.DateAndTime = obj.getString("DateAndTime");
                    data.MinsAvailable = obj.getInt("MinsAvailable");
                    data.AmenitiesID = obj.getInt("AmenitiesID");
                    data.Description = obj.getString("Description");
                    // setDate and setTime run after all four fields are read, so they work on this
                    // row's DateAndTime.
                    data.setDate();
                    data.setTime();

                    try {
                        datalist.add(data);
                    } catch (Exception ex) {
                    }
                }
                return datalist;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Compares only the time of day. The second calendar takes the first's year, month and day
     * before the subtraction. For example, 14:30 on one day minus 09:00 on another gives 5.5
     * hours, 19,800,000 ms. The result is negative when the second time is later in the day.
     */
    public long differenceBetween(Date first, Date second) {
        Calendar firstCal = Calendar.getInstance();
        firstCal.setTime(first);
        Calendar secondCal = Calendar.getInstance();
        secondCal.setTime(second);
        // Copying day, month and year leaves only the hour, minute, second and millisecond of the
        // second date to differ.
        secondCal.set(Calendar.DATE, firstCal.get(Calendar.DATE));
        secondCal.set(Calendar.MONTH, firstCal.get(Calendar.MONTH));
        secondCal.set(Calendar.YEAR, firstCal.get(Calendar.YEAR));

        long difference = (firstCal.getTimeInMillis()) - (secondCal.getTimeInMillis());

        return difference;
    }

    /**
     * Reads one object holding AmenityAppointments and TrainingAppointments arrays and maps both.
     * The amenity part fills fewer fields than GetAmenityAppointmentsUpcoming; for example, it has
     * no Title, SubTitle or WaitlistID. Any failure, or an unsuccessful call, gives null.
     */
    @Deprecated
    public UpcomingAppointments GetUpcomingAppointments(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(new Client()), "Private.svc/GetUpcomingAppointments", use.Username, use.Password);
            if (results.Success) {
                JSONObject object = new JSONObject((String) results.Data);
                UpcomingAppointments upcomingAppointments = new UpcomingAppointments();
                List<UpcomingAmenityAppointment> upcomingAmenityAppointments = new ArrayList<UpcomingAmenityAppointment>();
                List<TrainingAppointment> trainingAppointments = new ArrayList<TrainingAppointment>();
                // Both arrays must be present; get throws for a missing key, and the whole call
                // then returns null.
                JSONArray array1 = (JSONArray) object.get("AmenityAppointments");
                JSONArray array2 = (JSONArray) object.get("TrainingAppointments");
                for (int i = 0; i < array1.length(); i++) {
                    JSONObject obj = (JSONObject) array1.get(i);
                    UpcomingAmenityAppointment data = new UpcomingAmenityAppointment();
                    data.AmenititesAppointmentID = obj.getInt("AmenititesAppointmentID");
                    data.Notes = obj.getString("Notes");
                    data.AmenityDescription = obj.getString("AmenityDescription");
                    data.ClubDescription = obj.getString("ClubDescription");
                    data.ClubID = obj.getInt("ClubID");
                    data.StartTime = obj.getString("StartTime");
                    data.EndTime = obj.getString("EndTime");
                    data.OtherCustomerNames = obj.getString("OtherCustomerNames");
                    data.AmenityType = obj.getInt("AmenityType");
                    upcomingAmenityAppointments.add(data);
                }
                for (int j = 0; j < array2.length(); j++) {
                    JSONObject obj = (JSONObject) array2.get(j);
                    TrainingAppointment data = new TrainingAppointment();
                    data.ID = obj.getInt("ID");
                    data.TrainingCustomerID = obj.getInt("TrainingCustomerID");
                    data.FitnessCustomerID = obj.getInt("FitnessCustomerID");
                    data.Consumed = obj.getBoolean("Consumed");
                    data.StartDateTime = obj.getString("StartDateTime");
                    data.EndDateTime = obj.getString("EndDateTime");
                    data.Durration = obj.getInt("Durration");
                    data.Trainer.ID = obj.getJSONObject("Trainer").getInt("ID");
                    data.Trainer.Name = obj.getJSONObject("Trainer").getString("Name");
                    data.Club.Description = obj.getJSONObject("Club").getString("Description");
                    data.Club.ID = obj.getJSONObject("Club").getInt("ID");
                    trainingAppointments.add(data);
                }
                upcomingAppointments.AmenityAppointments = upcomingAmenityAppointments;
                upcomingAppointments.TrainingAppointments = trainingAppointments;
                return upcomingAppointments;
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * Returns the VIP guests except those whose id is in the hidden list. Before parsing, every
     * occurrence of the literal in dotNetPreceedingDate is replaced with 0. After parsing, any
     * CreateDate, ExpireDate or IssueDate that reads 0 ms is set back to that same value. A guest
     * that fails to convert is skipped. Null means the call failed.
     */
    public ArrayList<VIPGuestBasic> GetVipGuests(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        String hiddenGuestIdList=GetHiddenGuestList(context);
        MemberAccount use = GetUser(context);
        ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(new Client()), "Private.svc/GetVIPGuestList", use.Username, use.Password);
        // The literal is a millisecond value that appears in the response text. It is replaced as
        // text, so it becomes 0 wherever it appears in the string.
        String dotNetPreceedingDate="-62135568000000";
        String tempData=((String)results.Data);
        results.Data=tempData.replace(dotNetPreceedingDate,"0");
        try {
            if (results.Success) {
                JSONArray array = new JSONArray((String) results.Data);
                ArrayList<VIPGuestBasic> vipGuestList = new ArrayList<VIPGuestBasic>();

                for (int i = 0; i < array.length(); i++) {
                    try {
                        VIPGuestBasic vipGuestBasic = (VIPGuestBasic) laApi.ToObject(array.getString(i), VIPGuestBasic.class);//convert it to a object
                        // The id followed by '|' is searched for in the list that
                        // AddToHiddenGuestList builds; for example, guest 12 is hidden when the
                        // list holds "5|12|".
                        if (hiddenGuestIdList.indexOf(Integer.toString(vipGuestBasic.GuestID)+"|")==-1) {
                            //this guest is not hidden ...show in the list
                            if (vipGuestBasic.CreateDate.getTime() == 0)
                                vipGuestBasic.CreateDate.setTime(-62135568000000L);
                            if (vipGuestBasic.ExpireDate.getTime() == 0)
                                vipGuestBasic.ExpireDate.setTime(-62135568000000L);
                            if (vipGuestBasic.IssueDate.getTime() == 0)
                                vipGuestBasic.IssueDate.setTime(-62135568000000L);
                            vipGuestList.add(vipGuestBasic);
                        }
                    } catch (Exception ex) {

                    }
                }
                return vipGuestList;
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the default-preference string of hidden guest ids, each followed by '|', or an empty
     * string when none were hidden.
     */
    public String GetHiddenGuestList(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String temp_strhiddenguests = prefs.getString("hiddenguests", "");
        return temp_strhiddenguests;
    }

    /**
     * Appends the id followed by '|' only when it is not already present, so hiding the same guest
     * twice does not grow the list; for example, "5|" plus "12" becomes "5|12|".
     */
    public void AddToHiddenGuestList(Context context,String guestIdWithLine){
        String hiddenguests=GetHiddenGuestList(context);
        // Uses the same id-plus-'|' test as GetVipGuests, so the stored form and the lookup stay
        // consistent.
        if(hiddenguests.indexOf(guestIdWithLine+"|")==-1){
            SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp1.edit();
            editor.putString("hiddenguests", hiddenguests+guestIdWithLine+"|");
            editor.apply();
        }
    }


    /**
     * Lists other courts for an existing booking, each built with the four-argument
     * AmenityAvailability constructor from the raw fields. Any failure, or an unsuccessful call,
     * gives null.
     */
    public ArrayList<AmenityAvailability> GetAlternateCourtsForAppointment(Context context, int id) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            GetAlternateCourtsForAppointmentQuery query = new GetAlternateCourtsForAppointmentQuery();
            query.AmenititesAppointmentID = id;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query), "Private.svc/GetAlternateCourtsForAppointment", use.Username, use.Password);
            if (results.Success) {

                JSONArray array = new JSONArray(((String) results.Data));
                int length_array = array.length();
                ArrayList<AmenityAvailability> amenityAvailabilities = new ArrayList<AmenityAvailability>(length_array);
                for (int i = 0; i < length_array; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String dateAndTime = obj.getString("DateAndTime");
                    int minsAvailable = obj.getInt("MinsAvailable");
                    int amenitiesId = obj.getInt("AmenitiesID");
                    String description = obj.getString("Description");
                    amenityAvailabilities.add(new AmenityAvailability(dateAndTime, minsAvailable, amenitiesId, description));
                }
                return amenityAvailabilities;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Moves a booking to newAmenityId and returns only Success, or false on an exception.
     */
    public boolean ChangeAppointmentCourt(Context context, int appointmentId, int newAmenityId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ChangeAppointmentCourtQuery query = new ChangeAppointmentCourtQuery();
            query.AmenititesAppointmentID = appointmentId;
            query.NewAmenityID = newAmenityId;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query), "Private.svc/ChangeAppointmentCourt", use.Username, use.Password);
            return results.Success;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Asks for the device's mobile barcode id and secret key. On success the four response fields
     * are copied out. On failure, StatusCode comes from the error JSON in Data, or is 3 when Data
     * is empty, and Message carries the service message. An exception returns the response as far
     * as it was filled.
     */
    public BarcodeResponse RegisterDeviceForCheckin(Context context, BarcodeRequest request) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        BarcodeResponse response = new BarcodeResponse();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/GetCustomerMobileSecretKey", use.Username, use.Password);
            if (results.Success) {
                JSONObject obj = new JSONObject((String) results.Data);
                response = new BarcodeResponse();
                // The response key is spelled "MobileBarCodeID", with a capital C, which differs
                // from the field name; both must stay as written.
                response.MobileBarcodeID = obj.getInt("MobileBarCodeID");
                response.SecretKey = obj.getString("SecretKey");
                response.ServerTime = obj.getString("ServerTime");
                response.StatusCode = obj.getInt("StatusCode");
            } else {
                String data = (String) results.Data;
                // A non-empty Data on failure is expected to be a JSON object with StatusCode;
                // anything else throws and returns the partly filled response.
                if (data.length() > 0) {
                    //string does contain an api error
                    JSONObject obj = new JSONObject(data);
                    response.StatusCode = obj.getInt("StatusCode");
                } else response.StatusCode = 3;
                response.Message = results.Message;
            }
            return response;
        } catch (Exception ex) {
            return response;
        }
    }

    /**
     * Public call with a JSON null body. Returns the service's time text, or an empty string when
     * the call fails or throws.
     */
    public String ServerTime(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            String servertime = "";
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson((Object) null), "Public.svc/ServerTime");
            if (results.Success) {
                servertime = (String) results.Data;
            }
            return servertime;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Converts successful Data to MemberPhoto. It returns null when the call fails or conversion
     * throws.
     */
    public MemberPhoto GetMemberPhoto(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberPhoto memberPhoto = null;
        MemberAccount use = GetUser(context);
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(new Client()), "Private.svc/GetMemberPhoto", use.Username, use.Password);
            if (results.Success) {
                memberPhoto = (MemberPhoto) laApi.ToObject((String) results.Data, MemberPhoto.class);
            }
        } catch (Exception ex) {
            return null;
        }
        return memberPhoto;
    }

    /**
     * Takes the customer id from the CustomerBasic object that Util.LoadObject reads under
     * "CustomerBasic", and calls the public endpoint without credentials. If that object is null,
     * reading ID throws inside the try and the method returns null.
     */
    public MemberStatus GetMemberStatus(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberStatus response = null;
        Util util = new Util();
        // Loaded before the try, so an exception from LoadObject itself reaches the caller.
        CustomerBasic custInformation = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(custInformation.ID), "Public.svc/GetMemberStatus");
            if (results.Success) {
                response = (MemberStatus) laApi.ToObject((String) results.Data, MemberStatus.class);
            }
            return response;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Same endpoint as GetMemberStatus, with an explicit customer id. It also derives the expired
     * state from ServerTime and ExpDate.
     */
    public MemberStatus GetMemberStatusByID(Context context, int custID) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberStatus response = null;
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(custID), "public.svc/GetMemberStatus");
            if (results.Success) {
                response = (MemberStatus) laApi.ToObject((String) results.Data, MemberStatus.class);
                // If setExpired throws, the catch returns the already parsed object without the
                // expired state, instead of null.
                response.setExpired(response.ServerTime, response.ExpDate);
            }
            return response;
        } catch (Exception ex) {
            return response;
        }
    }

    /**
     * True only when the call succeeds and Data equals "true", ignoring case; every other outcome
     * is false.
     */
    public boolean IsQRCodeAvailableToMember(Context context) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        boolean response = false;
        MemberAccount use=GetUser(context);
        Client client = new Client();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(client), "Private.svc/IsQRCodeAvailableToMember", use.Username, use.Password);
            if (results.Success) {
                response = ((String)results.Data).equalsIgnoreCase("true")?true:false;
            }
            return response;
        } catch (Exception ex) {
            return response;
        }
    }

    /**
     * Sends this device's id and parses Data whether or not the call succeeded. The device counts
     * as active only when the JSON has Success true and Value 1. A missing field or non-JSON Data
     * gives false.
     */
    public boolean IsCustomerDeviceActiveForQRCode(Context context) {
        AppUtil appUtil = new AppUtil();
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use=GetUser(context);
        BarcodeRequest deviceID = new BarcodeRequest();
        deviceID.DeviceID = appUtil.GetDeviceId(App.AppContext());
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(deviceID), "Private.svc/IsCustomerDeviceActiveForQRCode", use.Username, use.Password);
            // Reading the JSON even after a failed call lets a service error body that matches the
            // shape be judged the same way.
            JSONObject obj = new JSONObject((String) results.Data);
            boolean success = obj.getBoolean("Success");
            int value = obj.getInt("Value");
            if (success && value==1) {
                return true;
            }

        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Posts the trainer id as a JSON string and converts the result to TrainerPhoto. It returns
     * null when the call fails or conversion throws.
     */
    public TrainerPhoto getPersonalTrainerPhoto(Context context,String trainerId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use=GetUser(context);
        try{
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(trainerId), "Private.svc/GetPersonalTrainerPhoto", use.Username, use.Password);
            if (results.Success){
                    TrainerPhoto p = (TrainerPhoto) laApi.ToObject((String)results.Data,TrainerPhoto.class);
                    return p;
            }

        }catch (Exception ex){

        }
        return null;
    }

    /**
     * Same as getPersonalTrainerPhoto, but posts a numeric employee number to the public trainer
     * photo endpoint.
     */
    public TrainerPhoto getEmployeePhoto(Context context,int employeeNumber){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        MemberAccount use=GetUser(context);
        try{
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(employeeNumber), "Public.svc/GetTrainerPhoto", use.Username, use.Password);
            if (results.Success){
                TrainerPhoto p = (TrainerPhoto) laApi.ToObject((String)results.Data,TrainerPhoto.class);
                return p;
            }

        }catch (Exception ex){

        }
        return null;
    }
    class AmenityLogoInput {
        public int AmenityTypeID = 0;
        public int ClubID = 0;
    }

    /**
     * Sends only the amenity type id, with empty credentials. A conversion error keeps Success as
     * returned but sets CallSuccess false with a generic message; an exception returns a new
     * failed result.
     */
    public ApiCallResults GetClubAmenityLogo(int amenityTypeId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try{
            // The empty username and password arguments choose the credentialed LafPost3 overload,
            // though none are sent in them.
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(amenityTypeId), "Public.svc/GetClubAmenityLogoBinary", "","");
            if (results.Success){
                try {
                    AmenityLogo p = (AmenityLogo) laApi.ToObject((String) results.Data, AmenityLogo.class);
                    results.Data=p;
                    return results;
                }catch (Exception ex){
                    // Data still holds the unparsed string in this case, since the assignment
                    // above did not run.
                    results.CallSuccess=false;
                    results.CallMessage="An error occured. Please try again";
                }
            }
            return results;
        }catch (Exception ex){
            return new ApiCallResults(false,"An error occured. Please try again");
        }
    }


    /**
     * Reformats each closure's start and end from yyyy-MM-dd HH:mm:ss.SSS into M/dd/yyyy h:mm a. A
     * single bad row makes the whole call return null, as does a failed call.
     */
    public ArrayList<ClubClosure> GetClubClosures(){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<ClubClosure> dataList= new ArrayList<ClubClosure>();
        try{
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(new Client()), "Public.svc/GetClubClosures");
            if (results.Success){
                JSONArray arr = new JSONArray((String) results.Data);
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                // Uses the device locale, so for example 13:05 prints as "1:05 PM" in an English
                // locale.
                SimpleDateFormat simpleDateformat2 = new SimpleDateFormat("M/dd/yyyy h:mm a");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    String startDate=o.getString("StartDate");
                    startDate=startDate.replace("T"," ");
                    String endDate=o.getString("EndDate");
                    endDate=endDate.replace("T"," ");
                    Date d1=   simpleDateformat.parse(startDate);
                    Date d2=   simpleDateformat.parse(endDate);
                    startDate=simpleDateformat2.format(d1);
                    endDate=simpleDateformat2.format(d2);
                    // The ClubClosure receives the formatted text, not Date objects, together with
                    // the TBDFlag as sent.
                    ClubClosure data = new ClubClosure(o.getInt("ClubID"),o.getString("Reason"),startDate,endDate,o.getBoolean("TBDFlag"));
                    dataList.add(data);
                }
            }else return  null;

        }catch (Exception ex){
            return null;
        }
        return dataList;
    }

    /**
     * Separates no data from failure. A successful call with null Data returns an empty list when
     * Message is "no records" in any case, and null otherwise. Each row is mapped by ToObject, and
     * ReserveDate is then parsed again from the raw JSON. A failed call returns an empty list.
     */
    public ArrayList<ClassReservation> GetClassReservations(Context context){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<ClassReservation> dataList=new ArrayList<ClassReservation>();
        try{
            MemberAccount use=GetUser(context);
            ApiCallResults results = laApi.LafPost3("", "Private.svc/GetFutureClassReservations",use.Username,use.Password);
            if (results.Success){
                // Message must be non-null here. A null Message throws, and the outer catch
                // returns null.
                if ( results.Data==null) {
                    //Check if we got no records
                    boolean NoRecordFound = ((results.Message.toLowerCase()).equals("no records"));
                    if (NoRecordFound) return dataList;
                    else return  null;
                }
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    ClassReservation d = (ClassReservation)laApi.ToObject(arr.get(i).toString(), ClassReservation.class);
                    try{
                        // ReserveDate has "T" and "Z" removed and is parsed in the device zone as
                        // yyyy-MM-dd HH:mm:ss.SSS. If that fails, the value set by ToObject stays.
                        JSONObject jsonNodeFromString = new JSONObject(arr.get(i).toString());
                        String strTemp=jsonNodeFromString.getString("ReserveDate");
                        String result = strTemp.replace("T", " ");
                        result = result.replace("Z","");
                        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        d.ReserveDate=simpleDateformat.parse(result);
                    }catch (Exception ex){

                    }
                    dataList.add(d);
                }

            }

        }catch (Exception ex){
            return null;
        }

        return dataList;
    }


    /**
     * Posts the reservation id as a bare number and returns the service result unchanged.
     */
    public ApiCallResults CancelClassReservation(Context context,int reservationId){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try{
            MemberAccount use=GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(reservationId), "Private.svc/CancelClassReservation",use.Username,use.Password);
            return results;
        }catch (Exception ex){
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }

    /**
     * Formats both dates with formateDateForAPI and returns an ApiCallResults whose Data is always
     * a list of ReservationHistoryItem. The list is empty when the call failed; the Success flags
     * still show whether it worked.
     */
    @Deprecated
    public ApiCallResults GetReservationHistory(Context context,Date fromDate,Date toDate){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ReservationHistoryRequest query = new ReservationHistoryRequest();
        query.FromDate= com.garrorex.lib.Lib.formateDateForAPI(fromDate);
        query.ToDate= com.garrorex.lib.Lib.formateDateForAPI(toDate);
        MemberAccount use=GetUser(context);
        ArrayList<ReservationHistoryItem> dataList=new ArrayList<ReservationHistoryItem>();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query),"Private.svc/GetReservationHistory",use.Username,use.Password);
            if (results.Success){
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    ReservationHistoryItem d = (ReservationHistoryItem)laApi.ToObject(arr.get(i).toString(), ReservationHistoryItem.class);
                    dataList.add(d);
                }
                results.Data=dataList;
            }
            // Overwrites Data even after a failed call, so callers never see the raw error text
            // here.
            results.Data=dataList;
            return results;

        }catch (Exception ex){
            return new ApiCallResults(false,"An error occured. Please try again");
        }
    }


    /**
     * Sets ModifiedBy on the caller's request from the account returned by GetUser before posting,
     * so the passed object is changed.
     */
    public ApiCallResults CancelFutureClassReservation(Context context, ClassReservationCancelRequest request) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            // GetUser fills only Username and Password, so CustomerID here is whatever
            // MemberAccount holds by default.
            request.ModifiedBy=use.CustomerID;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/CancelFutureClassReservation", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }


    /**
     * Posts the schedule id and class date. On success it converts Data to ClassWaitlistResponse
     * with ToObjectWithStandardDates rather than ToObject.
     */
    public ApiCallResults CreateClassWaitlist(Context context, int scheduleId, String classDate) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ApiCallResults results1 = new ApiCallResults();
        try {
            MemberAccount use = GetUser(context);
            ClassWaitlistRequest classWaitlistRequest = new ClassWaitlistRequest();
            classWaitlistRequest.ClassSchedulesID = scheduleId;
            classWaitlistRequest.ClassDate = classDate;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(classWaitlistRequest), "Private.svc/CreateClassWaitlist", use.Username, use.Password);
            if (results.Success) {
                // A conversion exception here goes to the catch and returns a generic failure, not
                // the service result.
                results.Data = (ClassWaitlistResponse) laApi.ToObjectWithStandardDates((String) results.Data, ClassWaitlistResponse.class);
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }

    /**
     * Confirms a waitlist spot. On success, Data becomes a ClassReservation parsed with
     * ToObjectWithStandardDates.
     */
    public ApiCallResults UpdateCustomerClassWaitlistForConfirmation(Context context, ClassWaitlistConfirmRequest request) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/UpdateCustomerClassWaitlistForConfirmation", use.Username, use.Password);
            if (results.Success) {
                results.Data = (ClassReservation) laApi.ToObjectWithStandardDates((String) results.Data, ClassReservation.class);
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }


    /**
     * On success, the service result is replaced by a fresh success with an empty message, so any
     * Data is dropped. A failed call is returned as received.
     */
    public ApiCallResults UpdateTextOptIn(Context context, SMSOptInOptOutRequest request) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ApiCallResults results = new ApiCallResults();
        try {
            MemberAccount use = GetUser(context);
            results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/Insert_Update_SMSOptInOptOut", use.Username, use.Password);
            if (results.Success) {
                // The new object's Data is whatever ApiCallResults defaults to; the service reply
                // is not passed on.
                results = new ApiCallResults(true,"");
            }
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
        return results;
    }

    /**
     * Posts the caller's request. On success, Data becomes a ClassReservation parsed with
     * ToObjectWithStandardDates.
     */
    public ApiCallResults ReserveClass(Context context, ReservationClassRequest request) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ApiCallResults results1 = new ApiCallResults();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/ReserveClass", use.Username, use.Password);
            if (results.Success) {
                results.Data = (ClassReservation) laApi.ToObjectWithStandardDates((String) results.Data, ClassReservation.class);
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }

    /**
     * Builds the request from the schedule id and swap flag and posts it to
     * CreateClassReservationV2. Successful Data becomes a ClassReservation.
     */
    public ApiCallResults CreateClassReservation(Context context, int scheduleId, boolean isSwapping) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ApiCallResults results1 = new ApiCallResults();
        try {
            MemberAccount use = GetUser(context);
            ClassReservationRequest request = new ClassReservationRequest();
            request.ClassSchedulesID = scheduleId;
            request.IsSwapping = isSwapping;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/CreateClassReservationV2", use.Username, use.Password);
            if (results.Success) {
                results.Data = (ClassReservation) laApi.ToObjectWithStandardDates((String) results.Data, ClassReservation.class);
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }

    /**
     * Posts the schedule id as a bare number. A conversion failure marks CallSuccess false with a
     * generic message while leaving Success as returned.
     */
    public ApiCallResults ReserveClassCheckAvailable(Context context, int scheduleId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(scheduleId), "Private.svc/ClassIsAvailableToReserve", use.Username, use.Password);
            if (results.Success) {
                try {
                    results.Data = (ClassAvailableToReserve) laApi.ToObject((String) results.Data, ClassAvailableToReserve.class);
                } catch (Exception ex) {
                    results.CallSuccess = false;
                    results.CallMessage = "An error occured. Please try again";
                }
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }


    /**
     * Uses the public banner endpoint or the per-customer private one, depending on
     * isMemberChecked. On success it stores the refresh and rotate intervals from
     * BannerConfiguration in default preferences and returns the banners in Data. A failed call
     * returns its result with an empty list in Data, and an exception returns null.
     */
    public ApiCallResults GetBanners(Context context, String lastSyncTimeUTC, boolean isMemberChecked) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<Banner> dataList = new ArrayList<Banner>();
        ApiCallResults results = new ApiCallResults();
        try {
            MemberAccount use = GetUser(context);
            Lib fitdateAPI = new Lib();
            String jsonData=jsonConverter.toJson(lastSyncTimeUTC);
            // Credentials are read before this choice even when the public endpoint is used.
            if (!isMemberChecked)
                results = laApi.LafPost3(jsonData, "public.svc/GetBanners2");
            else
                results = laApi.LafPost3(jsonData, "Private.svc/GetBannersByCustomerID2", use.Username, use.Password);
            if (results.Success) {
                JSONObject obj = new JSONObject(results.Data.toString());
                // JSONObject.get throws for a missing key, so a response without
                // BannerConfiguration ends in the catch with null. An empty configuration string
                // skips only this block.
                if (obj.get("BannerConfiguration") != null) {
                    String str=obj.get("BannerConfiguration").toString();
                    if (str.length() > 0) {
                        BannerConfiguration data = (BannerConfiguration)laApi.ToObject(str, BannerConfiguration.class);
                        int refreshInterval = data.RefreshInterval;
                        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sp1.edit();
                        editor.putInt("HomeScreen_BannerRefreshInMinutes", refreshInterval);
                        editor.putInt("HomeScreen_BannerRotateInSeconds", data.RotateInterval);
                        editor.apply();
                    }
                }
                // The Banners array is required; its absence also ends the call with null.
                JSONArray arr = (JSONArray) obj.get("Banners");
                for (int j = 0; j < arr.length(); j++) {
                    Banner data = (Banner) laApi.ToObject(arr.get(j).toString(), Banner.class);
                    try {
                        // EndDate is parsed again in UTC. "T" becomes a space and a trailing "Z"
                        // becomes "+00:00", which the z pattern accepts. If parsing fails, the
                        // ToObject value stays.
                        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSz");
                        simpleDateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        JSONObject jsObj = new JSONObject(arr.get(j).toString());
                        String strDate = jsObj.getString("EndDate");
                        strDate = strDate.replace("T", " ");
                        strDate = strDate.replace("Z", "+00:00");
                        data.EndDate = simpleDateformat.parse(strDate);
                    } catch (Exception ex) {

                    }
                    dataList.add(data);
                }
            }
        } catch (Exception ex) {
            return null;
        }
        // Reached after both success and failure, so Data is always the banner list, empty when
        // the call failed.
        results.Data = dataList;
        return results;
    }

    /**
     * Maps the response straight to BannerImage with ToObject. It returns null on failure.
     */
    public BannerImage GetBannerImage(Context context, int bannerId) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(bannerId), "public.svc/GetBannerImageBinary");
            if (results.Success) {
                JSONObject obj = new JSONObject(results.Data.toString());
                BannerImage data = (BannerImage) laApi.ToObject(results.Data.toString(), BannerImage.class);
                return data;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Downloads the image bytes from imageUrl with G2Http instead of the web service and tags them
     * with bannerId. It returns null when the download fails or throws.
     */
    public BannerImage GetBannerImage(Context context, int bannerId,String imageUrl) {
        G2Http http = new G2Http(context);
        BannerImage data = new BannerImage();
        try {
            data.ImageID = bannerId;
            G2HttpCallResults results = http.GetBinary(imageUrl);

            if (results.Success) {
                data.ImageByteArray = (byte[]) results.Data;
                return data;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Same download as GetBannerImage with a URL, but the bytes go into an Image with no id set.
     */
    public Image GetImage(Context context, int bannerId,String imageUrl) {
        G2Http http = new G2Http(context);
        Image data = new Image();
        try {
            G2HttpCallResults results = http.GetBinary(imageUrl);
            if (results.Success) {
                data.ImageByteArray = (byte[]) results.Data;
                return data;
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }


    /**
     * Sends the class date, converted from epoch milliseconds to yyyy-MM-dd HH:mm:ss in UTC. It
     * returns null when the call fails, and the result with SpotBookingRoomData in Data on
     * success. When an exception is caught, the result is returned as it stood at that point.
     */
    public ApiCallResults GetSpotBookingRoomData(int scheduleId,long classDateMillis){
        ApiCallResults results = new ApiCallResults();
        SpotBookingRoomData data = new SpotBookingRoomData();
        try {

            Gson jsonConverter = new Gson();
            Json laApi = new Json();
            MemberAccount use = GetUser(App.AppContext());
            SpotBookingRoomDataRequest query = new SpotBookingRoomDataRequest();
            query.ClassScheduleId = scheduleId;
            Date dateClassMilli = new Date(classDateMillis);
            // Formatting in UTC means local time is shifted; for example, 09:00 on a device at
            // UTC-5 is sent as 14:00.
            DateFormat formatWithTimeZone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatWithTimeZone.setTimeZone(TimeZone.getTimeZone("UTC"));
            query.ClassDate = formatWithTimeZone.format(dateClassMilli);
            results = laApi.LafPost3(jsonConverter.toJson(query), "private.svc/GetSpotBookingDataForRoom", use.Username, use.Password);
            if (results.Success){
                results.Data = (SpotBookingRoomData)laApi.ToObject(results.Data.toString(), SpotBookingRoomData.class);
            }else{
                // This null is the only failure signal for an unsuccessful call. Exceptions still
                // return a non-null result.
                return null;
            }
        }catch (Exception ex){

        }
        return results;
    }

    /**
     * Returns the class schedules for one club request. It gives null for a failed call, for an
     * empty result and for any exception, so callers cannot tell these apart.
     */
    public ArrayList<ClassSchedule> GetClassesByClubByCustomer(Context context, ClassScheduleRequest classScheduleRequest){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<ClassSchedule> dataList = new ArrayList<ClassSchedule>();
        ApiCallResults results = new ApiCallResults();
        try{
            MemberAccount use = GetUser(context);
            results = laApi.LafPost3(jsonConverter.toJson(classScheduleRequest), "private.svc/GetClassesByClubByCustomer",use.Username,use.Password);
            if (results.Success){
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    ClassSchedule d = (ClassSchedule)laApi.ToObject(arr.get(i).toString(), ClassSchedule.class);
                    dataList.add(d);
                }
                // A successful call with zero rows falls through to null.
                if (dataList.size()>0) return dataList;
            }

        }catch (Exception ex){

        }
        return null;
    }

    /**
     * Same parsing and null rules as GetClassesByClubByCustomer, for a request that spans several
     * clubs.
     */
    public ArrayList<ClassSchedule> GetClassesByMultiClubsByCustomer(Context context,MultiClubsClassScheduleRequest request){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<ClassSchedule> dataList = new ArrayList<ClassSchedule>();
        ApiCallResults results = new ApiCallResults();
        try{
            MemberAccount use = GetUser(context);
            results = laApi.LafPost3(jsonConverter.toJson(request), "private.svc/GetClassesByMultiClubsByCustomer",use.Username,use.Password);
            if (results.Success){
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    ClassSchedule d = (ClassSchedule)laApi.ToObject(arr.get(i).toString(), ClassSchedule.class);
                    dataList.add(d);
                }
                if (dataList.size()>0) {
                    return dataList;
                }
            }

        }catch (Exception ex){

        }
        return null;
    }

    /**
     * Returns the achievement summaries for a customer id, with the same null rules for failure,
     * empty results and exceptions.
     */
    public ArrayList<AchievementSummary> GetAchievementSummary(Context context, int customerID){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<AchievementSummary> dataList = new ArrayList<AchievementSummary>();
        ApiCallResults results = new ApiCallResults();
        try{
            MemberAccount use = GetUser(context);
            results = laApi.LafPost3(jsonConverter.toJson(customerID), "private.svc/GetAchievementSummary",use.Username,use.Password);
            if (results.Success){
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    AchievementSummary d = (AchievementSummary)laApi.ToObject(arr.get(i).toString(), AchievementSummary.class);
                    dataList.add(d);
                }
                if (dataList.size()>0) {
                    return dataList;
                }
            }

        }catch (Exception ex){

        }
        return null;
    }

    /**
     * Posts a customer id with a from/to range and returns the achievements. It gives null for
     * failure, empty results and exceptions alike.
     */
    public ArrayList<Achievement> GetAchievementByCustomerID(Context context,int customerID,String fromDate,String toDate){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ArrayList<Achievement> dataList = new ArrayList<Achievement>();
        ApiCallResults results = new ApiCallResults();
        AchievementRequest query = new AchievementRequest();
        query.CustomerID=customerID;
        query.FromDate= fromDate;
        query.ToDate= toDate;
        try{
            MemberAccount use = GetUser(context);
            results = laApi.LafPost3(jsonConverter.toJson(query), "private.svc/GetAchievementsByCustomerID",use.Username,use.Password);
            if (results.Success){
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    Achievement d = (Achievement)laApi.ToObject(arr.get(i).toString(), Achievement.class);
                    dataList.add(d);
                }
                if (dataList.size()>0) {
                    return dataList;
                }
            }

        }catch (Exception ex){

        }
        return null;
    }

    /**
     * Posts the guid as a JSON string and returns the service result. An exception returns an
     * empty ApiCallResults.
     */
    public ApiCallResults saveMyZoneGuid(Context context, String guid) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            DeleteAmenityAppointmentQuery query = new DeleteAmenityAppointmentQuery();
            ApiCallResults result = laApi.LafPost3(jsonConverter.toJson(guid), "Private.svc/SaveMyZoneInfo", use.Username, use.Password);
            return result;
        } catch (Exception ex) {

        }
        return new ApiCallResults();
    }

    /**
     * Returns a ServerStatus and never null. On success, the parsed object also gets WebSuccess
     * true plus the HTTP status code and message. A conversion error gives WebSuccess false with
     * the same status details, and an exception gives WebSuccess false. A failed call returns the
     * default ServerStatus untouched.
     */
    public ServerStatus GetServerStatus(){
        ServerStatus status=new ServerStatus();
        Json laApi = new Json();
        ApiCallResults callResults = new ApiCallResults();
        try{
            ApiCallResults results = laApi.LafPost3("", "Public.svc/GetServerStatus","","");
            if (results.Success){
                try {
                    status = (ServerStatus)laApi.ToObject((String)results.Data, ServerStatus.class);
                    results.CallMessage="";
                    status.WebSuccess=true;
                    // The status code is stored as decimal text; for example, 200 becomes "200".
                    status.WebStatusCode= Integer.toString(results.CallStatusCode);
                    status.WebStatusMag=results.CallStatusMessage;
                }catch (Exception ex){
                    results.CallSuccess=false;
                    results.CallMessage="An error occured. Please try again";
                    status.WebSuccess=false;
                    status.WebStatusCode= Integer.toString(results.CallStatusCode);
                    status.WebStatusMag=results.CallStatusMessage;
                }
            }
            return status;

        }catch (Exception ex){
            status.WebSuccess=false;
        }
        return status;
    }

    /**
     * Posts the caller's request and returns the service result. On an exception, the pre-created
     * result gets CallSuccess false and the exception message.
     */
    public ApiCallResults SaveShareWorkout(Context context,ShareWorkoutRequest request){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        ApiCallResults callResults = new ApiCallResults();
        try{
            MemberAccount use=GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(request), "Private.svc/SaveShareWorkout",use.Username,use.Password);
            callResults=results;
        }catch (Exception ex){
            callResults.CallSuccess=false;
            callResults.CallMessage=ex.getMessage();
        }
        return callResults;
    }

    /**
     * Same sync parsing as GetPTVideoUpdates2, applied to workout calendar changes, including the
     * server time copied into SyncDataResults.
     */
    public ApiCallResults GetWorkoutCalendarUpdates(Context context, String lastSyncTimeUTC) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(lastSyncTimeUTC), "Private.svc/GetWorkoutCalendarUpdates", use.Username, use.Password);
            if (results.Success) {
                //no name on object as it is an array
                try {
                    SyncDataResults syncDataResults = new SyncDataResults();
                    ArrayList<SyncData> syncDataList = new ArrayList<SyncData>();
                    JSONObject jsObj = new JSONObject("{\"Value\":" + ((String) results.Data) + "}");
                    JSONArray arr = jsObj.getJSONArray("Value");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonData = arr.getJSONObject(i);
                        SyncData data = new SyncData(jsonData.getString("Action"), jsonData.getString("TableName"), jsonData.getString("Data"));
                        syncDataList.add(data);
                    }
                    syncDataResults.syncData = syncDataList;
                    syncDataResults.UTCServerTime = results.UTCServerTime;
                    results.Data = syncDataResults;
                } catch (Exception ex) {
                    results.CallSuccess = false;
                    results.CallMessage = ex.getMessage();
                    return results;
                }
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, ex.getMessage());
        }
    }

    /**
     * Returns the parsed NewWorkoutCalendarEntryResult on success. A failed call or an exception
     * returns the default result object.
     */
    public NewWorkoutCalendarEntryResult AddWorkoutCalendarEntry(Context context,NewWorkoutCalendarEntry entryData){
        NewWorkoutCalendarEntryResult result = new NewWorkoutCalendarEntryResult();
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(entryData), "Private.svc/AddWorkoutCalendarEntry",use.Username,use.Password);
            if (results.Success) {
                result  = (NewWorkoutCalendarEntryResult) laApi.ToObject((String) results.Data, NewWorkoutCalendarEntryResult.class);
            }
        }catch (Exception ex){
            return result;
        }
        return result;
    }

    /**
     * Returns the integer sent back in Data, or 0 when the call fails or Data is not a number.
     */
    public int UpdateWorkoutCalendarNote(Context context,WorkoutCalendarNote note){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        int result=0;
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(note), "Private.svc/UpdateWorkoutCalendarNote",use.Username,use.Password);
            if (results.Success) {
                // Integer.parseInt rejects surrounding quotes or spaces, so Data must be plain
                // digits, for example "42".
                result=Integer.parseInt((String) results.Data);
            }
        }catch (Exception ex){
            return result;
        }
        return result;
    }

    /**
     * Same flow as UpdateWorkoutCalendarNote, sent to the hide-event endpoint. It returns 0 on any
     * failure.
     */
    public int HideCalendar(Context context,WorkoutCalendarDeletedEvent deleteObj){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        int result=0;
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(deleteObj), "Private.svc/HideWorkoutCalendarEvent",use.Username,use.Password);
            if (results.Success) {
                result=Integer.parseInt((String) results.Data);
            }
        }catch (Exception ex){
            return result;
        }
        return result;
    }

    /**
     * Returns the geofenced clubs and never returns null: an empty list on failure. A
     * transport-level failure (CallSuccess false) is logged through TrackingLib under
     * "GF_GetGeofenceClubs". A call that reached the service but reported failure is not logged.
     */
    public ArrayList<GeofenceClub> GetGeofenceClubs(Context context){
        Json laApi = new Json();
        ArrayList<GeofenceClub> dataList = new ArrayList<GeofenceClub>();
        try{
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3("", "Private.svc/GetGeofenceClubs",use.Username,use.Password);
            if (results.Success){
                //result should be a valid string that can convert into a Json Array
                JSONArray arr = new JSONArray((String) results.Data);
                for (int i = 0; i < arr.length(); i++) {
                    GeofenceClub d = (GeofenceClub)laApi.ToObject(arr.get(i).toString(), GeofenceClub.class);
                    dataList.add(d);
                }
            }else {
                // Only transport failures are logged; a rejection by the service is not.
                if (results.CallSuccess==false) {
                    //Log the error since the call itself failed
                    TrackingLib trackingLib = new TrackingLib();
                    trackingLib.ErrorTrack(App.AppContext(), "GF_GetGeofenceClubs", results.CallMessage);
                }
            }
        }catch (Exception ex){
            //there was some runtime error
            return dataList;
        }
        return dataList;
    }

    /**
     * Only queues the call with LazyApiCallLib. Unlike RecordVideoRating, it does not call
     * process() here, and it returns true as soon as queuing does not throw.
     */
    public boolean UpdateClubAlertFlags(Context context,ClubAlertFlags clubAlertFlags) {
        try {
            //lazy api call
            String query = new Gson().toJson(clubAlertFlags);
            LazyApiCallLib lazyApiCallLib = new LazyApiCallLib();
            // The return value of addLazyApicall is ignored, so a refused queue entry still leads
            // to true.
            lazyApiCallLib.addLazyApicall(true, "Private.svc/UpdateClubAlertFlags", query);
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Posts the location state directly with the credentials from the application context and
     * returns the result, or a failure carrying the exception message.
     */
    public ApiCallResults UpdateClubAlertFlag_GeoFenceLocationState(int geoFenceLocationState){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        NetLib net = new NetLib();
        try {
            MemberAccount use = GetUser(App.AppContext());
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(geoFenceLocationState), "Private.svc/UpdateClubAlertFlag_GeoFenceLocationState", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, ex.getMessage());
        }
    }

    /**
     * Queues the flag as its decimal text without Gson; for example, 1 is queued as "1". It does
     * not call process().
     */
    public boolean UpdateClubAlertFlag_QRClubAlertOn(int qrClubAlertOn){
        try {
            LazyApiCallLib lazyApiCallLib = new LazyApiCallLib();
            lazyApiCallLib.addLazyApicall(true, "Private.svc/UpdateClubAlertFlag_QRClubAlertOn", String.valueOf(qrClubAlertOn));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Direct, non-queued version of the location-state update that reports only Success.
     */
    public boolean UpdateGeoFenceLocationState(Context context, int geoFenceLocationState){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(geoFenceLocationState), "Private.svc/UpdateClubAlertFlag_GeoFenceLocationState", use.Username, use.Password);
            return results.Success;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Direct, non-queued version of the QR club alert update. It returns false on failure or
     * exception.
     */
    public boolean UpdateQRClubAlertOn(Context context,int qrClubAlertOn){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(qrClubAlertOn), "Private.svc/UpdateClubAlertFlag_QRClubAlertOn", use.Username, use.Password);
            return results.Success;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Posts the club id as a JSON string and returns the result, or a failure with the exception
     * message.
     */
    public ApiCallResults CheckIntoClub(Context context,String clubId){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(context);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(clubId), "Private.svc/CheckIntoClub", use.Username, use.Password);
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false,ex.getMessage());
        }
    }

    /**
     * Public call that needs no stored login. On success, Data becomes a CreateAccountResponse.
     */
    public ApiCallResults QRCodeCreateLogin(CreateAccountRequest createAccountRequest){
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(createAccountRequest), "Public.svc/QRCodeCreateLogin");
            if (results.Success){
                CreateAccountResponse response = (CreateAccountResponse) laApi.ToObject((String)results.Data, CreateAccountResponse.class);
                results.Data=response;
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false,ex.getMessage());
        }
    }

    /**
     * Formats the date as yyyy-MM-dd and asks for the pickleball schedule at a club. On success, a
     * non-empty Data is converted to PickleBallSchedule and an empty one is left as it is. An
     * unsuccessful call or any exception returns a fresh default ApiCallResults.
     */
    public ApiCallResults GetPBCourtAvalibility(int clubId,Date date) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try{
            MemberAccount use = GetUser(App.AppContext());
            AmenityAvailabilityQuery query = new AmenityAvailabilityQuery();
            query.ClubID = clubId;
            query.AmenityTypeID = Const.AmenityTypeIDForPickleball;
            query.AvailabilityDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(query), "Private.svc/GetPickleballSchedule", use.Username, use.Password);
            if (results.Success) {
                // The length check lets an empty response through as a string, so callers must
                // check the type of Data.
                if (((String)results.Data).length()>0) results.Data = (PickleBallSchedule) laApi.ToObject((String) results.Data, PickleBallSchedule.class);
                return results;
            }
        }catch (Exception ex){

        }
        return new ApiCallResults();
    }

    /**
     * Adds the member to a pickleball event waitlist. On success, Data becomes a
     * PickleballWaitlistAddResponse parsed with ToObjectWithStandardDates.
     */
    public ApiCallResults CreatePickleballWaitlist(int EventID) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(App.AppContext());
            PickleballWaitlistAddRequest dataRequest = new PickleballWaitlistAddRequest();
            dataRequest.EventID = EventID;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(dataRequest), "Private.svc/CreatePickleballWaitlist", use.Username, use.Password);
            if (results.Success) {
                results.Data = (PickleballWaitlistAddResponse) laApi.ToObjectWithStandardDates((String) results.Data, PickleballWaitlistAddResponse.class);
            }
            return results;
        } catch (Exception ex) {
            return new ApiCallResults(false, "An error occured. Please try again");
        }
    }

    /**
     * Returns a new ApiCallResults whose Success and Message come from the Success and Message
     * fields inside Data. A call that reached the service can therefore still report false. A
     * failed call, or an exception, gives Success false.
     */
    public ApiCallResults Pickleball_Waitlist_Cancel(int WaitlistID) {
        Gson jsonConverter = new Gson();
        Json laApi = new Json();
        try {
            MemberAccount use = GetUser(App.AppContext());
            PickleballWaitlistCancelRequest dataRequest = new PickleballWaitlistCancelRequest();
            dataRequest.WaitlistID=WaitlistID;
            ApiCallResults results = laApi.LafPost3(jsonConverter.toJson(dataRequest), "Private.svc/Pickleball_Waitlist_Cancel", use.Username, use.Password);
            if (results.Success) {
                // The service reply is a JSON object with its own Success and Message. Those
                // values, not the transport flags, become the returned result.
                JSONObject object=new JSONObject((String)results.Data);
                boolean success=object.getBoolean("Success");
                String value=object.getString("Message");
                ApiCallResults result2 = new ApiCallResults(true,"");
                result2.Data=(String)result2.Data;
                result2.Success=success;
                result2.Message=value;
                return result2;
            }
            ApiCallResults result2 = new ApiCallResults(true,"");
            result2.Success=false;
            return result2;
        } catch (Exception ex) {
            ApiCallResults result2 = new ApiCallResults(false,ex.getMessage());
            result2.Success=false;
            return result2;
        }
    }

    /**
     * Builds a pickleball schedule locally, without any network call. It creates six indoor courts
     * and a cursor that starts at 05:00 on the given date and moves in 30-minute steps. Slot kinds
     * repeat in a cycle of seven.
     */
    public ApiCallResults z_GetPBCourtAvalibility(int clubId,Date date) {
        ApiCallResults lResult= new ApiCallResults();
        PickleBallSchedule info=new PickleBallSchedule();
        info.clubId=clubId;
        info.timeIncrement=30;

        Calendar currentTime=Calendar.getInstance();
        currentTime.setTime(date);
        // The cursor starts at 05:00 with seconds cleared; milliseconds keep the value taken from
        // date.
        currentTime.set(Calendar.HOUR_OF_DAY,5);
        currentTime.set(Calendar.MINUTE,0);
        currentTime.set(Calendar.SECOND,0);
        Calendar close=Calendar.getInstance();
        close.setTimeInMillis(currentTime.getTimeInMillis());
        close.set(Calendar.HOUR_OF_DAY,18);
        close.set(Calendar.MINUTE,0);
        close.set(Calendar.SECOND,0);
        int a=0;
        for (int i=1;i<=6;i++){
            PickleBallCourt court=new PickleBallCourt();
            court.courtId=i;
            court.title1="Court "+i;
            court.title2="Indoor";
            int p=0;
            // Slots stop once the cursor is within an hour of the 18:00 close. Starting from
            // 05:00, the last slot begins at 16:30, which makes 24 slots on the first pass.
            while ( currentTime.getTimeInMillis()<close.getTimeInMillis()-60*60*1000) {//stop one hour before closing
                a++;
                PickleBallCourtSchedule sch = new PickleBallCourtSchedule();
                sch.scheduleId = a;
                sch.capacity = 1;
                sch.startTime = currentTime.getTime();
                sch.reservable = true;
                p++;
                // Positions 1 to 3 of each cycle are reservable 30-minute slots with a 60-minute
                // booking length.
                if (p < 4) {
                    sch.backgroundColor = "#FFFFFF";
                    sch.message = "Reserve Court";
                    sch.messageColor = "#FF000000";
                    sch.timeSlotLength = 30;
                    sch.timeToBeReserved = 60;
                    sch.capacity = 1;
                    sch.courtFee = (float) 25.00;
                    sch.noCharge = true;
                }
                // Position 4 is a non-reservable 30-minute slot with zero capacity.
                if (p == 4) {
                    sch.message = "Not Available";
                    sch.backgroundColor = "#FFBBBBBB";
                    sch.messageColor = "#FF000000";
                    sch.reservable = false;
                    sch.timeSlotLength = 30;
                    sch.capacity = 0;
                }
                if (p == 5 || p == 6) {
                    sch.message = "Reserved";
                    sch.backgroundColor = "#FFBBBBBB";
                    sch.messageColor = "#FF000000";
                    sch.reservable = false;
                    sch.timeSlotLength = 60;
                    sch.capacity = 0;
                }
                // Position 7 is a reservable open-play event of 120 minutes with capacity 30 and
                // event id 1.
                if (p == 7) {
                    sch.message = "Pickleball Open Play";
                    sch.backgroundColor = "#FFFFFFFF";
                    sch.messageColor = "#FF0000FF";
                    sch.reservable = true;
                    sch.timeSlotLength = 120;
                    sch.capacity = 30;
                    sch.eventId = 1;
                    sch.courtFee = (float) 25.00;
                    sch.noCharge = true;
                    sch.eventTime = "Sat and Sun";
                    sch.eventTitle = "What to expect";
                    sch.eventlocation = "Inboor Pickleball Courts 1 - 3";
                    sch.eventDescription = "This is a open play time where you can play with anyone that shows up.";

                    // eventTime shows the start and the start plus 120 minutes; for example, the
                    // seventh slot at 08:00 shows "8:00 AM - 10:00 AM".
                    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                    Calendar eventEndTime=Calendar.getInstance();
                    eventEndTime.setTimeInMillis(currentTime.getTimeInMillis());
                    eventEndTime.setTimeInMillis(eventEndTime.getTimeInMillis()+sch.timeSlotLength*60*1000);
                    sch.eventTime=sdf.format(currentTime.getTime())+" - "+sdf.format(eventEndTime.getTime());
                }
                // Resetting p to 0 after position 7 makes the next slot position 1 again, so the
                // pattern repeats every seven slots.
                if (p==7)p=0;
                court.courtSchedules.add(sch);
                // Each slot moves the cursor 30 minutes, whatever its timeSlotLength, so longer
                // slots overlap the ones after them.
                currentTime.setTimeInMillis(currentTime.getTimeInMillis()+30*60*1000);//add 30 min to go to next court time block
            }
            info.courts.add(court);
            // Success, Message and Data are set inside the court loop, so the result reports
            // success once the first court has been added.
            lResult.Success=true;
            lResult.Message="";
            lResult.Data=info;
        }
        return  lResult;
    }

}
