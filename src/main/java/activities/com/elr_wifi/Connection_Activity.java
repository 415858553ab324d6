/*
 * Pairs the phone with a monitoring device over the device's open Wi-Fi access point, reads the
 * device's ID, then moves the phone back to its usual network and registers the device with a web
 * service. A button click joins the access point and starts a socket connection through
 * VitalTrackServerSocketCommunication. When mobile data was the active network, mobile data is
 * turned off first. The connection reports back through the VitalTrackCallback methods. onDeviceID
 * stores the ID, stops the socket and restores the earlier network. The registration check then
 * runs either at once on mobile data, or from the connectivity receiver once the network returns.
 * Two chained GET requests fetch an SP value, which is saved with the ID in the local database
 * before the doctor registration screen opens.
 */
package activities.com.elr_wifi;

import Utility.com.elr_wifi.SettingsManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import database.com.elr_wifi.Devices;
import database.com.elr_wifi.DevicesDbAdapter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import elletix.vitaltrack.VitalTrackCallback;
import elletix.vitaltrack.VitalTrackServerSocketCommunication;

public class Connection_Activity extends AppCompatActivity implements VitalTrackCallback {

    String data = "";

    /**
     * lastNetworkId holds the ID of the Wi-Fi network the phone used before joining the device, so
     * it can be re-enabled afterwards. network_switch becomes 1 once the registration request is
     * sent; this makes onResume close the screen and keeps the receiver from sending the request
     * again. Both are static, so they outlive this activity instance.
     */
    static int lastNetworkId, network_switch;
    private Button connect_device;
    private TextView deviceid_text;//displays the ID of connected device
    private VitalTrackServerSocketCommunication realTimeCommunication;//communicates with the device
    private SettingsManager _SettingsManager;
    /**
     * When false, the handlers that restore the network turn Wi-Fi off instead of reconnecting to
     * lastNetworkId.
     */
    private boolean lastconnectionstate = true;
    private RequestQueue requestQueue;
    private Get_Network_Status_Receiver network_receiver = new Get_Network_Status_Receiver();
    /**
     * 0 until the first non-null device ID is accepted, then 1. At 1, later onDeviceID calls skip
     * their handling and the receiver is allowed to run the registration check.
     */
    private int device_count;
    /**
     * 1 while mobile data has been turned off to reach the device, telling onDeviceID to drop
     * Wi-Fi and turn mobile data back on; reset to 0 once that is done.
     */
    private static int set_mobile_switch = 0;
    /**
     * The click handler shows the "Trying to connect" snackbar only while this is 0; Connect sets
     * it to 1.
     */
    private int count = 0;
   private Devices devices;
    /**
     * The device ID is appended to each base URL to form a GET request, and the results are
     * chained by check_register_Device and get_SpId.
     */
    static String loginURL = "http://www.service.example/WCFService.svc/CheckeUnoWifiExist/?DeviceID=";
    static String getsp_URL = "http://www.service.example/WCFService.svc/FetchSP/?DeviceID=";
    /**
     * Device ID from the accepted onDeviceID call, used to build both request URLs and the
     * database row.
     */
    static String device_get_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("eUNO-WiFi");

        connect_device = (Button) findViewById(R.id.connect);
        deviceid_text = (TextView) findViewById(R.id.deviceid_text);
        realTimeCommunication = new VitalTrackServerSocketCommunication();
        _SettingsManager = new SettingsManager(getApplicationContext());
        registerBroadcastReceiver();
       devices = new Devices();

       // Clears the stored standalone status and device ID each time the screen is created, so
       // values from an earlier session are not read as current.
       SharedPreferences sharedPref = this.getSharedPreferences(
               getString(R.string.preference_file_key), MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.standalone_status), "");
        editor.putString(getString(R.string.Get_DeviceId), "");
        editor.apply();


        connect_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation_Activity.stand_s = 0;//used for standalone device
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // With no active network nothing is attempted and only a toast is shown.
                if (activeNetwork != null) { // connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) { // connected over the mobile network
                        // Mobile data is turned off so the phone moves onto Wi-Fi;
                        // set_mobile_switch records this so onDeviceID turns mobile data back on.
                        setMobileDataState(false);
                        set_mobile_switch = 1;
                        if (wifiManager.isWifiEnabled() == false) {
                            wifiManager.setWifiEnabled(true);
                        }

                        // Builds an open configuration with no key management for the device's
                        // access point, adds it and enables it with disableOthers set, so the
                        // phone moves to it.
                        WifiConfiguration wifi = new WifiConfiguration();
                        wifi.SSID = "\"" + "ELLETIX-P2P" + "\"";
                        wifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        wifiManager.enableNetwork(wifiManager.addNetwork(wifi), true);
                        wifiManager.reconnect();
                        {
                            // The snackbar is indefinite and is shown only before the first
                            // attempt in this activity; the connect button is disabled by Connect,
                            // so further clicks do not reach here.
                            if (count == 0) {
                                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Trying to connect...", Snackbar.LENGTH_INDEFINITE);
                                snackbar.setActionTextColor(Color.BLACK).show();
                            }
                            Connect();
                        }


                    }
                    // Remembers the current Wi-Fi network ID before leaving it, so onDeviceID and
                    // onLiveECG can reconnect to it afterwards.
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {// connected over the wifi
                        if (wifiManager.isWifiEnabled() == false) {
                            wifiManager.setWifiEnabled(true);
                            lastNetworkId = wifiManager.getConnectionInfo().getNetworkId();
                        } else
                            lastNetworkId = wifiManager.getConnectionInfo().getNetworkId();

                        WifiConfiguration wifi = new WifiConfiguration();
                        wifi.SSID = "\"" + "ELLETIX-P2P" + "\"";

                        wifi.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        int netid = wifiManager.addNetwork(wifi);
                        // Drops the current Wi-Fi before enabling the device's network and
                        // reconnecting.
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(netid, true);
                        wifiManager.reconnect();


                        if (count == 0) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Trying to connect...", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setActionTextColor(Color.BLACK).show();

                        }

                        Connect();


                    }
                    Log.d("Network Available ", "YES");
                } else {
                    Toast.makeText(getBaseContext(), "Network not Available ", Toast.LENGTH_SHORT).show();
                    Log.d("Network Available ", "NO");
                }

            }
        });


    }

    // Register Broadcast receiver
    private void registerBroadcastReceiver() {
        // Listens for connectivity-change broadcasts; the receiver is unregistered in onDestroy.
        registerReceiver(network_receiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Connects to a device when clicked on connect button
     */
    private void Connect() {
        // Marks the button as busy and disables it for the attempt; onDeviceID later relabels it
        // "connected" in green.
        connect_device.setText("connecting...");
        connect_device.setBackgroundColor(Color.rgb(250, 201, 137));
        connect_device.setEnabled(false);
        // A port of 0 means none was configured, so 9801 is used and written back to the settings
        // object.
        if (_SettingsManager.port == 0) {
            _SettingsManager.port = 9801;
        }

        // Passes this activity as the callback target; results arrive through onConnectComplete,
        // onConnectionFailed, onDeviceID and the other callback methods.
        realTimeCommunication.StartConnection(this, _SettingsManager.port);
        Log.d("Connect", "Connectionport" + _SettingsManager.port);
        count = 1;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * connect completes
     */
    @Override
    public void onConnectComplete() {
        Log.d("onConnectComplete", "onConnectComplete");
        // Resets the shared data buffers before new data arrives: the ECG buffer is dropped, a new
        // 16000-entry SpO2 buffer is made, and every read, write and difference pointer goes to
        // zero, so samples from an earlier session are not mixed in.
        VitalVariables._ContiECGData = null;
        VitalVariables._ContiSPoData = new int[16000];
        VitalVariables.diff_pointer = 0;
        VitalVariables.read_ptr = 0;
        VitalVariables.write_ptr = 0;
        VitalVariables.spodiff_pointer = 0;
        VitalVariables.sporead_ptr = 0;
        VitalVariables.spowrite_ptr = 0;
    }

    /**
     * This and the following measurement and status callbacks only log; this screen uses the
     * connection only to read the device ID.
     */
    @Override
    public void onHeartRate(int heartRate) {
        Log.d("onHeartRate", "onHeartRate");
    }

    @Override
    public void onSPO2(int spo2) {
        Log.d("onSPO2", "onSPO2");
    }

    @Override
    public void onLiveSPO2(ArrayList<Byte> spo2Values) {
        Log.d("onLiveSPO2", "onLiveSPO2");
    }

    @Override
    public void onNIBPData(int systolic, int diastolic) {
        Log.d("onNIBPData", "onNIBPData");
    }

    @Override
    public void onSPIROValue(Float PEFR, Float FEV1, Float FVC, Float FEVPerFVC) {
        Log.d("onSPIROValue", "onSPIROValue");
    }

    @Override
    public void onReady() {
        Log.d("onReady", "onReady");
    }

    @Override
    public void onProbeAbsent() {
        Log.d("onProbeAbsent", "onProbeAbsent");
    }

    @Override
    public void onNoFinger() {
        Log.d("onNoFinger", "onNoFinger");
    }

    @Override
    public void onPulseSearch() {
        Log.d("onPulseSearch", "onPulseSearch");
    }

    @Override
    public void onLowPerfusion() {
        Log.d("onLowPerfusion", "onLowPerfusion");
    }

    @Override
    public void onWeakPulse() {
        Log.d("onWeakPulse", "onWeakPulse");
    }
    /**
     * on connection failed
     */
    @Override
    public void onConnectionFailed() {
        Log.d("onConnectionFailed", "onConnectionFailed");
        // Retries at once with the same port; the button stays disabled and labelled
        // "connecting..." during retries.
        count = 0;

        Connect();

    }
    /**
     * Turns mobile data on or off through reflection
     */
    private boolean setMobileDataState(boolean enabled) {

        // toggle mobile data
        try {
            TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Looks up the setDataEnabled(boolean) method declared on the runtime TelephonyManager
            // class. getDeclaredMethod throws rather than returning null when the method is
            // absent, and invoke can throw too. Both failures land in the catch, and the method
            // then returns false.
            Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            if (null != setDataEnabled) {
                setDataEnabled.invoke(telephonyService, enabled);
                return true;

            }
        } catch (Exception ex) {
            Log.e("Error", "Error setting mobile data state", ex);

        }
        return false;
    }
    @Override
    public void onBatteryStatus(int percentage) {
    }
    /**
     * on DeviceId of a device
     */
    @Override
    public void onDeviceID(String deviceID) {
        Log.d("onDeviceID", "onDeviceID");
        // Only the first non-null ID is handled; a later call or a null ID goes to the toast at
        // the end.
        if (device_count == 0 && deviceID != null) {
            connect_device.setText("connected");
            connect_device.setBackgroundColor(Color.GREEN);
            deviceid_text.setText("DeviceID : " + deviceID);
            // Kept in devices and device_get_web so the later SP request and the database insert
            // use this ID.
            devices.DEVICEID = deviceID;
           device_get_web = deviceID;
            device_count = 1;

            SharedPreferences sharedPref = this.getSharedPreferences(
                    getString(R.string.preference_file_key), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.Get_DeviceId), deviceID);
            editor.apply();



           Log.d("loginURL","loginURL in onDeviceID"+loginURL + device_get_web);

            // Stops the library's network alarm, ignoring any failure, then closes the socket,
            // since only the ID was needed.
            if (realTimeCommunication != null) {
                try {
                    realTimeCommunication.StopNetworkAlarm();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            realTimeCommunication.StopConnection();

            // If mobile data was turned off to reach the device, Wi-Fi is dropped and mobile data
            // turned back on before the active network is read.
            if(set_mobile_switch == 1)// changes the network from wifi to mobile again
            {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled() == true) {
                    wifiManager.disconnect();
                }
                setMobileDataState(true);
            }


            // The active network read here may still be Wi-Fi, since the switch above need not
            // have taken effect yet.
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // On mobile data the registration check is sent straight away; on Wi-Fi it is left
                // to the connectivity receiver.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) // connected over the mobile network
                {
                    check_register_Device(loginURL + device_get_web);
                    Log.d("onDeviceID", "activeNetwork" + activeNetwork.toString());
                    set_mobile_switch = 0;
                    Toast.makeText(getApplicationContext(), "Mobile data Availabale", Toast.LENGTH_SHORT).show();

                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)// connected over the wifi network
                {
                    // Still on Wi-Fi after mobile data was turned back on: drops Wi-Fi again and
                    // clears the flag, and the receiver then sends the check once the network
                    // changes.
                    if(set_mobile_switch == 1)
                    {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager.isWifiEnabled() == true) {
                            wifiManager.disconnect();
                        }
                        set_mobile_switch = 0;

                        setMobileDataState(true);
                    }
                    else {
                        Log.d("onDeviceID", "activeNetwork" + activeNetwork.toString());
                        Toast.makeText(getApplicationContext(), "wifi Availabale on deviced", Toast.LENGTH_SHORT).show();
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // Otherwise returns to the Wi-Fi used before the click, or turns Wi-Fi off
                        // when lastconnectionstate is false.
                        if (lastconnectionstate == false) {
                            wifiManager.setWifiEnabled(false);
                        } else { //connect to the wifi that was connected before
                            wifiManager.disconnect();
                            wifiManager.enableNetwork(lastNetworkId, true);
                            wifiManager.reconnect();

                        }
                    }

                }


                }
                Log.d("loginURL","onDeviceID after device_count=1 "+deviceID);
            }
        else
        {
            // Shown whenever the check above skips this call, meaning an ID was already handled or
            // deviceID is null.
            Toast.makeText(getApplicationContext(), "Network Not Availabale", Toast.LENGTH_SHORT).show();
        }




    }
    /**
     * on DeviceMacId of a device
     */
    @Override
    public void onMacID(String macID) {
        Log.d("onMacID", "onMacID");
    }

    @Override
    public void onLiveECG(ArrayList<ArrayList<Integer>> ecgValues) {
        Log.d("onLiveECG", "onLiveECG");
        // Live ECG data also ends the session. It closes the socket and returns the phone to its
        // previous Wi-Fi, or turns Wi-Fi off when lastconnectionstate is false. With no network
        // connected or connecting, only a toast is shown.
        realTimeCommunication.StopConnection();
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting(); // connected to the internet white recieving data in a device
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

            }
        }

        if (isConnected) { // when device is connected
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (lastconnectionstate == false) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.disconnect();
                wifiManager.enableNetwork(lastNetworkId, true);
                wifiManager.reconnect();
                Log.d("onLiveECG","onLiveECG networkswitch"+lastNetworkId);
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Network Not Availabale", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onLAOn() {

    }

    @Override
    public void onRAOn() {

    }

    @Override
    public void onLLOn() {

    }

    @Override
    public void onRLOn() {

    }

    @Override
    public void onV1On() {

    }

    @Override
    public void onV2On() {

    }

    @Override
    public void onV3On() {

    }

    @Override
    public void onV4On() {

    }

    @Override
    public void onV5On() {

    }

    @Override
    public void onV6On() {

    }

    @Override
    public void onLAOff() {

    }

    @Override
    public void onRAOff() {

    }

    @Override
    public void onLLOff() {

    }

    @Override
    public void onRLOff() {

    }

    @Override
    public void onV1Off() {

    }

    @Override
    public void onV2Off() {

    }

    @Override
    public void onV3Off() {

    }

    @Override
    public void onV4Off() {

    }

    @Override
    public void onV5Off() {

    }

    @Override
    public void onV6Off() {

    }

   @Override
   protected void onResume()
   {
       super.onResume();

      // Once the registration request has been sent, returning to this screen closes it.
      if(network_switch == 1)
      {
          finish();

      }



   }

    @Override
    public void onShowSignalStrength(int bars) {

    }
    @Override
    public void onCalibrating() {
        Log.d("onCalibrating", "onCalibrating");
    }

    @Override
    public void onLeak() {
        Log.d("onLeak", "onLeak");
    }

    @Override
    public void onOverPressure() {
        Log.d("onOverPressure", "onOverPressure");
    }

    @Override
    public void onNIBPReady() {
        Log.d("onNIBPReady", "onNIBPReady");
    }

    @Override
    public void onBPError() {
        Log.d("onBPError", "onBPError");
    }

    @Override
    public void onNIBPReading() {
        Log.d("onNIBPReading", "onNIBPReading");
    }

    @Override
    public void onCuffOversize() {
        Log.d("onCuffOversize", "onCuffOversize");
    }

    @Override
    public void onCuffUndersize() {
        Log.d("onCuffUndersize", "onCuffUndersize");
    }

    @Override
    public void onCuffMissing() {
        Log.d("onCuffMissing", "onCuffMissing");
    }

    @Override
    public void onExcessiveMotion() {
        Log.d("onExcessiveMotion", "onExcessiveMotion");
    }

    @Override
    public void onSignaltoostrong() {
        Log.d("onSignaltoostrong", "onSignaltoostrong");
    }

    @Override
    public void onNIBPHardwareerror() {
        Log.d("onNIBPHardwareerror", "onNIBPHardwareerror");
    }

    @Override
    public void onNIBPTimeout() {
        Log.d("onNIBPTimeout", "onNIBPTimeout");
    }

    @Override
    public void onNIBPFlowError() {
        Log.d("onNIBPFlowError", "onNIBPFlowError");
    }

    @Override
    public void onProjectedSystolic() {
        Log.d("onProjectedSystolic", "onProjectedSystolic");
    }

    @Override
    public void onProjectedDiastolic() {
        Log.d("onProjectedDiastolic", "onProjectedDiastolic");
    }

    @Override
    public void onTubeBlocked() {
        Log.d("onTubeBlocked", "onTubeBlocked");
    }

    @Override
    public void onCheckingCuff() {
        Log.d("onCheckingCuff", "onCheckingCuff");
    }

    @Override
    public void onCheckingLeak() {
        Log.d("onCheckingLeak", "onCheckingLeak");
    }

    @Override
    public void onInflating() {
        Log.d("onInflating", "onInflating");
    }

    @Override
    public void onCheckingPulse() {
        Log.d("onCheckingPulse", "onCheckingPulse");
    }

    @Override
    public void onReleasing() {
        Log.d("onReleasing", "onReleasing");
    }

    @Override
    public void onLeadsOFF() {
        Log.d("onLeadsOFF", "onLeadsOFF");
    }

    @Override
    public void onMode(int mode) {
        Log.d("onMode", "onMode");
    }

    @Override
    public void onStartSaving() {

        Log.d("onStartSaving", "onStartSaving");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.d("onDestroy", "onDestroy");
        // Clears the static flag so the next instance of this screen starts fresh.
        // unregisterReceiver throws if the receiver is not registered, and the catch absorbs that.
        network_switch = 0;
        try {
            unregisterReceiver(network_receiver);// unregister broadcast receiever
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();


    }
    @Override
    public void onBackPressed() {

        // Leaving by Back clears the standalone and upload status and removes the eUNO_WiFi folder
        // on external storage. Each entry inside is deleted first, then the folder itself, which
        // File.delete removes only when it is empty.
        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(getString(R.string.standalone_status), "");
        editor.putString(getString(R.string.upload_status), "");
        editor.apply();


        File dir = new File(Environment.getExternalStorageDirectory() + "/eUNO_WiFi");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
        dir.delete();

        super.onBackPressed();
    }
    private void check_register_Device(final String loginURL)
    {
        // Set before the request is queued, so the receiver does not queue a second one and
        // onResume will finish this screen.
        network_switch =1;
        if(loginURL != null) {
            // A new Volley queue is created per call and passed on to get_SpId, so the follow-up
            // request shares it.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            Log.d("loginURL","loginURL in check_register_Device"+loginURL);
            final StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, loginURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Any non-empty body counts as the device existing; an empty body or an error
                    // is only logged, and registration stops there.
                    if (!response.isEmpty()) {
                        get_SpId(response, requestQueue, getsp_URL + device_get_web);

                    }

                    Log.d("Connect", "response" + response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Connect", "error" + error);
                }
            });
            requestQueue.add(stringRequest);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Device Id is null", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Called from the existence check's response handler. The response parameter is that first
     * reply and is only tested for being non-empty; the inner listener's own response parameter
     * shadows it.
     */
    private void get_SpId(final String response, final RequestQueue requestQueue, final String getspurl) {
        if (!response.isEmpty()) {
            Log.d("loginurl", "getspurl in getsp" + getspurl);
            StringRequest stringSPRequest = new StringRequest(StringRequest.Method.GET, getspurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!response.isEmpty()) {
                        // Opens the device database, inserts the ID and SP pair, and closes it
                        // before moving to the doctor registration screen.
                        DevicesDbAdapter mDbHelper = new DevicesDbAdapter(getApplicationContext());
                        mDbHelper.open();
                        devices.DEVICEID = device_get_web;
                        // Quote characters are stripped from the reply; for example, a JSON string
                        // body "\"42\"" is stored as 42.
                        devices.SPID = response.replace("\"", "");
                        mDbHelper.InsertDevices(devices);
                        mDbHelper.close();

                        Intent i = new Intent(getApplicationContext(), DoctorRegistrationActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    }
                    Log.d("Connect", "response" + response);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "Error in fetchspID", Toast.LENGTH_SHORT).show();
                    Log.d("Connect", "error" + error);
                }
            });
            requestQueue.add(stringSPRequest);

        } else {
            Toast.makeText(getApplicationContext(), "SP ID is null", Toast.LENGTH_SHORT).show();
        }
    }
   @Override
    public void onVersionNumerReceived(String version) {

    }

    /**
     * When the network comes back after this screen read the device's ID over Wi-Fi, runs the registration
     * check that onDeviceID leaves for this moment.
     */
    public class Get_Network_Status_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Fires on every connectivity change but sends the check only while connected, after
            // an ID was accepted and before any request was sent. check_register_Device then sets
            // network_switch to 1, so later broadcasts do nothing.
            if (activeNetwork != null && activeNetwork.isConnected() && device_count == 1 && network_switch == 0 && devices.DEVICEID != null) {
                check_register_Device(loginURL + device_get_web);
            }
        }
    }


}
