/*
 * Drives the demo ECG screen, the replay screen and the Wi-Fi joining service under Robolectric.
 * Results are checked by reading pixels from each view's off-screen bitmap and by reading the
 * app's static sample buffers. Screens open either through the launcher's menu or directly.
 * Robolectric creates no drawing surface, so createSurface calls the views' surface callbacks by
 * hand, which starts their drawing threads. Those threads run in real time, so the tests sleep and
 * poll rather than only idling the looper. The static ECGViewDemo.runFlag is shared by every demo
 * view and is cleared after each test.
 */
package activities.com.elr_wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoTest {

    @After
    public void stopDrawing() throws Exception {
        // Clearing the shared flag ends any drawing thread a test left running. The short sleep
        // gives that thread time to notice before the next test starts a new view.
        ECGViewDemo.runFlag = false;
        Thread.sleep(100);
    }

    /** Opens the screen the launcher's menu item starts. */
    private static <T extends android.app.Activity> T openFromLauncher(int item, Class<T> screen) {
        // setup() takes the launcher through create, start and resume, so its menu exists for the
        // click.
        Navigation_Activity nav = Robolectric.buildActivity(Navigation_Activity.class).setup().get();
        shadowOf(nav).clickMenuItem(item);
        // The click only records the intent Robolectric would start. The test checks its target
        // class and then builds the screen from that same intent, so any extras the launcher added
        // reach it.
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs the work the screen posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The surface comes into being: Robolectric's fake holder tells the view's callbacks. */
    private static void createSurface(SurfaceView view) {
        // The fake holder keeps the callbacks the view registered; calling surfaceCreated on each
        // one stands in for the platform creating the surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static int[] pixels(Bitmap bmp) {
        // Copies the whole bitmap row by row into one array of width × height entries, so two
        // snapshots can be compared with Arrays.equals.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return px;
    }

    /** Number of pixels of the given colour (or of any other colour) in a box of the bitmap. */
    private static int count(Bitmap bmp, int x0, int y0, int x1, int y1, int colour, boolean same) {
        int n = 0;
        // The box is clamped to the bitmap, with x1 and y1 exclusive; with same false, the method
        // counts pixels that differ from colour. For example, a label box of 25..60 by
        // base-15..base+2 holds 35 × 17 = 595 pixels.
        for (int x = Math.max(0, x0); x < Math.min(bmp.getWidth(), x1); x++) {
            for (int y = Math.max(0, y0); y < Math.min(bmp.getHeight(), y1); y++) {
                if ((bmp.getPixel(x, y) == colour) == same) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Play on the demo screen: the new view's surface comes into being and its drawing thread starts. */
    private static ECGViewDemo play(DrawDemoEcgActivity activity) {
        // The click creates the view, and idling lets it be added and laid out before it is read.
        activity.findViewById(R.id.playbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout holder = activity.findViewById(R.id.ecgview);
        // The drawing view is taken as the first child of the ecgview layout.
        ECGViewDemo view = (ECGViewDemo) holder.getChildAt(0);
        // At least 200 pixels each way leaves room for the pixel boxes the tests check.
        assertTrue(view.getWidth() > 200 && view.getHeight() > 200);
        createSurface(view);
        return view;
    }

    @Test
    public void demoEcgDrawsTwelveLabelledMovingTraces() throws Exception {
        ECGViewDemo view = play(openFromLauncher(R.id.nav_demo_ecg, DrawDemoEcgActivity.class));

        // The drawing thread runs in real time, so the test waits for it to fill the bitmap.
        Thread.sleep(1500);
        // The same bitmap is sampled again 500 ms later; different pixels show that the trace has
        // advanced.
        Bitmap bmp = view.offscrBmp;
        int[] first = pixels(bmp);
        Thread.sleep(500);
        assertFalse("the trace moves on", Arrays.equals(first, pixels(bmp)));

        // Twelve leads share rows of height/14, with lead n's baseline at (n + 1) × row. For a
        // height of 1400, row is 100 and lead 11 sits at 1200. Each lead needs some non-black
        // pixels in its label box at the left and many in its trace band, which runs from x = 90
        // to the right edge.
        int row = bmp.getHeight() / 14;
        for (int lead = 0; lead < 12; lead++) {
            int base = (lead + 1) * row;
            assertTrue("label of lead " + lead,
                    count(bmp, 25, base - 15, 60, base + 2, Color.BLACK, false) > 10);
            assertTrue("trace of lead " + lead,
                    count(bmp, 90, base - row / 2, bmp.getWidth(), base + row / 2, Color.BLACK, false) > 100);
        }

        // A beat holds a tall R wave on II; the derived leads follow II and III.
        int maxII = 0;
        for (int i = 0; i < 400; i++) {
            int[] d = CanvasThreadDemo.VitalParameterHolder._ECGData;
            maxII = Math.max(maxII, d[1]);
            assertEquals(d[1] - d[2], d[0]);
            assertEquals((d[1] + d[2]) / 2, d[5]);
            assertEquals((d[0] - d[2]) / 2, d[4]);
            assertEquals((-d[0] - d[1]) / 2, d[3]);
            Thread.sleep(2);
        }
        // A sample above 150 on II shows that a tall R wave passed during the polling window.
        assertTrue(maxII > 150);

        // Clearing the flag must end the thread within a second.
        ECGViewDemo.runFlag = false;
        view.canvasthread.join(1000);
        assertFalse(view.canvasthread.isAlive());
    }

    @Test
    public void leavingDemoEcgStopsItsThreadSoTheReopenedScreenDraws() throws Exception {
        // A first screen plays and is then backed out of and destroyed, the way the platform would
        // close it.
        ActivityController<DrawDemoEcgActivity> first = Robolectric.buildActivity(DrawDemoEcgActivity.class).setup();
        Thread old = play(first.get()).canvasthread;
        Thread.sleep(200);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        // Its thread must end without the test clearing runFlag.
        old.join(1000);
        assertFalse("the closed screen's thread ends", old.isAlive());

        // A second screen plays afterwards and its thread must be running with a bitmap, so
        // closing the first screen did not stop the new view from drawing.
        ECGViewDemo view = play(Robolectric.buildActivity(DrawDemoEcgActivity.class).setup().get());
        Thread.sleep(500);
        assertTrue(view.canvasthread.isAlive());
        assertNotNull(view.offscrBmp);
    }

    /** Eight channels (value + 3000 as high/low 7-bit bytes) in the capture screen's frame. */
    private static void frame(ByteArrayOutputStream out, int control, int... values) {
        // Data bytes stay below 128, so a control byte such as 0xF1 or 0xF2 marks where a frame
        // begins.
        out.write(control);
        // The length byte counts payload bytes, at two per value.
        out.write(values.length * 2);
        for (int v : values) {
            // The offset keeps values non-negative. For 300, 3300 splits into 25 and 100; for -5,
            // 2995 splits into 23 and 51. Only values from -3000 to 13383 keep both parts within 7
            // bits.
            out.write((v + 3000) / 128);
            out.write((v + 3000) % 128);
        }
    }

    private static File writeRaw(String name, byte[] bytes) throws Exception {
        // Recordings live under ELR_WiFi/ECG_RAW on external storage, and any missing folders are
        // created first.
        File file = new File(Environment.getExternalStorageDirectory(), "ELR_WiFi/ECG_RAW/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void replayDrawsTheRecordedFileAndToastsTheRawLength() throws Exception {
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        for (int i = 0; i < 30; i++) {
            // A sine of amplitude 30 with a 20-sample period; the second channel carries -v/2, so
            // it differs from the first.
            int v = (int) (30 * Math.sin(i * Math.PI / 10));
            frame(rec, 0xF1, v, -v / 2, v, v, v, v, v, v);
        }
        // The 30 frames make a 540-byte recording. The toast's 1234 comes from the zero bytes of
        // ecgraw.bin, not from the recording.
        writeRaw("20160309115639.bin", rec.toByteArray());
        writeRaw("ecgraw.bin", new byte[1234]);

        Demo_Activity activity = openFromLauncher(R.id.nav_replay, Demo_Activity.class);
        assertEquals("Lenth of File1234", ShadowToast.getTextOfLatestToast());
        // Each parsed frame reaches the ring buffer once.
        assertEquals(30, VitalVariables.write_ptr);

        ECGView view = (ECGView) ((LinearLayout) activity.findViewById(R.id.ecgview)).getChildAt(0);
        createSurface(view);
        // Waits up to ten seconds, 100 ms at a time, for diff_pointer to fall to zero while the
        // view's thread draws.
        for (int i = 0; i < 100 && VitalVariables.diff_pointer > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, VitalVariables.diff_pointer);
        Thread.sleep(200);
        Bitmap bmp = view.offscrBmp;
        // Here the view splits into two columns of six leads, each row height/8 tall, with trace i
        // on baseline (i + 1) × row. Both halves need more than 50 non-white pixels in each band.
        int row = bmp.getHeight() / 8;
        int half = bmp.getWidth() / 2;
        for (int i = 0; i < 6; i++) {
            int base = (i + 1) * row;
            assertTrue("left trace " + i, count(bmp, 50, base - row / 2, half - 10, base + row / 2, Color.WHITE, false) > 50);
            assertTrue("right trace " + i, count(bmp, half + 50, base - row / 2, bmp.getWidth(), base + row / 2, Color.WHITE, false) > 50);
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // Tells the view its surface is gone, as the platform would when the screen closes.
        view.surfaceDestroyed(holder);
    }

    @Test
    public void replayParserDecodesDerivesAndDropsCutFrames() throws Exception {
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        // Decodes to II = 300 and III = 100 plus six more channels. The first stored row derives I
        // = 200, aVR = (-200 - 300) / 2 = -250, aVL = 50 and aVF = 200, and leaves the last slot
        // at 0.
        frame(rec, 0xF1, 300, 100, -5, 6, 7, 8, 9, 10);
        rec.write(0xF1);                       // a frame cut short by the next control byte
        rec.write(16);
        // Only five of the sixteen promised data bytes arrive before the next frame's control
        // byte.
        rec.write(new byte[]{20, 30, 21, 40, 22});
        frame(rec, 0xF1, 1, 2, 3, 4, 5);       // a 10-byte payload is dropped
        frame(rec, 0xF2, 40, -3, 50);          // a 6-byte payload fills three channels
        writeRaw("20160309115639.bin", rec.toByteArray());
        writeRaw("ecgraw.bin", new byte[0]);

        Robolectric.buildActivity(Demo_Activity.class).setup();
        // Only the first and last frames were kept, so write_ptr is 2.
        assertEquals(2, VitalVariables.write_ptr);
        assertArrayEquals(new int[]{200, 300, 100, -250, 50, 200, -5, 6, 7, 8, 9, 10, 0},
                VitalVariables._ContiECGData[0]);
        assertArrayEquals(new int[]{43, 40, -3, -41, 23, 18, 50, 0, 0, 0, 0, 0, 0},
                VitalVariables._ContiECGData[1]);
        // The empty ecgraw.bin is reported as length 0.
        assertEquals("Lenth of File0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replayWithoutItsFilesOpensEmpty() {
        Demo_Activity activity = openFromLauncher(R.id.nav_replay, Demo_Activity.class);
        // With no recordings written, the screen stays open, parses nothing and reports length 0.
        assertFalse(activity.isFinishing());
        assertEquals(0, VitalVariables.write_ptr);
        assertEquals("Lenth of File0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiServiceSwitchesWifiOnAndJoinsTheOpenNetworkOfTheSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The service reads the device network's name from the default preferences under ssid.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ssid", "ECG-DEVICE-7").commit();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the test can see the service switch it on.
        wifi.setWifiEnabled(false);

        Intent intent = new Intent(context, WifirunMethodService.class);
        // The service works on another thread, so the test polls for up to 2.5 s until a network
        // is configured.
        Robolectric.buildService(WifirunMethodService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 50 && wifi.getConfiguredNetworks().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(wifi.isWifiEnabled());
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        WifiConfiguration joined = networks.get(0);
        // WifiConfiguration keeps a plain SSID wrapped in double quotes.
        assertEquals("\"ECG-DEVICE-7\"", joined.SSID);
        // Key management NONE marks an open network with no password.
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // Polls again for the enable call, which can come after the network was added.
        for (int i = 0; i < 50 && shadowOf(wifi).getLastEnabledNetwork() == null; i++) {
            Thread.sleep(50);
        }
        // The enabled network must be the one just added, and the flag passed with it must be
        // true.
        assertEquals(joined.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
    }
}
