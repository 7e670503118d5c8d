/*
 * Joins the device to the club Wi-Fi network named in ssid and then shows that network's sign-in
 * page in a WebView. On resume, a saved and current configuration goes straight to Login.
 * Otherwise a scan receiver is registered and a scan started. The scan receiver keeps the
 * strongest access point per SSID and calls ConnectToAccessPoint, which finds or creates an open
 * configuration, registers a connectivity receiver and enables the network. The connectivity
 * receiver calls Login once a supported connection is up. Both receivers are shared fields set to
 * null after unregistering, so onPause, the scan receiver and Login can each release them without
 * unregistering twice.
 */
package com.garrorex.garrorex.wifi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;

import java.util.BitSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class WiFiFragment extends Fragment {
    WiFiScanComplete scanCompleteHandler;
    int wifiStatus;
    WebView wvWebPage;
    String ssid = "lafmobile";
    WifiManager wifi;
    boolean isWiFiEnabled = false;
    List<WifiConfiguration> wifiConfigurations;
    boolean conectionExists = false;
    boolean wifiConnected = false;
    boolean wifiConnecting = false;
    Hashtable<String, ScanResult> accessPoints = new Hashtable<String, ScanResult>();
    TextView txtMessage;
    ProgressBar pBar;
    WiFiConnectReceiver connectReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so wifi, the flags and the receiver
        // fields survive rotation.
        setRetainInstance(true);

        wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.wifi_fragment, container, false);

        // Missing preference counts as 2, the only status for which onResume runs the connection
        // flow.
        wifiStatus = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("wifistatus", 2);

        txtMessage = (TextView) v.findViewById(R.id.textview1);
        pBar = (ProgressBar) v.findViewById(R.id.progressBar_login);
        wvWebPage = (WebView) v.findViewById(R.id.webView1);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        isWiFiEnabled = wifi.isWifiEnabled();

        // Any status other than 2 leaves the screen as inflated, with no scan or connection
        // attempt.
        switch (wifiStatus) {
            case 2:

                if (isWiFiEnabled == false) {
                    ReturnToMainActivity();
                    return;
                }

                WifiConfiguration networkConfig = null, tempConfig;

                Iterator<WifiConfiguration> iterator = (wifiConfigurations = wifi.getConfiguredNetworks()).iterator();
                while (iterator.hasNext()) {
                    tempConfig = iterator.next();
                    // Saved SSIDs are stored in quotes, so quotes are stripped before the
                    // case-insensitive match.
                    if (tempConfig.SSID.replace("\"", "").equalsIgnoreCase(ssid)) {
                        networkConfig = tempConfig;
                        conectionExists = true;
                        break;
                    }
                }

                // Without a saved configuration, the scan starts and the connect step adds an open
                // one for the club network.
                if (networkConfig == null) {
                    GetWiFiAccessPointsAndConnect();
                    break;
                }

                // CURRENT means the device is already on the club network, so no scan is needed.
                if (networkConfig.status == WifiConfiguration.Status.CURRENT) {
                    wifiConnected = true;
                    if (ShowTermsAndConditions()) {
                        Login();
                    } else {
                        ReturnToMainActivity();
                    }

                } else {


                    GetWiFiAccessPointsAndConnect();


                }

                break;

            default:
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Scans and connection changes are not followed while the screen is away; onResume starts
        // the connection flow again.
        if (scanCompleteHandler != null) getActivity().unregisterReceiver(scanCompleteHandler);
        if (connectReceiver != null) getActivity().unregisterReceiver(connectReceiver);
        scanCompleteHandler = null;
        connectReceiver = null;
    }

    private void GetWiFiAccessPointsAndConnect() {

        txtMessage.setText("Connecting ...");


        wifiConnecting = true;
        // Kept in a field so onPause or Login can unregister it if the scan never completes.
        scanCompleteHandler = new WiFiScanComplete();
        getActivity().registerReceiver(
                scanCompleteHandler, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        pBar.setVisibility(View.VISIBLE);
        wifi.startScan();


    }

    public class WiFiScanComplete extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One scan is enough: later scans, the system's own included, must not run the connect
            // step again.
            getActivity().unregisterReceiver(this);
            scanCompleteHandler = null;
            List<ScanResult> scanResultList = wifi.getScanResults();
            Iterator<ScanResult> iterator = scanResultList.iterator();
            ScanResult accessPoint;
            accessPoints.clear();
            while (iterator.hasNext()) {
                accessPoint = iterator.next();
                // Blank SSIDs, as hidden networks report, are skipped.
                if (accessPoint.SSID.trim().length() > 0) {

                    // Keep only the strongest access point per SSID
                    if (accessPoints.containsKey(accessPoint.SSID)) {
                        ScanResult existingAccessPoint = accessPoints.get(accessPoint.SSID);
                        // Level is in dBm, so higher is stronger: -45 replaces an earlier -70 for
                        // the same SSID, while -80 would not.
                        if (accessPoint.level > existingAccessPoint.level)
                            accessPoints.put(accessPoint.SSID, accessPoint);
                    } else {
                        accessPoints.put(accessPoint.SSID, accessPoint);
                    }
                }

            }
            try {
                // Any error while hiding the bar is swallowed so the connect step still runs.
                if (pBar.isShown())
                    pBar.setVisibility(View.GONE);
            } catch (Exception ex) {

            }


            ConnectToAccessPoint();

        }

    }

    private void ConnectToAccessPoint() {
        Iterator<WifiConfiguration> iterator;

        // Stops at the first scanned SSID matching the club name. If none matches, control falls
        // through to the "not found" message below.
        for (String accessPointSSID : accessPoints.keySet()) {
            ScanResult accessPoint = accessPoints.get(accessPointSSID);
            if (accessPoint.SSID.replace("\"", "").equalsIgnoreCase(ssid)) {
                // The saved list is read again because it may have changed since onResume.
                iterator = (wifiConfigurations = wifi.getConfiguredNetworks()).iterator();

                WifiConfiguration networkConfig = null, tempConfig;
                while (iterator.hasNext()) {
                    tempConfig = iterator.next();
                    if (tempConfig.SSID.replace("\"", "").equalsIgnoreCase(ssid)) {
                        networkConfig = tempConfig;
                        conectionExists = true;
                        break;
                    }
                }

                if (networkConfig == null) {

                    // Create an open network configuration for the club SSID
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    // The platform takes the SSID of a named network in double quotes.
                    wifiConfig.SSID = "\"" + ssid + "\"";
                    wifiConfig.hiddenSSID = false;
                    BitSet allowedKeyManagementField = new BitSet();
                    // Allowing only key management NONE makes this an open network with no
                    // password.
                    allowedKeyManagementField.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfig.allowedKeyManagement = allowedKeyManagementField;


                    wifi.addNetwork(wifiConfig);
                    wifi.saveConfiguration();

                    // The list is read once more to get the networkId the platform gave the new
                    // entry.
                    iterator = (wifiConfigurations = wifi.getConfiguredNetworks()).iterator();
                    while (iterator.hasNext()) {
                        tempConfig = iterator.next();
                        if (tempConfig.SSID.replace("\"", "").equalsIgnoreCase(ssid)) {
                            networkConfig = tempConfig;
                            conectionExists = true;
                            break;
                        }
                    }

                    if (networkConfig == null) {
                        Toast.makeText(getActivity(), "Unable to create connection.", Toast.LENGTH_SHORT).show();
                        ReturnToMainActivity();
                        return;
                    }
                }

                Toast.makeText(getActivity(), "Connecting ...", Toast.LENGTH_SHORT).show();
                // Leaving the current network first means the next connected broadcast should come
                // from the club network.
                wifi.disconnect();
                wifiConnecting = true;

                // The connect receiver is registered at runtime so it starts receiving broadcasts.
                if (connectReceiver == null) {
                    connectReceiver = new WiFiConnectReceiver();
                    getActivity().registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }


                // With true, the other saved networks are disabled so the device attaches to this
                // one.
                wifi.enableNetwork(networkConfig.networkId, true);
                wifi.reconnect();


                return;
            }

        }

        Toast.makeText(getActivity(), "Club Access Point not found.", Toast.LENGTH_SHORT).show();
        ReturnToMainActivity();

    }



    private void ReturnToMainActivity(){
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TASK with NEW_TASK makes MainActivity the root of a fresh task, discarding this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    public class WiFiConnectReceiver extends BroadcastReceiver {

        public static final String ACTION_RESP = "com.garrorex.clubvisit.intent.RECEIVER";

        public static final String ACTION_DENYQR = "com.garrorex.clubvisit.intent.RECEIVER.QRInactive";

        @Override
        public void onReceive(Context context, Intent intent) {


            // Broadcasts are ignored unless a connect attempt is in progress. The one handed over
            // at registration still shows the network the device is leaving, so it is ignored too.
            if (wifiConnecting && !isInitialStickyBroadcast()) {
                // Checks whatever network is active now, not the network named in the broadcast.
                if (ConnectionState(context) > 0) {
                    Login();
                    return;
                }

            }

        }

    }


    // Returns a positive value when a supported network is connected, -1 otherwise
    private int ConnectionState(Context context){
        NetworkInfo networkInfo;
        try {
            ConnectivityManager conectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo =  conectivityManager.getActiveNetworkInfo();
            // Exceptions and inactive or missing networks all fall through to -1.
            if (networkInfo != null && networkInfo.isConnected()) {
                int nc = networkInfo.getType();
                switch (nc) {
                    case ConnectivityManager.TYPE_WIFI:
                        // Both returned constants are positive, so a Wi-Fi or MMS connection
                        // passes the caller's check.
                        return ConnectivityManager.TYPE_WIFI;
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                        return ConnectivityManager.TYPE_WIMAX;
                }

            }
        }
        catch (Exception ex){}
        return -1;
    }


    private boolean ShowTermsAndConditions(){
        return true;
    }

    /**
     * The device is on the club network: stop listening for scans and connection changes, and open
     * the network's sign-in page in the page view.
     */
    private void Login(){
        wifiConnecting = false;
        wifiConnected = true;
        try {
            // Errors from unregistering a receiver that is already gone are swallowed so the page
            // still loads.
            if (scanCompleteHandler != null) getActivity().unregisterReceiver(scanCompleteHandler);
            if (connectReceiver != null) getActivity().unregisterReceiver(connectReceiver);
        } catch (Exception ex) {
        }
        scanCompleteHandler = null;
        connectReceiver = null;

        pBar.setVisibility(View.GONE);
        txtMessage.setText("Connected to " + ssid);

        // JavaScript is enabled and a plain WebViewClient is set, so pages load inside this view
        // instead of an external browser.
        wvWebPage.getSettings().setJavaScriptEnabled(true);
        wvWebPage.setWebViewClient(new WebViewClient());
        wvWebPage.loadUrl(getString(R.string.URL_WiFiLogin));
    }
}
