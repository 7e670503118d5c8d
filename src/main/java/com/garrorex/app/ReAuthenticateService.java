/*
 * Re-authenticates the signed-in user on whichever thread runs it, using the stored account's
 * username and password. It quietly does nothing when no one is logged in or when any step throws.
 */
package com.garrorex.app;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;

public class ReAuthenticateService  implements Runnable{

    boolean highPriority = false;

    /**
     * Application context captured when the object is built, reused for the account lookup and the
     * login call.
     */
    Context context = App.AppContext();
    public ReAuthenticateService(boolean highPriority){
        if (highPriority)
            this.highPriority = true;
    }

    public void run() {

        try{
            //set the thread priority
            if (highPriority)
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            else
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            Lib apilib = new Lib();

            if (apilib.IsUserLoggedIn(App.AppContext())) {
                MemberAccount member = apilib.GetUser(context);

                apilib.ReAuthenticate(context, member.Username, member.Password);
                Log.d("krg", "ReAuth service done");
            }
        }catch (Exception ex){
            //ignore, fail safely
        }

    }
}
