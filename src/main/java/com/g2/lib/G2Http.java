/*
 * Wraps HttpURLConnection for an Android app: HEAD lookups of file metadata, GET of text or bytes,
 * POST of text or JSON, and file downloads into the app's files directory. Every public request
 * method first asks ConnectionStatus, which reads the Context's ConnectivityManager, and returns a
 * failure result without opening a socket when it reports a negative value. Results come back in
 * G2HttpFileInfo or G2HttpCallResults objects whose message fields are filled from the shared
 * constants, and most exceptions raised during a request are caught and turned into those fields
 * rather than thrown. DownloadFile writes to a temporary file, renames it into place, and reports
 * progress through local broadcasts keyed by a caller-chosen id.
 */
package com.g2.lib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class G2Http {
    /**
     * Null when built with the no-argument constructor; ConnectionStatus then returns -1, so every
     * request reports no network, and GetBinary and DownloadFile stop earlier with their own
     * message.
     */
    public Context context;

    public G2Http() { }
    public G2Http(Context context) { super(); this.context = context; }

    /**
     * Holds the same text as UNABLE_TO_PROCESS_REQUEST, so callers cannot tell the two apart by
     * the message string.
     */
    static final String NO_NETWORK_CONNECTION="Unable to process your request. Please check your data/internet connection.";
    static final String UNABLE_TO_PROCESS_REQUEST="Unable to process your request. Please check your data/internet connection.";
    static final String N0_NETWORK="No network connection.";
    static final String ERROR_OCCURRED="An error has occurred. Please try again.";

    /**
     * Number of passes in each retry loop; at 1 each loop runs once, so the pass index is always 0
     * and ConfigureGet and ConfigurePost use the base timeouts.
     */
    static final int RETRY_COUNT=1;
    /**
     * Milliseconds; ConfigureGet and ConfigurePost multiply it by the pass index plus one, while
     * GetBinary and DownloadFile use six times it, 30000 ms.
     */
    static final int READ_TIMEOUT=5000;
    /**
     * Milliseconds, scaled like READ_TIMEOUT, with GetBinary and DownloadFile using five times it,
     * 15000 ms.
     */
    static final int CONNECT_TIMEOUT=3000;

    /**
     * Intent actions sent by BroadcastDownloadStatus: progress for 0 to 99, complete for 100 or
     * more, failed for negative values; receivers register for them on the LocalBroadcastManager.
     */
    public static String DOWNLOAD_PROGRESS="com.g2.g2http.download_progress";
    public static String DOWNLOAD_COMPLETE="com.g2.g2http.download_complete";
    public static String DOWNLOAD_FAILED="com.g2.g2http.download_failed";

    /**
     * Sends a HEAD request and, on 200, fills size, type and last-modified date from the response
     * headers without reading any body.
     */
    public G2HttpFileInfo FileInfo(String url)
    {
        G2HttpFileInfo headers=new G2HttpFileInfo();
        HttpURLConnection connection=null;
        for (int i=0;i<RETRY_COUNT;i++)
        {
            try {
                if (ConnectionStatus()<0)
                {
                    headers.success=false;
                    headers.message=N0_NETWORK;
                    return headers;
                }
                connection=(HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                connection=ConfigureGet(connection, i);
                headers.httpStatusCode=connection.getResponseCode();
                if (headers.httpStatusCode==HttpURLConnection.HTTP_OK)
                {
                    headers.success=true;
                    headers.message="";
                    // A missing Content-Length makes parseInt fail on null, and a value above
                    // Integer.MAX_VALUE also fails; either lands in the generic catch and gives
                    // ERROR_OCCURRED.
                    headers.fileSize=Integer.parseInt(connection.getHeaderField("Content-Length"));
                    headers.fileType=connection.getHeaderField("Content-Type");
                    // Locale.US keeps English day and month names parseable on devices set to
                    // other languages; an unparseable or missing Last-Modified also ends in the
                    // generic catch.
                    SimpleDateFormat df=new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
                    Calendar.getInstance().getTime();
                    headers.fileDate=df.parse(connection.getHeaderField("Last-Modified"));
                }
                else if (headers.httpStatusCode==HttpURLConnection.HTTP_MOVED_TEMP || headers.httpStatusCode==HttpURLConnection.HTTP_MOVED_PERM || headers.httpStatusCode==HttpURLConnection.HTTP_SEE_OTHER)
                {
                    // ConfigureGet turns on redirect following, so a 3xx reaches here mainly when
                    // the connection will not follow it, such as a switch between http and https;
                    // the target is kept in url for any later pass.
                    url=connection.getHeaderField("Location");
                }
                else
                {
                    headers.success=false;
                    headers.message=ERROR_OCCURRED;
                }
            }
            catch (SocketTimeoutException e)
            {
                headers.success=false;
                headers.message=UNABLE_TO_PROCESS_REQUEST;
            }
            catch (UnknownHostException e)
            {
                headers.success=false;
                headers.message=UNABLE_TO_PROCESS_REQUEST;
            }
            catch (Exception e)
            {
                headers.success=false;
                headers.message=ERROR_OCCURRED;
            }
            finally
            {
                // Runs on every exit from the pass, including the early no-network return, where
                // connection is still null on the first pass.
                if (connection!=null)
                {
                    try {
                        connection.disconnect();
                    }
                    catch (Exception e) { }
                }
            }
            // Only a successful pass ends the loop early; otherwise the fields set by the last
            // pass are returned.
            if (headers.success)
                break;
        }
        return headers;
    }


    public G2HttpCallResults Get(String url)
    {
        return Get(url,"","");
    }

    /**
     * Performs a GET with optional Basic authentication and returns the body as text in Data on
     * 200, or the error body for other statuses that are not redirects.
     */
    public G2HttpCallResults Get(String url, String username, String password)
    {
        G2HttpCallResults results=new G2HttpCallResults();
        HttpURLConnection con=null;
        for (int i=0;i<RETRY_COUNT;i++)
        {
            try
            {
                if (ConnectionStatus()<0)
                {
                    results.HttpSuccess=false;
                    results.HttpMessage=N0_NETWORK;
                    results.Message=NO_NETWORK_CONNECTION;
                    results.Success=false;
                    // -1 marks that no request was sent, distinguishing this case from a real HTTP
                    // status.
                    results.HttpStatusCode=-1;
                    return results;
                }
                con=(HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                con=ConfigureGet(con, i);
                con=SetLoginInfo(con, username, password);
                results.HttpStatusCode=con.getResponseCode();
                if (results.HttpStatusCode==HttpURLConnection.HTTP_OK)
                {
                    results.HttpSuccess=true;
                    results.HttpMessage="";
                    results.Data=convertStreamToString(con.getInputStream());
                    Map<String,List<String>> headers=con.getHeaderFields();
                    // Only the first value of each response header is kept, so repeated headers
                    // such as several Set-Cookie lines collapse to one entry.
                    for (String key: headers.keySet())
                    {
                        results.HttpHeaders.put(key,headers.get(key).get(0).toString());
                    }
                }
                else if (results.HttpStatusCode==HttpURLConnection.HTTP_MOVED_TEMP || results.HttpStatusCode==HttpURLConnection.HTTP_MOVED_PERM || results.HttpStatusCode==HttpURLConnection.HTTP_SEE_OTHER)
                {
                    url=con.getHeaderField("Location");
                }
                else
                {
                    results.HttpSuccess=false;
                    results.Success=false;
                    results.HttpMessage=ERROR_OCCURRED;
                    // getErrorStream can return null when the server sent no body; building the
                    // reader then throws, and the generic catch reports ERROR_OCCURRED instead.
                    results.Data=convertStreamToString(con.getErrorStream());
                }
            }
            catch (SocketTimeoutException e)
            {
                // Timeouts and DNS failures are reported as no connection, while HttpMessage keeps
                // the exception text for diagnosis.
                results.HttpSuccess=false;
                results.Success=false;
                results.Message=NO_NETWORK_CONNECTION;
                results.HttpMessage=e.getMessage();
            }
            catch (UnknownHostException e)
            {
                results.HttpSuccess=false;
                results.Success=false;
                results.Message=NO_NETWORK_CONNECTION;
                results.HttpMessage=e.getMessage();
            }
            catch (Exception e)
            {
                results.HttpSuccess=false;
                results.Success=false;
                results.Message=ERROR_OCCURRED;
                results.HttpMessage=e.getMessage();
            }
            finally
            {
                if (con!=null)
                {
                    try {
                        con.disconnect();
                    }
                    catch (Exception e) { }
                }
            }
            if (results.Success)
                break;
        }
        return results;
    }

    public G2HttpCallResults GetBase64(String url)
    {
        return GetBase64(url,"","");
    }

    /**
     * Replaces the byte array in Data with its Base64 text only when Success is set; otherwise
     * Data is left as GetBinary returned it.
     */
    public G2HttpCallResults GetBase64(String url, String username, String password)
    {
        G2HttpCallResults results=GetBinary(url,username,password);
        if (results.Success)
        {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output, unlike the
            // NO_WRAP used for Authorization headers.
            results.Data=Base64.encodeToString((byte[])results.Data,0);
        }
        return results;
    }

    public G2HttpCallResults GetBinary(String url)
    {
        return GetBinary(url,"","");
    }

    /**
     * Reads the whole response body into memory as a byte array in Data, in a single attempt with
     * longer timeouts and without ConfigureGet, so redirects follow the connection's default
     * setting.
     */
    public G2HttpCallResults GetBinary(String url, String username, String password)
    {
        G2HttpCallResults results=new G2HttpCallResults();
        // Checked before ConnectionStatus so a missing Context gets this specific message instead
        // of the no-network one.
        if (this.context==null)
        {
            results.Success=false;
            results.Message="Cannot download witout context.";
            results.HttpSuccess=false;
            return results;
        }
        HttpURLConnection con=null;
        try
        {
            if (ConnectionStatus()<0)
            {
                results.HttpSuccess=false;
                results.HttpMessage=NO_NETWORK_CONNECTION;
                results.HttpStatusCode=-1;
                results.Success=false;
                results.Message=NO_NETWORK_CONNECTION;
                return results;
            }
            con=(HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(READ_TIMEOUT*6);
            con.setConnectTimeout(CONNECT_TIMEOUT*5);
            con.setDoInput(true);
            // Basic credentials are sent only when both username and password are non-empty; a
            // null argument throws inside the try and is reported as no network.
            if (username.length()>0 && password.length()>0)
            {
                String ep="Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                con.setRequestProperty ("Authorization", ep);
            }
            results.HttpStatusCode=con.getResponseCode();
            if (results.HttpStatusCode==HttpURLConnection.HTTP_OK)
            {
                results.HttpSuccess=true;
                results.HttpMessage="";
                try {
                    InputStream in=con.getInputStream();
                    byte[] buffer=new byte[4096];
                    ByteArrayOutputStream bytes=new ByteArrayOutputStream(4096);
                    int n;
                    // read returns -1 at end of stream; the output array grows as needed, so
                    // memory use follows the body size.
                    while ((n=in.read(buffer,0,buffer.length))>=0)
                    {
                        bytes.write(buffer,0,n);
                    }
                    results.Data=bytes.toByteArray();
                    in.close();
                }
                catch (Exception e)
                {
                    // A failure while reading the body is recorded only in the HTTP fields,
                    // leaving Success and Message as they were.
                    results.HttpSuccess=false;
                    results.HttpMessage=e.getMessage();
                }
            }
            else
            {
                // Any status other than 200, redirects included, takes this branch and leaves Data
                // unset.
                results.HttpSuccess=false;
                results.HttpMessage=UNABLE_TO_PROCESS_REQUEST;
            }
        }
        catch (SocketTimeoutException e)
        {
            results.HttpSuccess=false;
            results.HttpMessage= NO_NETWORK_CONNECTION;
            results.Success=false;
            results.Message=NO_NETWORK_CONNECTION;
        }
        catch (Exception e)
        {
            results.HttpSuccess=false;
            results.HttpMessage=NO_NETWORK_CONNECTION;
            results.Message=NO_NETWORK_CONNECTION;
            results.Success=false;
        }
        finally
        {
            if (con!=null)
            {
                try {
                    con.disconnect();
                }
                catch (Exception e) { }
            }
        }
        return results;
    }

    /**
     * Takes the body first and the address second, then forwards them in the address-first order
     * of the four-argument overload.
     */
    public G2HttpCallResults Post(String data, String URL)
    {
        return Post(URL,data,"","");
    }

    public G2HttpCallResults Post(String URL, JSONObject data)
    {
        String d=data.toString();
        return Post(URL,d,"","");
    }

    public G2HttpCallResults Post(String URL, JSONObject data, String username, String password)
    {
        String d=data.toString();
        return Post(URL, d, username, password);
    }

    /**
     * Passes an empty header map, so the header loop in the main overload adds nothing.
     */
    public G2HttpCallResults Post(String URL, String data, String username, String password)
    {
        return Post(URL,data,new HashMap<String,String>(),username, password);
    }

    /**
     * Sends data as the request body and records every response header before looking at the
     * status; the connectivity check runs once, ahead of the retry loop.
     */
    public G2HttpCallResults Post(String URL, String data, HashMap<String,String> headers, String username, String password)
    {
        G2HttpCallResults results=new G2HttpCallResults();
        HttpURLConnection con=null;
        String url=URL;
        try {
            if (ConnectionStatus()<0)
            {
                results.HttpSuccess=false;
                results.HttpMessage=UNABLE_TO_PROCESS_REQUEST;
                results.Success=false;
                results.Message=NO_NETWORK_CONNECTION;
                results.HttpStatusCode=-1;
                return results;
            }
        }
        catch (Exception e)
        {
            results.HttpSuccess=false;
            results.HttpMessage=UNABLE_TO_PROCESS_REQUEST;
            results.Success=false;
            results.Message=NO_NETWORK_CONNECTION;
            results.HttpStatusCode=-1;
            return results;
        }
        for (int i=0;i<RETRY_COUNT;i++)
        {
            try
            {
                con=(HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("POST");
                // The length is the byte count from getBytes in the default charset, the same
                // encoding used when writing, so fixed-length streaming matches the bytes sent;
                // with UTF-8, "é" counts as 2 although data.length() is 1.
                con=ConfigurePost(con,i,data.getBytes().length);
                con=SetLoginInfo(con,username,password);
                if (username.length()>0 && password.length()>0)
                {
                    String ep="Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                    con.setRequestProperty ("Authorization", ep);
                }
                // Caller headers are applied last and setRequestProperty replaces earlier values,
                // so an Authorization or Content-Type entry here overrides the ones set above.
                if (headers.size()>0)
                {
                    for (String key: headers.keySet())
                    {
                        con.setRequestProperty(key,headers.get(key));
                    }
                }
                // An empty body skips output, and ConfigurePost has then set neither fixed length
                // nor the JSON Content-Type.
                if (data.length()>0)
                {
                    con.setDoOutput(true);
                    // A failed write is swallowed here and the request carries on to
                    // getResponseCode below.
                    try {
                        OutputStream os=con.getOutputStream();
                        BufferedOutputStream bos=new BufferedOutputStream(os);
                        bos.write(data.getBytes());
                        bos.flush();
                        bos.close();
                    }
                    catch (Exception e)
                    {

                    }
                }
                results.HttpStatusCode=con.getResponseCode();
                // Headers are captured for every status, so redirect and error responses still
                // expose them to the caller.
                Map<String,List<String>> headersReceived=con.getHeaderFields();
                for (String key: headersReceived.keySet())
                {
                    results.HttpHeaders.put(key,headersReceived.get(key).get(0).toString());
                }
                if (results.HttpStatusCode==HttpURLConnection.HTTP_OK)
                {
                    results.HttpSuccess=true;
                    results.HttpMessage="";
                    results.Data=convertStreamToString(con.getInputStream());
                }
                else if (results.HttpStatusCode==HttpURLConnection.HTTP_MOVED_TEMP || results.HttpStatusCode==HttpURLConnection.HTTP_MOVED_PERM || results.HttpStatusCode==HttpURLConnection.HTTP_SEE_OTHER)
                {
                    // The connection is disconnected here and again in finally; the new target
                    // stays in url for any later pass.
                    url=con.getHeaderField("Location");
                    if (con!=null)
                    {
                        con.disconnect();
                    }
                }
                else
                {
                    // Statuses that are neither 200 nor redirects leave Data unset and report a
                    // network message, without reading the error body as Get does.
                    results.HttpSuccess=false;
                    results.HttpMessage=UNABLE_TO_PROCESS_REQUEST;
                    results.Success=false;
                    results.Message=NO_NETWORK_CONNECTION;
                }
            }
            catch (SocketTimeoutException e)
            {
                results.HttpSuccess=false;
                results.Success=false;
                results.Message=NO_NETWORK_CONNECTION;
                results.HttpMessage=e.getMessage();
            }
            catch (UnknownHostException e)
            {
                results.HttpSuccess=false;
                results.Success=false;
                results.Message=NO_NETWORK_CONNECTION;
                results.HttpMessage=e.getMessage();
            }
            catch (Exception e)
            {
                results.HttpSuccess=false;
                results.Success=false;
                results.Message=NO_NETWORK_CONNECTION;
                results.HttpMessage=e.getMessage();
            }
            finally
            {
                if (con!=null)
                {
                    try {
                        con.disconnect();
                    }
                    catch (Exception e) { }
                }
            }
            if (results.Success)
                break;
        }
        return results;
    }

    public G2HttpCallResults DownloadFile(String URL, String filename)
    {
        return DownloadFile(URL,filename,"","","");
    }

    /**
     * A non-empty id turns on progress broadcasts for this download.
     */
    public G2HttpCallResults DownloadFile(String URL, String filename, String id)
    {
        return DownloadFile(URL,filename,id,"","");
    }

    /**
     * Passes an empty id, so no broadcasts are sent.
     */
    public G2HttpCallResults DownloadFile(String URL, String filename, String username, String password)
    {
        return DownloadFile(URL,filename,"",username,password);
    }

    /**
     * Streams the body into a timestamped temporary file under the app's files directory, then
     * puts it in place under filename, broadcasting progress under id when id is non-empty.
     */
    public G2HttpCallResults DownloadFile(String URL, String filename, String id, String username, String password)
    {
        G2HttpCallResults results=new G2HttpCallResults();
        if (this.context==null)
        {
            results.Success=false;
            results.Message="Cannot download without context.";
            results.HttpSuccess=false;
            return results;
        }
        HttpURLConnection con=null;
        try
        {
            if (ConnectionStatus()<0)
            {
                results.HttpSuccess=false;
                results.HttpMessage=UNABLE_TO_PROCESS_REQUEST;
                results.HttpStatusCode=-1;
                results.Success=false;
                results.Message=NO_NETWORK_CONNECTION;
                return results;
            }
            con=(HttpURLConnection) new URL(URL).openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(READ_TIMEOUT*6);
            con.setConnectTimeout(CONNECT_TIMEOUT*5);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type","application/zip");
            if (username.length()>0 && password.length()>0)
            {
                String ep="Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                con.setRequestProperty ("Authorization", ep);
            }
            results.HttpStatusCode=con.getResponseCode();
            if (results.HttpStatusCode==HttpURLConnection.HTTP_OK)
            {
                results.HttpSuccess=true;
                results.HttpMessage="";
                String path=context.getFilesDir().getPath();
                // The millisecond suffix keeps the partial file apart from an existing finished
                // file of the same name, so a failed download leaves that file in place.
                File ftemp=new File(path +"/" + filename + "_" + Long.toString(Calendar.getInstance().getTimeInMillis()));
                File finaloutput=new File(path + "/" + filename);
                FileOutputStream fos=null;
                BufferedOutputStream bos=null;
                try
                {
                    BufferedInputStream in=new BufferedInputStream(con.getInputStream());
                    // getContentLength is -1 when the length is unknown or beyond int range; total
                    // is then not positive and no intermediate progress is broadcast.
                    long total=(long) con.getContentLength();
                    if (ftemp.exists())
                        ftemp.delete();
                    File f=new File(path);
                    if (!f.exists())
                        f.mkdirs();
                    fos=new FileOutputStream(ftemp);
                    bos=new BufferedOutputStream(fos, 16384);
                    byte data[] = new byte[16384];
                    long progress=0;
                    int lastProgress=0;
                    int count=0;
                    int newProgress=0;
                    while((count = in.read(data, 0, 16384)) >= 0)
                    {
                        bos.write(data, 0, count);
                        progress=progress+count;
                        if (id.length()>0 && total>0)
                        {
                            // Percentage truncated toward zero: 8192 of 32768 bytes gives 25 and
                            // 32767 of 32768 gives 99, so 100 is reached only through the final
                            // broadcast.
                            newProgress=(int) (((float) progress / (float)total)*100);
                            // Broadcasts only when the whole percentage changes, so a large file
                            // sends at most one message per percent step.
                            if (newProgress!=lastProgress && newProgress<100)
                            {
                                BroadcastDownloadStatus(newProgress,id);
                            }
                            lastProgress=newProgress;
                        }
                    }
                    fos.flush();
                    bos.flush();
                    fos.close();
                    bos.close();
                    in.close();
                    // The old file is removed before the rename so the temporary file can take its
                    // name.
                    if (finaloutput.exists())
                        finaloutput.delete();
                    ftemp.renameTo(finaloutput);
                    // Sent after the rename, so receivers of DOWNLOAD_COMPLETE find the finished
                    // file under filename.
                    BroadcastDownloadStatus(100, id);
                }
                catch (Exception e)
                {
                    results.HttpSuccess=false;
                    results.HttpMessage=e.getMessage();
                    // Receivers get DOWNLOAD_FAILED with progress -1; an exception while closing
                    // the streams below leaves this block and is handled by the outer catch.
                    BroadcastDownloadStatus(-1, id);
                    if (fos!=null)
                    {
                        fos.flush();
                        fos.close();
                    }
                    if (bos!=null)
                    {
                        bos.flush();
                        bos.close();
                    }
                }
                // remove the temporary file if it was not renamed
                if (ftemp.exists())
                    ftemp.delete();
            }
            else
            {
                // HttpMessage takes the text that G2HttpStatusCodes.GetMessage gives for the
                // status code, while Message stays generic.
                G2HttpStatusCodes codes=new G2HttpStatusCodes();
                results.Success=false;
                results.Message=UNABLE_TO_PROCESS_REQUEST;
                results.HttpSuccess=false;
                results.HttpMessage=codes.GetMessage(results.HttpStatusCode);
            }
        }
        catch (SocketTimeoutException e)
        {
            results.HttpSuccess=false;
            results.HttpMessage=UNABLE_TO_PROCESS_REQUEST;
            results.Success=false;
            results.Message=UNABLE_TO_PROCESS_REQUEST;
        }
        catch (Exception e)
        {
            // Failures before the body is read, such as a malformed URL or a refused connection,
            // are reported with the generic unable-to-process message.
            results.HttpSuccess=false;
            results.HttpMessage=UNABLE_TO_PROCESS_REQUEST;
            results.Message=UNABLE_TO_PROCESS_REQUEST;
            results.Success=false;
        }
        finally
        {
            if (con!=null)
            {
                try {
                    con.disconnect();
                }
                catch (Exception e) { }
            }
        }
        return results;
    }

    /**
     * Maps the active network to a code: 0 mobile, 1 Wi-Fi, 6 mobile MMS, and -1 for no Context,
     * no connected network, any other type or an exception; request methods treat any negative
     * value as offline, so Ethernet or VPN counts as offline.
     */
    public int ConnectionStatus()
    {
        if (this.context==null)
            return -1;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected)
            {
                switch (activeNetwork.getType())
                {
                    case ConnectivityManager.TYPE_MOBILE:
                        return 0;
                    case ConnectivityManager.TYPE_WIFI:
                        return 1;
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                        return 6;
                    default:
                        return -1;
                }
            }
        }
        catch (Exception e)
        {

        }
        return -1;
    }

    /**
     * Returns the detailed state of the active network, which may be connecting or disconnected
     * rather than connected, or null when there is none; a null Context throws inside the try and
     * also yields null.
     */
    public NetworkInfo.DetailedState ConnectionState()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null)
                return activeNetwork.getDetailedState();
            else
                return null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Does nothing for an empty id; otherwise sends a local broadcast, delivered only within this
     * app's process, carrying progress and id extras.
     */
    private void BroadcastDownloadStatus(int progress, String id)
    {
        if (id.length()>0)
        {
            Intent intent = new Intent();
            if (progress<0)
                intent.setAction(DOWNLOAD_FAILED);
            else if (progress<100)
                intent.setAction(DOWNLOAD_PROGRESS);
            else
                intent.setAction(DOWNLOAD_COMPLETE);
            intent.putExtra("progress",progress);
            intent.putExtra("id",id);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Reads text line by line and appends "\n" after each line, so "a\r\nb" comes back as
     * "a\nb\n". Bytes are decoded with the platform default charset. The stream is always closed,
     * and a read error is rethrown as an unchecked exception.
     */
    private String convertStreamToString(InputStream inputStream)
    {
        BufferedReader input=new BufferedReader(new InputStreamReader(inputStream),8192);
        StringBuilder sb=new StringBuilder();
        String read=null;
        try
        {
            while ((read=input.readLine())!=null)
            {
                sb.append(read+"\n");
            }
        }
        catch (IOException e)
        {
            // Wrapping in an unchecked exception lets callers such as Get handle it in their
            // generic catch.
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Scales both timeouts with the pass index, so pass 0 gives 5000 ms read and 3000 ms connect
     * and pass 1 would give 10000 and 6000, and turns on redirect following.
     */
    private HttpURLConnection ConfigureGet(HttpURLConnection con, int retryCount)
    {
        con.setReadTimeout(READ_TIMEOUT*(retryCount+1));
        con.setConnectTimeout(CONNECT_TIMEOUT*(retryCount+1));
        con.setDoInput(true);
        con.setInstanceFollowRedirects(true);
        return con;
    }

    /**
     * Uses the same timeout scaling as ConfigureGet but leaves redirect following unset; a
     * positive length switches to fixed-length streaming, which must equal the bytes later
     * written, and labels the body as JSON.
     */
    private HttpURLConnection ConfigurePost(HttpURLConnection con, int retryCount, int contentLength)
    {
        con.setReadTimeout(READ_TIMEOUT*(retryCount+1));
        con.setConnectTimeout(CONNECT_TIMEOUT*(retryCount+1));
        con.setDoInput(true);
        if (contentLength>0)
        {
            con.setFixedLengthStreamingMode(contentLength);
            con.setRequestProperty("Content-Type","application/json");
        }
        return con;
    }

    /**
     * Adds a Basic Authorization header holding base64 of "username:password", with NO_WRAP so the
     * header value has no line break; nothing is added if either part is empty, and null arguments
     * throw.
     */
    private HttpURLConnection SetLoginInfo(HttpURLConnection con, String username, String password)
    {
        if (username.length()>0 && password.length()>0)
        {
            String ep="Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            con.setRequestProperty("Authorization",ep);
        }
        return con;
    }

}
