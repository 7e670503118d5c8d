package com.garrorex.lib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g2.lib.G2HttpCallResults;
import com.g2.lib.G2HttpFileInfo;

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

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Wraps HttpURLConnection for HEAD, GET, POST and file download calls. Every call reports its
 * outcome in a result object instead of throwing, except for argument errors such as a null URL,
 * credentials or post data, which throw before any request is made.
 */
public class G2Http {
    public Context context = null;

    static final  String  NO_NETWORK_CONNECTION = "Unable to process your request. Please check your data/internet connection.";
    static final  String  ERROR_OCCURRED = "An error has occurred. Please try again.";
    static final  String  UNABLE_TO_PROCESS_REQUEST = "Unable to process your request. Please check your data/internet connection.";
    static final  String  N0_NETWORK = "No network connection.";
    /**
     * These are base values in milliseconds. ConfigureGet and ConfigurePost multiply them by the
     * attempt index plus one, so index 0 gives 5000 ms read and 3000 ms connect.
     */
    static final  int     CONNECT_TIMEOUT = 3000;
    static final  int     READ_TIMEOUT = 5000;
    /**
     * The loops run i from 0 to RETRY_COUNT - 1. With the value 1, each loop makes a single
     * attempt with index 0.
     */
    static final  int     RETRY_COUNT = 1;

    /**
     * Receivers of these actions get the extras "progress" (int) and "id" (the caller's
     * BroadcastId).
     */
    public static String DOWNLOAD_COMPLETE = "com.g2.g2http.download_complete";
    public static String DOWNLOAD_PROGRESS = "com.g2.g2http.download_progress";
    public static String DOWNLOAD_FAILED = "com.g2.g2http.download_failed";

    // Default constructor
    public G2Http(){ }

    // Constructor to pass in the application context that is needed by DownloadFile.
    public G2Http(Context _context){
        // Without a context, ConnectionStatus returns -1. GetBinary and DownloadFile return at
        // once, and the other calls report no network.
        context = _context;
    }


    // region Public Methods

    /**
     * Makes a HTTP File Info HEAD call to the server and set various values.
     *
     * @param Url URL of resource.
     *
     * @return G2HttpFileInfo with file statistics.
     */
    public G2HttpFileInfo FileInfo(String Url){
        HttpURLConnection UrlConnection = null;
        G2HttpFileInfo Result = new G2HttpFileInfo();
        String NwUrl = Url;


        // Try up to RETRY_COUNT times; the timeout depends on the attempt number
        for (int i = 0; i < RETRY_COUNT; i++){
            try{
                // Check network connection
                if (ConnectionStatus() >=0) {

                    // Set URL
                    URL u = new URL(NwUrl);

                        // Use TLS 1.2 socket factory on pre-Lollipop devices
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Url.substring(0,5).toLowerCase().equals("https") ) {
                            UrlConnection = (HttpsURLConnection) u.openConnection();
                            ((HttpsURLConnection) UrlConnection).setSSLSocketFactory(new TLS12SocketFactory());
                        }
                        else {
                            UrlConnection = (HttpURLConnection) u.openConnection();
                        }

                        // Set method and configure request
                        UrlConnection.setRequestMethod("HEAD");
                        // This has to follow setRequestMethod. Timeouts come from the attempt
                        // index i.
                        UrlConnection = ConfigureGet(UrlConnection, i);

                        // Execute the connection
                        Result.httpStatusCode = UrlConnection.getResponseCode();
                        if (Result.httpStatusCode == HttpURLConnection.HTTP_OK) {
                            Result.success = true;
                            Result.message = "";
                            // parseInt(null) throws when Content-Length is absent. A 200 without
                            // that header therefore ends in the generic catch with success false
                            // and ERROR_OCCURRED.
                            Result.fileSize = Integer.parseInt(UrlConnection.getHeaderField("Content-Length"));
                            Result.fileType = UrlConnection.getHeaderField("Content-Type");

                            SimpleDateFormat fmt = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
                            Calendar.getInstance().getTime();
                            // A missing or unparsable Last-Modified header also throws into the
                            // generic catch, which overrides the success set above.
                            Result.fileDate = fmt.parse(UrlConnection.getHeaderField("Last-Modified"));
                        } else {
                            if (Result.httpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
                                    || Result.httpStatusCode == HttpURLConnection.HTTP_MOVED_PERM
                                    || Result.httpStatusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                                // Only redirects that HttpURLConnection did not follow itself
                                // reach here. NwUrl takes the Location value for any later
                                // attempt, and the result fields are left as they were.
                                NwUrl = UrlConnection.getHeaderField("Location");
                            }
                            else{
                                Result.success = false;
                                Result.message = ERROR_OCCURRED;
                            }
                        }
                    } else {
                    // With no network, the method returns at once and makes no further attempts.
                    Result.success = false;
                    Result.message = N0_NETWORK;
                    return(Result);
                }
            }catch (SocketTimeoutException e) {
                Result.success = false;
                Result.message = UNABLE_TO_PROCESS_REQUEST;
            }catch(UnknownHostException e){
                Result.success = false;
                Result.message = UNABLE_TO_PROCESS_REQUEST;
            }catch (Exception e) {
                Result.success = false;
                Result.message = ERROR_OCCURRED;
            }finally {
                // The connection is disconnected on every outcome. Errors from disconnect are
                // ignored so they cannot replace the result.
                if(UrlConnection != null){
                    try{
                        UrlConnection.disconnect();
                    }catch (Exception e) {}
                }
            }


            // stop retrying once the call succeeded
            if(Result.success == true){
                i = RETRY_COUNT;
            }
        }

        return(Result);
    }


    /**
     * Makes a HTTP GET call to the server and returns resulting data.
     *
     * @param Url URL of resource.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults Get(String Url){
        // Empty credentials mean no Authorization header, because SetLoginInfo needs both values
        // non-empty.
        return(Get(Url, "", ""));
    }


    /**
     * Makes a HTTP GET call to the server and returns resulting data.
     *
     * @param Url URL of resource.
     * @param Username Basic Authorization username.
     * @param Password Basic Authorization password.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults Get(String Url, String Username, String Password){
        HttpURLConnection UrlConnection = null;
        G2HttpCallResults Result = new G2HttpCallResults();
        String NwUrl = Url;

        // Try up to RETRY_COUNT times; the timeout depends on the attempt number
        for (int i = 0; i < RETRY_COUNT; i++){
            try{
                // Check network connection
                if (ConnectionStatus() >=0) {

                // Set URL
                URL u = new URL(NwUrl);

                    // Use TLS 1.2 socket factory on pre-Lollipop devices
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Url.substring(0,5).toLowerCase().equals("https") ) {
                        UrlConnection = (HttpsURLConnection) u.openConnection();
                        ((HttpsURLConnection) UrlConnection).setSSLSocketFactory(new TLS12SocketFactory());
                    }
                    else {
                        UrlConnection = (HttpURLConnection) u.openConnection();
                    }

                    // Set method and configure request
                    UrlConnection.setRequestMethod("GET");
                    UrlConnection = ConfigureGet(UrlConnection, i);
                    // The header is added only when both Username and Password are non-empty. A
                    // null value throws here and ends in the generic catch.
                    UrlConnection = SetLoginInfo(UrlConnection, Username, Password);

                    // Execute the connection
                    Result.HttpStatusCode = UrlConnection.getResponseCode();
                    if (Result.HttpStatusCode == HttpURLConnection.HTTP_OK) {
                        Result.HttpSuccess = true;
                        Result.HttpMessage = "";
                        // The body is read as text, and line endings are normalized by
                        // convertStreamToString.
                        Result.Data = convertStreamToString(UrlConnection.getInputStream());

                        // get the response headers
                        Map<String, List<String>> map = UrlConnection.getHeaderFields();
                        // Headers are copied only on 200 and keep the first value per name. The
                        // status line appears under a null key, which HashMap accepts.
                        for (String k : map.keySet()) {
                            Result.HttpHeaders.put(k, map.get(k).get(0).toString());
                        }

                    } else {
                        if (Result.HttpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
                                || Result.HttpStatusCode == HttpURLConnection.HTTP_MOVED_PERM
                                || Result.HttpStatusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                            NwUrl = UrlConnection.getHeaderField("Location");
                        }
                        else{
                            Result.HttpSuccess = false;
                            Result.Success = false;
                            Result.HttpMessage = ERROR_OCCURRED;
                            // getErrorStream can be null when the server sent no body. The reader
                            // then throws, and the generic catch rewrites the result.
                            Result.Data = convertStreamToString(UrlConnection.getErrorStream());
                        }
                    }
                } else {
                    Result.HttpSuccess = false;
                    Result.HttpMessage = N0_NETWORK;
                    Result.Message = NO_NETWORK_CONNECTION;
                    Result.Success = false;
                    // -1 marks "no network" and is distinct from every HTTP status code.
                    Result.HttpStatusCode = -1;
                    return(Result);
                }
            }catch (SocketTimeoutException e) {
                Result.HttpSuccess = false;
                Result.Success = false;
                Result.Message = NO_NETWORK_CONNECTION;
                // HttpMessage carries the exception text, while Message carries the user-facing
                // text.
                Result.HttpMessage = e.getMessage();
            }catch(UnknownHostException e){
                Result.HttpSuccess = false;
                Result.Success = false;
                Result.Message = NO_NETWORK_CONNECTION;
                Result.HttpMessage = e.getMessage();
            }catch (Exception e) {
                Result.HttpSuccess = false;
                Result.Success = false;
                Result.Message = ERROR_OCCURRED;
                Result.HttpMessage = e.getMessage();
            }finally {
                if(UrlConnection != null){
                    try{
                        UrlConnection.disconnect();
                    }catch (Exception e) {

                    }
                }
            }

            // stop retrying once the call succeeded
            if(Result.Success == true){
                i = RETRY_COUNT;
            }
        }

        return(Result);
    }

    /**
     * Makes a HTTP GET call to the server and returns resulting binary as Base 64 encoded string.
     *
     * @param Url URL of resource.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults GetBase64(String Url){
        return GetBase64(Url, "", "");
    }


    /**
     * Makes a HTTP GET call to the server and returns resulting binary as Base 64 encoded string.
     *
     * @param Url URL of resource.
     * @param Username Basic Authorization username.
     * @param Password Basic Authorization password.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults GetBase64(String Url, String Username, String Password){
        // Data must still be the byte[] that GetBinary stores on success.
        G2HttpCallResults Results = GetBinary(Url, Username, Password);
        if(Results.Success == true) {
            // Base64.DEFAULT breaks the output into 76-character lines and ends it with a newline.
            Results.Data = Base64.encodeToString((byte[])Results.Data,Base64.DEFAULT);
        }

        return Results;
    }

    /**
     * Makes a HTTP GET call to the server and returns resulting binary.
     *
     * @param Url URL of resource.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults GetBinary(String Url){
        return(GetBinary(Url, "", ""));
    }


    /**
     * Makes a HTTP GET call to the server and returns resulting data.
     *
     * @param Url URL of resource.
     * @param Username Basic Authorization username.
     * @param Password Basic Authorization password.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults GetBinary(String Url, String Username, String Password){
        G2HttpCallResults Results = new G2HttpCallResults();

        // This check runs before any request, so a missing context gives its own message instead
        // of the no-network one.
        if(context == null){
            Results.Success = false;
            Results.Message = "Cannot download witout context.";
            Results.HttpSuccess = false;

            return(Results);
        }

            HttpURLConnection UrlConnection = null;
            try{
                // Check network connection
                if (ConnectionStatus() >= 0) {

                    // Set URL
                    URL u = new URL(Url);

                    // Use TLS 1.2 socket factory on pre-Lollipop devices
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Url.substring(0,5).toLowerCase().equals("https") ) {
                        UrlConnection = (HttpsURLConnection) u.openConnection();
                        ((HttpsURLConnection) UrlConnection).setSSLSocketFactory(new TLS12SocketFactory());
                    }
                    else {
                        UrlConnection = (HttpURLConnection) u.openConnection();
                    }

                    // Set method and configure request
                    UrlConnection.setRequestMethod("GET");
                    // These timeouts are fixed (30 s read, 15 s connect), not scaled by attempt
                    // index. This method makes a single attempt.
                    UrlConnection.setReadTimeout(30000);
                    UrlConnection.setConnectTimeout(15000);
                    UrlConnection.setDoInput(true);
                    UrlConnection.setChunkedStreamingMode(0);

                    if (Username.length() > 0 && Password.length() > 0) {
                        UrlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((Username + ":" + Password).getBytes(),  Base64.NO_WRAP));
                    }

                    // Execute the connection
                    Results.HttpStatusCode = UrlConnection.getResponseCode();

                    if (Results.HttpStatusCode == HttpURLConnection.HTTP_OK) {
                        Results.HttpSuccess = true;
                        Results.HttpMessage = "";

                        try{
                            InputStream inputStream = UrlConnection.getInputStream();
                            // read the response
                            byte buffer[] = new byte[4096];
                            ByteArrayOutputStream output = new ByteArrayOutputStream(
                                    4096);
                            int bytesRead = 0;
                            // read returns -1 at end of stream. A zero-byte read just loops again.
                            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                                output.write(buffer, 0, bytesRead);
                            }
                            // The whole response is held in memory before it is returned.
                            Results.Data = output.toByteArray();

                            inputStream.close();
                        }catch (Exception e){
                            // A read failure clears HttpSuccess and sets HttpMessage, but leaves
                            // Success and Message as they were initialized.
                            Results.HttpSuccess = false;
                            Results.HttpMessage = e.getMessage();
                        }

                    } else {
                        // A non-200 response leaves Data unset.
                        Results.HttpSuccess = false;
                        Results.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                    }
                } else {
                    Results.HttpSuccess = false;
                    Results.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                    Results.HttpStatusCode = -1;
                    Results.Success = false;
                    Results.Message = UNABLE_TO_PROCESS_REQUEST;

                    return(Results);
                }
            }catch (SocketTimeoutException e) {
                Results.HttpSuccess = false;
                Results.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                Results.Success = false;
                Results.Message = UNABLE_TO_PROCESS_REQUEST;
            }catch (Exception e) {
                Results.HttpSuccess = false;
                Results.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                Results.Message = UNABLE_TO_PROCESS_REQUEST;
                Results.Success = false;
            }finally {
                if(UrlConnection != null){
                    try{
                        UrlConnection.disconnect();
                    }catch (Exception e) {}
                }
            }

        return(Results);
    }

    /**
     * Makes a HTTP POST call to the server and returns resulting data.
     *
     * @param PostData String containing Post data (usually JSON)
     * @param Url URL of resource.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults Post(String Url, String PostData){
        return(Post(Url, PostData, "", ""));
    }

    /**
     * Makes a HTTP POST call to the server and returns resulting data.
     *
     * @param PostData JSONObject containing Post data
     * @param Url URL of resource.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults Post(String Url, JSONObject PostData){
        // A null PostData throws NullPointerException here, before any request.
        return(Post(Url, PostData.toString(), "", ""));
    }

    /**
     * Makes a HTTP POST call to the server and returns resulting data.
     *
     * @param PostData JSONObject containing Post data
     * @param Url URL of resource.
     * @param Username Basic Authorization username.
     * @param Password Basic Authorization password.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults Post(String Url, JSONObject PostData, String Username, String Password){
        return(Post(Url, PostData.toString(), Username, Password));
    }

    /**
     * Makes a HTTP POST call to the server and returns resulting data.
     *
     * @param PostData String containing Post data (usually JSON)
     * @param Url URL of resource.
     * @param Username Basic Authorization username.
     * @param Password Basic Authorization password.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults Post(String Url, String PostData, String Username, String Password){
        return(Post(Url, PostData, new HashMap<String, String>(), Username, Password));
    }

    /**
     * Makes a HTTP POST call to the server and returns resulting data.
     *
     * @param PostData String containing Post data (usually JSON)
     * @param Headers HashMap&lt;String, String&gt; list on Headers to send with request.
     * @param Url URL of resource.
     * @param Username Basic Authorization username.
     * @param Password Basic Authorization password.
     *
     * @return G2HttpResult with call return data/message and call success/fail.
     */
    public G2HttpCallResults Post(String Url, String PostData, HashMap<String, String> Headers, String Username, String Password) {
        G2HttpCallResults Result = new G2HttpCallResults();

        try {
            // This returns before any connection is opened, so no timeout can occur.
            if (ConnectionStatus() < 0) {
                Result.HttpSuccess = false;
                Result.HttpMessage = NO_NETWORK_CONNECTION;
                Result.Success = false;
                Result.Message = NO_NETWORK_CONNECTION;
                Result.HttpStatusCode = -1;

                return (Result);
            }
        } catch (Exception e) {
            Result.HttpSuccess = false;
            Result.HttpMessage = NO_NETWORK_CONNECTION;
            Result.Success = false;
            Result.Message = NO_NETWORK_CONNECTION;
            Result.HttpStatusCode = -1;

            return (Result);
        }

        String NwUrl = Url;

            HttpURLConnection UrlConnection = null;
            try {
                // Set URL
                URL u = new URL(NwUrl);

                // Use TLS 1.2 socket factory on pre-Lollipop devices
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Url.substring(0,5).toLowerCase().equals("https") ) {
                    UrlConnection = (HttpsURLConnection) u.openConnection();
                    ((HttpsURLConnection) UrlConnection).setSSLSocketFactory(new TLS12SocketFactory());
                }
                else {
                    UrlConnection = (HttpURLConnection) u.openConnection();
                }

                // Set method and configure request
                UrlConnection.setRequestMethod("POST");
                // The attempt index passed is 0, so both timeouts are the base values.
                // The fixed-length mode uses the byte length of PostData.
                UrlConnection = ConfigurePost(UrlConnection, 0, PostData.getBytes().length);
                UrlConnection = SetLoginInfo(UrlConnection, Username, Password);

                if (Username.length() > 0 && Password.length() > 0) {
                    UrlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((Username + ":" + Password).getBytes(), Base64.NO_WRAP));
                }

                // Caller headers are applied last, so a same-named entry replaces the Content-Type
                // or Authorization set above.
                if (Headers.size() > 0) {
                    for (String k : Headers.keySet()) {
                        UrlConnection.setRequestProperty(k, Headers.get(k));
                    }
                }

                // The body is written only when non-empty. This matches ConfigurePost, which sets
                // fixed-length mode and the JSON Content-Type only for non-empty data. An empty
                // PostData sends a POST with no body.
                if (PostData.length() > 0) {
                    UrlConnection.setDoOutput(true);

                    OutputStream out = new BufferedOutputStream(UrlConnection.getOutputStream());
                    out.write(PostData.getBytes());
                    out.flush();
                    out.close();
                }

                // Execute the connection
                Result.HttpStatusCode = UrlConnection.getResponseCode();

                // get headers
                Map<String, List<String>> map = UrlConnection.getHeaderFields();
                // Headers are collected before the status check, so callers also get them for
                // error responses. Only the first value per name is kept.
                for (String k : map.keySet()) {
                    Result.HttpHeaders.put(k, map.get(k).get(0).toString());
                }

                 // getInputStream is read only on 200. Other codes leave Data unset.
                 if (Result.HttpStatusCode == HttpURLConnection.HTTP_OK) {
                    Result.HttpSuccess = true;
                    Result.HttpMessage = "";
                    Result.Data = convertStreamToString(UrlConnection.getInputStream());
                } else {
                    if (Result.HttpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || Result.HttpStatusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || Result.HttpStatusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        NwUrl = UrlConnection.getHeaderField("Location");
                        if (UrlConnection != null) {
                            UrlConnection.disconnect();
                        }
                    } else {
                        Result.HttpSuccess = false;
                        Result.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                        Result.Success = false;
                        Result.Message = UNABLE_TO_PROCESS_REQUEST;
                    }

                }
            } catch (SocketTimeoutException e) {
                Result.HttpSuccess = false;
                Result.Success = false;
                Result.Message = UNABLE_TO_PROCESS_REQUEST;
                // HttpMessage holds the exception text, while Message holds the user-facing text.
                Result.HttpMessage = e.getMessage();
            } catch (UnknownHostException e) {
                Result.HttpSuccess = false;
                Result.Success = false;
                Result.Message = UNABLE_TO_PROCESS_REQUEST;
                Result.HttpMessage = e.getMessage();
            } catch (Exception e) {
                Result.HttpSuccess = false;
                Result.Success = false;
                Result.Message = UNABLE_TO_PROCESS_REQUEST;
                Result.HttpMessage = e.getMessage();
            } finally {
                if (UrlConnection != null) {
                    try {
                        UrlConnection.disconnect();
                    } catch (Exception e) {

                    }
                }
            }

        return (Result);
    }

    /**
     * Downloads a file from a remote server.
     *
     * @param Url URL of remote file.
     * @param FileName Local file name.
     *
     * @return Download G2HttpResult.
     */
    public G2HttpCallResults DownloadFile(String Url, String FileName){
       // An empty BroadcastId suppresses all progress and completion broadcasts.
       return(DownloadFile(Url, FileName, "", "", ""));
    }

    /**
     * Downloads a file from a remote server.
     *
     * @param Url URL of remote file.
     * @param FileName Local file name.
     * @param BroadcastId ID to assign to broadcast message (will be retuned in broadcast message).
     *
     * @return Download G2HttpResult.
     */
    public G2HttpCallResults DownloadFile(String Url, String FileName, String BroadcastId){
        return(DownloadFile(Url, FileName, BroadcastId, "", ""));
    }

    /**
     * Downloads a file from a remote server.
     *
     * @param Url URL of remote file.
     * @param FileName Local file name.
     * @param Username Basic Authorization username.
     * @param Password Basic Authorization password.
     *
     * @return Download G2HttpResult.
     */
    public G2HttpCallResults DownloadFile(String Url, String FileName, String Username, String Password){
        return(DownloadFile(Url, FileName, "", Username, Password));
    }

    /**
     * Downloads a file from a remote server.
     *
     * @param Url URL of remote file.
     * @param FileName Local file name.
     * @param BroadcastId ID to assign to broadcast message (will be retuned in broadcast message).
     * @param Username Basic Authorization username.
     * @param Password Basic Authorization password.
     *
     * @return Download G2HttpResult.
     */
    public G2HttpCallResults DownloadFile(String Url, final String FileName, final String BroadcastId, String Username, String Password) {

        // The file is saved under context.getFilesDir() as FileName. The body streams to a
        // timestamped temp file first, which then replaces any existing file of that name.
        G2HttpCallResults Results = new G2HttpCallResults();

        if (context == null) {
            Results.Success = false;
            Results.Message = "Cannot download witout context.";
            Results.HttpSuccess = false;

            return (Results);
        }

            HttpURLConnection UrlConnection = null;
            // Only failures outside the inner download block set this. They fill all four result
            // fields after the connection is closed.
            Exception DownloadException = null;

            try {
               if (ConnectionStatus() < 0) {
                    Results.HttpSuccess = false;
                    Results.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                    Results.Success = false;
                    Results.Message = UNABLE_TO_PROCESS_REQUEST;
                    Results.HttpStatusCode = -1;

                    return (Results);
                }

                // Set URL and method
                URL u = new URL(Url);

                // Use TLS 1.2 socket factory on pre-Lollipop devices
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Url.substring(0,5).toLowerCase().equals("https") ) {
                    UrlConnection = (HttpsURLConnection) u.openConnection();
                    ((HttpsURLConnection) UrlConnection).setSSLSocketFactory(new TLS12SocketFactory());
                }
                else {
                    UrlConnection = (HttpURLConnection) u.openConnection();
                }

                UrlConnection.setRequestMethod("GET");
                UrlConnection.setReadTimeout(30000);
                UrlConnection.setConnectTimeout(15000);
                UrlConnection.setDoInput(true);
                UrlConnection.setChunkedStreamingMode(0);

                // Basic credentials go into the header only when both values are non-empty.
                UrlConnection.setRequestProperty("Content-Type", "application/zip");
                if(Username.length() > 0 && Password.length() > 0) {
                   UrlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((Username + ":" + Password).getBytes(), Base64.NO_WRAP));
                }

                // Execute the connection
                Results.HttpStatusCode = UrlConnection.getResponseCode();

                // A non-200 response writes no file and sends no broadcast.
                if (Results.HttpStatusCode != HttpURLConnection.HTTP_OK) {
                    Results.HttpSuccess = false;
                    Results.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                } else {
                    Results.HttpSuccess = true;
                    Results.HttpMessage = "";

                    // Initialize paths
                    String DocPath = context.getFilesDir().getPath();
                    // The temp name is FileName + "_" + current millis. For example, "a.zip"
                    // becomes "a.zip_" followed by the millisecond count, so concurrent downloads
                    // of one name use different temp files.
                    String TempFileName = DocPath + "/" + FileName + "_" + Long.toString(Calendar.getInstance().getTimeInMillis());
                    String NextFileName = DocPath + "/" + FileName;
                    File TempFile = null;

                    // DOWNLOAD STARTS HERE!
                    OutputStream output = null;
                    InputStream input = null;
                    DownloadException = null;
                    try {
                        input = new BufferedInputStream(UrlConnection.getInputStream());
                        // getContentLength returns -1 when the server sends no length. The value
                        // is widened from int to long.
                        long lengthOfFile = UrlConnection.getContentLength();

                        TempFile = new File(TempFileName);
                        if (TempFile.exists()) {
                            TempFile.delete();
                        }

                        File PathFile = new File(DocPath);
                        boolean exists = PathFile.exists();
                        if (!exists) {
                            PathFile.mkdirs();
                        }

                        output = new FileOutputStream(TempFile);
                        output = new BufferedOutputStream(output, 16 * 1024);

                        // Stream to file
                        int read = 0;
                        byte data[] = new byte[16 * 1024];
                        long total = 0;
                        int prevProgress = 0;
                        int progress = 0;
                        // read returns -1 at end of stream. A zero-byte read changes neither total
                        // nor progress.
                        while ((read = input.read(data, 0, data.length)) >= 0) {
                            output.write(data, 0, read);
                            total += read;

                            // Broadcast download progress (for progress bar updates)
                            if (BroadcastId.length() > 0 && lengthOfFile > 0) {
                                // The percentage is truncated. For example, 4,096 of 16,384 bytes
                                // gives 25.
                                progress = (int) (((float) total / (float) lengthOfFile) * 100);
                                // A broadcast goes out only when the percentage changes. Values of
                                // 100 or more are held back so that only the completion broadcast
                                // carries 100.
                                if ((progress != prevProgress) && (progress < 100)) {
                                    BroadcastDownloadStatus(progress, BroadcastId);
                                }
                                prevProgress = progress;
                            }
                        }
                        // The stream is flushed and closed before the rename so every byte is on
                        // disk when the file takes its final name.
                        output.flush();
                        output.close();

                        output = null;
                        input.close();
                        input = null;

                        // The old target is deleted before the rename. A file under FileName is
                        // only ever replaced by a fully written download.
                        File NextFile = new File(NextFileName);
                        if (NextFile.exists()) {
                            NextFile.delete();
                        }

                        TempFile.renameTo(NextFile);
                        TempFile = null;

                        // Broadcast download complete
                        BroadcastDownloadStatus(100, BroadcastId);

                    } catch (Exception e) {
                        // Download Error
                        Results.HttpSuccess = false;
                        // Inner failures set HttpSuccess and HttpMessage but not
                        // DownloadException, so Success and Message keep their initial values.
                        Results.HttpMessage = e.getMessage();

                        // Broadcast download error
                        BroadcastDownloadStatus(-1, BroadcastId);

                        // Close file
                        if (output != null) {
                            // flush or close can throw here. That escapes to the outer catch,
                            // which sets DownloadException.
                            output.flush();
                            output.close();
                            output = null;
                        }

                        // Remove temp file
                        TempFile = new File(TempFileName);
                        if (TempFile.exists()) {
                            TempFile.delete();
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                // Connection, status and URL failures arrive here and are reported after the
                // finally block disconnects.
                DownloadException = e;
            } catch (Exception e) {
                DownloadException = e;
            } finally {
                if (UrlConnection != null) {
                    try {
                        UrlConnection.disconnect();
                    } catch (Exception e) {
                    }
                }
            }


            if (DownloadException != null) {
                Results.HttpSuccess = false;
                Results.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                Results.Success = false;
                Results.Message = UNABLE_TO_PROCESS_REQUEST;
            }

        return (Results);
    }

    /**
     * Returns the status of the devices network connection.
     *
     * @return the connection type (-1 = none, 0 = mobile, 1 = wifi, 6 = network type 2)
     */
    public int ConnectionStatus(){
        // Without a context, the device is reported as having no connection.
        if(context == null){
            return(-1);
        }

        try {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            // A network that is present but not connected counts as none.
            if (netInfo == null || !netInfo.isConnected()) {
                return (-1);
            }else{
                switch (netInfo.getType()){
                    case ConnectivityManager.TYPE_MOBILE:
                        return(0);
                    case ConnectivityManager.TYPE_WIFI:
                        return(1);
                    // Type 2 maps to 6, as the Javadoc states.
                    case 2:
                        return(6);
                    default:
                        // Any other type counts as no connection, so callers that check for >= 0
                        // refuse the request.
                        return(-1);
                }
            }
        }catch (Exception e){
            return(-1);
        }
    }

    /**
     * Returns the status detail of the devices network connection.
     *
     * @return the connection state (CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING, FAILED, IDLE, SCANNING, SUSPENDED, or null)
     */
    public NetworkInfo.DetailedState ConnectionState(){
        // This returns null when there is no context, no active network, or an exception.
        try {
            if(context == null){
                return(null);
            }

            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo == null) {
                return (null);
            } else {
                return(netInfo.getDetailedState());
            }
        }catch (Exception e){
            return(null);
        }
    }

    //endregion


    //region PRIVATE -- Internal Methods

    // Broadcasts the download status message locally
    private void BroadcastDownloadStatus(int progress, String BroadcastId){
        // An empty BroadcastId means no broadcast is sent for any status.
        if (BroadcastId.length() > 0) {
            Intent intent = new Intent();
            // A negative value means failed, 0 to 99 means progress, and 100 or more means
            // complete.
            if(progress < 0){
                intent.setAction(G2Http.DOWNLOAD_FAILED);
            }
            else if(progress < 100){
                intent.setAction(G2Http.DOWNLOAD_PROGRESS);
            }
            else{
                intent.setAction(G2Http.DOWNLOAD_COMPLETE);
            }
            intent.putExtra("progress", progress);
            intent.putExtra("id", BroadcastId);

            // LocalBroadcastManager delivers only to receivers inside this app process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    // Converts the InputStream to string
    private String convertStreamToString(InputStream is) {
        // This uses the platform default charset and an 8192-character buffer.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        String line = null;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                // Every line gets "\n", so "a\r\nb" becomes "a\nb\n". An empty stream gives "".
                sb.append(line + "\n");
            }
        } catch (IOException iEx) {
            // A read error is rethrown unchecked so the caller reports a failure.
            throw new RuntimeException(iEx);
        } finally {
            try {
                // The stream is closed here in every case, so callers must not reuse it.
                is.close();
            } catch (IOException iEx) {
                iEx.printStackTrace();
            }
        }
        return sb.toString();
    }

    // Sets up the GET request connection
    private HttpURLConnection ConfigureGet(HttpURLConnection UrlConnection, int RetryCount){
        // Timeout equals (attempt index + 1) × base. Index 0 gives 5000 ms read and 3000 ms
        // connect.
        UrlConnection.setReadTimeout((RetryCount + 1) * READ_TIMEOUT);
        UrlConnection.setConnectTimeout((RetryCount + 1) * CONNECT_TIMEOUT);
        UrlConnection.setDoInput(true);
        // Redirects within the same protocol are followed automatically. Only the others return
        // 3xx to the callers.
        UrlConnection.setInstanceFollowRedirects(true);

        return(UrlConnection);
    }

    // Sets up the POST request connection
    private HttpURLConnection ConfigurePost(HttpURLConnection UrlConnection, int RetryCount, int PostDataLength){
        UrlConnection.setReadTimeout((RetryCount + 1) * READ_TIMEOUT);
        UrlConnection.setConnectTimeout((RetryCount + 1) * CONNECT_TIMEOUT);
        UrlConnection.setDoInput(true);
        // Fixed-length mode and the JSON Content-Type apply only to a non-empty body.
        // PostDataLength must equal the number of bytes written.
        if(PostDataLength > 0) {
            UrlConnection.setFixedLengthStreamingMode(PostDataLength);
            UrlConnection.setRequestProperty("Content-Type", "application/json");
        }

        return(UrlConnection);
    }

    // Sets User name and Password (Basic Authorization)
    private HttpURLConnection SetLoginInfo(HttpURLConnection UrlConnection, String Username, String Password){
        // Both values must be non-empty. A single empty value sends no Authorization header.
        if(Username.length() > 0 && Password.length() > 0) {
            UrlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((Username + ":" + Password).getBytes(), Base64.NO_WRAP));
        }

        return(UrlConnection);
    }

    //endregion

}
