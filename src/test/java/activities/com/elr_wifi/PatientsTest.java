/*
 * Robolectric tests that drive the patient screens through their real layouts and the app's SQLite
 * tables: the launcher list, the registration form, name search, long-press delete, the profile
 * and its edit screen, the launcher menu, and the storage-permission check before an upload. Each
 * test seeds patients and records directly through PatientDetailsAdapter and RecordDbAdapter,
 * builds activities with Robolectric, and then checks views, toasts, dialogs, started intents,
 * shared preferences and stored rows. setUp resets the static mode and permission fields on
 * Navigation_Activity, because building a new activity does not clear them. Helpers measure and
 * lay out each RecyclerView by hand so its row views exist. Other helpers render a view to a
 * bitmap to check that it draws something visible.
 */
package activities.com.elr_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The launcher, the patient list, registration, search, delete, profile and the mode switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientsTest {

    /**
     * One minute in milliseconds; patient ages are multiples of it, so their created dates fall
     * into the "min. ago" or "hr. ago" labels the list shows.
     */
    private static final long MINUTE = 60_000L;
    /**
     * The Robolectric application for the current test; it is the context for the database
     * adapters, the preferences and the permission shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both mode flags and the permission flag are static, and tests assert their exact values
        // after menu actions, so each starts from zero here.
        Navigation_Activity.stand_s = 0;
        Navigation_Activity.upstand_s = 0;
        Navigation_Activity.grant_permission = 0;
        // Both storage permissions are granted by default so the launcher has none to request; the
        // permission test denies write access to take the other path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void launcherListsNewestFirstAndOpensPreview() {
        // Created three hours ago, so its row reads "3 hr. ago". The second patient is five
        // minutes old, newer, and must sort to the top.
        patient("Asha", "Rao", 3 * 60 * MINUTE);
        PatientDetailsCL bob = patient("Bob", "Smith", 5 * MINUTE);

        Navigation_Activity launcher = launch().get();
        RecyclerView list = list(launcher);

        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 is the top row, which must be the newest patient.
        View row = list.getChildAt(0);
        assertEquals("Bob Smith", text(row, R.id.textView));
        // The avatar is a TextDrawable whose text is the first letter of the first name.
        assertEquals("B", ((TextDrawable) ((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getText());
        // The avatar is drawn and must show real contrast, not a blank square.
        assertShows(row.findViewById(R.id.imageView));
        assertShows(list.getChildAt(1).findViewById(R.id.imageView));
        assertEquals("5 min. ago", text(row, R.id.timestamp));
        assertEquals("Asha Rao", text(list.getChildAt(1), R.id.textView));
        assertEquals("3 hr. ago", text(list.getChildAt(1), R.id.timestamp));

        // Tapping a row opens the preview with the patient's ID in the "PD" extra; the -1 default
        // would expose a missing extra.
        row.performClick();
        Intent preview = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EcgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(bob.ID, preview.getIntExtra("PD", -1));
    }

    @Test
    public void registerFromListButtonRefusesEmptyFirstName() {
        // One existing patient, so after a successful save the list must hold two rows.
        patient("Asha", "Rao", 60 * MINUTE);
        ActivityController<Navigation_Activity> launcher = launch();
        assertShows(word(launcher.get(), "Register"));
        launcher.get().findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());

        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        type(form, R.id.reg_last_name, "Nair");
        // A first name of only spaces must count as empty: a toast, the form stays open, and the
        // stored count stays at one.
        type(form, R.id.reg_first_name, "  ");
        form.findViewById(R.id.reg_save).performClick();
        assertEquals("Please enter the patient's first name", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(1, allPatients());

        type(form, R.id.reg_first_name, "Meera");
        type(form, R.id.reg_age, "42");
        type(form, R.id.reg_weight, "61");
        form.findViewById(R.id.reg_female).performClick();
        form.findViewById(R.id.reg_save).performClick();
        // With a first name filled in, saving closes the form.
        assertTrue(form.isFinishing());

        PatientDetailsAdapter db = open();
        // The newest patient by created date is the one just saved.
        PatientDetailsCL stored = db.GetAllPatientDetails_By_DateTime().get(0);
        db.close();
        assertEquals("Meera", stored._patientName);
        assertEquals(42, stored._age);
        assertEquals("Female", stored._gender);
        // Age is stored as an int and weight as a string, so they are compared as different types.
        assertEquals("61", stored._weight);
        // The created date is expected to be the save time, within a minute of now.
        assertTrue(System.currentTimeMillis() - stored._createddate.getTime() < MINUTE);

        // Stopping and restarting the launcher must reload the list, so the new patient shows
        // first of two.
        launcher.pause().stop().restart().start().resume();
        RecyclerView list = list(launcher.get());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Meera Nair", text(list.getChildAt(0), R.id.textView));
    }

    @Test
    public void searchFiltersByNameOnceTheSearchItemIsSelected() {
        // Three patients created three, two and one minute ago.
        patient("Asha", "Rao", 3 * MINUTE);
        patient("Bob", "Smith", 2 * MINUTE);
        patient("Ashok", "Kumar", MINUTE);
        Navigation_Activity launcher = launch().get();
        Menu menu = ((Toolbar) launcher.findViewById(R.id.toolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The SearchView's inner EditText; setting its text fires the query listener as typing
        // would.
        EditText box = search.findViewById(R.id.search_src_text);

        // Typing before the search item is selected leaves the list as it is.
        box.setText("smi");
        assertEquals(3, list(launcher).getAdapter().getItemCount());

        // Selecting the search item is what switches filtering on.
        menu.performIdentifierAction(R.id.menu_search, 0);
        // "ash" matches two first names, so the filter works on the start of a name.
        box.setText("ash");
        RecyclerView list = list(launcher);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Asha Rao", text(list.getChildAt(0), R.id.textView));
        assertEquals("Ashok Kumar", text(list.getChildAt(1), R.id.textView));

        // "smi" matches only a last name with a capital letter, so matching covers last names and
        // ignores case.
        box.setText("smi");
        list = list(launcher);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob Smith", text(list.getChildAt(0), R.id.textView));
    }

    @Test
    public void longPressYesDeletesPatientRecordsAndFiles() throws Exception {
        PatientDetailsCL keep = patient("Asha", "Rao", 2 * MINUTE);
        PatientDetailsCL gone = patient("Bob", "Smith", MINUTE);
        // Record files go in the eUNO_WiFi folder on external storage, where deletion is expected
        // to remove them.
        File dir = new File(Environment.getExternalStorageDirectory(), "eUNO_WiFi");
        // The kept patient's record is marked uploaded; it and its file must survive.
        File kept = record(dir, keep, "20240101100000.bin", 1);
        File first = record(dir, gone, "20240101110000.bin", 0);
        File second = record(dir, gone, "20240101120000.bin", 0);
        // A stored record whose file no longer exists, so deletion has to go on when a listed file
        // is missing.
        record(dir, gone, "20240101130000.bin", 0).delete();  // its last file is already gone

        Navigation_Activity launcher = launch().get();
        RecyclerView list = list(launcher);
        // The top row is the newer patient, the one that will be deleted.
        View row = list.getChildAt(0);
        // A press held past the long-press timeout (plus a 200 ms margin on the looper clock),
        // then a release; idling runs the posted long-press callback and dialog work.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A long press must not also count as a tap.
        assertNull("the long press opens no preview", shadowOf(launcher).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertShows(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertShows(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button confirms the delete.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("Patient Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        list = list(launcher);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Asha Rao", text(list.getChildAt(0), R.id.textView));

        PatientDetailsAdapter db = open();
        // The patient row is gone; a lookup by its ID returns null.
        assertNull(db.GetDetailsbyPatientDetailsID(gone.ID));
        db.close();
        RecordDbAdapter records = new RecordDbAdapter(app);
        records.open();
        assertEquals(0, records.GetAllRecordsByPatientID(gone.ID).size());
        // Only the deleted patient's records are removed; the other patient's single record stays.
        assertEquals(1, records.GetAllRecordsByPatientID(keep.ID).size());
        records.close();
        // Both existing files of the deleted patient are removed from disk, and the other
        // patient's file is kept.
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void profileFromPreviewShowsAndEditsPatient() {
        PatientDetailsCL p = patient("Meera", "Nair", MINUTE);
        EcgPreviewActivity preview = Robolectric.buildActivity(EcgPreviewActivity.class,
                new Intent(app, EcgPreviewActivity.class).putExtra("PD", p.ID)).setup().get();
        // The preview's Capture label must be visible. The toolbar's action_save item here opens
        // the patient profile.
        assertShows(word(preview, "Capture"));
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PatientProfileActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<PatientProfileActivity> profile = Robolectric.buildActivity(PatientProfileActivity.class, intent).setup();
        Activity screen = profile.get();
        assertEquals("Meera", text(screen, R.id.name_id));
        assertEquals("Nair", text(screen, R.id.last_nameid));
        assertEquals("Female", text(screen, R.id.gender_id));
        // These values come from the fixed profile written by patient(): height gets a "cms"
        // suffix and weight a "kg" suffix.
        assertEquals("35", text(screen, R.id.agetxt_id));
        assertEquals("160cms", text(screen, R.id.heighttxt_id));
        assertEquals("61kg", text(screen, R.id.weighttxt_id));
        assertEquals("Dr Iyer", text(screen, R.id.refdoctxt));
        assertEquals("City Hospital", text(screen, R.id.addresstxt));

        assertShows(word(screen, "Edit"));
        // The profile's floating button opens the edit screen, which must be filled with the
        // stored values.
        screen.findViewById(R.id.fabbutton).performClick();
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditPatientProfileActivity.class.getName(), intent.getComponent().getClassName());
        EditPatientProfileActivity edit = Robolectric.buildActivity(EditPatientProfileActivity.class, intent).setup().get();
        assertEquals("Meera", ((EditText) edit.findViewById(R.id.reg_first_name)).getText().toString());
        assertEquals("61", ((EditText) edit.findViewById(R.id.reg_weight)).getText().toString());
        // Weight is changed and symptoms are added, then saved.
        type(edit, R.id.reg_weight, "58");
        type(edit, R.id.reg_symptoms, "Palpitations");
        edit.findViewById(R.id.reg_save).performClick();
        assertTrue(edit.isFinishing());

        // Pausing and resuming the profile must reread the patient, so the new weight and symptoms
        // show while the name is unchanged.
        profile.pause().resume();
        assertEquals("58kg", text(screen, R.id.weighttxt_id));
        assertEquals("Palpitations", text(screen, R.id.symptomstxt));
        assertEquals("Meera", text(screen, R.id.name_id));
    }

    @Test
    public void launcherOpensOtherScreensAndSwitchesMode() {
        Navigation_Activity launcher = launch().get();
        Menu menu = ((Toolbar) launcher.findViewById(R.id.toolbar)).getMenu();
        // Parallel arrays: menu item i must start screen i.
        int[] items = {R.id.nav_connection, R.id.nav_technician, R.id.nav_demo_ecg, R.id.nav_replay};
        Class<?>[] screens = {Connection_Activity.class, Technician_Profile.class, DrawDemoEcgActivity.class, Demo_Activity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }

        PatientDetailsCL p = patient("Bob", "Smith", MINUTE);
        // One record with ISUPLOADED 0, so the preview has a row that can show an upload label.
        record(new File(Environment.getExternalStorageDirectory(), "eUNO_WiFi"), p, "20240101110000.bin", 0);

        menu.performIdentifierAction(R.id.nav_mode_upload, 0);
        // Upload mode stores "upload" in upload_status, empties standalone_status, and sets
        // upstand_s to 1 and stand_s to 0.
        assertMode("upload", "", 1, 0);
        // In upload mode the preview marks the record as not uploaded.
        assertEquals("Unuploaded", previewLabel(p));
        assertTrue(menu.findItem(R.id.nav_mode_upload).isChecked());

        menu.performIdentifierAction(R.id.nav_mode_standalone, 0);
        assertMode("", "standalone", 0, 1);
        // In standalone mode the upload label is empty.
        assertEquals("", previewLabel(p));

        // Device registration clears the stored mode on back; the launcher follows on return.
        menu.performIdentifierAction(R.id.nav_mode_upload, 0);
        // Clearing upload_status by hand stands for the device registration screen; a new launcher
        // must read it and fall back to standalone flags.
        prefs().edit().putString(app.getString(R.string.upload_status), "").apply();
        Navigation_Activity again = launch().get();
        assertEquals(0, Navigation_Activity.upstand_s);
        assertEquals(1, Navigation_Activity.stand_s);
        // Rebuilding the options menu must check the standalone item to match.
        again.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_mode_standalone).isChecked());
    }

    @Test
    public void storagePermissionGatesTheUploadAndItsProgressShows() {
        // With write access denied, the launcher must ask for it on start.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Navigation_Activity launcher = launch().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        Menu menu = ((Toolbar) launcher.findViewById(R.id.toolbar)).getMenu();

        // Upload without permission still shows the progress dialog but starts no service.
        menu.performIdentifierAction(R.id.menu_upload, 0);
        assertTrue(Navigation_Activity.Upload_PD.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        Navigation_Activity.Upload_PD.dismiss();

        // A grant delivered for request code 1 sets grant_permission to 1.
        launcher.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, Navigation_Activity.grant_permission);
        // Once permission is granted, the same menu item starts the upload service, matched by its
        // class name.
        menu.performIdentifierAction(R.id.menu_upload, 0);
        assertTrue(Navigation_Activity.Upload_PD.isShowing());
        assertEquals("activities.com.elr_wifi.upload.UploderService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private String previewLabel(PatientDetailsCL p) {
        // A fresh preview reads the current mode, so its first row's upload label reflects
        // whatever the last menu action stored.
        EcgPreviewActivity preview = Robolectric.buildActivity(EcgPreviewActivity.class,
                new Intent(app, EcgPreviewActivity.class).putExtra("PD", p.ID)).setup().get();
        RecyclerView rows = layout(preview.findViewById(R.id.my_recycler_view));
        return text(rows.getChildAt(0), R.id.uploadstatus);
    }

    private void assertMode(String upload, String standalone, int upstand, int stand) {
        // The null default tells a key that was never written apart from an empty string.
        assertEquals(upload, prefs().getString(app.getString(R.string.upload_status), null));
        assertEquals(standalone, prefs().getString(app.getString(R.string.standalone_status), null));
        assertEquals(upstand, Navigation_Activity.upstand_s);
        assertEquals(stand, Navigation_Activity.stand_s);
    }

    private SharedPreferences prefs() {
        // Mode 0 is private, the same file the app's activities read.
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);
    }

    private ActivityController<Navigation_Activity> launch() {
        // setup() runs create, start and resume; idling then drains work the launcher posted, such
        // as loading the list.
        ActivityController<Navigation_Activity> controller = Robolectric.buildActivity(Navigation_Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static RecyclerView list(Activity activity) {
        return layout(activity.findViewById(R.id.my_recycler_view));
    }

    private static RecyclerView layout(RecyclerView view) {
        // Pending adapter updates are applied before measuring so the rows reflect current data.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 480 by 3000 px measure and layout makes the RecyclerView create its row views;
        // the tall height keeps every test's rows on screen, so getChildAt finds them.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 3000);
        return view;
    }

    /** The visible label with this word on the screen. */
    private static View word(Activity activity, String word) {
        // findViewsWithText matches any text that contains the word, ignoring case, so the loop
        // keeps only a shown view whose text equals it exactly.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view.isShown() && ((TextView) view).getText().toString().equals(word)) return view;
        throw new AssertionError("no label " + word);
    }

    /** The view, where its screen draws it, has light and clearly darker parts: a shape or text that can be read. */
    private static void assertShows(View view) {
        View root = view.getRootView();
        // The whole window is drawn onto white, so transparent areas read as white.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Luminance runs from 0 (black) to 1 (white). Starting lightest at 0 and darkest at 1 lets
        // the first pixel set both, and a zero-size view fails with a spread of -1.
        float lightest = 0, darkest = 1;
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                float l = Color.luminance(shot.getPixel(x, y));
                lightest = Math.max(lightest, l);
                darkest = Math.min(darkest, l);
            }
        }
        // Black text on white gives a spread of 1.0. A blank or evenly tinted view stays under 0.4
        // and fails.
        assertTrue(lightest - darkest > 0.4f);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // The lookup starts at the decor view, which covers the toolbar as well as the content.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private PatientDetailsAdapter open() {
        PatientDetailsAdapter db = new PatientDetailsAdapter(app);
        db.open();
        return db;
    }

    private int allPatients() {
        PatientDetailsAdapter db = open();
        // Counts every stored patient, whatever their order.
        int n = db.GetAllPatientDetails().size();
        db.close();
        return n;
    }

    /**
     * Every patient gets the same profile apart from the names and the created date; age is how
     * many milliseconds ago it was created. Tests read p.ID after the insert, so the insert is
     * expected to fill it in.
     */
    private PatientDetailsCL patient(String first, String last, long age) {
        PatientDetailsCL p = new PatientDetailsCL();
        p._patientName = first;
        p._lastName = last;
        p._gender = "Female";
        p._age = 35;
        p._height = "160";
        p._weight = "61";
        p._referenceDoctor = "Dr Iyer";
        p._HospitalName = "City Hospital";
        p._createddate = new Date(System.currentTimeMillis() - age);
        PatientDetailsAdapter db = open();
        db.InsertPatientDetails(p);
        db.close();
        return p;
    }

    /** A record row and its ECG file, as the capture screen leaves them. */
    private File record(File dir, PatientDetailsCL p, String name, int uploaded) {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The contents are 64 zero bytes; these tests only need the file to exist.
            out.write(new byte[64]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Record r = new Record();
        r.setPatientDetails(p);
        r.ECGFILE = file.getPath();
        r.DEVICE_RECORDED_DATETIME = new Date();
        // 1 marks the record as uploaded and 0 as not uploaded.
        r.ISUPLOADED = uploaded;
        RecordDbAdapter records = new RecordDbAdapter(app);
        records.open();
        records.InsertRecord(r);
        records.close();
        return file;
    }
}
