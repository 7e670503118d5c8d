package com.garrorex.garrorex.search;

import com.garrorex.app.Club;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A club search of the small club picker: how the member searched (club, city/state/zip, GPS),
 * what for (classes or pickleball), the brand shown and the clubs found. Screens save it to
 * start the next search from the same place.
 */
public class SearchForClubCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SearchMethod {unknown, gps, csz, club}

    public enum SearchingFor {classes, pickleball}

    public SearchMethod searchMethod = SearchMethod.unknown;
    public SearchingFor searchingFor = SearchingFor.classes;
    public int clubId = 0;
    public double latitude = 0;
    public double longitude = 0;
    public String name = "";
    /**
     * -1 means no brand filter.
     */
    public int brandId = -1;
    public List<Club> clubs = new ArrayList<>();
}
