/*
 * Serializable holder for an ordered, initially empty list of integer home page items.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;

public class HomepageSettings implements Serializable {


    private static final long serialVersionUID = 1L;
    public ArrayList<Integer> items = new ArrayList<Integer>();
}
