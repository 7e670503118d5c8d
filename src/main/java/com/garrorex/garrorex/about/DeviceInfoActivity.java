/*
 * Builds one block of support details and shows it in a single TextView. The activity only
 * supplies the fragment, and BaseActivity hosts it; nothing is refreshed after the view is
 * created.
 */
package com.garrorex.garrorex.about;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.AppUtil;
import com.garrorex.esporta.R;

/**
 * Overflow-menu screen that shows what support asks for: device id, model, OS, app version and
 * the API address in use.
 */
public class DeviceInfoActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new DeviceInfoFragment();
    }

    public static class DeviceInfoFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.device_info, container, false);
            TextView tvDeviceInfo = (TextView) view.findViewById(R.id.tvDeviceInfo);
            // The details are joined with newlines in a fixed order: the device ID from AppUtil,
            // the model, the Android release followed by the SDK level in parentheses, the version
            // name and the API URL from App's static fields. For example, release "13" with SDK 33
            // reads "Android: 13 (33)".
            tvDeviceInfo.setText("Device ID: " + new AppUtil().GetDeviceId(getActivity())
                    + "\nModel: " + Build.MODEL
                    + "\nAndroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                    + "\nVersion: " + App.VersionName
                    + "\nServer: " + App.URL_API);
            return view;
        }
    }
}
