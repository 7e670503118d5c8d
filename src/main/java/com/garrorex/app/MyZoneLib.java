/*
 * Works with an external app identified by myzonePackage through intents: it checks whether the
 * app is installed by asking for its launch intent, opens it, or sends a deep link asking it for a
 * user id and to return to this app's scheme, host and path taken from string resources.
 */
package com.garrorex.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.App;
import com.garrorex.esporta.R;

public class MyZoneLib
{
	public static final String myzonePackage = "com.myzone.myzoneble";
	/**
	 * Field initializers run before this body, so the literal default on myzoneRequestGuidUrl is
	 * always replaced by the link built from resources.
	 */
	public MyZoneLib()
	{
		myzoneRequestGuidUrl = "myzone://open/UserID?who=GarroRex&return_link=" +
				App.AppContext().getResources().getString(R.string.myzone_return_scheme) +
				"://"+ App.AppContext().getResources().getString(R.string.myzone_return_host) +
				App.AppContext().getResources().getString(R.string.myzone_return_path);
	}

	public String myzoneRequestGuidUrl = "myzone://open/UserID?who=GarroRex&return_link=laf://com.garrorex.android/MyZoneGuid";
	public boolean isMyZoneInstalled(Context context)
	{
		PackageManager manager = context.getPackageManager();
		Intent myzoneIntent = manager.getLaunchIntentForPackage(myzonePackage);
		return myzoneIntent != null;
	}

	/**
	 * Returns false without starting anything when the app is absent; otherwise the deep link is
	 * sent as an ACTION_VIEW intent.
	 */
	public boolean requestMyZoneGuid(Context context)
	{
		if(isMyZoneInstalled(context)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(myzoneRequestGuidUrl));
			context.startActivity(i);
			return true;
		}
		return false;
	}

	public boolean launchMyZoneApp(Context context)
	{
		PackageManager manager = context.getPackageManager();
		Intent myzoneIntent = manager.getLaunchIntentForPackage(myzonePackage);
		if(myzoneIntent != null) {
			context.startActivity(myzoneIntent);
			return true;
		}
		return false;
	}
	
	/**
	 * Opens the store listing through ACTION_VIEW and returns true unconditionally.
	 */
	public boolean goToAppStoreMyZonePage(Context context, int entryPointResID,int titleResourceId)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.myzone.myzoneble"));
		context.startActivity(i);
		return true;
	}
}
