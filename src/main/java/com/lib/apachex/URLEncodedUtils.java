/*
 * Splits a URI's query into name/value pairs. Both parse(uri) and getParameters read the query
 * with getQuery, which returns it with percent-escapes already decoded, split it on "&" and then
 * on "=", and return the pairs in query order. parse(uri, inString) returns the same list as
 * parse(uri).
 */
package com.lib.apachex;

import java.net.URI;
import java.util.ArrayList;

public class URLEncodedUtils {
    public static ArrayList<NameValuePair> parse(URI uri, String inString)
    {
        ArrayList<NameValuePair> items = parse(uri);

        return  items;
    }
    public static ArrayList<NameValuePair> parse(URI uri)
    {
        ArrayList<NameValuePair> items = new ArrayList<NameValuePair>();
        String query = uri.getQuery();

        // A URI without a query gives an empty list, never null.
        if(query == null || query.length() == 0)
            return  items;
        String[] pairs = query.split("&");
        for (int i = 0 ; i < pairs.length ; i++){

            String pair = pairs[i];
            String[] keyValue = pair.split("=");
            // Pairs that don't split into exactly two parts are dropped: "a=" and "flag" give one
            // part and "a=b=c" gives three, while "=b" is kept with an empty name.
            if(keyValue.length == 2)
                items.add(new NameValuePair(keyValue[0],keyValue[1]));
        }
        return  items;
    }
    public static ArrayList<NameValuePair> getParameters(URI uri)
    {
        ArrayList<NameValuePair> items = new ArrayList<NameValuePair>();
        String query = uri.getQuery();

        if(query == null || query.length() == 0)
            return  items;
        String[] pairs = query.split("&");
        for (int i = 0 ; i < pairs.length ; i++){

            String pair = pairs[i];
            String[] keyValue = pair.split("=");
            if(keyValue.length == 2)
                items.add(new NameValuePair(keyValue[0],keyValue[1]));
        }
        return  items;
    }
}
