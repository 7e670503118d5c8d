/*
 * Serializable list of pending favorite changes, where each entry names a table, an action and the
 * row's fields as string key-value pairs.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesChangeQueue implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<Entry> queue = new ArrayList<Entry>();

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String table;
        public String action;
        /**
         * Every value is a string, so callers turn numbers into text before putting them here.
         */
        public HashMap<String, String> data = new HashMap<String, String>();
    }
}
