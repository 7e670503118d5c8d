/*
 * Serves a bound Messenger that answers a login request by reading the stored credentials and
 * session flags from private preferences and sending them to the caller's reply Messenger. onBind
 * creates one Messenger around an IncomingHandler on first use and returns its binder to every
 * later client as well. Before answering, the handler checks the sender's uid: it must resolve to
 * a package name, share this process's signing certificate and match one of four listed packages.
 * Any other sender gets no reply.
 */
package com.garrorex.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import android.util.Log
import com.App

class MessengerService : Service() {
    
    /**
     * Null until the first onBind. After that it is reused, so all clients reach the same handler.
     */
    var mMessenger: Messenger? = null

    class IncomingHandler: Handler {
        private val applicationContext: Context
		constructor(applicationContext: Context): super() {
			this.applicationContext = applicationContext
		}

        override fun handleMessage(msg: Message) {
            val packageManager = App.AppContext().getPackageManager()
            // If the uid has no package name, the message is dropped silently with no reply.
            val packageName = packageManager.getNameForUid(msg.sendingUid) ?: return

            // The sender must be signed with the same certificate as this app. A mismatch ends
            // handling with no reply.
            if (packageManager.checkSignatures(msg.sendingUid, Process.myUid()) != PackageManager.SIGNATURE_MATCH)
                return

            // A sender that passes the signature check must still be one of these four package
            // names.
            if ( packageName != "com.garrorex.clubstudio" &&
                 packageName != "com.garrorex.garrorex" &&
                 packageName != "com.citysportsfitness.android" &&
                 packageName != "com.garrorex.esporta" )
                return

            when (msg.what) {
                MSG_GET_LOGIN -> {
                    val appContext = App.AppContext()
                    val prefs = appContext.getSharedPreferences("private_preferences", Context.MODE_PRIVATE)

                    // Missing keys read as "" for strings, 0 for ints and false for booleans. On
                    // an install that never stored credentials, the reply is therefore "error".
                    val prefUsername = prefs.getString("username", "")
                    val prefPassword = prefs.getString("password", "")
                    val prefIsCustomerQRActive = prefs.getInt("IsCustomerQRActive", 0)
                    val prefIsCustomerDeviceActiveForQRCode = prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false)
                    val prefLoggedIn = prefs.getBoolean("loggedIn", false)
                    val prefDigitalPin = prefs.getString("DigitalPin", "")
                    val prefDigitalPinCustomerId = prefs.getInt("DigitalPinCustomerId", 0)
                    val prefCalendarid = prefs.getInt("calendarid", 0)

                    val bundle = Bundle()
                    // Only username and password decide the status. For example, username "a" with
                    // password "" yields a bundle holding just status "error", without the other
                    // fields.
                    if ( prefUsername!!.isEmpty() || prefPassword!!.isEmpty() ) {
                        bundle.putString("status", "error")
                    } else {
                        bundle.putString("status", "ok")
                        bundle.putString("username", prefUsername)
                        bundle.putString("password", prefPassword)
                        bundle.putInt("IsCustomerQRActive", prefIsCustomerQRActive)
                        bundle.putBoolean("IsCustomerDeviceActiveForQRCode", prefIsCustomerDeviceActiveForQRCode)
                        bundle.putBoolean("loggedIn", prefLoggedIn)
                        bundle.putString("DigitalPin", prefDigitalPin)
                        bundle.putInt("DigitalPinCustomerId", prefDigitalPinCustomerId)
                        bundle.putInt("calendarid", prefCalendarid)
                    }

                    // Send login info
                    val message = Message.obtain(null, 2)
                    // The reply uses what code 2. The client's handler does not check what and
                    // reads only this bundle.
                    message.data = bundle

                    try {
                        // A RemoteException from a client that has died is ignored, so the service
                        // keeps handling later requests.
                        msg.replyTo.send(message)
                    } catch (ex: RemoteException) {
                        //remote process died – we do nothing
                    }
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        Log.d("keng", "esp onBind")
        // Double-checked creation under the class lock, so concurrent binds still build only one
        // Messenger.
        if (mMessenger == null)
            synchronized(MessengerService::class.java){
                if(mMessenger == null){
                    val handler : Handler = IncomingHandler(App.AppContext())
                    mMessenger=  Messenger(handler)
                }
            }
        return mMessenger!!.binder
    }

    companion object {
        /**
         * Request code that clients put in Message.what. MigrateActivity sends it as soon as it
         * connects.
         */
        const val MSG_GET_LOGIN = 1
    }
}
