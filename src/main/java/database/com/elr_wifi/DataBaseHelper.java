/*
 * Creates the SQLite file with four tables the first time it is opened, and the table adapters all
 * reach it through DbAdapter. Dates are INTEGER columns in epoch milliseconds. Record.PATIENT_ID
 * refers to PatientDetails.ID by value only, with no foreign key.
 */
package database.com.elr_wifi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database: patients, ECG records, registered devices and the doctor details.
 * Dates are kept as epoch milliseconds.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "elr_wifi.db";
    /**
     * onCreate runs only when the database file does not yet exist, so a schema change below
     * reaches existing installs only through a higher version and onUpgrade.
     */
    static final int DATABASE_VERSION = 1;

    static final String TABLE_PATIENT = "PatientDetails";
    static final String TABLE_RECORD = "Record";
    static final String TABLE_DEVICES = "Devices";
    static final String TABLE_DOCTOR = "DoctorDetails";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PATIENT + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, PATIENTNAME TEXT, LASTNAME TEXT,"
                + " AGE INTEGER, GENDER TEXT, HEIGHT TEXT, WEIGHT TEXT, MOBILE TEXT, REGISTRATIONID TEXT, REFERENCEDOCTOR TEXT,"
                + " CONSULTANTDOCTOR TEXT, HOSPITALNAME TEXT, HISTORY TEXT, SYMPTOMS TEXT, CREATEDDATE INTEGER, IMAGE BLOB)");
        // ISUPLOADED is the flag the upload queue reads: 0 means pending and 1 means sent.
        db.execSQL("CREATE TABLE " + TABLE_RECORD + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, PATIENT_ID INTEGER, DEVICEID TEXT,"
                + " DEVICE_TYPE INTEGER, DEVICE_RECORDED_DATETIME INTEGER, ECGFILE TEXT, PULSERATE INTEGER, ISVIEWED INTEGER,"
                + " ISUPLOADED INTEGER DEFAULT 0, COMMENTS TEXT, INTERPRETATION TEXT, ANALYSIS TEXT, AUTO_INTERPRETATION TEXT,"
                + " BPSYS INTEGER, BPDIA INTEGER, BPMEAN INTEGER, TEMPRATURE TEXT)");
        // DEVICEID UNIQUE is what lets DevicesDbAdapter.InsertDevices replace a device row instead
        // of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_DEVICES + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, DEVICEID TEXT UNIQUE, SPID TEXT, HOSPITALNAME TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DOCTOR + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, PHONE1 TEXT, EMAIL1 TEXT, ADDRESS_HOME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
