/*
 * Reuses the parent's form and its save hook. onCreate fills the inherited fields from the patient
 * passed in the intent. save() hands that same patient object to readForm and then updates it
 * through the adapter. The open, update and close steps happen within the one save.
 */
package activities.com.elr_wifi;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;

/**
 * The registration form filled with the patient passed as "PATIENT_DETAILS"; Save updates that
 * patient and closes, and the profile reloads it when it resumes.
 */
public class EditPatientProfileActivity extends RegistrationActivity {

    PatientDetailsCL patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("Edit Patient Profile");

        patient = (PatientDetailsCL) getIntent().getSerializableExtra("PATIENT_DETAILS");
        first_name.setText(patient._patientName);
        last_name.setText(patient._lastName);
        // Gender is matched ignoring case; any other value, or null, leaves the radio group
        // unchecked.
        if ("Male".equalsIgnoreCase(patient._gender)) {
            gender.check(R.id.reg_male);
        } else if ("Female".equalsIgnoreCase(patient._gender)) {
            gender.check(R.id.reg_female);
        }
        // An age of 0 is shown as an empty field instead of "0".
        age.setText(patient._age == 0 ? "" : String.valueOf(patient._age));
        mobile.setText(patient._mobile);
        height.setText(patient._height);
        weight.setText(patient._weight);
        registration_id.setText(patient._registrationID);
        ref_doctor.setText(patient._referenceDoctor);
        con_doctor.setText(patient._consultantdoctor);
        hospital.setText(patient._HospitalName);
        history.setText(patient._history);
        symptoms.setText(patient._symptoms);
    }

    @Override
    void save() {
        // readForm is given the same patient that was loaded; when it returns false nothing is
        // stored and the screen stays open.
        if (!readForm(patient)) {
            return;
        }
        PatientDetailsAdapter patientDetailsAdapter = new PatientDetailsAdapter(getBaseContext());
        patientDetailsAdapter.open();
        patientDetailsAdapter.UpdatePatientDetails(patient);
        patientDetailsAdapter.close();
        finish();
    }
}
