/*
 * Routes an incoming link by its URI path, matched case-insensitively, to the screen or background
 * job it names, passing query parameters through as intent extras. Club links open the detail
 * screen on tab 2, login links open account creation with a token, and class links open the
 * reserve screen on its classes tab. A guid link saves data on a new thread without opening a
 * screen. The activity finishes at the end of every launch.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.garrorex.garrorex.login.AutoCreateAccountActivity;
import com.garrorex.garrorex.reserve.ReserveActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.services.SaveMyzoneInfoService;

import java.net.URLEncoder;

public class EmailLinkReceiver extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri data = getIntent().getData();
		Intent intent;

		Log.d("DeepLink", "App: " + App.BrandName + ", URL: " + data);
		
		// With no URI nothing is started and the activity only finishes.
		if (data != null) {
			if (data.getEncodedPath().equalsIgnoreCase("/clubclassscreen")) {
				intent = new Intent(this, ClubDetailActivity.class);
				intent.putExtra("deeplink", true);
				intent.putExtra("deeplinktab", 2);
				intent.putExtra("selectedClub", data.getQueryParameter("clubid"));
				startActivity(intent);
			}
			// The checks are separate ifs, but the paths are different strings, so at most one
			// branch runs per launch.
			if (data.getEncodedPath().equalsIgnoreCase("/createlogin")) {
				
				intent = new Intent(this, AutoCreateAccountActivity.class);
				intent.putExtra("token", data.getQueryParameter("token"));
				String conf=data.getQueryParameter("conf");
				// The conf extra is added only when the link carries it, so the target can tell it
				// was absent.
				if(conf!=null)
				{
					intent.putExtra("conf", conf);
				}
				
				startActivity(intent);
			}
			if (data.getEncodedPath().equalsIgnoreCase("/findclass")) {
				intent = new Intent(this, ReserveActivity.class);
				// Stays empty if encoding throws, and the empty value is still sent as the type
				// extra.
				String type="";
				try {
					// encode the type, then write the spaces the encoder turns into plus signs as %20
					type=URLEncoder.encode(data.getQueryParameter("type"), "UTF-8").replace("+", "%20");
				}
				catch (Exception ex) {}
				
				intent.putExtra("tab", ReserveActivity.ReserveTabs.classes);
	
				// For example, a type of "Hot Yoga" arrives here as "Hot%20Yoga".
				intent.putExtra("type", type);
				startActivity(intent);
			}
			if (data.getEncodedPath().equalsIgnoreCase("/MyZoneGuid")) {
				String guid=data.getQueryParameter("guid");
				SaveMyzoneInfoService tmz=new SaveMyzoneInfoService(guid);
				Thread thread=new Thread(tmz);
				thread.start();
			}
		}

		finish();
	}
}
