/*
 * Hosts the patient list fragment and the options menu. onCreate adds the list only on a fresh
 * start and asks for write and read storage together unless write is already granted; the result
 * callback then sets grant_permission. The mode lives in shared preferences: onResume reads it
 * into upstand_s and stand_s, onPrepareOptionsMenu checks the matching item, and setUploadMode
 * writes both preference keys and both flags.
 */
package activities.com.elr_wifi;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The launcher: shows the patient list, asks for the storage permission, shows the upload
 * progress, opens the screens nothing else opens and switches between standalone and upload mode.
 */
public class Navigation_Activity extends AppCompatActivity {

    /**
     * 1 in standalone mode, 0 in upload mode.
     */
    public static int stand_s;
    /**
     * 1 in upload mode: the ECG preview rows then show the upload state.
     */
    public static int upstand_s;
    /**
     * 1 once the storage permission is granted; ListFragment's upload needs it.
     */
    public static int grant_permission;
    /**
     * Shown when the upload starts; Upload_Receiver dismisses it.
     */
    public static ProgressDialog Upload_PD;

    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored.
     */
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On recreation the fragment manager restores the list itself, and replacing it again
        // would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_container, ListFragment.newInstance("Patients"))
                    .commit();
        }

        // Only the write permission is checked; when it is already granted, read is not requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            grant_permission = 1;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode lives in the preferences (device registration clears them), the flags follow.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        // Any value other than exactly "upload", including a missing key, means standalone;
        // stand_s is always the complement of upstand_s.
        upstand_s = "upload".equals(sharedPref.getString(getString(R.string.upload_status), "")) ? 1 : 0;
        stand_s = 1 - upstand_s;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is write in the order of the request; a denial
        // leaves grant_permission at its earlier value.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grant_permission = 1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the check mark follows the flags as last read or
        // set.
        menu.findItem(upstand_s == 1 ? R.id.nav_mode_upload : R.id.nav_mode_standalone).setChecked(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Unlike the other items this branch does not return true, so the event still goes on
        // through super to the fragments.
        if (id == R.id.menu_upload) {
            // The list starts the upload next; Upload_Receiver dismisses this when it ends.
            Upload_PD = new ProgressDialog(this);
            Upload_PD.setMessage("Uploading ECGs...");
            Upload_PD.show();
        } else if (id == R.id.nav_connection) {
            startActivity(new Intent(this, Connection_Activity.class));
            return true;
        } else if (id == R.id.nav_technician) {
            startActivity(new Intent(this, Technician_Profile.class));
            return true;
        } else if (id == R.id.nav_demo_ecg) {
            startActivity(new Intent(this, DrawDemoEcgActivity.class));
            return true;
        } else if (id == R.id.nav_replay) {
            startActivity(new Intent(this, Demo_Activity.class));
            return true;
        } else if (id == R.id.nav_mode_standalone || id == R.id.nav_mode_upload) {
            // Both mode items share this branch; the item id picks the mode.
            setUploadMode(id == R.id.nav_mode_upload);
            item.setChecked(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The two keys are written as opposites, "upload" with "" or "" with "standalone". apply saves
     * in the background, while the flags change at once, so the new mode is seen without waiting
     * for onResume.
     */
    private void setUploadMode(boolean upload) {
        getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit()
                .putString(getString(R.string.upload_status), upload ? "upload" : "")
                .putString(getString(R.string.standalone_status), upload ? "" : "standalone")
                .apply();
        upstand_s = upload ? 1 : 0;
        stand_s = upload ? 0 : 1;
    }
}
