/*
 * Serializable holder for one home page entry's settings: section, grid row and column, control
 * type, text lines, colors, icon, linked item and action.
 */
package com.garrorex.app;

import java.io.Serializable;

public class HomePageParameter implements Serializable{

	private static final long serialVersionUID = 1L;
	public int paramId;
	public int sectionId;
	public int row;
	public int col;
	public String controlType;
	public int parentId;
	public String textLine1;
	public String textLine2;
	public String text1Color;
	public String text2Color;
	public String backgroundColor;
	public String borderColor;
	public String urlId;
	public int imageId;
	public String iconName;
	public String iconColor;
	public int itemId;
	public int itemParmId;
	public int alternate;
	public String data;
	public String allowedForService;
	public String action;
	// Read by the older about and at-home tiles, filled by com.garrorex.lib.Lib.getHomePageParameters.
	public String TextLine1;
	public String TextLine2;
	public String Text1Color;
	public String Text2Color;
	public String BorderColor;
	public String IconColor;
	
}
