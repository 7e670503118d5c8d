/*
 * Deprecated helper that fetches the current app version from the API on a background task. A
 * numeric result is stored under "serverappversion" in the default shared preferences, and
 * App.NewVersionCheckInProgress is then cleared.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.g2.lib.G2AsyncTask;
import com.google.gson.Gson;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.lib.Json;

@Deprecated
public class CheckForNewVersion {

	Context context;
	
	public CheckForNewVersion(Context c){
		context = c;
	}
	
	public void Check(){
		CheckIt task = new CheckIt();
		task.execute();
	}
	
	public class CheckIt extends G2AsyncTask<String, String>{
		@Override
		protected String doInBackground(String... params) {

			Gson gson = new Gson();
			Json json = new Json();
			
			Lib lib = new Lib();
        	ApiCallResults results = lib.getCurrentVersionInfo();
			if(results.Success){
				return results.Data.toString();
			
			}
			
			// An empty string marks a failed call, and onPostExecute returns early on it.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result){
			try{
				if(result.length() == 0){
					return;
				}
				
				// Data that is not an integer throws here and is swallowed, so nothing is stored
				// and the in-progress flag stays set.
				int ver = Integer.parseInt(result);
				
				SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = defaultSharedPrefs.edit();
				editor.putInt("serverappversion", ver);
				editor.apply(); 
				
				App.NewVersionCheckInProgress = false;

			} catch(Exception e) {}

		}
	}		
}
