/*
 * Maps Record objects to and from the Record table. Writes come from InsertRecord and from
 * SetUploaded and InsertUpdateRecordDetails, and the last two change only their own columns. Every
 * read goes through query, which also loads each record's patient with a second lookup through
 * PatientDetailsAdapter.readPatient on the same connection. open() must be called first.
 */
package database.com.elr_wifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

/** Reads and writes the ECG records; every record read back carries its patient. */
public class RecordDbAdapter extends DbAdapter {

    public RecordDbAdapter(Context context) {
        super(context);
    }

    /** Stores a new record for its patient and returns the new id. */
    public long InsertRecord(Record r) {
        ContentValues v = new ContentValues();
        // A record with no patient is stored with PATIENT_ID 0; AUTOINCREMENT ids start at 1, so
        // such a record reads back with null patient details.
        v.put("PATIENT_ID", r.getPatientDetails() != null ? r.getPatientDetails().ID : 0);
        v.put("DEVICEID", r.DEVICEID);
        v.put("DEVICE_TYPE", r.DEVICE_TYPE);
        if (r.DEVICE_RECORDED_DATETIME != null) {
            // Left out when null, so the column stays NULL and reads back as a null date.
            v.put("DEVICE_RECORDED_DATETIME", r.DEVICE_RECORDED_DATETIME.getTime());
        }
        v.put("ECGFILE", r.ECGFILE);
        v.put("PULSERATE", r.PULSERATE);
        v.put("ISVIEWED", r.ISVIEWED);
        // Written explicitly, so a new Record, whose int field starts at 0, lands in the pending
        // upload list.
        v.put("ISUPLOADED", r.ISUPLOADED);
        v.put("COMMENTS", r.COMMENTS);
        v.put("INTERPRETATION", r.INTERPRETATION);
        v.put("ANALYSIS", r.ANALYSIS);
        v.put("AUTO_INTERPRETATION", r.AUTO_INTERPRETATION);
        v.put("BPSYS", r.BPSYS);
        v.put("BPDIA", r.BPDIA);
        v.put("BPMEAN", r.BPMEAN);
        v.put("TEMPRATURE", r.TEMPRATURE);
        long id = mDb.insert(DataBaseHelper.TABLE_RECORD, null, v);
        // Written back like the patient id, and it is -1 if the insert failed.
        r.ID = (int) id;
        return id;
    }

    public ArrayList<Record> GetAllRecordsByPatientID(int patientId) {
        return query("PATIENT_ID=?", new String[]{String.valueOf(patientId)});
    }

    /** The record with the id, or null. */
    public Record GetDetailsbyRecordID(int recordId) {
        ArrayList<Record> list = query("ID=?", new String[]{String.valueOf(recordId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<Record> GetAllRecords() {
        return query(null, null);
    }

    /** Records not yet uploaded (ISUPLOADED 0). */
    public ArrayList<Record> getUnUploadedECG() {
        // Matches only 0; SetUploaded's 1 takes a record off this list, and nothing in this
        // adapter sets it back.
        return query("ISUPLOADED=?", new String[]{"0"});
    }

    public void SetUploaded(int recordId) {
        ContentValues v = new ContentValues();
        v.put("ISUPLOADED", 1);
        // Rows with other IDs are untouched, and an unknown ID changes nothing.
        mDb.update(DataBaseHelper.TABLE_RECORD, v, "ID=?", new String[]{String.valueOf(recordId)});
    }

    /** Stores the service's reply (COMMENTS and INTERPRETATION) on the record. */
    public void InsertUpdateRecordDetails(Record r) {
        ContentValues v = new ContentValues();
        v.put("COMMENTS", r.COMMENTS);
        v.put("INTERPRETATION", r.INTERPRETATION);
        // Only these two columns change, so the capture data and the upload flag stay as stored.
        mDb.update(DataBaseHelper.TABLE_RECORD, v, "ID=?", new String[]{String.valueOf(r.ID)});
    }

    /** Removes all records of the patient with the id. */
    public void DeleteRecord(int patientId) {
        // The argument is a patient id, not a record id, and every record of that patient is
        // removed.
        mDb.delete(DataBaseHelper.TABLE_RECORD, "PATIENT_ID=?", new String[]{String.valueOf(patientId)});
    }

    private ArrayList<Record> query(String where, String[] args) {
        ArrayList<Record> list = new ArrayList<>();
        // Ordered by ID, so lists come back in insertion order.
        Cursor c = mDb.query(DataBaseHelper.TABLE_RECORD, null, where, args, null, null, "ID");
        try {
            while (c.moveToNext()) {
                Record r = new Record();
                r.ID = c.getInt(c.getColumnIndexOrThrow("ID"));
                r.DEVICEID = c.getString(c.getColumnIndexOrThrow("DEVICEID"));
                r.DEVICE_TYPE = c.getInt(c.getColumnIndexOrThrow("DEVICE_TYPE"));
                int date = c.getColumnIndexOrThrow("DEVICE_RECORDED_DATETIME");
                r.DEVICE_RECORDED_DATETIME = c.isNull(date) ? null : new Date(c.getLong(date));
                r.ECGFILE = c.getString(c.getColumnIndexOrThrow("ECGFILE"));
                r.PULSERATE = c.getInt(c.getColumnIndexOrThrow("PULSERATE"));
                r.ISVIEWED = c.getInt(c.getColumnIndexOrThrow("ISVIEWED"));
                r.ISUPLOADED = c.getInt(c.getColumnIndexOrThrow("ISUPLOADED"));
                r.COMMENTS = c.getString(c.getColumnIndexOrThrow("COMMENTS"));
                r.INTERPRETATION = c.getString(c.getColumnIndexOrThrow("INTERPRETATION"));
                r.ANALYSIS = c.getString(c.getColumnIndexOrThrow("ANALYSIS"));
                r.AUTO_INTERPRETATION = c.getString(c.getColumnIndexOrThrow("AUTO_INTERPRETATION"));
                r.BPSYS = c.getInt(c.getColumnIndexOrThrow("BPSYS"));
                r.BPDIA = c.getInt(c.getColumnIndexOrThrow("BPDIA"));
                r.BPMEAN = c.getInt(c.getColumnIndexOrThrow("BPMEAN"));
                r.TEMPRATURE = c.getString(c.getColumnIndexOrThrow("TEMPRATURE"));
                // One patient query runs per record row; a patient that no longer exists gives
                // null details rather than an error.
                r.setPatientDetails(PatientDetailsAdapter.readPatient(mDb, c.getInt(c.getColumnIndexOrThrow("PATIENT_ID"))));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
