/*
 * Serializable settings for one home page section; colours default to empty strings and the row
 * and column counts to zero.
 */
package com.garrorex.app;

import java.io.Serializable;

public class HomepageSections implements Serializable{
    public int sectionId;
    public String sectionName;
    public String type;
    public String layoutName ;
    public boolean UserCanCustomize;


    public boolean loggedIn;
    public String backgroundStartColor = "";
    public String backgroundEndColor = "";

    public int rows  = 0;
    public int columns  = 0;
}
