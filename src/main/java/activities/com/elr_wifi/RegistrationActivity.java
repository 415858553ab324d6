/*
 * Collects a new patient's details from the registration form and stores them when Save is tapped.
 * save asks readForm to check the form and copy it into a PatientDetailsCL, stamps the creation
 * time, inserts the patient through PatientDetailsAdapter and closes the screen. onCreate binds
 * the form fields that readForm reads, so save can only run after onCreate. A blank first name
 * stops the save and keeps the screen open, while every other field may be left empty.
 */
package activities.com.elr_wifi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;

import java.util.Date;

/**
 * Form for a new patient; Save stores it with its creation time and closes the screen.
 */
public class RegistrationActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate; readForm reads each of them on every save.
     */
    EditText first_name, last_name, age, mobile, height, weight, registration_id,
            ref_doctor, con_doctor, hospital, history, symptoms;
    RadioGroup gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("New Patient");
        // The title is set before the toolbar becomes the action bar, so it shows on first draw.
        setSupportActionBar(toolbar);

        first_name = (EditText) findViewById(R.id.reg_first_name);
        last_name = (EditText) findViewById(R.id.reg_last_name);
        gender = (RadioGroup) findViewById(R.id.reg_gender);
        age = (EditText) findViewById(R.id.reg_age);
        mobile = (EditText) findViewById(R.id.reg_mobile);
        height = (EditText) findViewById(R.id.reg_height);
        weight = (EditText) findViewById(R.id.reg_weight);
        registration_id = (EditText) findViewById(R.id.reg_registration_id);
        ref_doctor = (EditText) findViewById(R.id.reg_ref_doctor);
        con_doctor = (EditText) findViewById(R.id.reg_con_doctor);
        hospital = (EditText) findViewById(R.id.reg_hospital);
        history = (EditText) findViewById(R.id.reg_history);
        symptoms = (EditText) findViewById(R.id.reg_symptoms);

        Button save = (Button) findViewById(R.id.reg_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Stores the new patient; an empty first name is refused.
     */
    void save() {
        PatientDetailsCL patient = new PatientDetailsCL();
        // A failed check has already shown its message, so nothing is stored and the screen stays
        // open for correction.
        if (!readForm(patient)) {
            return;
        }
        // Kept as epoch milliseconds in CREATEDDATE, which orders the newest-first patient list.
        patient._createddate = new Date();
        PatientDetailsAdapter patientDetailsAdapter = new PatientDetailsAdapter(getBaseContext());
        // The adapter needs open() before the insert and close() after it; the insert also writes
        // the new row id back into patient.ID.
        patientDetailsAdapter.open();
        patientDetailsAdapter.InsertPatientDetails(patient);
        patientDetailsAdapter.close();
        Toast.makeText(this, "Patient registered", Toast.LENGTH_SHORT).show();
        // The insert runs on this thread, so finish() only happens after the row has been written.
        finish();
    }

    /**
     * Copies the form into the patient; false, with a message, when the first name is empty (the
     * list draws its first letter).
     */
    boolean readForm(PatientDetailsCL patient) {
        // Values are trimmed, so a first name of only spaces counts as empty, and "  Ann " is
        // stored as "Ann".
        String name = text(first_name);
        if (name.isEmpty()) {
            first_name.setError("Enter the first name");
            Toast.makeText(this, "Please enter the patient's first name", Toast.LENGTH_SHORT).show();
            return false;
        }
        patient._patientName = name;
        patient._lastName = text(last_name);
        int checked = gender.getCheckedRadioButtonId();
        // -1 means no button is checked, which gives an empty gender; otherwise the label text of
        // the checked button is what gets stored.
        patient._gender = checked == -1 ? "" : ((RadioButton) findViewById(checked)).getText().toString();
        // A blank age is stored as 0.
        patient._age = text(age).isEmpty() ? 0 : Integer.parseInt(text(age));
        patient._mobile = text(mobile);
        patient._height = text(height);
        patient._weight = text(weight);
        patient._registrationID = text(registration_id);
        patient._referenceDoctor = text(ref_doctor);
        patient._consultantdoctor = text(con_doctor);
        patient._HospitalName = text(hospital);
        patient._history = text(history);
        patient._symptoms = text(symptoms);
        return true;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}
