/*
 * When a connection is available and a user is logged in, pulls the customer profile from the API
 * and stores each of its parts locally. If the profile call fails, it fetches and stores the
 * member status alone. A separate check uses the stored member status to decide whether more than
 * a year has passed since the membership expired.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.MemberStatus;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.Calendar;
import java.util.Date;

@Deprecated
public class DownloadCustomerService extends IntentService {

    public DownloadCustomerService(String name) {
        super(name);
    }

    /**
     * The platform instantiates the service through this no-argument constructor; the string names
     * the worker thread.
     */
    public DownloadCustomerService() {
        super("DownloadCutomerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any value other than -1 counts as connected; on -1 nothing is fetched and stored data
        // stays as it was.
        int state = Lib.ConnectionState();
        if (state != -1) {
            DownloadDb();
        }
    }

    private void DownloadDb() {
        AppUtil au = new AppUtil();
        Util u = new Util();
        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

        boolean IsLoggedIn = lib.IsUserLoggedIn(App.AppContext());
        boolean PROD = App.Prod;
        if (IsLoggedIn) {
            ApiCallResults customerProfile = lib.GetCustomerProfile(this);
            // Each part is saved only when present, so a missing part is not written and its
            // earlier stored copy is left alone.
            if (customerProfile.Success && customerProfile.Data != null) {
                CustomerProfile com = (CustomerProfile) customerProfile.Data;
                if (com.customerBasic != null)
                    u.SaveObject(App.AppContext(), "CustomerBasic", com.customerBasic);
                if (com.accountProfile != null)
                    u.SaveObject(App.AppContext(), "AccountProfile", com.accountProfile);
                if (com.memberStatus != null) {
                    // The expired flag is set from the server time and expiration date before
                    // saving, so the stored status already carries it.
                    com.memberStatus.setExpired(com.memberStatus.ServerTime, com.memberStatus.ExpDate);
                    au.SaveMemberStatus(com.memberStatus);
                }
                if (com.MyZone != null)
                    u.SaveObject(App.AppContext(), "myzone", com.MyZone);
            } else {
                // Fall back to fetching the member status alone
                MemberStatus com = lib.GetMemberStatus(this);
                // A null status is skipped, leaving any stored status unchanged.
                if (com != null) {
                    com.setExpired(com.ServerTime, com.ExpDate);
                    au.SaveMemberStatus(com);
                }
            }

        }
    }

    /**
     * Returns false only when a stored status exists and its expiration date plus one year is
     * earlier than now; with no stored status it returns true. A null parsed date is treated as
     * now, which gives true. Example: a membership that expired 400 days ago has a cutoff 35 days
     * ago, so false; one that expired 300 days ago has a cutoff 65 days ahead, so true.
     */
    private boolean CanMakePrivateCall() {
        AppUtil appUtil = new AppUtil();
        MemberStatus ms = appUtil.GetMemberStatus(this);
        if (ms != null) {
            Date date = Lib.ConvertStringToUTCDate(ms.ExpDate);
            if (date == null)
                date = new Date();
            if (date.getTime() == -2208960000000L)
                date = new Date(); //placeholder zero date, treat as now
            Date now = new Date();
            now.setTime(date.getTime() + 31536000000L); //one year after the expiration date
            if (now.getTime() < Calendar.getInstance().getTimeInMillis())
                return false;
        }
        return true;
    }
}
