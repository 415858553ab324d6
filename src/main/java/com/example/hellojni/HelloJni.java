/*
 * Runs one ECG capture session for a patient. Start moves the phone's Wi-Fi onto the network named
 * in the settings and opens a VitalTrackServerSocketCommunication listener, and the device's
 * events then arrive through the VitalTrackCallback methods. Incoming frames are written into the
 * ring buffer kept in VitalVariables. While a save is active, the frames are also collected until
 * the configured duration is reached; they are then packed into a .bin file and inserted as a
 * Record. The play button's Start/Stop label is the session state, and static flags such as
 * savestatus, startsaving and connect_status link the button handlers, the callbacks and back
 * navigation. Stopping or leaving restores the Wi-Fi state that was remembered when the session
 * started.
 */
package com.example.hellojni;

import Utility.com.elr_wifi.FileIO;
import Utility.com.elr_wifi.SettingsManager;

import activities.com.elr_wifi.ECGView;
import activities.com.elr_wifi.R;
import activities.com.elr_wifi.VitalVariables;
import activities.com.elr_wifi.logger.Log4jHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.rey.material.widget.Button;

import database.com.elr_wifi.Devices;
import database.com.elr_wifi.DevicesDbAdapter;
import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;
import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import elletix.vitaltrack.VitalTrackCallback;
import elletix.vitaltrack.VitalTrackServerSocketCommunication;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

public class HelloJni extends AppCompatActivity implements VitalTrackCallback {
    /**
     * Implemented in native-lib, which the static block loads. It is called only after a save
     * completes, with the saved file path and opath, and its int result is put in
     * text_hearttxtnew.
     */
    public native int  heartRateFromJNI(String filepath, String opath);

    private Button play_btn;
    Button save_btn;
    /**
     * Labels that getSecurity returns, chosen by which key-management bits a WifiConfiguration has
     * set.
     */
    public static final String WEP = "WEP";
    public static final String PSK = "PSK";
    public static final String EAP = "EAP";
    public static final String OPEN = "Open";

    /**
     * Built again for each completed save in onLiveECG and inserted through RecordDbAdapter.
     */
    Record record1;

    /**
     * Static so the connection runnables and the callbacks share one instance. It is created in
     * onCreate, which must run before any runnable reads ssid, port, time_intervals or analysis
     * from it.
     */
    static SettingsManager _SettingsManager;
    /**
     * Created in onCreate. This activity is passed to StartConnection as the callback target, so
     * device events arrive in the on... methods below.
     */
    public static VitalTrackServerSocketCommunication realTimeCommunication;


    /**
     * Frames gathered during a save. A new list replaces it whenever a save starts, and it is
     * cleared on exit.
     */
    ArrayList<ArrayList<Integer>> LiveECG_list ;
    /**
     * True while incoming frames are appended for a save. The save button or onStartSaving sets
     * it; it is cleared once the file is written, by Stop, or when the connection fails.
     */
    static boolean startsaving;
    /**
     * counter counts the frames gathered in the current save. patient_id comes from the pID intent
     * extra and selects the patient for the title and for the saved record.
     */
    int counter=0,patient_id;
    /**
     * True from the start of a save until it completes. While it is set, gain changes are refused
     * and back navigation goes through the saving checks.
     */
    public static boolean savestatus;
    ECGView _MonitorView;

    /**
     * lastNetworkId holds the network id from getConnectionInfo().getNetworkId(), taken before
     * switching networks. ecg_data_status counts empty live batches and
     * connection failures, and goes back to 0 when a non-empty batch arrives while saving.
     */
    int lastNetworkId,ecg_data_status;
    Button mRAbutton,mRLbutton,mLAbutton,mLLbutton,mV1button,mV2button,mV3button,mV4button,mV5button,mV6button;
    CountDownTimer mycountdownTimer,timeoutcountDownTimer;
    LinearLayout LiveGraph;
    TextView text_batterystatus;
    TextView text_hearttxt,text_hearttxtnew;
    /**
     * Frames per second. It is multiplied by the configured seconds to give the frame count that
     * ends a save.
     */
    final int samplingrate=500;
    /**
     * Set in onCreate only on Lollipop and later, so connectToSSID and the helpers that use this
     * field are reached only from the Lollipop path. The kitkat runnables fetch their own
     * WifiManager.
     */
    WifiManager lwifiManager;
    /**
     * Stays true unless Wi-Fi was off when capture began. In that case the restore steps switch
     * Wi-Fi off again instead of rejoining lastNetworkId.
     */
    boolean lastconnectionstate = true;
    /**
     * Created with the activity on the main thread, so runnables posted to it, such as
     * launch_dialog, run on the UI thread even when a callback posts them.
     */
    private final Handler handler = new Handler();
    MaterialDialog mMaterialDialog;
    public static String lvtype;
    /**
     * Latest value from onHeartRate. It is written into the record's PULSERATE when a save
     * completes.
     */
    static int HeartRateValue;
    ArrayList<Devices> devicelist = new ArrayList<>();
    /**
     * Lower-cased ids of the registered devices. It is filled once in onCreate and checked in
     * onDeviceID.
     */
    final ArrayList<String> devicelist_device=new ArrayList<String>();
    boolean Rl_off_status = false;
    /**
     * Last id sent by the device. When none has arrived, an empty string is stored in the record
     * instead.
     */
    static String DevID;
    String upload_status;
    String MacID;
    /**
     * Output folder passed to heartRateFromJNI. The .bin files are written to the same eUNO_WiFi
     * folder.
     */
    final String opath= Environment.getExternalStorageDirectory().getPath()+ File.separator +"eUNO_WiFi"+File.separator;
    /**
     * connect_status becomes 1 on onConnectComplete and goes back to 0 when Start is pressed, so
     * the 30 s timeout dialog only appears while no connection of this session has completed.
     * connectionfailed_status is 1 after a failure and 0 after a success.
     */
    static int  connect_status,connectionfailed_status;
    SharedPreferences sharedPref;
    ImageView ivimgnetrange;
    public static volatile boolean stopdemoecg=true;
    static Logger log;
    /**
     * Makes StartNetworkAlarm run once per save. It is 0 until the first saving batch and goes
     * back to 0 when the save ends.
     */
    static int start_count=0;
    String status;



    /**
     * Posted to handler from onDeviceID so that the registration dialog is built on the UI thread.
     */
    private final Runnable launch_dialog = new Runnable()
    {

        @Override
        public void run()
        {

            material_dialog();

        }
    };

    /**
     * Start path for Lollipop and later, posted from the Start button. It remembers the Wi-Fi
     * state, joins the configured device network, starts listening, then reads the standalone and
     * upload flags.
     */
    private Runnable timedTask = new Runnable() {
        @Override
        public void run() {
            log.info("play handler clicked");

            // If Wi-Fi is off, this is recorded so the restore step can switch it off again;
            // otherwise the current network id is remembered so it can be rejoined.
            if (!lwifiManager.isWifiEnabled())
            {
                lastconnectionstate = false;
                lwifiManager.setWifiEnabled(true);
            } else
            {
                // Logs the previously stored id before the next line overwrites it.
                log.info("lastssid" + lastNetworkId);
                lastNetworkId = lwifiManager.getConnectionInfo().getNetworkId();
            }

            String ssid = _SettingsManager.ssid;
            // Adds an open configuration for the settings ssid with top priority, and enables it
            // while disabling the others.
            connectToSSID(ssid);
            lwifiManager.reconnect();

            // Starts the 30 s timeout and the server socket. The preference reads below happen
            // only after Connect returns, and onDeviceID later uses upload_status.
            Connect();
            sharedPref =getApplicationContext().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);

            status= sharedPref.getString(getString(R.string.standalone_status), "");
            upload_status=sharedPref.getString(getString(R.string.upload_status), "");
        }
    };
    /**
     * Restore path for Lollipop and later, posted by Stop.
     */
    private Runnable timedTask_second = new Runnable() {
        @Override
        public void run() {
            log.info("Handler called for disconnection wifi and reconnect to previous network");

            lwifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // If Wi-Fi was off before capture it is turned off again; otherwise the network id
            // remembered in lastNetworkId is enabled again.
            if (!lastconnectionstate) {
                lwifiManager.setWifiEnabled(false);
            } else {
                lwifiManager.enableNetwork(lastNetworkId, true);

            }
        }
    };

    /**
     * Start path below Lollipop. It uses a local WifiManager because the field is not set on those
     * versions, and it joins the network directly instead of through connectToSSID.
     */
    private Runnable kitkattimedTask = new Runnable() {
        @Override
        public void run() {
            log.info("play handler clicked");
            WifiManager lwifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!lwifiManager.isWifiEnabled()) {
                lastconnectionstate = false;
                lwifiManager.setWifiEnabled(true);
            } else {
                log.info("lastssid" + lastNetworkId);
                lastNetworkId = lwifiManager.getConnectionInfo().getNetworkId();
            }

            String ssid = _SettingsManager.ssid;
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // WifiConfiguration expects the SSID text wrapped in double quotes, and KeyMgmt.NONE
            // marks the network as open.
            wifiConfig.SSID = "\"" + ssid + "\"";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int networkId = lwifiManager.addNetwork(wifiConfig);
            // Disconnects first, then enables the new id exclusively and reconnects, so the phone
            // moves to it.
            lwifiManager.disconnect();
            lwifiManager.enableNetwork(networkId, true);
            lwifiManager.reconnect();

            Connect();
            sharedPref = getApplicationContext().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);

            status = sharedPref.getString(getString(R.string.standalone_status), "");
            upload_status = sharedPref.getString(getString(R.string.upload_status), "");
        }
    };

    /**
     * Restore path below Lollipop. It re-enables the remembered network id directly, or switches
     * Wi-Fi off if it was off before.
     */
    public Runnable kitkattimedTask_second = new Runnable() {
        @Override
        public void run() {
            log.info("Handler called for disconnection wifi and reconnect to previous network");

            WifiManager lwifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!lastconnectionstate) {
                lwifiManager.setWifiEnabled(false);
            } else {
                lwifiManager.disconnect();
                lwifiManager.enableNetwork(lastNetworkId, true);
                lwifiManager.reconnect();
            }
        }
    };

    // Used to load the 'native-lib' library on application startup.
    static {
        try {
            // Must load before heartRateFromJNI is called after a save.
            System.loadLibrary("native-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_ecg);
        // Keeps the display on for the whole capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Below Lollipop the field stays null, and the kitkat runnables get their own manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

        } else {

            lwifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // Lifts the StrictMode thread checks for the UI thread, so disk and network work done on
        // it is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        log = Log4jHelper.getLogger("HelloJni");
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle extras = getIntent().getExtras();
        // pID selects the patient; Bundle.getInt gives 0 when the key is absent.
        patient_id =extras.getInt("pID");
        PatientDetailsAdapter pdb = new PatientDetailsAdapter(getBaseContext());
        pdb.open();
        PatientDetailsCL pa=pdb.GetDetailsbyPatientDetailsID(patient_id);
        pdb.close();
        myToolbar.setTitle("Capture ECG" + " " +"("+pa._patientName+")");
        play_btn = (Button) findViewById(R.id.playbutton);
        save_btn = (Button) findViewById(R.id.savebutton);
        mRAbutton = (Button) findViewById(R.id.RAbutton);
        mRLbutton = (Button) findViewById(R.id.RLbutton);
        mLAbutton = (Button) findViewById(R.id.LAbutton);
        mLLbutton = (Button) findViewById(R.id.LLbutton);
        mV1button = (Button) findViewById(R.id.V1button);
        mV2button = (Button) findViewById(R.id.V2button);
        mV3button = (Button) findViewById(R.id.V3button);
        mV4button = (Button) findViewById(R.id.V4button);
        mV5button = (Button) findViewById(R.id.V5button);
        mV6button = (Button) findViewById(R.id.V6button);



        //for TCP/IP coms communication
        realTimeCommunication = new VitalTrackServerSocketCommunication();

        _SettingsManager = new SettingsManager(getApplicationContext());

        LiveGraph = (LinearLayout) findViewById(R.id.ecgview);
        _MonitorView = new ECGView(getApplicationContext());
        LiveGraph.addView(_MonitorView);
        lvtype = _SettingsManager.live_View_type;
        text_hearttxt = (TextView) findViewById(R.id.texthr);
        text_hearttxtnew = (TextView) findViewById(R.id.texthrnew);
        text_batterystatus = (TextView) findViewById(R.id.textbattery);
        ivimgnetrange =(ImageView)findViewById(R.id.imgnetrange);
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clears the stored device id preference every time the screen opens.
        editor.putString(getString(R.string.Get_DeviceId), "");
        editor.apply();

        // devicelist_device is built only here, so a device registered after this point is not
        // recognised in onDeviceID until the activity is created again.
        DevicesDbAdapter d = new DevicesDbAdapter(getApplicationContext());
        d.open();
        devicelist=d.GetAllDevices();
        for(int i=0;i<devicelist.size();i++)
        {
            Devices de=new Devices();
            de=devicelist.get(i);
            de.DEVICEID.toLowerCase();
            devicelist_device.add(de.DEVICEID.toLowerCase());

        }
        d.close();




        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                log.info("play button clicked");
                // The button label is the session state: Start means idle, Stop means connecting
                // or connected.
                if (play_btn.getText().toString().equals("Start")) {
                    connect_status = 0;
                    Snackbar.make(findViewById(android.R.id.content), "Trying to connect...", Snackbar.LENGTH_LONG).setActionTextColor(Color.BLACK).show();

                    // The start path is chosen by API level, to match how lwifiManager was set up
                    // in onCreate.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        handler.post(kitkattimedTask);
                    } else {

                        handler.post(timedTask);
                    }
                    // The label changes at once, before any connection result arrives.
                    play_btn.setText("Stop");
                } else if (play_btn.getText().toString().equals("Stop")) {
                    log.info("stop button clicked");
                   // Clearing startsaving ends any save in progress, so later frames are no longer
                   // collected.
                   save_btn.setEnabled(false);
                    startsaving=false;

                    if(realTimeCommunication!=null) {
                        try {
                            // The alarm is stopped, and the connection is closed 4 s later through
                            // handler, so the command reaches the device without blocking the UI
                            // thread; play stays disabled until then.
                            realTimeCommunication.StopNetworkAlarm();
                            log.info("stop alarm in stop button");
                        }catch (NullPointerException e)
                        {
                            log.error("NullPointerException while stopping ecg");
                            e.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            log.error("Exception while stopping ecg");
                            e.printStackTrace();
                        }
                        final VitalTrackServerSocketCommunication link = realTimeCommunication;
                        play_btn.setEnabled(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                link.StopConnection();
                                play_btn.setEnabled(true);
                            }
                        }, 4000);
                        // Only mycountdownTimer is cancelled here. timeoutcountDownTimer keeps
                        // running, and whether its dialog appears depends on connect_status.
                        if (mycountdownTimer != null) {
                            mycountdownTimer.cancel();
                            mycountdownTimer = null;
                        }
                    }
                    log.info("stopconnection ");
                    play_btn.setText("Start");
                    log.info("start button enabled");

                    // The restore path matches the start path chosen by API level, and runs after
                    // the connection is closed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        handler.postDelayed(timedTask_second, 4000);
                    } else {

                        handler.postDelayed(kitkattimedTask_second, 4000);
                    }
                    // Every lead indicator goes back to the white background that the On callbacks
                    // also use.
                    mRAbutton.setBackgroundColor(Color.WHITE);
                    mLAbutton.setBackgroundColor(Color.WHITE);
                    mRLbutton.setBackgroundColor(Color.WHITE);
                    mLLbutton.setBackgroundColor(Color.WHITE);
                    mV1button.setBackgroundColor(Color.WHITE);
                    mV2button.setBackgroundColor(Color.WHITE);
                    mV3button.setBackgroundColor(Color.WHITE);
                    mV4button.setBackgroundColor(Color.WHITE);
                    mV5button.setBackgroundColor(Color.WHITE);
                    mV6button.setBackgroundColor(Color.WHITE);
                }
            }
        });

        // Manual save: starts a fresh frame list for onLiveECG to fill. Both buttons stay disabled
        // until onLiveECG writes the file and enables them again.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                log.info("clicked save button");
                Toast.makeText(getApplicationContext(), "Saving...", Toast.LENGTH_LONG).show();

                LiveECG_list = new ArrayList<ArrayList<Integer>>();
                startsaving = true;
                savestatus = true;
                counter = 0;
                save_btn.setEnabled(false);
                play_btn.setEnabled(false);
                save_btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        // Save stays disabled until onConnectComplete enables it.
        save_btn.setEnabled(false);

    }

    /**
     * Adds an open, highest-priority configuration and enables it. It returns false when
     * addNetwork gave -1 or when enabling fails.
     */
    public boolean connectToSSID(String networkSSID) {
        WifiConfiguration conf = createOpenWifiConfiguration(networkSSID);

        // addNetwork returns -1 when the configuration is rejected.
        int networkId = lwifiManager.addNetwork(conf);
        log.info("networkId assigned while adding network is " + networkId);
        return enableNetwork(networkSSID, networkId);
    }

    /**
     * Builds an open network entry: quoted SSID, no key management, and a priority above every
     * stored network.
     */
    private WifiConfiguration createOpenWifiConfiguration(String networkSSID) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = formatSSID(networkSSID);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        assignHighestPriority(conf);
        return conf;
    }

    private boolean enableNetwork(String networkSSID, int networkId) {
        // A -1 id falls back to getExistingNetworkId, which returns -1, so this path returns
        // false.
        if (networkId == -1) {
            networkId = getExistingNetworkId(networkSSID);

            if (networkId == -1) {
                return false;
            }
        }
        // Passing true as the second argument enables this network and disables all the others.
        return lwifiManager.enableNetwork(networkId, true);
    }

    // Configured networks are not matched against the SSID; always returns -1.
    private int getExistingNetworkId(String SSID) {
        List<WifiConfiguration> configuredNetworks = lwifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
            }
        }
        return -1;
    }

    /*
    * Gives the new network configuration a priority above every network
    * currently configured on the device.
    * */
    private void assignHighestPriority(WifiConfiguration config) {
        List<WifiConfiguration> configuredNetworks = lwifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                // Worked example: with existing priorities 3, 7 and 5 and a start of 0, the
                // priority goes 0 to 4, then 4 to 8, then stays 8 because 8 is above 5.
                if (config.priority <= existingConfig.priority) {
                    config.priority = existingConfig.priority + 1;
                }
            }
        }
    }

    private static String formatSSID(String networkSSID) {
        // Wraps the name in double quotes, so ECG becomes "ECG" with the quotes included.
        return String.format("\"%s\"", networkSSID);
    }

    private static String trimQuotes(String text) {
        // Removes any run of leading and trailing double quotes. Null or empty text is returned
        // unchanged.
        if (!TextUtils.isEmpty(text)) {
            return text.replaceAll("^\"*", "").replaceAll("\"*$", "");
        }
        return text;
    }

    /**
     * Shown when onDeviceID finds an unregistered device. Exit only dismisses the dialog, so the
     * activity stays open with the connection already stopped.
     */
    public void material_dialog() {
        mMaterialDialog = new MaterialDialog(this)
                .setTitle("Device is not Registred ")
                .setMessage("Connect only for Registred device!")

                .setNegativeButton("Exit", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMaterialDialog.dismiss();
                    }

                });

        mMaterialDialog.show();
    }

    public static String getIpAddress(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo holds the IPv4 address as an int with the first field in the lowest byte, so
        // each 8-bit shift takes the next field. For example, 0x04030201 formats with 1 first and
        // 4 last.
        int ipAddress = wifiInfo.getIpAddress();
        return String.format(
                "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    String getSecurity(WifiConfiguration config) {
        // The checks run in order: WPA-PSK first, then EAP or 802.1X, then WEP if the first WEP
        // key is set, otherwise open.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return EAP;
        }
        return (config.wepKeys[0] != null) ? WEP : OPEN;
    }

    /**
     * Returns the SSID as WifiInfo reports it, or null when Wi-Fi is not connected or the SSID is
     * empty.
     */
    public String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                return connectionInfo.getSSID();
            }
        }
        return ssid;
    }

    public void set_wifi_connection() {
        WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Client Wi-Fi is switched off first. The hotspot is then configured as an open network
        // whose SSID is the unquoted settings ssid.
        if (wifimanager.isWifiEnabled()) {
            wifimanager.setWifiEnabled(false);
        }
        //configuration AP SSID
        WifiConfiguration wificonfig = new WifiConfiguration();
        wificonfig.SSID = _SettingsManager.ssid;

        wificonfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wificonfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wificonfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        try {
            //getting method from Wifimanager class
            Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            //setting Access point configuration and enabling AP
            boolean b = (Boolean) method.invoke(wifimanager, wificonfig, true);

            //getting another method from Wifimanager class
            method = wifimanager.getClass().getMethod("isWifiApEnabled");
            while (!(Boolean) method.invoke(wifimanager)) ;
            //once the Access point is enabled, read its state and configuration and log the SSID
            final Method method2 = wifimanager.getClass().getMethod("getWifiApState");
            int apstate = (Integer) method2.invoke(wifimanager);
            WifiConfiguration netConfig = (WifiConfiguration) wifimanager.getClass().getMethod("getWifiApConfiguration").invoke(wifimanager);
            Log.e("CLIENT", "\nSSID:" + netConfig.SSID + "\n");

        } catch (Exception e) {
            // Reflection failures, such as a hidden method that is missing on this platform, land
            // here and are only logged.
            Log.e(this.getClass().toString(), "", e);
        }
    }

    /**
     * Starts a 30 s timeout with 1 s ticks, then opens the listener on the configured port. Start
     * calls it, and so does every onConnectionFailed.
     */
    public void Connect() {
        log.info("Connect() ");
        timeoutcountDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (connect_status == 0) {

                    int seconds = (int) (millisUntilFinished / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;


                }
            }

            public void onFinish() {
                // Warns only while connect_status is still 0. onConnectComplete does not cancel
                // this timer, so this check is what suppresses the dialog after a connection.
                if (connect_status == 0) {
                    final AlertDialog notConnectedDialog = new AlertDialog.Builder(HelloJni.this,
                            R.style.InvitationDialog)
                            .setNegativeButton("Cancel", null)
                            .create();
                    notConnectedDialog.setMessage("Device not connected.");

                    // The Cancel button is wired in onShow because getButton only returns it once
                    // the dialog is shown. Setting this listener replaces the default dismiss
                    // behaviour.
                    notConnectedDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            android.widget.Button negativeButton = notConnectedDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notConnectedDialog.dismiss();
                                    // Cancelling the timer and finishing the activity close the
                                    // capture screen.
                                    if (timeoutcountDownTimer != null) {
                                        timeoutcountDownTimer.cancel();
                                        timeoutcountDownTimer = null;
                                    }
                                    if (realTimeCommunication != null) {
                                        finish();
                                    }

                                }
                            });


                        }
                    });


                    // Skips showing the dialog when the activity is finishing, because a dialog
                    // cannot attach to a window that is closing.
                    if (!isFinishing()) {

                        notConnectedDialog.show();
                    }
                }

            }


        }.start();
        // A port of 0 is replaced by 9801, and the new value is written back to the settings
        // object.
        if (_SettingsManager.port == 0) {
            _SettingsManager.port = 9801;
        }
        realTimeCommunication.StartConnection(this, _SettingsManager.port);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_capture_ecg, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation during a save goes through the saving checks in onBackPressed.
                // Otherwise it stops the alarm, resets the shared buffer and closes the screen.
                if (savestatus) {
                    onBackPressed();
                } else {
                    if (realTimeCommunication != null) {
                        try {
                            realTimeCommunication.StopNetworkAlarm();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Resets the shared ECG and SpO2 buffer indices so the next capture starts
                    // from an empty buffer.
                    VitalVariables._ContiECGData = null;
                    VitalVariables.diff_pointer = 0;
                    VitalVariables.read_ptr = 0;
                    VitalVariables.write_ptr = 0;
                    VitalVariables.spodiff_pointer = 0;
                    VitalVariables.sporead_ptr = 0;
                    VitalVariables.spowrite_ptr = 0;

                    if (LiveECG_list != null) {
                        LiveECG_list.clear();
                    }
                    finish();


                }


                break;

            case R.id.one:

                // Refused while saving. The gain index in force when the save completes is stored
                // in the record's ISVIEWED.
                if (savestatus) {
                    Toast.makeText(getApplicationContext(), "Please wait while saving.....", Toast.LENGTH_SHORT).show();
                } else {
                    // Menu ids map to gain indices, not multipliers: one gives 1, onepointfive
                    // gives 2, pointfive gives 0 and two gives 3. Removing the view and adding it
                    // back makes LiveGraph lay it out again.
                    ECGView.gain_val = 1;
                    _MonitorView.SetGain(1);
                    LiveGraph.removeView(_MonitorView);
                    LiveGraph.addView(_MonitorView);
                }
                break;
            case R.id.onepointfive:
                if (savestatus) {
                    Toast.makeText(getApplicationContext(), "Please wait while saving.....", Toast.LENGTH_SHORT).show();
                } else {
                    ECGView.gain_val = 2;
                    _MonitorView.SetGain(2);
                    LiveGraph.removeView(_MonitorView);
                    LiveGraph.addView(_MonitorView);
                }
                break;
            case R.id.pointfive:
                if (savestatus) {
                    Toast.makeText(getApplicationContext(), "Please wait while saving.....", Toast.LENGTH_SHORT).show();
                } else {
                    ECGView.gain_val = 0;
                    _MonitorView.SetGain(0);
                    LiveGraph.removeView(_MonitorView);
                    LiveGraph.addView(_MonitorView);

                }
                break;
            case R.id.two:
                if (savestatus) {
                    Toast.makeText(getApplicationContext(), "Please wait while saving.....", Toast.LENGTH_SHORT).show();
                } else {
                    ECGView.gain_val = 3;
                    _MonitorView.SetGain(3);
                    LiveGraph.removeView(_MonitorView);
                    LiveGraph.addView(_MonitorView);

                }
                break;
            default:
                break;
        }


        // Every item, including home after finish, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectComplete() {
        log.info(" onConnectComplete()");
        connect_status = 1;
        connectionfailed_status = 0;
        VitalVariables._ContiECGData = null;
        VitalVariables.diff_pointer = 0;
        VitalVariables.read_ptr = 0;
        VitalVariables.write_ptr = 0;

        VitalVariables.spodiff_pointer = 0;
        VitalVariables.sporead_ptr = 0;
        VitalVariables.spowrite_ptr = 0;


         save_btn.setEnabled(true);
    }

    @Override
    public void onConnectionFailed() {
        // A failure ends the save. The flags are cleared, play is enabled again, ecg_data_status
        // is incremented for onBackPressed, and Connect starts a new 30 s timeout and a new
        // listener.
        if (mycountdownTimer != null) {
            mycountdownTimer.cancel();
            mycountdownTimer = null;
        }
        log.info(" onConnectionFailed() ");

      Snackbar.make(findViewById(android.R.id.content), " Device disconnected...Trying to connect device again.", Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).show();
       save_btn.setEnabled(false);
        savestatus = false;
        startsaving = false;
        start_count = 0;
        play_btn.setEnabled(true);
        save_btn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        connectionfailed_status = 1;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ecg_data_status++;
        Connect();

    }

    @Override
    public void onDeviceID(String deviceID) {
        log.info("onDeviceID " + deviceID);
        DevID = deviceID;
        Log.d("Connect", "DeviceID" + deviceID);
        // The device is checked against the registered list only when the upload preference reads
        // upload.
        if (upload_status.equals("upload")) {
            if (deviceID != null) {
                Devices d = new Devices();
                d.DEVICEID = deviceID;
                // The comparison ignores case because both sides are lower-cased.
                if (!(devicelist_device.contains(d.DEVICEID.toLowerCase()))) {
                    try {
                        // An unknown device stops the alarm, waits 4 s, closes the connection, and
                        // then shows the dialog through handler.
                        realTimeCommunication.StopNetworkAlarm();
                        log.info("stop alarm in stop button");
                        Thread.sleep(4000);
                    } catch (NullPointerException e) {
                        log.error("NullPointerException while stopping ecg");
                        e.printStackTrace();
                    } catch (Exception e) {
                        log.error("Exception while stopping ecg");
                        e.printStackTrace();
                    }
                    realTimeCommunication.StopConnection();
                    handler.post(launch_dialog);
                }


            }
        }
    }

    @Override
    public void onMacID(String macID) {
        MacID = macID;
        System.out.print("Macid" + macID);
    }

    @Override
    public void onBatteryStatus(int BatteryLevel) {
        // The level is shown with a percent sign, so 85 becomes 85%.
        text_batterystatus.setText(BatteryLevel+"%");
    }

    @Override
    public void onShowSignalStrength(int wifiSignalLevel) {
        log.info("onShowSignalStrength "+wifiSignalLevel);
        // Levels 0 to 4 each pick a range icon. Any other value leaves the current icon in place.
        switch (wifiSignalLevel) {
            case 0:
                ivimgnetrange.setImageResource(R.drawable.range0);
                break;
            case 1:
                ivimgnetrange.setImageResource(R.drawable.range1);
                break;
            case 2:
                ivimgnetrange.setImageResource(R.drawable.range2);
                break;
            case 3:
                ivimgnetrange.setImageResource(R.drawable.range3);
                break;
            case 4:
                ivimgnetrange.setImageResource(R.drawable.range4);
                break;

            default:
                break;

        }
    }

    /**
     * The SpO2, NIBP, spirometry and other status callbacks have empty bodies here. This screen
     * reacts only to ECG, leads, heart rate, battery, signal and device information.
     */
    @Override
    public void onSPO2(int SPO2) {

    }

    @Override
    public void onNIBPTimeout() {

    }

    @Override
    public void onCuffMissing() {

    }

    @Override
    public void onNIBPReading() {

    }

    @Override
    public void onSignaltoostrong() {

    }

    @Override
    public void onInflating() {

    }

    @Override
    public void onNoFinger() {

    }

    @Override
    public void onLeadsOFF() {

    }

    @Override
    public void onCheckingCuff() {

    }

    @Override
    public void onExcessiveMotion() {

    }

    @Override
    public void onCheckingLeak() {

    }

    @Override
    public void onCalibrating() {

    }

    @Override
    public void onMode(int modeNo) {

    }

    @Override
    public void onPulseSearch() {

    }

    @Override
    public void onWeakPulse() {

    }

    @Override
    public void onNIBPData(int Systolic, int Diastolic) {

    }

    @Override
    public void onCuffOversize() {

    }

    @Override
    public void onCheckingPulse() {

    }

    @Override
    public void onReleasing() {

    }

    @Override
    public void onProjectedSystolic() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onOverPressure() {

    }

    @Override
    public void onNIBPReady() {

    }

    @Override
    public void onLowPerfusion() {

    }

    @Override
    public void onLeak() {

    }

    @Override
    public void onProbeAbsent() {

    }

    @Override
    public void onCuffUndersize() {

    }

    @Override
    public void onBPError() {

    }

    @Override
    public void onNIBPHardwareerror() {

    }

    @Override
    public void onNIBPFlowError() {

    }

    /**
     * Off callbacks paint the lead green with teal text, and On callbacks paint it white with red
     * text. Every lead below has the same pair.
     */
    @Override
    public void onRAOff() {

        mRAbutton.setBackgroundColor(Color.GREEN);
        mRAbutton.setTextColor(Color.rgb(0, 128, 128));

    }

    @Override
    public void onRAOn() {

        mRAbutton.setBackgroundColor(Color.WHITE);
        mRAbutton.setTextColor(Color.RED);

    }


    @Override
    public void onLAOff() {
        mLAbutton.setBackgroundColor(Color.GREEN);
        mLAbutton.setTextColor(Color.rgb(0, 128, 128));
    }

    @Override
    public void onLAOn() {
        mLAbutton.setBackgroundColor(Color.WHITE);
        mLAbutton.setTextColor(Color.RED);

    }

    @Override
    public void onRLOff() {
        mRLbutton.setBackgroundColor(Color.GREEN);
        mRLbutton.setTextColor(Color.rgb(0, 128, 128));
    }

    @Override
    public void onRLOn() {
        // RL is the only lead that also records its state in a flag; the others only change
        // colour.
        Rl_off_status = true;
        mRLbutton.setBackgroundColor(Color.WHITE);
        mRLbutton.setTextColor(Color.RED);

    }

    @Override
    public void onLLOff() {
        mLLbutton.setBackgroundColor(Color.GREEN);
        mLLbutton.setTextColor(Color.rgb(0, 128, 128));
    }

    @Override
    public void onLLOn() {
        mLLbutton.setBackgroundColor(Color.WHITE);
        mLLbutton.setTextColor(Color.RED);

    }

    @Override
    public void onV1Off() {
        mV1button.setBackgroundColor(Color.GREEN);
        mV1button.setTextColor(Color.rgb(0, 128, 128));

    }

    @Override
    public void onV1On() {
        mV1button.setBackgroundColor(Color.WHITE);
        mV1button.setTextColor(Color.RED);

    }

    @Override
    public void onV2Off() {
        mV2button.setBackgroundColor(Color.GREEN);
        mV2button.setTextColor(Color.rgb(0, 128, 128));

    }

    @Override
    public void onV2On() {
        mV2button.setBackgroundColor(Color.WHITE);
        mV2button.setTextColor(Color.RED);

    }

    @Override
    public void onV3Off() {
        mV3button.setBackgroundColor(Color.GREEN);
        mV3button.setTextColor(Color.rgb(0, 128, 128));

    }

    @Override
    public void onV3On() {
        mV3button.setBackgroundColor(Color.WHITE);
        mV3button.setTextColor(Color.RED);

    }

    @Override
    public void onV4Off() {
        mV4button.setBackgroundColor(Color.GREEN);
        mV4button.setTextColor(Color.rgb(0, 128, 128));

    }

    @Override
    public void onV4On() {
        mV4button.setBackgroundColor(Color.WHITE);
        mV4button.setTextColor(Color.RED);

    }

    @Override
    public void onV5Off() {
        mV5button.setBackgroundColor(Color.GREEN);
        mV5button.setTextColor(Color.rgb(0, 128, 128));

    }

    @Override
    public void onV5On() {
        mV5button.setBackgroundColor(Color.WHITE);
        mV5button.setTextColor(Color.RED);

    }

    @Override
    public void onV6Off() {
        mV6button.setBackgroundColor(Color.GREEN);
        mV6button.setTextColor(Color.rgb(0, 128, 128));

    }

    @Override
    public void onV6On() {
        mV6button.setBackgroundColor(Color.WHITE);
        mV6button.setTextColor(Color.RED);

    }

    @Override
    protected void onDestroy() {
        log.info("onDestroy()");
        // While a save is running, onBackPressed is called first. Then, in either case, if the
        // session is still running, this closes the connection, restores the remembered Wi-Fi
        // state and resets the shared buffers.
        if (savestatus) {
            onBackPressed();
            super.onDestroy();
        } else {
            super.onDestroy();
        }
        if (play_btn.getText().toString().equals("Stop")) {
            if (realTimeCommunication != null) {
                realTimeCommunication.StopConnection();
            }
            play_btn.setText("Start");
            save_btn.setEnabled(false);

            WifiManager lwifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Same restore rule as Stop: Wi-Fi is switched off if it was off before; otherwise
            // the phone rejoins the network id in lastNetworkId.
            if (!lastconnectionstate) {
                lwifiManager.setWifiEnabled(false);
            } else {
                lwifiManager.disconnect();
                lwifiManager.enableNetwork(lastNetworkId, true);
                lwifiManager.reconnect();
            }

            VitalVariables._ContiECGData = null;
            VitalVariables.diff_pointer = 0;
            VitalVariables.read_ptr = 0;
            VitalVariables.write_ptr = 0;

            VitalVariables.spodiff_pointer = 0;
            VitalVariables.sporead_ptr = 0;
            VitalVariables.spowrite_ptr = 0;
            log.info("onDestroy clicked  after enbling stop button ");
        }

    }


    @Override
    public void onLiveECG(ArrayList<ArrayList<Integer>> LiveECG_list1) {
        // Receives a batch of frames. Each frame goes into the ring buffer, and while saving the
        // whole batch is also kept until the configured duration is reached, at which point the
        // file and the record are written.
        log.info("onLiveECG ");

        try {
        for (int i = 0; i < LiveECG_list1.size(); i++) {

            // The boxed Integers of each frame are converted to an int[] for the buffer.
            int[] EcgArray = ArrayUtils.toPrimitive(LiveECG_list1.get(i).toArray(new Integer[LiveECG_list1.get(i).size()]));


            // The buffer is created on the first frame with 1000 rows. Each row is then replaced
            // by that frame's own array, so the frame length can vary.
            if (VitalVariables._ContiECGData == null) {
                VitalVariables._ContiECGData = new int[1000][EcgArray.length];
            }
            VitalVariables._ContiECGData[VitalVariables.write_ptr] = EcgArray;
            if (EcgArray != null) {
                Log.d("onLiveECG", ArrayUtils.toString(EcgArray));
            }
            VitalVariables.write_ptr++;
            VitalVariables.diff_pointer++;
            // write_ptr wraps to 0 after row 999. diff_pointer is only incremented here and is
            // reset to 0 by the connection and exit paths.
            if (VitalVariables.write_ptr >= VitalVariables._ContiECGData.length)
                VitalVariables.write_ptr = 0;


        }

            // Any non-empty batch resets ecg_data_status, and empty batches increase it.
            // onBackPressed uses it to let the user leave a save that has stalled.
            if (startsaving) {
                if(LiveECG_list1.size()>0) {
                    ecg_data_status = 0;

                    Log.e("datalent  :", "datacount" + ecg_data_status);
                }else{
                    ecg_data_status++;
                    Log.e("datalent  :", "datacount" + ecg_data_status);
                }

                log.info("startsaving ");
            if (start_count == 0) {

                if(realTimeCommunication!=null) {
                    realTimeCommunication.StartNetworkAlarm();
                }
                log.info("StartNetworkAlarm while saving");
                start_count=1;

            }

            // The whole batch is appended and counter grows by its size, so three batches of 250
            // frames bring it to 750.
            LiveECG_list.addAll(LiveECG_list1);
            counter = counter + LiveECG_list1.size();


            // time_intervals is text such as 10 sec. Removing " sec" and parsing gives 10, so the
            // save ends after 10 × 500 = 5000 frames, and any surplus from the last batch is kept
            // as well. Non-numeric text throws NumberFormatException, which the catch at the end
            // of the method handles.
            if (counter >= ((Integer.valueOf((_SettingsManager.time_intervals.replace(" sec", ""))) * samplingrate))) {
                if(realTimeCommunication!=null) {
                    realTimeCommunication.StopSaving();
                }
                FileIO ecgWriter = null;
                PatientDetailsAdapter pdb1 = new PatientDetailsAdapter(getBaseContext());
                pdb1.open();
                PatientDetailsCL pa = pdb1.GetDetailsbyPatientDetailsID(patient_id);
                pdb1.close();
                // Blood pressure and text fields get fixed defaults, and ISVIEWED receives the
                // current gain index.
                record1 = new Record();
                record1.setPatientDetails(pa);
                record1.ANALYSIS = "";
                record1.AUTO_INTERPRETATION = "";
                record1.BPDIA = 0;
                record1.BPMEAN = 0;
                record1.BPSYS = 0;
                record1.BPDIA = 0;
                record1.COMMENTS = "";
                record1.DEVICE_TYPE = 1;
                record1.COMMENTS = "NA";
                record1.ISVIEWED = ECGView.gain_val;
                record1.DEVICE_RECORDED_DATETIME = new Date();
                if (DevID != null) {
                    record1.DEVICEID = DevID;
                } else {
                    record1.DEVICEID = "";
                }


                // Each frame becomes 18 bytes: the two header bytes, then eight channels taken
                // from frame indices 1, 2, 6, 7, 8, 9, 10 and 11, two 7-bit bytes each. Every
                // frame therefore needs at least 12 values.
                ArrayList<Byte> encodeddata = new ArrayList<>();
                for (int i = 0; i < LiveECG_list.size(); i++) {
                    ArrayList<Integer> frame1 = LiveECG_list.get(i);
                    // frame header
                    encodeddata.add((byte) 0xF1);
                    encodeddata.add((byte) 0x10);

                    // 3000 is added to every sample before it is split, so the stored pair holds
                    // the sample plus 3000.
                    int offset=3000;
                    //CH1
                    int dataToSend1 = frame1.get(1) + offset;
                    // The high 7 bits come first, then the low 7 bits. A sample of 100 gives 3100,
                    // where 3100 >> 7 = 24 and 3100 & 0x7F = 28, and 24 × 128 + 28 = 3100. Only
                    // values from 0 to 16383 after the offset fit in the two bytes; higher bits
                    // are dropped.
                    byte highBits1 = (byte) ((dataToSend1 >> 7) & 0x7F);
                    byte lowBits1 = (byte) (dataToSend1 & 0x7F);
                    encodeddata.add(highBits1);
                    encodeddata.add(lowBits1);

                    //CH2
                    int dataToSend2 = frame1.get(2) + offset;
                    byte highBits2 = (byte) ((dataToSend2 >> 7) & 0x7F);
                    byte lowBits2 = (byte) (dataToSend2 & 0x7F);
                    encodeddata.add(highBits2);
                    encodeddata.add(lowBits2);

                    //CH3
                    int dataToSend3 = frame1.get(6) + offset;
                    byte highBits3 = (byte) ((dataToSend3 >> 7) & 0x7F);
                    byte lowBits3 = (byte) (dataToSend3 & 0x7F);
                    encodeddata.add(highBits3);
                    encodeddata.add(lowBits3);

                    //CH4
                    int dataToSend4 = frame1.get(7) + offset;
                    byte highBits4 = (byte) ((dataToSend4 >> 7) & 0x7F);
                    byte lowBits4 = (byte) (dataToSend4 & 0x7F);
                    encodeddata.add(highBits4);
                    encodeddata.add(lowBits4);

                    //CH5
                    int dataToSend5 = frame1.get(8) + offset;
                    byte highBits5 = (byte) ((dataToSend5 >> 7) & 0x7F);
                    byte lowBits5 = (byte) (dataToSend5 & 0x7F);
                    encodeddata.add(highBits5);
                    encodeddata.add(lowBits5);

                    //CH6
                    int dataToSend6 = frame1.get(9) + offset;
                    byte highBits6 = (byte) ((dataToSend6 >> 7) & 0x7F);
                    byte lowBits6 = (byte) (dataToSend6 & 0x7F);
                    encodeddata.add(highBits6);
                    encodeddata.add(lowBits6);

                    //CH7
                    int dataToSend7 = frame1.get(10) + offset;
                    byte highBits7 = (byte) ((dataToSend7 >> 7) & 0x7F);
                    byte lowBits7 = (byte) (dataToSend7 & 0x7F);
                    encodeddata.add(highBits7);
                    encodeddata.add(lowBits7);

                    //CH8
                    int dataToSend8 = frame1.get(11) + offset;
                    byte highBits8 = (byte) ((dataToSend8 >> 7) & 0x7F);
                    byte lowBits8 = (byte) (dataToSend8 & 0x7F);
                    encodeddata.add(highBits8);
                    encodeddata.add(lowBits8);

                }

                // Copies the boxed list into the byte array that FileIO writes, so 5000 frames
                // give 90000 bytes.
                byte[] datawd = new byte[encodeddata.size()];
                int k = 0;

                for (Byte b : encodeddata) {
                    datawd[k++] = b.byteValue();
                }

                DateFormat DF = new DateFormat();
                boolean written = false;
                try {
                    log.info("Ecg file start to create");
                    ecgWriter = new FileIO();
                    // The file is named from the record time in yyyyMMddHHmmss form, where HH in
                    // Android's DateFormat is the 24-hour clock hour.
                    ecgWriter.SetFilename(Environment.getExternalStorageDirectory() + File.separator + "eUNO_WiFi"+File.separator + DF.format("yyyyMMddHHmmss", record1.DEVICE_RECORDED_DATETIME) + ".bin");
                    ecgWriter.OpenFile();
                    ecgWriter.writeToFile(datawd);
                    ecgWriter.CloseFile();
                    written = true;
                    log.info("Ecg filecreation complete");
                } catch (OutOfMemoryError e) {
                    log.error("OutOfMemoryError");
                    e.printStackTrace();
                } catch (StringIndexOutOfBoundsException e) {
                    log.error("StringIndexOutOfBoundsException");
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    log.error("ArrayIndexOutOfBoundsException");
                    e.printStackTrace();
                } catch (Exception e) {
                    log.error("Exception while saving data");
                    e.printStackTrace();
                }

                // The path stored is the one set on ecgWriter, and PULSERATE takes the latest
                // onHeartRate value. The record is kept only when the file was written.
                record1.ECGFILE = ecgWriter.GetFilename();
                record1.PULSERATE = HeartRateValue;


                RecordDbAdapter db = new RecordDbAdapter(getBaseContext());
                db.open();
                log.info("deviceID" + record1.DEVICEID);
                if (written) {
                    db.InsertRecord(record1);
                }
                db.close();
                // Manual saving is enabled again here; play comes back below once the flags are
                // cleared.
                save_btn.setEnabled(true);



                    Toast.makeText(getApplicationContext(), written ? "Saved Data Successfully" : "Saving Data Failed", Toast.LENGTH_SHORT).show();


                    try {
                        // With analysis ON, the saved file and opath go to the native routine and
                        // its int result is shown for 4 s; a file not written is not analysed.
                        if (written && _SettingsManager.analysis.equals("ON")) {
                            text_hearttxtnew.setText(String.valueOf(heartRateFromJNI(record1.ECGFILE, opath)));
                            log.info("analysis start called heartRateFromJNI");
                        }
                    } catch (Exception e) {
                        log.error("exception occured while calling heartRateFromJNI");
                        e.printStackTrace();
                    }


                // Resetting these ends the save, so later batches only fill the ring buffer, and a
                // new save can begin.
                startsaving = false;
                savestatus=false;
                start_count=0;
                play_btn.setEnabled(true);
                save_btn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        text_hearttxtnew.setText("");
                    }
                }, 4000);

            }

        }

        } catch (ArrayIndexOutOfBoundsException e) {
            // An error anywhere in buffering or saving is logged and the rest of the batch is
            // skipped. Flags set before the error keep their values.
            log.error("ArrayIndexOutOfBoundsException exception occured while saving");
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            log.error("StringIndexOutOfBoundsException exception occured while saving");
            e.printStackTrace();
        } catch (NumberFormatException e) {
            log.error("NumberFormatException exception occured while saving");
            e.printStackTrace();
        } catch (Exception e) {
            log.error("generic exception occured while saving");
            e.printStackTrace();
        }
    }

    @Override
    public void onProjectedDiastolic() {

    }

    @Override
    public void onLiveSPO2(ArrayList<Byte> LiveSPO21) {

    }

    @Override
    public void onHeartRate(int HeartRate) {

        log.info("onHeartRate() called" + HeartRate);
            // Stored for the next saved record and shown in the HR label.
            HeartRateValue = HeartRate;
            text_hearttxt.setText("HR (bpm) : " +String.valueOf( HeartRate));
    }

    @Override
    public void onSPIROValue(Float FVC, Float FEV1, Float PEF, Float FEV1_percentage) {

    }

    @Override
    public void onTubeBlocked() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copies the view's current gain into ECGView.gain_val_pluse each time the screen resumes.
        ECGView.gain_val_pluse = _MonitorView.GetGain();


    }

    @Override
    public void onStartSaving() {
        // Save started by the device: marks saving and, unless a save is already collecting,
        // starts a fresh frame list, resets counter and disables play. Unlike the save button, it
        // leaves save_btn as it is.
        log.info("in onStartSaving method");
        if (!savestatus) {
            Log.d("saves", "save status in onstarts" + savestatus);
            savestatus = true;
        }
        if (!(startsaving)) {
            Snackbar.make(findViewById(android.R.id.content), "Please Wait while Saving.", Snackbar.LENGTH_LONG).setActionTextColor(Color.BLACK).show();
            LiveECG_list = new ArrayList<ArrayList<Integer>>();


            log.info("startsaving while status true and size is" + LiveECG_list.size());
            startsaving = true;
            counter = 0;
            play_btn.setEnabled(false);
        }
    }

    @Override
    public void onVersionNumerReceived(String versionNamer) {
         log.info("onVersionNumerReceived method called");
        // The device's string gets a 4. prefix, so 12 is stored as 4.12 under m_version.
        String mVersionNumber= "4."+versionNamer;

        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("m_version", mVersionNumber);
        editor.apply();
    }

    @Override
    public void onBackPressed() {

        log.info("onBackPressed method called");
        Log.d("saves", "save status in onback" + savestatus);
        // During a save, leaving is allowed only once the phone is back on the network id
        // remembered in lastNetworkId; otherwise a toast asks the user to wait. When ecg_data_status >
        // 0, savestatus is cleared first.
        if (savestatus) {
            if(ecg_data_status>0) {
                savestatus = false;
            }
            WifiManager lwifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int connectednetwork = lwifiManager.getConnectionInfo().getNetworkId();
            if (connectednetwork == lastNetworkId) {
                savestatus = false;
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                try {
                    if(realTimeCommunication!=null) {
                        realTimeCommunication.StopNetworkAlarm();
                    }
                    log.info("onbackpressed after stop alarm");
                }catch (NullPointerException e)
                {
                    log.error("NullPointerException in onbackpressed");
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    log.error("Exception in onbackpressed");
                    e.printStackTrace();
                }

                VitalVariables._ContiECGData = null;
                VitalVariables.diff_pointer = 0;
                VitalVariables.read_ptr = 0;
                VitalVariables.write_ptr = 0;

                VitalVariables.spodiff_pointer = 0;
                VitalVariables.sporead_ptr = 0;
                VitalVariables.spowrite_ptr = 0;
                if(LiveECG_list!=null) {
                    LiveECG_list.clear();
                    log.info("list clear in onbackpressed");
                }
                if (mycountdownTimer != null) {
                    mycountdownTimer.cancel();
                    mycountdownTimer = null;
                }
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Saving is Going On Please Wait...", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Outside a save, the superclass handles back first, and then the alarm is stopped and
            // the shared buffers and timer are cleared. A null realTimeCommunication ends up in
            // the NullPointerException catch.
            super.onBackPressed();
            savestatus = false;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            try {
                realTimeCommunication.StopNetworkAlarm();
                log.info("onbackpressed after stop alarm");
            }catch (NullPointerException e)
            {
                log.error("NullPointerException in onbackpressed");
                e.printStackTrace();
            }
            catch (Exception e)
            {
                log.error("Exception in onbackpressed");
                e.printStackTrace();
            }

           VitalVariables._ContiECGData = null;
            VitalVariables.diff_pointer = 0;
            VitalVariables.read_ptr = 0;
            VitalVariables.write_ptr = 0;

            VitalVariables.spodiff_pointer = 0;
            VitalVariables.sporead_ptr = 0;
            VitalVariables.spowrite_ptr = 0;
            if(LiveECG_list!=null) {
                LiveECG_list.clear();
                log.info("list clear in onbackpressed");
            }
            if (mycountdownTimer != null) {
                mycountdownTimer.cancel();
                mycountdownTimer = null;
            }
            finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
