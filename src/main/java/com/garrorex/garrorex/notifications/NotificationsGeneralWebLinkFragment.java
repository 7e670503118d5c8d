/*
 * Shows the web link stored with one message: onCreate reads the "msgId" long extra from the
 * hosting activity's intent, and onCreateView loads that message from NotificationsOpenHelper and
 * opens its URL in a WebView.
 */
package com.garrorex.garrorex.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.esporta.R;
import com.lib.AnalyticsLib;

public class NotificationsGeneralWebLinkFragment extends Fragment {
    private long msgId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across rotation, so the msgId read here is kept when the view is rebuilt and
        // the message is reloaded.
        setRetainInstance(true);
        Intent intent=getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        msgId=bundle.getLong("msgId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notifications_general_web_link, container, false);
        AnalyticsLib.TrackScreenEvent("My Messages Display URL");
        NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
        Notification n=db.getNotification(msgId);
        String url=n.URL;

        WebView wv1=(WebView)v.findViewById(R.id.WebView);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        wv1.setWebViewClient(new WebViewClient());
        WebSettings webSettings = wv1.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // Scale 1 together with the wide viewport starts the page fully zoomed out to fit the
        // screen width, and the built-in zoom controls let the user zoom in.
        wv1.setInitialScale(1);
        wv1.loadUrl(url);
        return v;
    }
}
