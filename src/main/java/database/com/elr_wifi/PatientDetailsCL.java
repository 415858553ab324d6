package database.com.elr_wifi;

import java.io.Serializable;
import java.util.Date;

/**
 * One patient row. Serializable because the profile screen hands it to the edit screen as an extra.
 */
public class PatientDetailsCL implements Serializable {

    public int ID;
    public String _patientName;
    public String _lastName;
    public int _age;
    public String _gender;
    public String _height;
    public String _weight;
    public String _mobile;
    public String _registrationID;
    public String _referenceDoctor;
    public String _consultantdoctor;
    public String _HospitalName;
    public String _history;
    public String _symptoms;
    public Date _createddate;
    public byte[] imageBytes;
    public boolean isChecked;

    public int getID() {
        return ID;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /** The patient's id as text, as it is sent on upload. */
    public String getPATIENT_ID() {
        return String.valueOf(ID);
    }

    public int get_age() {
        return _age;
    }

    public String get_gender() {
        return _gender;
    }

    public String get_height() {
        return _height;
    }

    public String get_weight() {
        return _weight;
    }

    public String get_lastName() {
        return _lastName;
    }

    public String get_mobile() {
        return _mobile;
    }

    public String get_patientName() {
        return _patientName;
    }
}
