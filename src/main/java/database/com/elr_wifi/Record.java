package database.com.elr_wifi;

import java.util.Date;

/**
 * One saved ECG capture. ISVIEWED holds the gain index the capture was drawn with, and TEMPRATURE
 * the doctor name shown on reports.
 */
public class Record {

    public int ID;
    public String DEVICEID;
    public int DEVICE_TYPE;
    public Date DEVICE_RECORDED_DATETIME;
    public String ECGFILE;
    public int PULSERATE;
    public int ISVIEWED;
    public int ISUPLOADED;
    public String COMMENTS;
    public String INTERPRETATION;
    public String ANALYSIS;
    public String AUTO_INTERPRETATION;
    public int BPSYS;
    public int BPDIA;
    public int BPMEAN;
    public String TEMPRATURE;

    private PatientDetailsCL patientDetails;

    public PatientDetailsCL getPatientDetails() {
        return patientDetails;
    }

    public void setPatientDetails(PatientDetailsCL patientDetails) {
        this.patientDetails = patientDetails;
    }
}
