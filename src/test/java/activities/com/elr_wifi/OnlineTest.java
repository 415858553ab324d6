package activities.com.elr_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import activities.com.elr_wifi.upload.UploderService;

import database.com.elr_wifi.Devices;
import database.com.elr_wifi.DevicesDbAdapter;
import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;
import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.EcgDeviceStandIn;
import stubs.WebServiceStandIn;

/** Device registration, doctor details, upload and the service's reply, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * A port the upload-failure test expects no server on, so a service address built from it
     * cannot be reached.
     */
    private static final int DEAD = 29899;

    private Application app;
    private WebServiceStandIn service;
    private EcgDeviceStandIn device;
    private String svc;
    private int appPort;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = new WebServiceStandIn(0, 0, "EUNO-17=SP42");
        svc = "http://127.0.0.1:" + service.port() + "/WCFService.svc/";
        // Binding port 0 picks a free port; the socket closes at once so the app can listen there
        // itself.
        try (ServerSocket free = new ServerSocket(0)) {
            appPort = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("port", String.valueOf(appPort)).putString("service_url", svc).commit();
        // These addresses are static, so each test sets them again and no earlier test's values
        // carry over.
        Connection_Activity.loginURL = svc + "CheckeUnoWifiExist/?DeviceID=";
        Connection_Activity.getsp_URL = svc + "FetchSP/?DeviceID=";
        // Also static, so it is reset to 0 before each test.
        Connection_Activity.network_switch = 0;
        // The app reads and writes external storage, which Robolectric allows only once the
        // permissions are granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        if (device != null) device.close();
        if (service != null) service.stop();
    }

    // The connect button joins the device's Wi-Fi, the device sends its ID; when the phone's network is back
    // the check runs, the service knows the device: stored with its SP id, the doctor's form opens. Reopened, the
    // screen checks nothing until a device connects, then reads and checks that one.
    @Test
    public void registersADeviceTheServiceKnows() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        ActivityController<Connection_Activity> opened = Robolectric.buildActivity(Connection_Activity.class).setup();
        Connection_Activity screen = opened.get();
        Button connect = screen.findViewById(R.id.connect);
        connect.performClick();
        deviceSendsId(screen, "EUNO-17");
        assertEquals("connected", connect.getText().toString());
        assertEquals("DeviceID : EUNO-17", ((TextView) screen.findViewById(R.id.deviceid_text)).getText().toString());
        // No service call yet: unlike the mobile-data test, no network is reported between the
        // click and the ID, and the check waits for the connectivity broadcast below.
        assertTrue(service.calls.isEmpty());

        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The check and FetchSP run in turn, and then the doctor's form opens.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(DoctorRegistrationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(java.util.Arrays.asList("CheckeUnoWifiExist EUNO-17", "FetchSP EUNO-17"), service.calls);
        // The SP id returned by FetchSP is stored against the device.
        assertEquals("SP42", devices().GetSpBYDeviceID("EUNO-17"));

        // The first screen is destroyed and a fresh one opened. A connectivity broadcast alone
        // must trigger no call, so the loop idles for up to three seconds waiting for a third call
        // that must not come.
        opened.pause().stop().destroy();
        Connection_Activity again = Robolectric.buildActivity(Connection_Activity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 100 && service.calls.size() == 2; i++) {
            Thread.sleep(30);
            idle();
        }
        assertEquals(2, service.calls.size());
        assertNull(shadowOf(app).getNextStartedActivity());

        device.close();
        ((Button) again.findViewById(R.id.connect)).performClick();
        network(ConnectivityManager.TYPE_MOBILE);
        deviceSendsId(again, "EUNO-18");
        // Once a device connects again, the reopened screen checks the new ID.
        waitFor(() -> service.calls.size() == 3);
        assertEquals("CheckeUnoWifiExist EUNO-18", service.calls.get(2));
    }

    // Still on mobile data when the ID arrives, the check runs at once; a device the service does not know is not stored.
    @Test
    public void onMobileDataTheCheckRunsAtOnceAndAnUnknownDeviceIsNotStored() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        Connection_Activity screen = Robolectric.buildActivity(Connection_Activity.class).setup().get();
        ((Button) screen.findViewById(R.id.connect)).performClick();
        network(ConnectivityManager.TYPE_MOBILE);
        deviceSendsId(screen, "EUNO-99");
        waitFor(() -> service.calls.contains("CheckeUnoWifiExist EUNO-99"));
        // Gives a FetchSP call time to follow before asserting that only the check ran.
        Thread.sleep(300);
        idle();
        assertEquals(1, service.calls.size());
        assertNull(devices().GetDeviceBYID());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // The doctor's form, then Technician_Profile shows what was stored.
    @Test
    public void registersTheDoctorAndTheProfileShowsIt() {
        // The form is filled and saved; it must finish and start the profile, which is then built
        // from that same intent.
        DoctorRegistrationActivity form = Robolectric.buildActivity(DoctorRegistrationActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.doctor_name)).setText("Dr. Asha Rao");
        ((EditText) form.findViewById(R.id.doctor_phone)).setText("9876543210");
        ((EditText) form.findViewById(R.id.doctor_email)).setText("asha@clinic.example");
        ((EditText) form.findViewById(R.id.doctor_address)).setText("12 Hill Road");
        form.findViewById(R.id.doctor_save).performClick();

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(Technician_Profile.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
        Technician_Profile profile = Robolectric.buildActivity(Technician_Profile.class, next).setup().get();
        assertEquals("Dr. Asha Rao", text(profile, R.id.dr_name));
        assertEquals("9876543210", text(profile, R.id.mobnumber));
        assertEquals("asha@clinic.example", text(profile, R.id.email_two));
    }

    // The list's upload item sends every un-uploaded ECG; a second upload has nothing left.
    @Test
    public void uploadsEveryUnuploadedEcgThenSaysAlreadyUploaded() throws Exception {
        registeredDevice();
        PatientDetailsCL patient = patient();
        // Two records ten minutes apart, each with its own 45000-byte ECG file.
        Record first = record(patient, new Date(1700000000000L));
        Record second = record(patient, new Date(1700000600000L));

        assertEquals("Upload data to server successfully!!", upload());
        // One post per record.
        assertEquals(2, service.received.size());
        Map<String, String> sent = service.received.get(0);
        assertEquals("EUNO-17", sent.get("DeviceID"));
        assertEquals("SP42", sent.get("SPName"));
        assertEquals("Ravi Kumar", sent.get("FullName"));
        // The patient's Male gender goes out as the text false.
        assertEquals("false", sent.get("Gender"));
        // 45000 is the ECG file's length: 2500 frames of 18 bytes.
        assertEquals("45000", sent.get("ECGBytes"));
        // The recording time goes out as MM/dd/yyyy HH:mm:ss in the default time zone.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(first.DEVICE_RECORDED_DATETIME), sent.get("RecordedDateTime"));
        assertEquals(1, stored(first).ISUPLOADED);
        assertEquals(1, stored(second).ISUPLOADED);

        // Both records are now marked uploaded, so the second run sends nothing.
        assertEquals("Data is Already Uploaded", upload());
        assertEquals(2, service.received.size());
    }

    // A record whose ECG file is gone is not sent and stays un-uploaded; a patient of no stated gender is sent with
    // none, not the gender of the record before.
    @Test
    public void uploadSendsNoRecordWithoutItsEcgAndNoBorrowedGender() throws Exception {
        registeredDevice();
        Record gone = record(patient(), new Date(1700000000000L));
        // The first record keeps its row but loses its file.
        new File(gone.ECGFILE).delete();
        PatientDetailsCL unsaid = patient();
        // patient() inserts a second patient, and the update stores that patient with an empty
        // gender.
        unsaid._gender = "";
        PatientDetailsAdapter a = new PatientDetailsAdapter(app);
        a.open();
        a.UpdatePatientDetails(unsaid);
        a.close();
        record(unsaid, new Date(1700000600000L));

        // One record could not be sent, so the run reports failure while the other record still
        // reaches the service.
        assertEquals("Upload data to server Failed!!", upload());
        assertEquals(1, service.received.size());
        assertNull(service.received.get(0).get("Gender"));
        assertEquals(0, stored(gone).ISUPLOADED);
    }

    // With the service down the records stay un-uploaded and the failure shows.
    @Test
    public void uploadWithTheServiceDownFailsAndKeepsTheRecords() throws Exception {
        // The upload's service address now points at DEAD, overriding the one from setUp.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("service_url", "http://127.0.0.1:" + DEAD + "/WCFService.svc/").commit();
        Record r = record(patient(), new Date(1700000000000L));

        assertEquals("Upload data to server Failed!!", upload());
        // The failed record stays unmarked.
        assertEquals(0, stored(r).ISUPLOADED);
    }

    // Share fetches the service's reply for the record; ECGInfoActivity shows the comments.
    @Test
    public void shareFetchesTheReplyForTheRecord() throws Exception {
        // the record address is fixed (https, port 443): reach it through the stand-in's tunnel, trusting its certificate
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(service.clientTls().getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(service.tunnelPort()));
        try {
            registeredDevice();
            PatientDetailsCL patient = patient();
            Record r = record(patient, new Date(1700000000000L));
            assertEquals("Upload data to server successfully!!", upload());
            // The reply is keyed by device ID and by the recording time in the same format the
            // upload sent.
            service.reply("EUNO-17", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(r.DEVICE_RECORDED_DATETIME),
                    "Reviewed: no acute change", "Normal sinus rhythm");

            // The preview lists the patient's records; visible() attaches its window so the list
            // can lay out.
            EcgPreviewActivity preview = Robolectric.buildActivity(EcgPreviewActivity.class,
                    new Intent(app, EcgPreviewActivity.class).putExtra("PD", patient.ID)).setup().visible().get();
            RecyclerView list = preview.findViewById(R.id.my_recycler_view);
            waitFor(() -> list.getAdapter() != null); // the records load on an AsyncTask
            // Measuring and laying out at 1080 × 1920 makes the list create its first row, whose
            // share button is clicked.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            idle();
            list.getChildAt(0).findViewById(R.id.ivbtnshare).performClick();
            // stored reloads on each poll, so the wait ends once the reply is saved.
            waitFor(() -> "Normal sinus rhythm".equals(stored(r).INTERPRETATION));

            assertEquals("Reviewed: no acute change", stored(r).COMMENTS);
            // The info screen, opened for the record's ID, must show the stored comments.
            ECGInfoActivity info = Robolectric.buildActivity(ECGInfoActivity.class,
                    new Intent(app, ECGInfoActivity.class).putExtra("recid", r.ID)).setup().get();
            assertEquals("Reviewed: no acute change", text(info, R.id.commentID));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }

    /** Taps the list's upload item, runs the service it starts, and returns the message of the dialog that follows. */
    private String upload() throws Exception {
        Navigation_Activity list = Robolectric.buildActivity(Navigation_Activity.class).setup().get();
        idle();
        // The menu click only records the service intent; the test checks its target and runs the
        // service itself.
        shadowOf(list).clickMenuItem(R.id.menu_upload);
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(UploderService.class.getName(), svc.getComponent().getClassName());
        // The dialog showing before the run is kept so the wait can tell the result dialog apart
        // from it.
        Dialog shown = ShadowDialog.getLatestDialog();
        Robolectric.buildService(UploderService.class, svc).create().startCommand(0, 1);
        // The result dialog must differ from that one and carry a message view.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // shown in the list's window (Android 8 and later refuse an app a system-alert window), the progress gone
        assertSame(list.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
        // The shared static progress dialog must be closed by the time the result shows.
        assertFalse(Navigation_Activity.Upload_PD.isShowing());
        // Closed so it does not stay over the dialogs of a later upload in the same test.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    private void deviceSendsId(Connection_Activity screen, String id) throws Exception {
        device = new EcgDeviceStandIn(id);
        device.connect("127.0.0.1", appPort);
        // Idling runs what the new connection posted before the ID is sent.
        idle();
        device.sendDeviceId();
        TextView shown = screen.findViewById(R.id.deviceid_text);
        // The screen's ID text fills once the app has read and handled the ID.
        waitFor(() -> shown.getText().length() > 0);
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected, available network of the given type, with LTE as its subtype, as
        // the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    private void registeredDevice() {
        // Stores EUNO-17 with SP id SP42, as if registration had already run.
        Devices d = new Devices();
        d.DEVICEID = "EUNO-17";
        d.SPID = "SP42";
        DevicesDbAdapter a = devices();
        a.InsertDevices(d);
        a.close();
    }

    private DevicesDbAdapter devices() {
        // Returned open, and the caller closes it.
        DevicesDbAdapter a = new DevicesDbAdapter(app);
        a.open();
        return a;
    }

    private PatientDetailsCL patient() {
        // Each call inserts a new patient, so a test that calls it twice gets two patients.
        PatientDetailsCL p = new PatientDetailsCL();
        p._patientName = "Ravi";
        p._lastName = "Kumar";
        p._age = 54;
        p._gender = "Male";
        p._height = "170";
        p._weight = "72";
        p._mobile = "9000000001";
        PatientDetailsAdapter a = new PatientDetailsAdapter(app);
        a.open();
        a.InsertPatientDetails(p);
        a.close();
        return p;
    }

    private Record record(PatientDetailsCL p, Date at) throws Exception {
        // Named after the recording time in milliseconds, so records at different times get
        // different files.
        File ecg = new File(app.getFilesDir(), at.getTime() + ".bin");
        try (FileOutputStream out = new FileOutputStream(ecg)) {
            // 2500 frames of 18 bytes, 45000 in all. The first byte of each frame is 0xF1 and the
            // rest are i % 50, always below 128, so no data byte looks like a control byte. For
            // example, byte 18 is 0xF1 and byte 19 is 19.
            byte[] frames = new byte[2500 * 18];
            for (int i = 0; i < frames.length; i++) frames[i] = (byte) (i % 18 == 0 ? 0xF1 : i % 50);
            out.write(frames);
        }
        Record r = new Record();
        r.DEVICEID = "EUNO-17";
        r.DEVICE_TYPE = 1;
        r.DEVICE_RECORDED_DATETIME = at;
        r.ECGFILE = ecg.getPath();
        r.setPatientDetails(p);
        RecordDbAdapter a = new RecordDbAdapter(app);
        a.open();
        a.InsertRecord(r);
        a.close();
        return r;
    }

    static Record stored(Record r) {
        // Reads the record fresh from the database by ID, so polls see fields written after it was
        // first stored.
        RecordDbAdapter a = new RecordDbAdapter(RuntimeEnvironment.getApplication());
        a.open();
        Record s = a.GetDetailsbyRecordID(r.ID);
        a.close();
        return s;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs every task already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Volley and the sockets answer on other threads and deliver on the main looper: idle it until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 15);
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline in milliseconds, 15000 by default.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Idles before checking so results posted from background threads are handled first.
            // The condition is tested before the deadline, so one that holds on the last round
            // still passes.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + seconds + " s");
            // Sleeps 20 ms between rounds to let the other threads work.
            Thread.sleep(20);
        }
    }
}
