/*
 * Serializable set of service URLs, database names, a colour and page IDs. dateLastChecked starts
 * at 0.
 */
package com.garrorex.api;

import java.io.Serializable;

public class URLConfig implements Serializable {
	/**
	 * A fixed version ID keeps stored configs readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	public String URL_API;
	public String URL_ClubDB;
	public String ClubDB_Name;
	public String URL_PostalDB;
	public String PostalDB_Name;
	public String URL_ClubPicture;
	public String NavBarSelectedColor;
	public long dateLastChecked = 0;
	public int SideMenuId = 0;
	public int HomePageId = 0;
	public int ProfilePageId = 0;
	public String BrandList = "";

}
