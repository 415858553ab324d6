/*
 * A started service that checks the local database on a worker thread for records with ISUPLOADED
 * 0. It then runs the UploadAll upload that matches the configured device type and broadcasts one
 * of two actions before stopping itself. onStartCommand returns at once, while the work and
 * stopSelf happen on the thread.
 */
package activities.com.elr_wifi.upload;

import Utility.com.elr_wifi.SettingsManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import java.util.ArrayList;

/**
 * Uploads every un-uploaded ECG off the UI thread, then tells Upload_Receiver how it went.
 */
public class UploderService extends Service {

    /**
     * Sent when the upload step reports false; ACTION_ALREADY is sent when the list was empty or
     * the upload step reported true.
     */
    static final String ACTION_UPLOADED = "com.elr.uploader.action.UPLOADALL.SERVER";
    static final String ACTION_ALREADY = "com.elr.uploader.action.UPLOADALL.T0.SERVER.ALREADY";

    public static Intent newSvcIntent(Context context) {
        return new Intent(context, UploderService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                UploadAll uploadAll = new UploadAll();
                String deviceType = new SettingsManager(context).device_type;
                RecordDbAdapter recordDbAdapter = new RecordDbAdapter(context);
                recordDbAdapter.open();
                ArrayList<Record> pending = recordDbAdapter.getUnUploadedECG();
                // The pending list only decides whether to upload at all, and the database is
                // closed again before uploading.
                recordDbAdapter.close();
                boolean nothingLeft;
                if (pending == null || pending.isEmpty()) {
                    nothingLeft = true;
                } else if (deviceType.equals("eUno-WiFi")) {
                    nothingLeft = uploadAll.uploadALL(context, deviceType);
                } else {
                    nothingLeft = uploadAll.UsbuploadALL(context, deviceType);
                }
                // a manifest receiver only gets explicit broadcasts
                Intent done = new Intent(nothingLeft ? ACTION_ALREADY : ACTION_UPLOADED);
                done.setPackage(context.getPackageName());
                sendBroadcast(done);
                // Stopping with this startId leaves the service running if a later start request
                // arrived in the meantime.
                stopSelf(startId);
            }
        }, "UploderService").start();
        // A killed process does not restart the service, so the next upload needs a new start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
