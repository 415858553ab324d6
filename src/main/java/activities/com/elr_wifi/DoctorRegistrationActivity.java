/*
 * Builds the doctor form and, when the save button is pressed, copies the trimmed texts into a
 * DoctorDetailsCL. It inserts that record through an adapter opened and closed around that one
 * call. It then starts Technician_Profile and finishes, so Back from the profile does not reopen
 * this form.
 */
package activities.com.elr_wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import database.com.elr_wifi.DoctorDetailsCL;
import database.com.elr_wifi.DoctorDetailsDbAdapter;

/**
 * Opened once the device is registered: takes the doctor's name, phone, email and address, stores
 * them and shows them on Technician_Profile.
 */
public class DoctorRegistrationActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate, before the save listener can run; the listener reads their text on
     * each click.
     */
    private EditText name, phone, email, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_registration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        name = (EditText) findViewById(R.id.doctor_name);
        phone = (EditText) findViewById(R.id.doctor_phone);
        email = (EditText) findViewById(R.id.doctor_email);
        address = (EditText) findViewById(R.id.doctor_address);
        Button save = (Button) findViewById(R.id.doctor_save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorDetailsCL doctor = new DoctorDetailsCL();
                // Each field is trimmed but not checked, so blank input is stored as an empty
                // string.
                doctor.NAME = name.getText().toString().trim();
                doctor.PHONE1 = phone.getText().toString().trim();
                doctor.EMAIL1 = email.getText().toString().trim();
                doctor.ADDRESS_HOME = address.getText().toString().trim();

                // The adapter is opened only for this insert and closed right after it, so no
                // database handle is kept between clicks.
                DoctorDetailsDbAdapter doctorDetailsDbAdapter = new DoctorDetailsDbAdapter(getApplicationContext());
                doctorDetailsDbAdapter.open();
                doctorDetailsDbAdapter.InsertDoctorDetails(doctor);
                doctorDetailsDbAdapter.close();

                // Finishing after starting the profile removes this form from the back stack.
                startActivity(new Intent(DoctorRegistrationActivity.this, Technician_Profile.class));
                finish();
            }
        });
    }
}
