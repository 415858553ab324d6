package com.example.hellojni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import activities.com.elr_wifi.ECGView;
import activities.com.elr_wifi.R;
import activities.com.elr_wifi.VitalVariables;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;
import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.EcgDeviceStandIn;

/** The capture screen with the ECG device stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private EcgDeviceStandIn device;
    private ActivityController<HelloJni> capture;
    private HelloJni screen;
    /**
     * Row id of the patient inserted by startCapture, passed to the screen as the pID extra and
     * used to look up its saved records.
     */
    private int patientId;

    @After
    public void tearDown() throws Exception {
        if (device != null) device.close();
        // realTimeCommunication is static, so it is not torn down with the activity and must be
        // stopped here.
        if (HelloJni.realTimeCommunication != null) HelloJni.realTimeCommunication.StopConnection();
    }

    /**
     * Checks ok first, so a condition that already holds returns without idling; otherwise it
     * idles the main looper, sleeps 20 ms and retries, failing with the given description once 30
     * s have passed.
     */
    static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!ok.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Opens the capture screen for a new patient, presses Start and lets the device connect. */
    private void startCapture(int port, String deviceId) throws Exception {
        // commit writes synchronously, so the activity sees port, ssid and the other settings when
        // setup() creates it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("port", String.valueOf(port)).putString("ssid", "ECG-DEVICE")
                .putString("time_intervals", "3 sec").putString("analysis", "ON").commit();
        PatientDetailsCL p = new PatientDetailsCL();
        p._patientName = "Asha";
        p._lastName = "Rao";
        PatientDetailsAdapter pdb = new PatientDetailsAdapter(app);
        pdb.open();
        // The insert's id is narrowed to int because the pID extra is put as an int.
        patientId = (int) pdb.InsertPatientDetails(p);
        pdb.close();
        // setup() runs the activity through create, start and resume before the test touches its
        // views.
        capture = Robolectric.buildActivity(HelloJni.class,
                new Intent(app, HelloJni.class).putExtra("pID", patientId)).setup();
        screen = capture.get();
        screen.findViewById(R.id.playbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        device = new EcgDeviceStandIn(deviceId);
        device.connect("127.0.0.1", port);
        // The Save button turning enabled is taken as the sign that the screen has accepted the
        // link.
        waitFor("the connection", () -> screen.findViewById(R.id.savebutton).isEnabled());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Assumes the view's background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    /** Black trace pixels in one half of the live view's bitmap. */
    private static int traced(ECGView view, int x0) {
        Bitmap bmp = view.offscrBmp;
        int n = 0;
        if (bmp == null || bmp.getWidth() != view.getWidth()) return 0;
        for (int x = x0 + 60; x < x0 + view.getWidth() / 2 - 20; x++)
            for (int y = 0; y < bmp.getHeight(); y += 2) if (bmp.getPixel(x, y) == Color.BLACK) n++;
        return n;
    }

    private boolean signalIcon(int drawable) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgnetrange)).getDrawable();
        // Compares pixels with Bitmap.sameAs, because the ImageView holds a different
        // BitmapDrawable instance from the one getDrawable returns.
        return shown.getBitmap().sameAs(((BitmapDrawable) app.getDrawable(drawable)).getBitmap());
    }

    /** The phone is on its "Home" network; returns the connection info shown. */
    private static WifiInfo onHomeNetwork(WifiManager wifi) {
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration SSIDs carry their own quotes, as the ECG-DEVICE check below also
        // expects.
        home.SSID = "\"Home\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The info's network id is the one addNetwork assigned, so later tests compare it with the
        // last network Wi-Fi enabled.
        shadowOf(info).setNetworkId(wifi.addNetwork(home));
        shadowOf(wifi).setConnectionInfo(info);
        return info;
    }

    @Test
    public void captureShowsDeviceStatusSavesRecordWithAnalysisAndStopRestoresWifi() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int homeId = onHomeNetwork(wifi).getNetworkId();

        startCapture(19811, "ELX0001");
        // Start joined the settings ssid
        int joined = shadowOf(wifi).getLastEnabledNetwork().first;
        assertEquals("\"ECG-DEVICE\"", shadowOf(wifi).getWifiConfiguration(joined).SSID);

        device.sendDeviceId();
        device.sendBattery(3);
        device.sendSignal(2);
        // In the first byte bit 0 is RA and bit 1 is LA, in the second bit 0 is V1 and bit 5 is V6
        // (see the lead test in DeviceProtocolTest); 0x0E clears RA's bit and sets LA's, 0x3E
        // clears V1's and sets V6's, so cleared bits show green and set bits white.
        device.sendLeads(0x0E, 0x3E);
        device.sendHeartRate(75);
        waitFor("the heart rate", () -> text(R.id.texthr).equals("HR (bpm) : 75"));
        assertEquals("70%", text(R.id.textbattery));
        assertTrue(signalIcon(R.drawable.range2));
        assertFalse(signalIcon(R.drawable.range0));
        assertEquals(Color.GREEN, background(R.id.RAbutton));
        assertEquals(Color.GREEN, background(R.id.V1button));
        assertEquals(Color.WHITE, background(R.id.LAbutton));
        assertEquals(Color.WHITE, background(R.id.V6button));

        device.startStreaming();
        // Frames are counted through the static ring buffer's write pointer; each row checked
        // holds 13 values.
        waitFor("frames in the ring buffer", () -> VitalVariables.write_ptr >= 200);
        assertEquals(13, VitalVariables._ContiECGData[0].length);
        // the surface comes up: the live view draws the buffered frames in two columns
        ECGView live = (ECGView) ((ViewGroup) screen.findViewById(R.id.ecgview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(live)).getFakeSurfaceHolder();
        // Robolectric never creates the surface by itself, so every registered callback is told it
        // exists by hand, which starts the live drawing.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        // More than 100 sampled black pixels in each half shows both columns of traces were drawn.
        waitFor("the live traces", () -> traced(live, 0) > 100 && traced(live, live.getWidth() / 2) > 100);
        // Paired with surfaceCreated so the view's callbacks see the surface go away before Save.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceDestroyed(holder);

        screen.findViewById(R.id.savebutton).performClick();
        RecordDbAdapter db = new RecordDbAdapter(app);
        db.open();
        // Saving finishes off the UI thread, so the database is polled until the record for this
        // patient appears.
        waitFor("the saved record", () -> !db.GetAllRecordsByPatientID(patientId).isEmpty());
        List<Record> records = db.GetAllRecordsByPatientID(patientId);
        db.close();
        assertEquals(1, records.size());
        Record r = records.get(0);
        assertEquals(1, r.DEVICE_TYPE);
        assertEquals(75, r.PULSERATE);
        assertEquals("ELX0001", r.DEVICEID);
        File ecg = new File(r.ECGFILE);
        assertEquals("eUNO_WiFi", ecg.getParentFile().getName());
        assertTrue(ecg.getName().endsWith(".bin"));
        byte[] bytes = Files.readAllBytes(ecg.toPath());
        // The file holds whole 18-byte frames and at least 3 × 500 × 18 = 27000 bytes, i.e. 1500
        // frames or more.
        assertEquals(0, bytes.length % 18);
        assertTrue(bytes.length >= 3 * 500 * 18);
        // Offset 18 × 7 = 126 is the first byte of the eighth frame, which must carry the 0xF1 ECG
        // frame header.
        assertEquals((byte) 0xF1, bytes[18 * 7]);
        assertTrue(device.hasReceived(0xFB, 0x01, 0x0F)); // StopSaving
        // the analysis wrote its result beside the file: the stand-in beats at 75 a minute
        File result = new File(ecg.getParent(), ecg.getName().replace(".bin", "Result.txt"));
        String analysis = new String(Files.readAllBytes(result.toPath()));
        assertTrue(analysis, analysis.contains("Heart rate : 75 bpm"));
        assertEquals("75", text(R.id.texthrnew)); // shown, not cleared at once

        long clicked = System.currentTimeMillis();
        screen.findViewById(R.id.playbutton).performClick();
        // Stop is timed on the calling thread; it must return within 2 s rather than wait for the
        // link to close.
        assertTrue(System.currentTimeMillis() - clicked < 2000); // Stop does not hold the UI thread
        // idleFor advances the looper's clock 4 s so tasks that Stop posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("the link to close", device::isDisconnected);
        assertEquals("Start", text(R.id.playbutton));
        assertTrue(device.hasReceived(0xFB, 0x01, 0x10, 0x01)); // StopNetworkAlarm
        // After Stop the phone's home network is the last one enabled again.
        assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void saveThatCannotWriteItsFileKeepsNoRecordAndSaysSo() throws Exception {
        // A plain file takes the folder's name, so the folder cannot be created; createNewFile
        // returning true proves nothing stood there before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "eUNO_WiFi").createNewFile()); // no folder
        startCapture(19813, "ELX0001");
        device.startStreaming();
        screen.findViewById(R.id.savebutton).performClick();
        // Start turning enabled again marks the end of the failed save.
        waitFor("the save to end", () -> screen.findViewById(R.id.playbutton).isEnabled());
        assertEquals("Saving Data Failed", ShadowToast.getTextOfLatestToast());
        RecordDbAdapter db = new RecordDbAdapter(app);
        db.open();
        assertTrue(db.GetAllRecordsByPatientID(patientId).isEmpty());
        db.close();
    }

    @Test
    public void lostLinkEndsTheSaveAndLeavingDuringASaveRestoresWifi() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = onHomeNetwork(wifi);
        int homeId = info.getNetworkId();
        startCapture(19814, "ELX0001");
        device.startStreaming();
        screen.findViewById(R.id.savebutton).performClick();
        // The link is dropped while the save is in progress.
        device.close();
        // connectionfailed_status and startsaving are static flags on HelloJni, read straight from
        // the test thread.
        waitFor("the failure", () -> HelloJni.connectionfailed_status == 1);
        assertFalse(HelloJni.startsaving);
        assertTrue(screen.findViewById(R.id.playbutton).isEnabled());

        device = new EcgDeviceStandIn("ELX0001");
        device.connect("127.0.0.1", 19814);
        waitFor("the new link", () -> screen.findViewById(R.id.savebutton).isEnabled());
        device.startStreaming();
        screen.findViewById(R.id.savebutton).performClick();
        // Pointing the info's network id at the device's network makes the phone look joined to it
        // when the activity is destroyed mid-save.
        shadowOf(info).setNetworkId(shadowOf(wifi).getLastEnabledNetwork().first); // on the device's network
        // Leaving the screen while saving must still enable the home network and drop the device
        // link.
        capture.pause().stop().destroy();
        assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        waitFor("the link to close", device::isDisconnected);
    }

    @Test
    public void uploadModeDisconnectsAnUnregisteredDevice() throws Exception {
        // upload_status set to "upload" in the named preference file puts the screen in upload
        // mode before it is built.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.upload_status), "upload").commit();
        // ELX0999 is a device id that is not registered.
        startCapture(19812, "ELX0999");
        device.sendDeviceId();
        waitFor("the link to close", device::isDisconnected);
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "Device is not Registred"));
    }

    private static boolean shows(View v, String text) {
        // Searches the view tree depth first and returns true at the first TextView whose text
        // contains the string.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
