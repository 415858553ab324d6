/*
 * Robolectric tests for the ECG preview screen and the screens it leads to: the per-record list
 * with strip images and upload labels, record info, the paged details view, printing, sharing, the
 * capture button, and DataReader's frame decoding. setUp stores one patient and makes AsyncTask
 * work run inline, so drawn bitmaps exist once the main looper is idled. record() writes a
 * synthetic .bin file of frames and a Record row that points to it, and the activities under test
 * read both. Drawn output is checked with ink(), which counts dark pixels in a box given as
 * fractions of the bitmap, instead of exact pixels. PrintHelper is replaced by a shadow that keeps
 * the job name and bitmap; its package is instrumented so the shadow applies.
 */
package activities.com.elr_wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utility.com.elr_wifi.DataReader;
import Utility.com.elr_wifi.eUno3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.print.PrintHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.MainActivity;
import com.example.hellojni.HelloJni;

import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;
import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

/**
 * The review jobs: the preview list, record info, paged details, print and share reports and the
 * capture button, on .bin files written here in the capture screen's format.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReviewTest.ShadowPrintHelper.class, instrumentedPackages = "androidx.print")
public class ReviewTest {
    /** Records what the print handler hands to PrintHelper; the print service itself is not there. */
    @Implements(PrintHelper.class)
    public static class ShadowPrintHelper {
        /**
         * Static so a test can read them after the click that printed; tests set bitmap to null
         * before each print so a missing call shows as null.
         */
        static String jobName;
        static Bitmap bitmap;

        @Implementation
        protected void printBitmap(String name, Bitmap b) {
            jobName = name;
            bitmap = b;
        }
    }

    private PatientDetailsCL patient;
    /**
     * Copied into each Record that record() stores; a test changes it before calling record() to
     * get another device type.
     */
    private int deviceType = 1;

    @Before
    public void setUp() {
        // AsyncTask background work runs at once on the calling thread; its result handlers still
        // post to the main looper, which the helpers idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 0 keeps the preview out of upload mode unless a test turns it on.
        Navigation_Activity.upstand_s = 0;
        patient = new PatientDetailsCL();
        patient._patientName = "Ravi";
        patient._lastName = "Kumar";
        patient._age = 40;
        patient._gender = "Male";
        patient._HospitalName = "City Hospital";
        PatientDetailsAdapter db = new PatientDetailsAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.InsertPatientDetails(patient);
        db.close();
    }

    /** One saved frame: 0xF1 0x10, then II, III, V1..V6 as high/low 7 bits of value + 3000. */
    private static void frame(ByteArrayOutputStream out, int... eight) {
        // Each 14-bit value is split into two 7-bit bytes. For example, 100 becomes 3100, written
        // as 24 (3100 >> 7) and 28 (3100 - 3072). Only values from -3000 to 13383 fit, which the
        // decode test uses as its extremes.
        out.write(0xF1);
        out.write(0x10);
        for (int v : eight) {
            out.write(((v + 3000) >> 7) & 0x7F);
            out.write((v + 3000) & 0x7F);
        }
    }

    /** A record of `frames` frames at 500 Hz: a beat each second on every lead, saved as the capture screen saves it. */
    private Record record(String stamp, int frames, int uploaded) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // t is the sample within each second. The spike rises from 0 at t = 0 to 150 at t =
            // 10, falling back to 0 at t = 20 (t = 5 gives 75).
            int t = i % 500, qrs = t < 20 ? 150 - Math.abs(10 - t) * 15 : 0;
            // A 30-unit sine with a period of 500 frames, one cycle a second.
            int wave = (int) (30 * Math.sin(2 * Math.PI * i / 500));
            // Each lead gets a different mix of the spike and the sine, so derived leads are not
            // all equal.
            frame(out, qrs + wave, qrs / 2 - wave, -qrs, qrs, qrs, qrs + wave, qrs, qrs);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "eUNO_WiFi");
        dir.mkdirs();
        File file = new File(dir, stamp + ".bin");
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out.toByteArray());
        }
        Record r = new Record();
        r.setPatientDetails(patient);
        r.ECGFILE = file.getPath();
        r.DEVICE_TYPE = deviceType;
        r.ISVIEWED = 1;
        r.PULSERATE = 60;
        r.COMMENTS = "Normal sinus rhythm";
        r.DEVICEID = "ELR-7";
        r.ISUPLOADED = uploaded;
        // The record time is parsed from the stamp, which is also the file name, so dates shown on
        // screen can be checked against it.
        r.DEVICE_RECORDED_DATETIME = new SimpleDateFormat("yyyyMMddHHmmss").parse(stamp);
        RecordDbAdapter db = new RecordDbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.InsertRecord(r);
        db.close();
        return r;
    }

    private EcgPreviewActivity preview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcgPreviewActivity.class).putExtra("PD", patient.ID);
        EcgPreviewActivity a = Robolectric.buildActivity(EcgPreviewActivity.class, intent).setup().get();
        // Idling lets the strip images from the inline AsyncTasks be delivered to their rows.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static RecyclerView.ViewHolder row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.my_recycler_view);
        // Gives null if that position has no bound view holder.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static Bitmap strip(RecyclerView.ViewHolder row) {
        return ((BitmapDrawable) ((android.widget.ImageView) row.itemView.findViewById(R.id.ivecgpreview)).getDrawable()).getBitmap();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Dark (trace or text) pixels in a box given in fractions of the bitmap. */
    private static int ink(Bitmap b, double x0, double y0, double x1, double y1) {
        // Fractions become pixel bounds; on a 1000 px wide bitmap, 0.1 to 1 covers columns 100 to
        // 999. A box that rounds to zero width or height counts nothing.
        int left = (int) (x0 * b.getWidth()), top = (int) (y0 * b.getHeight());
        int w = (int) (x1 * b.getWidth()) - left, h = (int) (y1 * b.getHeight()) - top, n = 0;
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, left, top, w, h);
        for (int p : px) {
            // A pixel counts as dark only when all three channels are below 90, so grid lines,
            // which are lighter, are not counted.
            if (((p >> 16) & 0xff) < 90 && ((p >> 8) & 0xff) < 90 && (p & 0xff) < 90) n++;
        }
        return n;
    }

    @Test
    public void previewListsRecordsWithDatesStripsAndUploadState() throws Exception {
        record("20240305093000", 5000, 0);
        record("20240306101500", 5000, 1);
        // Upload mode turned on, so rows show the upload labels.
        Navigation_Activity.upstand_s = 1;
        EcgPreviewActivity a = preview();
        assertEquals("ECG Preview (Ravi)", ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        RecyclerView.ViewHolder first = row(a, 0);
        // The list shows the record time as day, short month, year and 12-hour clock.
        assertEquals("05 Mar 2024 09:30:00 AM", ((TextView) first.itemView.findViewById(R.id.tvdatetime)).getText().toString());
        assertEquals("Unuploaded", ((TextView) first.itemView.findViewById(R.id.uploadstatus)).getText().toString());
        Bitmap strip = ((BitmapDrawable) ((android.widget.ImageView) first.itemView.findViewById(R.id.ivecgpreview)).getDrawable()).getBitmap();
        // The left tenth is skipped, which keeps the margin out of the count.
        assertTrue("strip has traces", ink(strip, 0.1, 0, 1, 1) > 100);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        RecyclerView.ViewHolder second = row(a, 1);
        assertEquals("Uploaded", ((TextView) second.itemView.findViewById(R.id.uploadstatus)).getText().toString());
    }

    @Test
    public void shortStripEndsWithItsDataAndARecycledRowDrawsItsNewRecordOnce() throws Exception {
        record("20240305093000", 5000, 0);
        record("20240306101500", 200, 0);
        EcgPreviewActivity a = preview();
        Bitmap shortStrip = strip(row(a, 1));
        // 200 frames, one in two plotted, take the 100 columns after the 25 px margin; the right
        // half holds only the grid and the page text: no grey or black pixel
        assertTrue(ink(shortStrip, 0.1, 0, 0.4, 1) > 50);
        // The right half of the short strip is scanned with a looser limit of 200, so grey pixels
        // count as well as black.
        int w = shortStrip.getWidth() / 2, h = shortStrip.getHeight(), grey = 0;
        int[] px = new int[w * h];
        shortStrip.getPixels(px, 0, w, w, 0, w, h);
        for (int p : px) if (Color.red(p) < 200 && Color.green(p) < 200 && Color.blue(p) < 200) grey++;
        assertEquals(0, grey);
        // From here on each AsyncTask submitted is counted.
        int[] tasks = {0};
        ShadowPausedAsyncTask.overrideExecutor(r -> { tasks[0]++; r.run(); });
        // Binding the first holder to position 1 stands for a recycled row. Pre-draw fires twice
        // with an idle in between, and only one task may run, so the second pre-draw must not draw
        // again; the result must equal the short strip.
        RecyclerView.ViewHolder first = row(a, 0);
        ((RecyclerView) a.findViewById(R.id.my_recycler_view)).getAdapter().bindViewHolder(first, 1);
        first.itemView.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();
        first.itemView.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(strip(first).sameAs(shortStrip));
        assertEquals(1, tasks[0]);
    }

    @Test
    public void previewKeepsItsListWhenRecreated() throws Exception {
        record("20240305093000", 1000, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcgPreviewActivity.class).putExtra("PD", patient.ID);
        // recreate() destroys the activity and builds a new one, which must still list the one
        // record.
        EcgPreviewActivity a = Robolectric.buildActivity(EcgPreviewActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void infoButtonShowsTheRecord() throws Exception {
        Record r = record("20240305093000", 1000, 0);
        EcgPreviewActivity a = preview();
        row(a, 0).itemView.findViewById(R.id.ivbtninfo).performClick();
        Intent info = nextStarted();
        assertEquals(ECGInfoActivity.class.getName(), info.getComponent().getClassName());
        ECGInfoActivity i = Robolectric.buildActivity(ECGInfoActivity.class, info).setup().get();
        // The device type is shown as its number.
        assertEquals("1", text(i, R.id.tvDeviceType));
        // The info screen uses a day-month-year date format with a 24-hour clock, different from
        // the list's.
        assertEquals("05-03-2024 09:30:00", text(i, R.id.devicerecord_date));
        assertEquals("60", text(i, R.id.tvPulserate));
        assertEquals("Normal sinus rhythm", text(i, R.id.commentID));
        assertEquals("ECG Info :Ravi", ((androidx.appcompat.widget.Toolbar) i.findViewById(R.id.toolbar)).getTitle().toString());
        // The "recid" extra carries the record's ID.
        assertEquals(r.ID, info.getIntExtra("recid", -1));
    }

    @Test
    public void rowTapShowsDetailsPageByPage() throws Exception {
        record("20240305093000", 5000, 0);
        EcgPreviewActivity a = preview();
        row(a, 0).itemView.performClick();
        Intent details = nextStarted();
        assertEquals(EcgDetailsActivity.class.getName(), details.getComponent().getClassName());
        EcgDetailsActivity d = Robolectric.buildActivity(EcgDetailsActivity.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The image width after layout sets how many columns fit on one page.
        int width = d.findViewById(R.id.ivecgdetails).getWidth();
        // 5000 frames, one in two plotted, width - 25 columns a page
        int pages = (int) Math.ceil(2500.0 / (width - 25));
        assertTrue(pages > 2);
        assertEquals("Page 1/" + pages, text(d, R.id.tvpage));
        d.findViewById(R.id.btnnext).performClick();
        assertEquals("Page 2/" + pages, text(d, R.id.tvpage));
        // Previous from page 1 stays on page 1.
        d.findViewById(R.id.btnprevious).performClick();
        d.findViewById(R.id.btnprevious).performClick();
        assertEquals("Page 1/" + pages, text(d, R.id.tvpage));
        // Extra next taps stop at the last page.
        for (int p = 0; p < pages + 2; p++) d.findViewById(R.id.btnnext).performClick();
        assertEquals("Page " + pages + "/" + pages, text(d, R.id.tvpage));
        Bitmap last = ((BitmapDrawable) ((android.widget.ImageView) d.findViewById(R.id.ivecgdetails)).getDrawable()).getBitmap();
        // The last page is usually only partly filled, so only its left half must hold traces.
        assertTrue("last partial page has traces", ink(last, 0.1, 0.05, 0.5, 1) > 50);
    }

    @Test
    public void detailsPageATypeZeroRecord() throws Exception {
        deviceType = 0;
        record("20240305093000", 5000, 0);
        row(preview(), 0).itemView.performClick();
        EcgDetailsActivity d = Robolectric.buildActivity(EcgDetailsActivity.class, nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 5000 frames of 18 bytes, one in four plotted
        assertEquals("Page 1/" + (int) Math.ceil(1250.0 / (d.findViewById(R.id.ivecgdetails).getWidth() - 25)), text(d, R.id.tvpage));
    }

    @Test
    public void printHandsTheReportOfEachLayoutToPrintHelper() throws Exception {
        Record r = record("20240305093000", 5000, 0);
        // The result text sits next to the .bin file, with the same name plus "Result.txt"; the
        // print reads it for the analysis block.
        File result = new File(r.ECGFILE.replace(".bin", "Result.txt"));
        try (FileOutputStream f = new FileOutputStream(result)) {
            f.write("Heart rate 60 bpm\nSinus rhythm\nQRS 80 ms\n".getBytes());
        }
        Bitmap previous = null;
        // All six combinations of the analysis setting and the three lead layouts, each printed
        // from a fresh preview so it reads the new preferences.
        for (String analysis : new String[]{"ON", "OFF"}) {
            for (String type : new String[]{"3 x 4", "6 x 2", "12 x 1"}) {
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putString("print_type", type).putString("analysis", analysis).commit();
                ShadowPrintHelper.bitmap = null;
                EcgPreviewActivity a = preview();
                row(a, 0).itemView.findViewById(R.id.ivbtnprint).performClick();
                Bitmap b = ShadowPrintHelper.bitmap;
                assertNotNull(type, b);
                // The job name is the patient's first name, a dash, and the record ID.
                assertEquals("Ravi-" + r.ID, ShadowPrintHelper.jobName);
                // The print button must be enabled again once the job is handed over.
                assertTrue(type + " print button enabled again", row(a, 0).itemView.findViewById(R.id.ivbtnprint).isEnabled());
                // The boxes are fractions of the page: the header along the top, traces in the
                // middle, comments lower right, the analysis text lower left.
                assertTrue(type + " header texts", ink(b, 0, 0, 1, 0.15) > 500);
                assertTrue(type + " traces", ink(b, 0.07, 0.2, 0.95, 0.75) > 3000);
                assertTrue(type + " comments", ink(b, 0.5, 0.78, 1, 0.85) > 100);
                int report = ink(b, 0, 0.78, 0.45, 1);
                // The analysis block has dark pixels only when analysis is ON; with OFF it must be
                // empty.
                assertTrue(type + " analysis " + analysis + ": " + report, analysis.equals("ON") ? report > 300 : report == 0);
                // Each layout must produce a bitmap different from the one before.
                assertTrue(type + " differs from the layout before", previous == null || !b.sameAs(previous));
                previous = b;
            }
        }
    }

    @Test
    public void shareWritesTheJpegAndSendsItsUri() throws Exception {
        Record r = record("20240305093000", 5000, 0);
        // A second record with device type 3, used below.
        deviceType = 3;
        record("20240306101500", 5000, 0);
        EcgPreviewActivity a = preview();
        row(a, 0).itemView.findViewById(R.id.ivbtnshare).performClick();
        // The share writes a JPEG into the ELR_WiFi folder, named by first name and record ID.
        File jpeg = new File(Environment.getExternalStorageDirectory(), "ELR_WiFi/Ravi-" + r.ID + ".jpeg");
        assertTrue(jpeg.exists());
        byte[] bytes = java.nio.file.Files.readAllBytes(jpeg.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue("shared report has traces", ink(b, 0.07, 0.2, 0.95, 0.75) > 3000);
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is sent as a content URI from the app's FileProvider authority, not as a file
        // path.
        assertEquals("activities.com.elr_wifi.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/ELR_WiFi/Ravi-" + r.ID + ".jpeg"));
        // printing the type 3 record (250 Hz) leaves the next share of the 500 Hz record as it was
        row(a, 1).itemView.findViewById(R.id.ivbtnprint).performClick();
        row(a, 0).itemView.findViewById(R.id.ivbtnshare).performClick();
        // The JPEG bytes must match the first share exactly.
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(jpeg.toPath()));
    }

    @Test
    public void captureButtonOpensTheScreenOfTheDeviceType() throws Exception {
        EcgPreviewActivity a = preview();
        a.findViewById(R.id.fab).performClick();
        Intent capture = nextStarted();
        // By default the capture button opens HelloJni and passes the patient ID as "pID".
        assertEquals(HelloJni.class.getName(), capture.getComponent().getClassName());
        assertEquals(patient.ID, capture.getIntExtra("pID", -1));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("device_type", "eUno-USB").commit();
        a = preview();
        a.findViewById(R.id.fab).performClick();
        Intent demo = nextStarted();
        assertEquals(MainActivity.class.getName(), demo.getComponent().getClassName());
        PrintStream stdout = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Standard output is captured while MainActivity starts so its printed array can be
        // checked; the finally restores it even if setup throws.
        System.setOut(new PrintStream(seen));
        try {
            Robolectric.buildActivity(MainActivity.class, demo).setup();
        } finally {
            System.setOut(stdout);
        }
        assertTrue(seen.toString(), seen.toString().contains("Jarray[6, 8, 10, 12, 14]"));
    }

    @Test
    public void dataReaderDecodesFramesIntoTwelveLeads() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Two frames of II, III and V1..V6. The last lead reaches both ends of the encodable
        // range.
        frame(out, 100, -40, 1, 2, 3, 4, 5, -3000);
        frame(out, -250, 250, 0, 0, 0, 0, 0, 13383);
        // A lone header byte with no values after it is an incomplete frame; rows must stay 2, so
        // it is dropped.
        out.write(0xF1);
        DataReader reader = new DataReader(new eUno3());
        int[][] ecg = reader.GetECGChannels(out.toByteArray());
        assertEquals(2, reader.rows);
        assertEquals(12, reader.channels);
        // I = II - III, aVR = (-I - II)/2, aVL = (I - III)/2, aVF = (II + III)/2
        assertEquals("[140, 100, -40, -120, 90, 30, 1, 2, 3, 4, 5, -3000]", java.util.Arrays.toString(ecg[0]));
        // Frame 1: II = -250 and III = 250 give I = -500, aVR = 375, aVL = -375 and aVF = 0.
        assertEquals("[-500, -250, 250, 375, -375, 0, 0, 0, 0, 0, 0, 13383]", java.util.Arrays.toString(ecg[1]));
    }
}
