package database.com.elr_wifi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Base of the table adapters: the app's one database, open() before use, close() after. */
abstract class DbAdapter {

    private final DataBaseHelper mDbHelper;
    protected SQLiteDatabase mDb;

    DbAdapter(Context context) {
        mDbHelper = new DataBaseHelper(context);
    }

    public void open() {
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
    }
}
