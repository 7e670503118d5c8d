/*
 * Refreshes the member photo and the customer profile from the API and stores each part locally.
 * After a successful profile load, it records the QR-code flags and a logged-in flag in private
 * preferences. It then notifies receivers by broadcast. The photo is saved even when the profile
 * call fails, but preferences and broadcasts depend on the profile succeeding.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberPhoto;
import com.garrorex.lib.Util;

@Deprecated
public class MobileMembershipService extends IntentService {

    public MobileMembershipService(String name) {
        super(name);
    }

    public MobileMembershipService() {
        super("MobileMembershipService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Any exception is swallowed. A failure partway through keeps whatever was already saved,
        // and if it happens before the broadcasts, none are sent.
        try {
            Lib lib = new Lib();
            AppUtil au = new AppUtil();
            MemberPhoto memberPhoto = lib.GetMemberPhoto(this);
            if (memberPhoto != null)
                au.SaveMemberPhoto(memberPhoto.Photo, this);

            Util u = new Util();
            ApiCallResults customerProfile = lib.GetCustomerProfile(this);
            if (customerProfile.Success && customerProfile.Data != null) {
                CustomerProfile com = (CustomerProfile) customerProfile.Data;
                if (com.customerBasic != null)
                    u.SaveObject(App.AppContext(), "CustomerBasic", com.customerBasic);
                if (com.accountProfile != null)
                    u.SaveObject(App.AppContext(), "AccountProfile", com.accountProfile);
                if (com.memberStatus != null) {
                    com.memberStatus.setExpired(com.memberStatus.ServerTime, com.memberStatus.ExpDate);
                    au.SaveMemberStatus(com.memberStatus);
                }
                if (com.MyZone != null)
                    u.SaveObject(App.AppContext(), "myzone", com.MyZone);
                // These flags are written only after a successful profile load. apply() updates
                // the in-memory values at once and writes to disk later, so receivers reading
                // preferences see the new values.
                SharedPreferences preferences = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("IsCustomerDeviceActiveForQRCode", com.isCustomerDeviceActiveForQRCode);
                editor.putBoolean("clubIsQRAvailableFromLastCheckin", com.isQRCodeAvailableToMember);
                editor.putBoolean("loggedIn", true);
                editor.apply();

                // This general broadcast goes out on every successful profile load, after the
                // stored data and flags are written.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.garrorex.clubvisit.intent.RECEIVER");
                this.sendBroadcast(broadcastIntent);

                // The QRInactive broadcast is sent in addition to the general one, only when the
                // device is not active for QR codes.
                if (!com.isCustomerDeviceActiveForQRCode) {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.garrorex.clubvisit.intent.RECEIVER.QRInactive");
                    this.sendBroadcast(broadcastIntent);
                }

            }
        } catch (Exception e) {
        }
    }
}
