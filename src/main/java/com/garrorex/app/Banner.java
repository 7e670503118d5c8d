/*
 * Serializable record for one promotional banner: image data in raw or base64 form, optional
 * manual title, text and color, a display window from StartDate to EndDate, a priority, an action,
 * and rotation and refresh timing.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class Banner implements Serializable{
	public int BannerID = 0;
	public int CustomerID = 0;
	public int ImageID = 0;
	public byte[] ImageBinary;
	public String ImageBinaryBase64 = null;
	public String ImageName = null;
	public String ImageiOSSize = null;
	public String ImageFormat = null;
	
	public boolean IsManualBanner = false;
	public String BannerDescription = null;
	public String ManualColorCode = null;	
	public String ManualBannerTitle = null;
	public String ManualBannerDescription = null;
	public String ManualBannerButtonName = null;
	
	public Date StartDate;
	public Date EndDate;
	public int Priority;
	
	public String BannerActionType; 
	public String ActionEndPoint;
	public int ClubID = 0;	
	
	public int Category;
	public int BannerRotateInSeconds = 0;
	public int BannerRefreshInMinutes = 0;
	
	/**
	 * Starts at 1, while the other numeric ids and timings start at 0.
	 */
	public int BannerActionTypeID = 1;
	

	
}
