/*
 * Maps PatientDetailsCL objects to and from the PatientDetails table. Every read goes through
 * query or readPatient, which both build objects with fromCursor, and inserts and updates build
 * their columns with toValues. The mDb handle from DbAdapter.open() must be open for every call.
 * readPatient is static and takes the database, so RecordDbAdapter can attach a patient to each
 * record using its own open connection.
 */
package database.com.elr_wifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

/** Reads and writes the patients table. open() before use, close() after. */
public class PatientDetailsAdapter extends DbAdapter {

    public PatientDetailsAdapter(Context context) {
        super(context);
    }

    /** Stores a new patient (created now unless a date is given) and returns its id. */
    public long InsertPatientDetails(PatientDetailsCL patient) {
        if (patient._createddate == null) {
            patient._createddate = new Date();
        }
        // insert returns -1 when the row could not be stored, and that value is then copied into
        // patient.ID as well.
        long id = mDb.insert(DataBaseHelper.TABLE_PATIENT, null, toValues(patient));
        // The id is written back so the caller's object can be updated or linked to records
        // without reading it again.
        patient.ID = (int) id;
        return id;
    }

    /** Rewrites the stored patient with patient.ID; returns the number of rows changed. */
    public int UpdatePatientDetails(PatientDetailsCL patient) {
        // toValues leaves out CREATEDDATE when the date is null, so an update with no date keeps
        // the stored one; a result of 0 means no row has that ID.
        return mDb.update(DataBaseHelper.TABLE_PATIENT, toValues(patient), "ID=?", new String[]{String.valueOf(patient.ID)});
    }

    public ArrayList<PatientDetailsCL> GetAllPatientDetails() {
        return query(null, null, "ID");
    }

    /** Newest patient first. */
    public ArrayList<PatientDetailsCL> GetAllPatientDetails_By_DateTime() {
        // Patients created in the same millisecond are ordered with the higher ID first.
        return query(null, null, "CREATEDDATE DESC, ID DESC");
    }

    public PatientDetailsCL GetDetailsbyPatientDetailsID(int id) {
        return readPatient(mDb, id);
    }

    /** Patients whose first or last name contains the text. */
    public ArrayList<PatientDetailsCL> GetDetailsbyPatientIDBySearchLike(String text) {
        // The text is a bound argument, but % and _ inside it still act as wildcards; an empty
        // text gives "%%" and matches every non-null name.
        String like = "%" + text + "%";
        return query("PATIENTNAME LIKE ? OR LASTNAME LIKE ?", new String[]{like, like}, "ID");
    }

    public void DeletePatient(int id) {
        // Only the patient row is removed; the patient's records are removed separately with
        // RecordDbAdapter.DeleteRecord.
        mDb.delete(DataBaseHelper.TABLE_PATIENT, "ID=?", new String[]{String.valueOf(id)});
    }

    private ArrayList<PatientDetailsCL> query(String where, String[] args, String orderBy) {
        ArrayList<PatientDetailsCL> list = new ArrayList<>();
        Cursor c = mDb.query(DataBaseHelper.TABLE_PATIENT, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            // Closed in finally so a column lookup that throws does not leave the cursor open.
            c.close();
        }
        return list;
    }

    /** The patient with the id, or null; records read back use it to carry their patient. */
    static PatientDetailsCL readPatient(SQLiteDatabase db, int id) {
        Cursor c = db.query(DataBaseHelper.TABLE_PATIENT, null, "ID=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // IDs are unique, so only the first row is read; no matching row gives null.
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    private static PatientDetailsCL fromCursor(Cursor c) {
        PatientDetailsCL p = new PatientDetailsCL();
        p.ID = c.getInt(c.getColumnIndexOrThrow("ID"));
        p._patientName = c.getString(c.getColumnIndexOrThrow("PATIENTNAME"));
        p._lastName = c.getString(c.getColumnIndexOrThrow("LASTNAME"));
        p._age = c.getInt(c.getColumnIndexOrThrow("AGE"));
        p._gender = c.getString(c.getColumnIndexOrThrow("GENDER"));
        p._height = c.getString(c.getColumnIndexOrThrow("HEIGHT"));
        p._weight = c.getString(c.getColumnIndexOrThrow("WEIGHT"));
        p._mobile = c.getString(c.getColumnIndexOrThrow("MOBILE"));
        p._registrationID = c.getString(c.getColumnIndexOrThrow("REGISTRATIONID"));
        p._referenceDoctor = c.getString(c.getColumnIndexOrThrow("REFERENCEDOCTOR"));
        p._consultantdoctor = c.getString(c.getColumnIndexOrThrow("CONSULTANTDOCTOR"));
        p._HospitalName = c.getString(c.getColumnIndexOrThrow("HOSPITALNAME"));
        p._history = c.getString(c.getColumnIndexOrThrow("HISTORY"));
        p._symptoms = c.getString(c.getColumnIndexOrThrow("SYMPTOMS"));
        int date = c.getColumnIndexOrThrow("CREATEDDATE");
        // Checked with isNull so a missing date stays null rather than being read as a number.
        p._createddate = c.isNull(date) ? null : new Date(c.getLong(date));
        p.imageBytes = c.getBlob(c.getColumnIndexOrThrow("IMAGE"));
        return p;
    }

    private static ContentValues toValues(PatientDetailsCL p) {
        ContentValues v = new ContentValues();
        v.put("PATIENTNAME", p._patientName);
        v.put("LASTNAME", p._lastName);
        v.put("AGE", p._age);
        v.put("GENDER", p._gender);
        v.put("HEIGHT", p._height);
        v.put("WEIGHT", p._weight);
        v.put("MOBILE", p._mobile);
        v.put("REGISTRATIONID", p._registrationID);
        v.put("REFERENCEDOCTOR", p._referenceDoctor);
        v.put("CONSULTANTDOCTOR", p._consultantdoctor);
        v.put("HOSPITALNAME", p._HospitalName);
        v.put("HISTORY", p._history);
        v.put("SYMPTOMS", p._symptoms);
        if (p._createddate != null) {
            v.put("CREATEDDATE", p._createddate.getTime());
        }
        v.put("IMAGE", p.imageBytes);
        return v;
    }
}
