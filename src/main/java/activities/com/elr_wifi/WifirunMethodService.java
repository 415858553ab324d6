package activities.com.elr_wifi;

import Utility.com.elr_wifi.SettingsManager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

public class WifirunMethodService extends IntentService {
SettingsManager settingsManager;
	public WifirunMethodService() {
		super("myservices");
	}
	 boolean lastconnectionstate=true;
	int lastNetworkId;
	@Override
protected void onHandleIntent(Intent intent) {
	settingsManager = new SettingsManager(getApplicationContext());
	WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	// If Wi-Fi is off, it is switched on and the flag is cleared; otherwise the current network id
	// is kept in lastNetworkId.
	if(!wifiManager.isWifiEnabled())
	{
		lastconnectionstate=false;
		wifiManager.setWifiEnabled(true);
		// addNetwork fails (-1) until the radio is on, so it waits for that, 10 s at most.
		for(int i=0;i<100 && !wifiManager.isWifiEnabled();i++)
		{
			SystemClock.sleep(100);
		}
	}
	else
	{
		lastNetworkId=wifiManager.getConnectionInfo().getNetworkId();
	}

	// open network, no key management
	WifiConfiguration wifiConfig = new WifiConfiguration();

	// WifiConfiguration expects a plain-text SSID wrapped in double quotes; without them the name
	// is read as a hex string.
	wifiConfig.SSID= "\"" +settingsManager.ssid + "\"";
	wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	int netId = wifiManager.addNetwork(wifiConfig);
	wifiManager.enableNetwork(netId, true);
	wifiManager.reconnect();
}

public void  Connect()
{
	// A port of 0 means unset, so it falls back to 9801.
	if(settingsManager.port==0)
	{
		settingsManager.port=9801;
	}
	Log.d("Connect", "Connectionport" + settingsManager.port);
	Log.d("ssid", "ssid"+settingsManager.ssid);
}

}
