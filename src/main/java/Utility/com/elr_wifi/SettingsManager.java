package Utility.com.elr_wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, read once from the default shared preferences (keys are the field names;
 * port is stored as text). A port of 0 means "not set": the callers then use 9801.
 */
public class SettingsManager {

    public String ssid;
    public int port;
    public String time_intervals;
    public String analysis;
    public String gainvalue;
    public String live_View_type;
    public String device_type;
    public String longlead_type;
    public String offgrid;
    public String print_type;
    /** The web service address; static so WCFCall reads it without a context. */
    public static String service_url = "http://www.service.example/WCFService.svc/";

    public SettingsManager(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ssid = prefs.getString("ssid", "ELLETIX-P2P");
        String portText = prefs.getString("port", "0");
        port = portText.trim().isEmpty() ? 0 : Integer.parseInt(portText.trim());
        time_intervals = prefs.getString("time_intervals", "10 sec");
        analysis = prefs.getString("analysis", "OFF");
        gainvalue = prefs.getString("gainvalue", "1");
        live_View_type = prefs.getString("live_View_type", "3 x 4");
        device_type = prefs.getString("device_type", "eUno-WiFi");
        longlead_type = prefs.getString("longlead_type", "II");
        offgrid = prefs.getString("offgrid", "OFF");
        print_type = prefs.getString("print_type", "3 x 4");
        service_url = prefs.getString("service_url", service_url);
    }
}
