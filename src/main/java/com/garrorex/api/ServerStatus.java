/*
 * Health of web, app and database layers: a success flag for each, with host names, a web status
 * code and error text.
 */
package com.garrorex.api;

public class ServerStatus {
    public boolean WebSuccess;
    public String WebStatusCode;
    public String WebStatusMag;
    public String WebHostName;
    public boolean AppSuccess;
    public String AppHostName;
    public String AppErrorMsg;
    public boolean DBSuccess;
    public String DBErrorMsg;
}
