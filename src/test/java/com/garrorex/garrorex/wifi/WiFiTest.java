/*
 * Shows WiFiFragment in a bare FragmentActivity under Robolectric, with Wi-Fi on or off and the
 * club network saved in a given state or not saved at all. It then plays scan-result and
 * connectivity broadcasts at the fragment and checks its status text and toasts, the network it
 * enables, the page its WebView loads, and when it starts MainActivity. show must run first in
 * every case: it makes a new host, WifiManager and fragment, which scanFinds and message then use.
 * Each helper drains the main looper afterwards, so the fragment's receivers and posted work have
 * run before anything is asserted.
 */
package com.garrorex.garrorex.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * WiFiFragment has no screen of its own in the app (nothing starts it), so it is shown here in a
 * plain activity, on a device that has the club network saved or has not.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiTest {

    private FragmentActivity host;
    private WifiManager wifi;
    private WiFiFragment fragment;

    /**
     * savedStatus is a WifiConfiguration.Status value for the saved club entry: ENABLED means
     * saved but not joined, and CURRENT means already joined.
     */
    private void show(boolean wifiOn, int savedStatus) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        wifi = (WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(wifiOn);
        if (savedStatus >= 0) {                                                           // -1: none saved
            WifiConfiguration saved = new WifiConfiguration();
            // Saved in quotes and in a different case from the scans' lafmobile; the first test
            // still expects this entry to be the one enabled.
            saved.SSID = "\"LAFMobile\"";
            saved.status = savedStatus;
            wifi.addNetwork(saved);
        }
        fragment = new WiFiFragment();
        // commitNow attaches the fragment before show returns, and the idle that follows runs
        // whatever the fragment posted while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scanFinds(String... ssids) {
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            results[i] = new ScanResult();
            results[i].SSID = ssids[i];
            // Signal drops by one per position, so the first name is the strongest: CoffeeShop and
            // lafmobile get -50 and -51.
            results[i].level = -50 - i;
        }
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        host.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        return ((TextView) fragment.getView().findViewById(R.id.textview1)).getText().toString();
    }

    @Test
    public void joinsTheClubNetworkAndOpensItsSignInPage() {
        show(true, WifiConfiguration.Status.ENABLED);
        // Saved but not current, so the fragment waits for a scan.
        assertEquals("Connecting ...", message());
        // the phone is still on another Wi-Fi network, as the broadcast kept from its last change says
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        scanFinds("CoffeeShop", "lafmobile");
        // Finding the club in a scan shows one toast, and the status text stays the same until the
        // connection broadcast arrives.
        assertEquals("Connecting ...", ShadowToast.getTextOfLatestToast());
        assertEquals("Connecting ...", message());
        scanFinds("lafmobile");                                  // a later scan of the system's own
        // Still one toast after the second scan, so the second scan must not start another
        // connect.
        assertEquals("the connect step ran again", 1, ShadowToast.shownToastCount());

        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // the club network is joined
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Connected to lafmobile", message());
        // The entry enabled is the one saved in show, not a newly added one.
        assertEquals(wifi.getConfiguredNetworks().get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        WebView page = (WebView) fragment.getView().findViewById(R.id.webView1);
        assertEquals(host.getString(R.string.URL_WiFiLogin), shadowOf(page).getLastLoadedUrl());
    }

    /** On a phone that never saved the club network, it is added as an open network, quoted as the platform takes it, and joined. */
    @Test
    public void addsAndJoinsTheClubNetworkWhenNoneIsSaved() {
        show(true, -1);
        assertEquals("Connecting ...", message());
        scanFinds("lafmobile");
        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        // The network is added under the scan's lower-case name, wrapped in quotes.
        assertEquals("\"lafmobile\"", added.SSID);
        assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void alreadyOnTheClubNetworkGoesStraightToSignIn() {
        show(true, WifiConfiguration.Status.CURRENT);
        // With CURRENT the network is already joined, so the status and the sign-in page appear
        // without any scan.
        assertEquals("Connected to lafmobile", message());
        assertEquals(host.getString(R.string.URL_WiFiLogin), shadowOf((WebView) fragment.getView().findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void goesHomeWhenWifiIsOffOrTheClubIsOutOfRange() {
        show(false, WifiConfiguration.Status.ENABLED);
        // With Wi-Fi off, show alone is enough to send the member to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        show(true, WifiConfiguration.Status.ENABLED);
        // An empty SSID is no match, just like CoffeeShop.
        scanFinds("CoffeeShop", "");
        assertEquals("Club Access Point not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // No network is enabled when the club is out of range.
        assertNull(shadowOf(wifi).getLastEnabledNetwork());

        shadowOf(wifi).setScanResults(Collections.emptyList());   // the member leaves before the scan ends
        show(true, WifiConfiguration.Status.ENABLED);
        // Once the fragment is removed before its scan ends, the later results start nothing.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        scanFinds("CoffeeShop");
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
