/*
 * Holder for a file's size, type, date (creation time by default) and HTTP status, plus a success
 * flag and message.
 */
package com.g2.lib;

import java.util.Date;

public class G2HttpFileInfo {
    public boolean success = false;
    public String message = "";
    public int fileSize = 0;
    public String fileType = "";
    public Date fileDate = new Date();
    public int httpStatusCode = 0;
}
