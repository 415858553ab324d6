package database.com.elr_wifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** Reads and writes the doctor details; the latest stored row is the doctor. */
public class DoctorDetailsDbAdapter extends DbAdapter {

    public DoctorDetailsDbAdapter(Context context) {
        super(context);
    }

    /** Stores the doctor and returns the new row id. */
    public long InsertDoctorDetails(DoctorDetailsCL doctor) {
        ContentValues v = new ContentValues();
        v.put("NAME", doctor.NAME);
        v.put("PHONE1", doctor.PHONE1);
        v.put("EMAIL1", doctor.EMAIL1);
        v.put("ADDRESS_HOME", doctor.ADDRESS_HOME);
        return mDb.insert(DataBaseHelper.TABLE_DOCTOR, null, v);
    }

    /** The stored doctor, or null when none is registered. */
    public DoctorDetailsCL GetDetailsbyDoctorDetailsID() {
        Cursor c = mDb.query(DataBaseHelper.TABLE_DOCTOR, null, null, null, null, null, "ID DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DoctorDetailsCL d = new DoctorDetailsCL();
            d.NAME = c.getString(c.getColumnIndexOrThrow("NAME"));
            d.PHONE1 = c.getString(c.getColumnIndexOrThrow("PHONE1"));
            d.EMAIL1 = c.getString(c.getColumnIndexOrThrow("EMAIL1"));
            d.ADDRESS_HOME = c.getString(c.getColumnIndexOrThrow("ADDRESS_HOME"));
            return d;
        } finally {
            c.close();
        }
    }
}
