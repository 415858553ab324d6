/*
 * Uploads ECG recordings that the local database lists as not yet uploaded. uploadALL and
 * UsbuploadALL each load that list and copy each record's patient fields into instance fields.
 * They then call Uplaodto24X7, which reads the whole ECG file into memory and sends it together
 * with those fields through WCFCall. A true result marks the record as uploaded. Since patient
 * data travels through shared fields rather than parameters, the fields must be set before each
 * Uplaodto24X7 call. Two uploads running at once on one instance would overwrite each other's
 * values.
 */
package activities.com.elr_wifi.upload;

import Utility.com.elr_wifi.SettingsManager;

import activities.com.elr_wifi.WCFCall;
import activities.com.elr_wifi.logger.Log4jHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import database.com.elr_wifi.DevicesDbAdapter;
import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;
import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class UploadAll {

    /**
     * Both frame counts are rewritten by Uplaodto24X7 on every call and are not read elsewhere in
     * this class.
     */
    int actualframcount = 0;
    /**
     * Per-record values, overwritten on each loop pass and read by Uplaodto24X7. spName comes from
     * the devices table by device ID.
     */
    String patname, lastname, fullname, device_id, spName, local_devicesID, opdid, patmobile, patage, gender, status;
    SharedPreferences sharedpreferences;
    Logger log = Log4jHelper.getLogger("UploadALL");
    int totalframecount = 0;
    String patient_id, date_rec;
    /**
     * Set only by uploadALL, so UsbuploadALL leaves whatever an earlier uploadALL record stored,
     * or null.
     */
    String patientHeight, patientWeight;

    public static final String ACTION_MESSAGE_UPLOADALL = "elletix.unowifi.upload.UPLOADALL";

    PatientDetailsCL patientDetailsCL;
    PatientDetailsAdapter patientDetailsAdapter;



    /**
     * Static, so every Uplaodto24X7 call on any instance replaces it with a fresh SettingsManager.
     */
    static SettingsManager settingsManager;
    public static final String MyPREFERENCES = "eUNOWiFi";

    /**
     * Returns true only when getUnUploadedECG gives back null. A non-null list, empty or not,
     * returns false whatever the upload results, so per-record success is visible only through
     * SetUploaded. devtype is not read.
     */
    public boolean uploadALL(Context context, String devtype) {
        boolean _Status = false;
        boolean Status = false;
        try {
            RecordDbAdapter recinfo = new RecordDbAdapter(context);
            // The adapter is opened only long enough to fetch the list and is closed before any
            // network work. It is reopened briefly for each successful record.
            recinfo.open();
            ArrayList<Record> rc = recinfo.getUnUploadedECG();
            recinfo.close();

            // Dates are sent as month/day/year with 24-hour time, formatted in the device's
            // default locale.
            DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

            if (rc != null) {
                for (int kk = 0; kk < rc.size(); kk++) {
                    log.info("Uploading " + rc.get(kk).ECGFILE);
                    date_rec = formatter.format(rc.get(kk).DEVICE_RECORDED_DATETIME);
                    patient_id = rc.get(kk).getPatientDetails().getPATIENT_ID();
                    // A missing or empty height or weight is sent as "0"; a non-empty value passes
                    // through unchanged.
                    if (rc.get(kk).getPatientDetails().get_height() == null || rc.get(kk).getPatientDetails().get_height().isEmpty()) {
                        patientHeight = "0";
                    } else {
                        patientHeight = String.valueOf(rc.get(kk).getPatientDetails().get_height());
                    }
                    if (rc.get(kk).getPatientDetails().get_weight() == null || rc.get(kk).getPatientDetails().get_weight().isEmpty()) {
                        patientWeight = "0";
                    } else {
                        patientWeight = String.valueOf(rc.get(kk).getPatientDetails().get_weight());
                    }
                    patage = String.valueOf(rc.get(kk).getPatientDetails().get_age());
                    patname = rc.get(kk).getPatientDetails().get_patientName();
                    lastname = rc.get(kk).getPatientDetails().get_lastName();
                    fullname = patname + " " + lastname;
                    patmobile = rc.get(kk).getPatientDetails().get_mobile();
                    // Preferences are reread for every record, and opdid falls back to the given
                    // default when the key is absent.
                    sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    opdid =  sharedpreferences.getString("opdid", "");

                    gender = rc.get(kk).getPatientDetails()._gender;
                    // Status is set only for exactly "Male" or "Female"; any other value sends no
                    // status. A null gender throws, which is caught below and skips the remaining
                    // records.
                    if (gender.equals("Male"))
                        status = "false";
                    else if (gender.equals("Female"))
                        status = "true";
                    else
                        status = null;


                    local_devicesID = rc.get(kk).DEVICEID;
                    // The fixed 10 is the seconds value used for the frame-count ratio inside
                    // Uplaodto24X7.
                    Status = Uplaodto24X7(context, rc.get(kk).ECGFILE, date_rec, 10, local_devicesID);
                    // A failed upload leaves the record unmarked, so a later run picks it up
                    // again, and the loop moves on to the next record.
                    if (Status == true) {
                        recinfo.open();
                        recinfo.SetUploaded(rc.get(kk).ID);
                        recinfo.close();
                    }

                }
            } else {
                _Status = true;
            }
        } catch (Exception e) {
            log.error("exception occured " + e.toString());

        }
        return _Status;
    }



    /**
     * Follows the same flow as uploadALL, except that height and weight are not set here and
     * status carries the gender text itself rather than "true" or "false". As in uploadALL, the
     * return value is true only for a null list.
     */
    public boolean UsbuploadALL(Context context, String devtype) {
        boolean _Status = false;
        boolean Status;
        try {
            RecordDbAdapter recinfo = new RecordDbAdapter(context);
            recinfo.open();
            ArrayList<Record> rc = recinfo.getUnUploadedECG();
            recinfo.close();
            DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            if (rc != null) {
                for (int kk = 0; kk < rc.size(); kk++) {
                    log.info("Uploading " + rc.get(kk).ECGFILE);

                    date_rec = formatter.format(rc.get(kk).DEVICE_RECORDED_DATETIME);

                    patient_id = rc.get(kk).getPatientDetails().getPATIENT_ID();

                    patmobile = rc.get(kk).getPatientDetails().get_mobile();
                    sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    opdid = sharedpreferences.getString("opdid", "");
                    patage = String.valueOf(rc.get(kk).getPatientDetails().get_age());
                    patname = rc.get(kk).getPatientDetails().get_patientName();
                    lastname = rc.get(kk).getPatientDetails().get_lastName();
                    fullname = patname + " " + lastname;

                    // Uses the getter where uploadALL reads the field directly. A null gender
                    // still throws and ends the loop through the catch below.
                    gender = rc.get(kk).getPatientDetails().get_gender();
                    if (gender.equals("Male"))
                        status = "Male";
                    else if (gender.equals("Female"))
                        status = "Female";
                    else
                        status = null;

                    local_devicesID = rc.get(kk).DEVICEID;
                    Status = Uplaodto24X7(context, rc.get(kk).ECGFILE, date_rec, 10, local_devicesID);
                    if (Status == true) {
                        recinfo.open();
                        recinfo.SetUploaded(rc.get(kk).ID);
                        recinfo.close();
                    }
                }


            } else {

                _Status = true;


            }


        } catch (Exception ex) {
            log.error("exception occured " + ex.toString());


        }
        return _Status;
    }


    /**
     * Returns the WCFCall insert result, or false when the file read fails or any exception is
     * thrown. When device_ID is null the lookup is skipped, so spName keeps its value from an
     * earlier record.
     */
    private boolean Uplaodto24X7(Context context, String _filePath, String reclastupdt, int seconds, String device_ID) {
        boolean _Status = false;
        byte[] ecg_byte = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        int size = 0;
        if (device_ID != null) {
            DevicesDbAdapter getsp = new DevicesDbAdapter(context);
            getsp.open();
            spName = getsp.GetSpBYDeviceID(device_ID);
            getsp.close();
        }
        try {
            // a failed read is logged and nothing is sent, so the record stays un-uploaded
            try {
                fileInputStream = new FileInputStream(_filePath);
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                // available() is taken as the whole file length, and the bytes are then read one
                // at a time.
                size = bufferedInputStream.available();
                ecg_byte = new byte[size];
                for (int i = 0; i < size; i++) {
                    ecg_byte[i] = (byte) bufferedInputStream.read();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return _Status;
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            }

            // Each frame is 8 bytes, and the expected count is seconds * 250. For example, 10
            // gives 2500 frames, and an 80000-byte file gives 10000 frames, so lengthsInFile is 4
            // by integer division. A length of 0 seconds would throw ArithmeticException.
            actualframcount = (size / 8);
            totalframecount = (seconds * 250);

            int lengthsInFile;
            lengthsInFile = actualframcount / totalframecount;

            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            this.device_id = device_ID;

            String ecgFileName = new File(_filePath).getName();

            int lastdot = ecgFileName.lastIndexOf(46);
            // The sampling rate sent is always 100, regardless of the 250-per-second frame figure
            // used above.
            int samplingRate =100;

            WCFCall call = new WCFCall();

            settingsManager= new SettingsManager(context);

            // The upload call is chosen from the stored device type, not from which public method
            // called in. Only "eUno-WiFi" uses InsertEcgData2, which sends device, sampling rate,
            // height and weight. Any other type uses UsbInsertEcgData with mobile number and OPD
            // id instead. A null device_type throws and ends in the catch, returning false.
            if (settingsManager.device_type.equals("eUno-WiFi")) {
                _Status = call.InsertEcgData2(ecg_byte, this.device_id, reclastupdt, patient_id, String.valueOf(samplingRate), spName, fullname, patage, status, patientHeight, patientWeight, context);

            } else {
                _Status = call.UsbInsertEcgData(ecg_byte, reclastupdt,  patient_id,fullname, patage, status,patmobile,opdid);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error: ", e.getMessage());
        }
        return _Status;
    }


    /**
     * Always returns false without reading the context.
     */
    public boolean get_UploadStatus(Context context) {
        return false;
    }
}
