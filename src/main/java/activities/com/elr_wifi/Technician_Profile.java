/*
 * Shows the stored doctor's name, phone and email on a profile screen whose toolbar up arrow
 * closes it. The details are read once in onCreate through the database adapter, which is opened,
 * queried and closed before any view is filled.
 */
package activities.com.elr_wifi;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import database.com.elr_wifi.DoctorDetailsCL;
import database.com.elr_wifi.DoctorDetailsDbAdapter;

public class Technician_Profile extends AppCompatActivity{

    TextView name;
    TextView mob_number;
    TextView email_id;
    DoctorDetailsDbAdapter doctorDetailsDbAdapter;
    DoctorDetailsCL doc_detailCL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician__profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter must be opened before the lookup; it is closed straight after, so the screen
        // holds no open database while it is displayed.
        doctorDetailsDbAdapter = new DoctorDetailsDbAdapter((getBaseContext()));
        doctorDetailsDbAdapter.open();
        doc_detailCL = doctorDetailsDbAdapter.GetDetailsbyDoctorDetailsID();
        doctorDetailsDbAdapter.close();


        name = (TextView) findViewById(R.id.dr_name);
        mob_number = (TextView) findViewById(R.id.mobnumber);
        email_id = (TextView) findViewById(R.id.email_two);

        // When the lookup returns null, the three fields keep whatever text the layout gives them.
        if (doc_detailCL != null) {

            name.setText(doc_detailCL.NAME);
            mob_number.setText(doc_detailCL.PHONE1);
            email_id.setText(doc_detailCL.EMAIL1);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate ends this activity. Other items go only to the
            // superclass.
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
