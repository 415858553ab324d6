/*
 * Chains three flows in one test, each feeding the next. Registration stores the device; the
 * device's ID then goes on a patient record with a freshly written ECG file; that record is
 * uploaded and finally answered through the preview screen. It borrows OnlineTest's static helpers
 * for network state, main-looper idling, polling and reloading a record, with longer limits of up
 * to two minutes. It asserts nothing, so a failed step shows up as a timeout or in what it prints.
 */
package activities.com.elr_wifi;

import static activities.com.elr_wifi.OnlineTest.idle;
import static activities.com.elr_wifi.OnlineTest.network;
import static activities.com.elr_wifi.OnlineTest.stored;
import static activities.com.elr_wifi.OnlineTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import activities.com.elr_wifi.upload.UploderService;

import database.com.elr_wifi.Devices;
import database.com.elr_wifi.DevicesDbAdapter;
import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;
import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import stubs.EcgDeviceStandIn;

/**
 * The online jobs run by hand (README) against the stand-ins started by hand: device registration, upload and the
 * record reply. The app keeps its fixed service and record addresses; the JVM's proxy settings and trust store, given
 * with -Dtest.jvm.extra, lead them to the web-service stand-in. Registration waits up to two minutes for the ECG
 * device stand-in on the capture port (9801); the ECG uploaded is five seconds of the device stand-in's waveform.
 * Prints what the screens show. Run on its own with -Dtest=OnlineRun; the suite leaves it out (its name does not
 * end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineRun {

    /**
     * The Robolectric application, used for broadcasts, started intents and the database adapters.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Mobile data is reported as the active network before the screen opens, as in OnlineTest.
        network(ConnectivityManager.TYPE_MOBILE);
        Connection_Activity screen = Robolectric.buildActivity(Connection_Activity.class).setup().get();
        screen.findViewById(R.id.connect).performClick();
        System.out.println("Device registration: waiting for the ECG device stand-in on port 9801");
        TextView id = screen.findViewById(R.id.deviceid_text);
        waitFor(() -> id.getText().length() > 0, 120);
        System.out.println("  " + id.getText() + "; the phone's network is back");
        // Reporting mobile data again and broadcasting the change lets the screen run the service
        // check, which opens the next screen when the device is known.
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The started activity is only peeked here, so the print below can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15);
        DevicesDbAdapter devices = new DevicesDbAdapter(app);
        devices.open();
        // The run relies on registration having stored the device, since its ID and SP id are read
        // from it below.
        Devices device = devices.GetDeviceBYID();
        devices.close();
        System.out.println("  registered " + device.DEVICEID + " with SP id " + device.SPID + "; opens "
                + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());

        PatientDetailsCL patient = new PatientDetailsCL();
        patient._patientName = "Ravi";
        patient._lastName = "Kumar";
        patient._age = 54;
        patient._gender = "Male";
        PatientDetailsAdapter patients = new PatientDetailsAdapter(app);
        patients.open();
        patients.InsertPatientDetails(patient);
        patients.close();
        Record record = new Record();
        record.DEVICEID = device.DEVICEID;
        record.DEVICE_TYPE = 1;
        // Drops the milliseconds, so 1700000000123 becomes 1700000000000, matching the whole
        // seconds that the upload and reply times carry.
        record.DEVICE_RECORDED_DATETIME = new Date(System.currentTimeMillis() / 1000 * 1000);
        // The ECG file is named after the recording time in epoch milliseconds.
        record.ECGFILE = new File(app.getFilesDir(), record.DEVICE_RECORDED_DATETIME.getTime() + ".bin").getPath();
        record.setPatientDetails(patient);
        EcgDeviceStandIn waveform = new EcgDeviceStandIn(device.DEVICEID);
        try (FileOutputStream out = new FileOutputStream(record.ECGFILE)) {
            // Writes one device frame per sample, five seconds' worth in all.
            for (int i = 0; i < 5 * EcgDeviceStandIn.SAMPLE_RATE; i++) out.write(waveform.nextEcgFrame());
        }
        RecordDbAdapter records = new RecordDbAdapter(app);
        records.open();
        records.InsertRecord(record);
        records.close();

        System.out.println("Upload (the list's upload item) of an ECG of " + patient._patientName + " " + patient._lastName);
        Navigation_Activity list = Robolectric.buildActivity(Navigation_Activity.class).setup().get();
        idle();
        shadowOf(list).clickMenuItem(R.id.menu_upload);
        // The dialog showing now is kept so the wait below can tell the result dialog apart from
        // it.
        Dialog shown = ShadowDialog.getLatestDialog();
        // The menu item only asks for the service and Robolectric does not run it, so the test
        // builds and starts it from that intent.
        Robolectric.buildService(UploderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null, 30);
        System.out.println("  " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());

        System.out.println("Record reply (the share button)");
        // visible() attaches the window so the list can be measured and laid out.
        EcgPreviewActivity preview = Robolectric.buildActivity(EcgPreviewActivity.class,
                new Intent(app, EcgPreviewActivity.class).putExtra("PD", patient.ID)).setup().visible().get();
        RecyclerView rows = preview.findViewById(R.id.my_recycler_view);
        waitFor(() -> rows.getAdapter() != null, 15);
        // Laying out at 1080 × 1920 makes the list create its first row, whose share button is
        // clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        idle();
        rows.getChildAt(0).findViewById(R.id.ivbtnshare).performClick();
        // stored reloads the record from the database on every poll, so the wait sees the reply
        // once it is saved.
        waitFor(() -> stored(record).COMMENTS != null, 30);
        System.out.println("  stored: comments \"" + stored(record).COMMENTS + "\", interpretation \"" + stored(record).INTERPRETATION + "\"");
    }
}
