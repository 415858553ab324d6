package database.com.elr_wifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/** Reads and writes the registered devices (one row per DEVICEID). */
public class DevicesDbAdapter extends DbAdapter {

    public DevicesDbAdapter(Context context) {
        super(context);
    }

    public ArrayList<Devices> GetAllDevices() {
        return query(null, null);
    }

    /** The registered device row, or null when none is registered. */
    public Devices GetDeviceBYID() {
        ArrayList<Devices> list = query(null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the device, replacing a row with the same DEVICEID; true when stored. */
    public boolean InsertDevices(Devices d) {
        ContentValues v = new ContentValues();
        v.put("DEVICEID", d.DEVICEID);
        v.put("SPID", d.SPID);
        v.put("HOSPITALNAME", d.HospitalName);
        return mDb.insertWithOnConflict(DataBaseHelper.TABLE_DEVICES, null, v, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** The SPID of the device, or null when it is not registered. */
    public String GetSpBYDeviceID(String deviceId) {
        ArrayList<Devices> list = query("DEVICEID=?", new String[]{deviceId});
        return list.isEmpty() ? null : list.get(0).SPID;
    }

    private ArrayList<Devices> query(String where, String[] args) {
        ArrayList<Devices> list = new ArrayList<>();
        Cursor c = mDb.query(DataBaseHelper.TABLE_DEVICES, null, where, args, null, null, "ID");
        try {
            while (c.moveToNext()) {
                Devices d = new Devices();
                d.DEVICEID = c.getString(c.getColumnIndexOrThrow("DEVICEID"));
                d.SPID = c.getString(c.getColumnIndexOrThrow("SPID"));
                d.HospitalName = c.getString(c.getColumnIndexOrThrow("HOSPITALNAME"));
                list.add(d);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
