/*
 * Moves a signed-in session from another installed app into this one. onCreate turns the FromBrand
 * extra into a target package and binds to that package's MessengerService. On connection it sends
 * MSG_GET_LOGIN with replyTo pointing at IncomingHandler. An "ok" reply is copied into private
 * preferences and marked Migrated, and then Login runs. Login signs in again in the background,
 * may register the device for QR check-in, starts several ServiceUtil refreshes and finally opens
 * MainActivity on a fresh task. The QR and login flag fields carry values from the reply handler
 * to that background work.
 */
package com.garrorex.services

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.preference.PreferenceManager
import android.util.Log
import com.App
import com.g2.lib.G2AsyncTask
import com.garrorex.api.ApiCallResults
import com.garrorex.api.BarcodeRequest
import com.garrorex.api.BarcodeResponse
import com.garrorex.api.Lib
import com.garrorex.api.MemberAccount
import com.garrorex.app.AppUtil
import com.garrorex.esporta.R
import com.garrorex.garrorex.navigation.MainActivity
import com.garrorex.lib.NetLib

class MigrateActivity : Activity() {

    /**
     * Client-side Messenger for the remote service. It is non-null only between onServiceConnected
     * and onServiceDisconnected.
     */
    var mService: Messenger? = null
    private var isBound: Boolean = false
    /**
     * Stays 0 when the extra is missing, and 0 selects no package, so nothing is bound.
     */
    private var brandToMigrate: Int = 0
    private lateinit var context: Context
    private var connection: ServiceConnection? = null
    /**
     * Wraps IncomingHandler and is attached to each request as replyTo, so the service's answer is
     * delivered to this activity.
     */
    private var replyTo: Messenger? = null
    /**
     * Written from the reply in handleMessage and read later by doLoginStuff to decide whether to
     * register the device for QR check-in.
     */
    private var prefIsCustomerQRActive = 0
    private var prefIsCustomerDeviceActiveForQRCode = false
    private var prefLoggedIn = false
    private lateinit var barcodeResponse: BarcodeResponse
    private var barcodeRequest = BarcodeRequest()

    fun requestLoginInformation() {
        // Before the connection exists there is no mService to send through, so the request is
        // skipped.
        if (!isBound) return
        val msg = Message.obtain(null, MessengerService.MSG_GET_LOGIN, 0, 0)
        try {
            // Without replyTo the service has nowhere to send its answer.
            msg.replyTo = replyTo
            mService!!.send(msg)
        } catch (e: RemoteException) {
            // There is nothing special we need to do if the service has crashed.
        }
    }

    private inner class RemoteServiceConnection : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            mService = Messenger(service)
            isBound = true
            // The request goes out as soon as the binding completes; no user action is involved.
            requestLoginInformation()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null
            // Cleared so that onStop does not try to unbind a connection the system has already
            // dropped.
            isBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("FromBrand")) {
                brandToMigrate = extras.getInt("FromBrand")
            }
        }

        setContentView(R.layout.migrate_activity)

        context = this
        connection = RemoteServiceConnection()
        // Created before bindService, so replyTo is already set when onServiceConnected calls
        // requestLoginInformation.
        replyTo = Messenger(IncomingHandler())

        val intent = Intent()
        // Only FromBrand values 4, 1, 2 and 5 set a component, each naming a different package.
        // Any other value leaves intent.component null.
        if(brandToMigrate == 4){
            intent.setClassName("com.garrorex.esporta", "com.garrorex.services.MessengerService")
        }
        if(brandToMigrate == 1){
            intent.setClassName("com.garrorex.garrorex", "com.garrorex.services.MessengerService")
        }
        if(brandToMigrate == 2){
            intent.setClassName("com.citysportsfitness.android", "com.garrorex.services.MessengerService")
        }
        if(brandToMigrate == 5){
            intent.setClassName("com.garrorex.clubstudio", "com.garrorex.services.MessengerService")
        }
        // With no matching brand, bindService is never called and the activity simply shows its
        // layout.
        if (intent.component != null) {
            bindService(intent, connection as RemoteServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Unbind from the service
        if (isBound) {
            unbindService(connection!!)
            isBound = false
        }
    }

    /**
     * Handler of login information replies from the service.
     */
    private inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            val data = msg.data

            // Any other status, such as "error" when the source app holds no credentials, is
            // ignored. Nothing is written and the activity stays open.
            if(data.getString("status") == "ok") {
                val prefUsername: String? = data.getString("username")
                val prefPassword: String? = data.getString("password")
                prefIsCustomerQRActive = data.getInt("IsCustomerQRActive")
                prefIsCustomerDeviceActiveForQRCode = data.getBoolean("IsCustomerDeviceActiveForQRCode")
                prefLoggedIn = data.getBoolean("loggedIn")
                val prefDigitalPin: String? = data.getString("DigitalPin")
                val prefDigitalPinCustomerId: Int = data.getInt("DigitalPinCustomerId")
                val prefCalendarid: Int = data.getInt("calendarid", 0)

                val appContext = App.AppContext()
                val prefs = appContext.getSharedPreferences("private_preferences", Context.MODE_PRIVATE)

                val editor = prefs.edit()
                // The status string is stored in preferences together with the copied fields.
                editor.putString("status", "ok")
                editor.putString("username", prefUsername)
                editor.putString("password", prefPassword)
                editor.putInt("IsCustomerQRActive", prefIsCustomerQRActive)
                editor.putBoolean("IsCustomerDeviceActiveForQRCode", prefIsCustomerDeviceActiveForQRCode)
                editor.putBoolean("loggedIn", prefLoggedIn)
                editor.putString("DigitalPin", prefDigitalPin)
                editor.putInt("DigitalPinCustomerId", prefDigitalPinCustomerId)
                editor.putInt("calendarid",prefCalendarid)
                // Flags that these preferences came from another app rather than from a local
                // sign-in.
                editor.putBoolean("Migrated", true)
                // commit writes synchronously, so the values are saved before Login starts its
                // background work.
                editor.commit()
                Login().execute()
            }
        }

        /**
         * Runs on Login's background thread. It reads the account through Lib.GetUser and logs in
         * with that username and password. Everything after the login, including the ServiceUtil
         * calls, runs only when result.Success is true.
         */
        private fun doLoginStuff(){
            val l = Lib()
            val lib = ServiceLib()
            val results = ApiCallResults<Any>()
            val context = App.AppContext()

            // Determine member info
            val acct: MemberAccount = l.GetUser(context)

            val result = l.Login(context, acct.Username, acct.Password)
            if (result.Success) {
                // Get customer profile
                lib.getCustomerProfile(context)

                // Registration needs both reply flags. For example, IsCustomerQRActive 1 with the
                // device flag false skips this block.
                if(prefIsCustomerQRActive == 1 && prefIsCustomerDeviceActiveForQRCode){
                    val l = Lib()
                    val u = AppUtil()
                    val n = NetLib()
                    barcodeRequest.DeviceID = u.GetDeviceId(App.AppContext())
                    barcodeRequest.IPAddress = n.getIPAddress(true)
                    // Asks the server to overwrite any existing device registration for this
                    // customer.
                    barcodeRequest.IsOverwriteExisting = true
                    barcodeResponse = l.RegisterDeviceForCheckin(App.AppContext(), barcodeRequest)
                    // A positive MobileBarcodeID counts as success. The QR flags then go to
                    // private_preferences, and GeofencingAvailable goes to the default shared
                    // preferences.
                    if (barcodeResponse.MobileBarcodeID > 0) {
                        //Save clubIsQRAvailableFromLastCheckin to prefs
                        val prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext())
                        val editor = prefs.edit()
                        val appContext = App.AppContext()
                        val prefs2 = appContext.getSharedPreferences("private_preferences", Context.MODE_PRIVATE)
                        val editor2 = prefs2.edit()
                        editor2.putBoolean("clubIsQRAvailableFromLastCheckin", true)
                        editor2.putBoolean("IsCustomerDeviceActiveForQRCode", true)
                        editor2.putInt("IsCustomerQRActive", 1)
                        editor2.commit()
                        editor.putInt("GeofencingAvailable", 1)
                        editor.commit()
                    }
                }
                // These refreshes run after every successful login, whether or not the QR block
                // ran. The true and false arguments are passed exactly as written.
                ServiceUtil.GetCustomerProfile(true)

                // Check for new banner ads
                ServiceUtil.DownloadBannerService(true)
                ServiceUtil.DownloadClassReservations(true)
                ServiceUtil.ReserveCourtService(true)
                ServiceUtil.GetReservationsService(true)
                ServiceUtil.UpdateFavoritesService(false)
                ServiceUtil.DownloadAchievements(false)
            }
        }

        private inner class Login : G2AsyncTask<Void, Boolean>() {
            override fun onPreExecute() {
                // Sets a 60-second timeout, 60 × 1000 milliseconds.
                setTimeout(60 * 1000)
            }

            override fun doInBackground(vararg arg0: Void): Boolean? {
                doLoginStuff()
                // Always reports true, so a failed login inside doLoginStuff does not change what
                // onPostExecute does.
                return true
            }
            protected override fun onPostExecute(status: Boolean) {
                // CLEAR_TASK together with NEW_TASK starts MainActivity in a new task and clears
                // the existing one, and finish() also closes this activity.
                val i = Intent(context, MainActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
                finish()
            }
            override fun onTimeout() {
                // The timeout is only logged.
                Log.d("kg", "MigrateActivity: Timed out in Login")
            }
        }
    }
}
