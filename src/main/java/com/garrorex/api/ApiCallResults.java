/*
 * Generic result wrapper that pairs call-level status (success flag, message, status code,
 * headers, server time) with a typed Data payload.
 */
package com.garrorex.api;

import java.util.HashMap;

public class ApiCallResults<T> {
    public boolean CallSuccess = false;
    public String CallMessage = "";
    public int CallStatusCode = 0;
    public String CallStatusMessage = "";
    public boolean Success = false;
    public String Message = "";
    public String UTCServerTime = "";
    public HashMap<String, String> HttpHeaders = new HashMap<String, String>();

    public T Data;

    public ApiCallResults() {

    }

    /**
     * Also copies the call flag and message into Success and Message, so both pairs start out
     * equal.
     */
    public ApiCallResults(boolean _CallSuccess, String _CallMessage, String _Data) {
        CallSuccess = _CallSuccess;
        CallMessage = _CallMessage;
        // The cast to T is unchecked, so the String is stored as is. A type mismatch only shows up
        // as a ClassCastException where Data is read as another type.
        Data = (T) _Data;

        Success = _CallSuccess;
        Message = _CallMessage;
    }

    /**
     * Leaves Success false, Message empty and Data null, whatever call flag is passed.
     */
    public ApiCallResults(boolean _CallSuccess, String _CallMessage) {
        CallSuccess = _CallSuccess;
        CallMessage = _CallMessage;
    }

}
