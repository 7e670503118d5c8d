/*
 * Holds the result of a call: an overall success flag and message, the data, and the HTTP success,
 * message, status and headers; it starts out successful with HTTP success false.
 */
package com.g2.lib;

import java.util.HashMap;

public class G2HttpCallResults {
    public boolean Success;
    public String Message;
    public Object Data;
    public boolean HttpSuccess;
    public String HttpMessage;
    public int HttpStatusCode;
    public HashMap<String, String> HttpHeaders;

    public G2HttpCallResults() {
        Success = true;
        Message = "";
        HttpSuccess = false;
        HttpMessage = "";
        HttpStatusCode = 0;
        HttpHeaders = new HashMap<>();
    }
}
