/*
 * Sends the app's server requests through Json.LafPost3 and hands back the ApiCallResults it
 * returns. Each method builds a payload, mostly by serializing an api object with Gson, then posts
 * it to a service path. Calls to Private.svc paths also pass the stored member's username and
 * password from Lib.GetUser, while the two Public.svc calls pass none. Exceptions are turned into
 * a failed ApiCallResults instead of being thrown. GetPTCalendarUpdates also parses a successful
 * reply into a SyncDataResults holding SyncData records.
 */
package com.garrorex.workoutjournal.app;

import com.App;
import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.lib.Json;
import com.garrorex.workoutjournal.api.CalendarDateRange;
import com.garrorex.workoutjournal.api.WlqResponseArray;
import com.garrorex.workoutjournal.api.WorkoutLogArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiCalls {

 
    public ApiCallResults getCurrentDBVersion(String collection)
    {
        try {
            Json json = new Json();
            // Wraps the collection name in quotes so the body is a JSON string; for example,
            // members is sent as "members".
            String strPayLoad = "\"" + collection + "\"";


            return json.LafPost3(strPayLoad,"Public.svc/GetCurrentVersionInfo");
        } catch (Exception error) {
            // Any exception yields a failed result with a generic message rather than the
            // exception's text.
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }
    }



    public ApiCallResults SaveWlqResponseLists(WlqResponseArray wlqResponse_Data)
    {

        Gson gson = new Gson();

        try {

            Json json = new Json();
            Lib lib = new Lib();
            MemberAccount memberAccount = lib.GetUser(App.AppContext());

           return json.LafPost3( gson.toJson(wlqResponse_Data),"Public.svc/SaveWlqResponseLists");




        } catch (Exception error) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }

    }


    public ApiCallResults SaveCustomerWorkoutLists(WorkoutLogArray workoutlog_collect_ClassOBJ)
    {

        Gson gson = new Gson();

        try {

            Json json = new Json();
            Lib lib = new Lib();
            MemberAccount memberAccount = lib.GetUser(App.AppContext());

            // Reading the stored account and posting both sit inside the try, so an exception from
            // either becomes the failed result below.
            return json.LafPost3( gson.toJson(workoutlog_collect_ClassOBJ),"Private.svc/SaveCustomerWorkoutLists", memberAccount.Username, memberAccount.Password);




        } catch (Exception error) {
            return new ApiCallResults(false, "An error has occurred. Please try again.");
        }

    }


    public ApiCallResults GetPTCalendarUpdates(CalendarDateRange calendarDateRange) {
        Gson gson = new Gson();
        ApiCallResults results = new ApiCallResults();

        try {
            Json json = new Json();
            Lib lib = new Lib();
            MemberAccount memberAccount = lib.GetUser(App.AppContext());

            // On success, results.Data is expected to hold the reply as raw JSON array text, which
            // the block below parses.
            results = json.LafPost3(gson.toJson(calendarDateRange), "Private.svc/GetPTCalendarUpdates", memberAccount.Username, memberAccount.Password);

            if (results.Success) {
                try {
                    SyncDataResults data = new SyncDataResults();
                    ArrayList arrSelect = new ArrayList<SyncData>();
                    // JSONObject cannot parse a top-level array, so the reply is wrapped under a
                    // Value key and read back; for example, [{...},{...}] becomes
                    // {"Value":[{...},{...}]} and gives a two-element array.
                    JSONObject product = new JSONObject("{\"Value\":" + (String) results.Data + "}");
                    JSONArray jArrayData = product.getJSONArray("Value");

                    for (int i = 0; i < jArrayData.length(); i++) {
                        JSONObject jsonObject = jArrayData.getJSONObject(i);

                        // Every element needs string Action, TableName and Data keys; a missing
                        // key makes getString throw, which abandons the whole parse.
                        SyncData sData = new SyncData(jsonObject.getString("Action"),jsonObject.getString("TableName"),jsonObject.getString("Data"));

                        arrSelect.add(sData);
                    }

                    data.syncData = arrSelect;
                    data.UTCServerTime = results.UTCServerTime;
                    // Data is replaced only after every element has parsed, so after a parse error
                    // it still holds the raw reply text.
                    results.Data = data;

                } catch (Exception error)
                {
                    // A parse error is recorded in CallSuccess and CallMessage on the same results
                    // object, which is still returned below.
                    results.CallSuccess = false;
                    results.CallMessage = error.getMessage();
                }

            }

        } catch (Exception error) {
            // Unlike the save calls, this reports the exception's own message.
            return new ApiCallResults(false, error.getMessage());
        }

        return results;
    }



    public ApiCallResults GetCustomerWorkoutLists(String UTCSMobileDeviceLastSynchDate)
    {

        Gson gson = new Gson();

        try {

            Json json = new Json();
            Lib lib = new Lib();
            MemberAccount memberAccount = lib.GetUser(App.AppContext());

            // Gson turns the date into a quoted JSON string; a null date would be sent as the
            // literal null.
            return json.LafPost3( gson.toJson(UTCSMobileDeviceLastSynchDate),"Private.svc/GetCustomerWorkoutLists", memberAccount.Username, memberAccount.Password);


        } catch (Exception error) {
            return new ApiCallResults(false, error.getMessage());
        }

    }



}
