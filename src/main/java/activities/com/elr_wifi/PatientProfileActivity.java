/*
 * Shows one patient's stored record on a collapsing-toolbar screen and opens an edit screen for
 * it. The patient ID arrives as the "p_ID" intent extra; the adapter is opened, queried once for
 * that ID and closed, and the returned record is kept in a field, then copied into the text views
 * and header image. onCreate binds the views and does a first load, and onResume repeats the load
 * each time the screen comes back to the front. The fields are bound in onCreate, which runs
 * before onResume, so the views are set before onResume first fills them. The floating button
 * hands the current record to the edit screen.
 */
package activities.com.elr_wifi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;

public class PatientProfileActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate and refilled by both onCreate and onResume; onResume uses them
     * without a null check.
     */
    TextView height_text,weight_text,name_text,age_text,regid_text,refdoc_text,
                condoc_text,HospitalName_text,history_text,symptoms_text,lastname_text,gender_text,mobile_number;
    ImageView mPhoto;

    /**
     * Record loaded most recently; onResume replaces it, so the edit button sends the copy read on
     * the latest return to this screen.
     */
    PatientDetailsCL patientDetailsCLs;
    /**
     * A new adapter is made for each load and closed right after its single lookup, so it is not
     * held open between lifecycle calls.
     */
    PatientDetailsAdapter patientDetailsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadBackdrop();

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("Patient Profile");
        patientDetailsAdapter = new PatientDetailsAdapter(getBaseContext());
        patientDetailsAdapter.open();

        Intent intent = getIntent();
        // A missing extra gives 0, and that 0 is then used as the lookup ID.
        int p_id = intent.getIntExtra("p_ID", 0);

        patientDetailsCLs = patientDetailsAdapter.GetDetailsbyPatientDetailsID(p_id);
        // Closing before the views are filled works because the record is already held in the
        // field.
        patientDetailsAdapter.close();

    height_text = (TextView)findViewById(R.id.heighttxt_id);
    weight_text = (TextView)findViewById(R.id.weighttxt_id);
    name_text = (TextView)findViewById(R.id.name_id);
    lastname_text = (TextView)findViewById(R.id.last_nameid);
    gender_text = (TextView)findViewById(R.id.gender_id);
    age_text = (TextView)findViewById(R.id.agetxt_id);
    regid_text = (TextView)findViewById(R.id.regidtxt);
    refdoc_text = (TextView)findViewById(R.id.refdoctxt);
    condoc_text = (TextView)findViewById(R.id.condoctxt);
    HospitalName_text = (TextView)findViewById(R.id.addresstxt);
    history_text = (TextView)findViewById(R.id.historytxt);
    symptoms_text = (TextView)findViewById(R.id.symptomstxt);
    mobile_number = (TextView)findViewById(R.id.mobno_patient);
    mPhoto = (ImageView) findViewById(R.id.backdrop);

        name_text.setText(patientDetailsCLs._patientName);
        lastname_text.setText(patientDetailsCLs._lastName);
        gender_text.setText(patientDetailsCLs._gender);
        // If the age is an int, passing it straight to setText would be taken as a string resource
        // ID, so it is turned into text first.
        age_text.setText(String.valueOf(patientDetailsCLs._age));
        regid_text.setText(patientDetailsCLs._registrationID);
        refdoc_text.setText(patientDetailsCLs._referenceDoctor);
        condoc_text.setText(patientDetailsCLs._consultantdoctor);
        HospitalName_text.setText(patientDetailsCLs._HospitalName);
        history_text.setText(patientDetailsCLs._history);
        symptoms_text.setText(patientDetailsCLs._symptoms);
        mobile_number.setText(patientDetailsCLs._mobile);
        // Units are appended with no space, so a height of 170 shows as "170cms" and a weight of
        // 60 as "60kg".
        height_text.setText(patientDetailsCLs._height +"cms");
        weight_text.setText(patientDetailsCLs._weight +"kg");

        // With no stored image bytes the header image keeps whatever the layout gives it.
        if (patientDetailsCLs.imageBytes != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeByteArray(patientDetailsCLs.imageBytes, 0, patientDetailsCLs.imageBytes.length, options);
            // A null result from the decoder leaves the header image unchanged.
            if (bmp != null) {
                mPhoto.setImageBitmap(bmp);
            }
        }


        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fabbutton);

        //set Onclick Listner for the floating action button
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changeedit = new Intent(getApplicationContext(),EditPatientProfileActivity.class);
                // The record object itself is put in the extra, so its class must be Serializable
                // or Parcelable for this putExtra call to compile.
                changeedit.putExtra("PATIENT_DETAILS",patientDetailsCLs);
                startActivity(changeedit);
            }
        });
    }

    private void loadBackdrop() {
        final ImageView imageView = (ImageView) findViewById(R.id.backdrop);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again whenever the screen returns, for example
        // when the edit screen closes, so the views show the record as it is stored at that
        // moment.
        patientDetailsAdapter = new PatientDetailsAdapter(getBaseContext());
        patientDetailsAdapter.open();

        Intent intent = getIntent();
        int p_id = intent.getIntExtra("p_ID", 0);

        patientDetailsCLs = patientDetailsAdapter.GetDetailsbyPatientDetailsID(p_id);
        patientDetailsAdapter.close();

        name_text.setText(patientDetailsCLs._patientName);
        lastname_text.setText(patientDetailsCLs._lastName);
        gender_text.setText(patientDetailsCLs._gender);
        age_text.setText(String.valueOf(patientDetailsCLs._age));
        regid_text.setText(patientDetailsCLs._registrationID);
        refdoc_text.setText(patientDetailsCLs._referenceDoctor);
        condoc_text.setText(patientDetailsCLs._consultantdoctor);
        HospitalName_text.setText(patientDetailsCLs._HospitalName);
        history_text.setText(patientDetailsCLs._history);
        symptoms_text.setText(patientDetailsCLs._symptoms);
        mobile_number.setText(patientDetailsCLs._mobile);
        height_text.setText(patientDetailsCLs._height +"cms");
        weight_text.setText(patientDetailsCLs._weight +"kg");
        if (patientDetailsCLs.imageBytes != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeByteArray(patientDetailsCLs.imageBytes, 0, patientDetailsCLs.imageBytes.length);
            if (bmp != null) {
                mPhoto.setImageBitmap(bmp);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_patient_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();
        // The Up arrow enabled in onCreate ends this activity; the call still goes on to super for
        // every item.
        if (id == android.R.id.home){
          finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity, returning to the screen beneath it in the back stack.
        finish();

    }
}
