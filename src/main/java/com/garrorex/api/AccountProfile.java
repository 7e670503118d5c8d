/*
 * Holds a titled list of strings; the title is fixed at construction and the list starts empty.
 */
package com.garrorex.api;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * setProfileValues puts the caller's own list here, and the getter returns this live list.
     */
    private ArrayList<String> listofValues = new ArrayList<String>();

    public AccountProfile(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getListofValues() {
        return listofValues;
    }

    public void setProfileValues(ArrayList<String> profileValues) {
        this.listofValues = profileValues;
    }
}
