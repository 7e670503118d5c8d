/*
 * Builds the membership card tile, which either opens CheckinActivity or shows a
 * RegisterDeviceDialogFragment. init sets activityToStart to CheckinActivity and draws the tile
 * with qr_small, and btnAction routes clicks to processOnClick. That method reads the QR
 * activation state from private_preferences, the saved CustomerBasic object and the check-in
 * values, and chooses among four outcomes. When the device is active and a secret key exists, the
 * check-in screen opens. Otherwise PromptToRegisterDevice shows the dialog with a status of 2, 3
 * or 4, chosen from the activation flag, the QR counter and the age of the activation date. The
 * drawer-close broadcast is sent only in drawer style, and only on these paths.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.checkin.RegisterDeviceDialogFragment;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomepageTileMembershipCardWidget extends HomepageTileWidgetBase {
    FragmentActivity activity;
    /**
     * Constructor context, used for broadcasts, loading stored objects, starting CheckinActivity
     * and handing to the dialog fragment.
     */
    private Context context;

    public HomepageTileMembershipCardWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(Context context, Style style, HomePageParameter homePageParameter) {
        super(context, style, homePageParameter);
        init(context, null);
    }

    public HomepageTileMembershipCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context,attrs);
    }

    public HomepageTileMembershipCardWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context,attrs);
    }

    public HomepageTileMembershipCardWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Also used by PromptToRegisterDevice to get the support FragmentManager, so the host must
        // be a FragmentActivity or this cast throws.
        activity = (FragmentActivity) getContext();
        // processOnClick reads this inherited field when it opens the check-in screen.
        activityToStart = CheckinActivity.class;
        draw();
    }

    private void draw() {

        View v = draw(R.drawable.qr_small);

        LinearLayout layout = v.findViewById(R.id.btnAction);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        // With forLayout set, no preferences are read and nothing happens.
        if (forLayout) return;

        // Every exception in the click path, for example a ParseException when
        // QRDeviceActivationDate is empty or in another pattern, or a null SecretKey, is caught
        // and ignored, so the click simply does nothing.
        try {
            // Defaults apply when keys are missing: inactive device, a QR count of 0 and an empty
            // activation date, which together lead to status 4.
            SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", 0);
            boolean IsCustomerDeviceActiveForQRCode = preferences.getBoolean
                    ("IsCustomerDeviceActiveForQRCode", false);
            int IsCustomerQRActive = preferences.getInt("IsCustomerQRActive", 0);
            String QRDeviceActivationDate =
                    preferences.getString("QRDeviceActivationDate", "");

            // Analytics is logged before the customer check, so even a click that goes nowhere is
            // counted.
            AnalyticsLib.TrackHome("home", "memberCard", "");

            AppUtil appUtil = new AppUtil();
            CustomerBasic ci = (CustomerBasic) new Util().LoadObject(context, "CustomerBasic");

            CheckinValues2 cv = appUtil.GetCheckinValues();
            // Without a saved CustomerBasic object, none of the branches run and the click ends
            // silently.
            if (ci != null) {
                if (IsCustomerDeviceActiveForQRCode) {
                    // An active device still needs a non-empty secret key to open check-in; an
                    // empty key leads to the status 2 prompt instead.
                    if (cv.SecretKey.length() > 0) {
                        // Only this path checks the style before broadcasting the close, and it
                        // never consults isActiveButton.
                        if (style== Style.drawer) {
                            Intent closeDrawerIntent = new Intent();
                            closeDrawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawerIntent);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    Intent i = new Intent(context , activityToStart);
                                    context.startActivity(i);
                                }
                            }, Const.DrawerCloseDelay);
                        } else {
                            Intent i = new Intent(context, activityToStart);
                            context.startActivity(i);
                        }
                    } else {
                        PromptToRegisterDevice(2);
                    }
                } else {
                    // An inactive device with a positive IsCustomerQRActive count is judged by how
                    // long ago it was activated; a count of zero or less goes to the status 4
                    // path.
                    if (IsCustomerQRActive > 0) {
                        Lib lib = new Lib();
                        // The stored date must match this US pattern or parse throws and the catch
                        // ends the click.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss aa", Locale.US);
                        Date date = (Date) sdf.parse
                                (QRDeviceActivationDate);
                        Date today = new Date();
                        // The millisecond difference divided by 86,400,000 truncates toward zero.
                        // For example, 31 days 5 hours gives 31 and status 2, 30 days 23 hours
                        // gives 30 and status 3, and a future date gives a negative value and
                        // status 3.
                        int daysApart = (int) ((today.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
                        // Registrations older than 30 days get a different prompt
                        if (daysApart > 30) {
                            PromptToRegisterDevice(2);
                        } else {
                            PromptToRegisterDevice(3);
                        }
                    } else {
                        // Status 4 is shown only when WarnIfNoConnection returns true.
                        if (!Lib.WarnIfNoConnection()) return;
                        PromptToRegisterDevice(4);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows RegisterDeviceDialogFragment with the given status and true as its second argument,
     * attached to the host activity's support FragmentManager. The close broadcast is sent only in
     * drawer style. Like the other tiles, the active tile gets the close but no dialog.
     */
    private void PromptToRegisterDevice(int pinStatus) {
        if (style== Style.drawer) {
            Intent closeDrawerIntent = new Intent();
            closeDrawerIntent.setAction("com.garrorex.drawer.action.CLOSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(closeDrawerIntent);
        }

        if (isActiveButton) return;

        FragmentManager fm = activity.getSupportFragmentManager();
        RegisterDeviceDialogFragment registerDeviceDialogFragment =
                RegisterDeviceDialogFragment.newInstance(pinStatus, true);
        // The fragment gets this tile's context through a public field before show is called.
        registerDeviceDialogFragment.context = context;
        registerDeviceDialogFragment.show(fm, null);
    }
}
