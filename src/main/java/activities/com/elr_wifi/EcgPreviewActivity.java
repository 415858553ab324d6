/*
 * Shows one patient's ECG recordings as a scrolling list, and lets each row be viewed, shared or
 * printed as a rendered report image. onResume loads the patient's records from the database on a
 * background thread and attaches a new EcgPreviewAdapter. Its onBindViewHolder waits until each
 * row's image view has been measured, then plots the ECG file into a bitmap on another background
 * thread. Each ViewHolder rebuilds the report from the ECG file, the result text beside it, the
 * settings and the patient, doctor and device rows; share saves it as a JPEG and sends it, while
 * print hands it to PrintHelper. Static fields keep the last tapped record id, which onResume
 * reopens when isBack is 1, and the layout flags and sampling rate written during share and print.
 */
package activities.com.elr_wifi;

import Utility.com.elr_wifi.DataReader;
import Utility.com.elr_wifi.FileIO;
import Utility.com.elr_wifi.Print_6x2;
import Utility.com.elr_wifi.SettingsManager;
import Utility.com.elr_wifi.Utility_2;
import Utility.com.elr_wifi.eUno3;

import activities.com.elr_wifi.logger.Log4jHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.MainActivity;
import com.example.hellojni.HelloJni;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import database.com.elr_wifi.Devices;
import database.com.elr_wifi.DevicesDbAdapter;
import database.com.elr_wifi.DoctorDetailsCL;
import database.com.elr_wifi.DoctorDetailsDbAdapter;
import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;
import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class EcgPreviewActivity extends AppCompatActivity {
    /**
     * Bundle keys. SAVED_LAYOUT_MANAGER holds the layout manager's scroll state, and
     * SAVED_SUPER_STATE holds a copy of the whole saved bundle, which onRestoreInstanceState
     * passes to super in place of the original.
     */
    private static final String SAVED_LAYOUT_MANAGER = "layout-manager-state";
    private static final String SAVED_SUPER_STATE = "super-state";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Scroll state kept by onRestoreInstanceState for restorePosition, which applies it once and
     * then sets it back to null.
     */
    private Parcelable mLayoutManagerSavedState;
    private ArrayList<Record> recordArrayList;
    private EcgPreviewAdapter mAdapter;
    private int patient_id;
    /**
     * First fully visible row and its pixel offset from the top, captured in onPause and used by
     * onResume to scroll back. positionIndex is -1 when no row was fully visible, which skips the
     * scroll, and 0 before the first pause.
     */
    private int positionIndex;
    private int topView;
    /**
     * Non-null while the contextual action bar is showing; the long-click handler checks it so a
     * second long click does not start another mode.
     */
    private ActionMode mActionMode = null;
    /**
     * Static, so the value persists across instances of this activity in the process. It is set to
     * the last row tapped, and onResume reopens that record in EcgDetailsActivity when isBack is
     * 1; gainvalue takes the same row's ISVIEWED value.
     */
    private static int recordId;
    static int gainvalue =1;
   /**
    * Static handle assigned in onCreate; the floating button reads device_type from it. The share
    * and print handlers each build their own local SettingsManager instead.
    */
   static SettingsManager settingsManager;
    private Bitmap back_bmp;
    static int isBack;
    /**
     * Static so that the static ViewHolder class can log through it; it is assigned in onCreate,
     * which runs before any row exists.
     */
    private static Logger log;
    DevicesDbAdapter deviceAdapter;
    SharedPreferences sharedPref;
    Devices devices;
    String uploadmodeHosName;
    String upload_status;
    /**
     * Written by the share and print handlers while they choose a layout. offgrid_value is 0 for
     * grid setting "OFF", 1 for "ON", and keeps its old value for anything else. grid_scale_value
     * is 0 for "3 x 4" and 1 for "6 x 2" or "12 x 1". onAnalysis_status is 1 with analysis "ON"
     * and 0 with "OFF".
     */
    static int offgrid_value,grid_scale_value,onAnalysis_status=0;
    /**
     * Set on each share or print click from the record's DEVICE_TYPE, 500 when it is 1 and 250 for
     * any other value, then passed to the image builders.
     */
    static int samplingrate;

    static boolean menu_state;
    /**
     * Callback for the contextual action bar that a long click on the list starts; it shows a menu
     * but acts on none of its items.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            // Inflates the contextual menu; returning true lets the action mode start.
            inflater.inflate(R.menu.context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed here.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No item ids are handled, so every click returns false and the mode stays open.
            switch (item.getItemId()) {
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference lets the next long click start a new action mode.
            mActionMode = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_preview);
        // Stored in the static field so the floating button's handler can read the device type
        // later.
        settingsManager=new SettingsManager(getApplicationContext());

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; a missing "PD" key gives patient id 0.
        patient_id = getIntent().getExtras().getInt("PD");
         log=Log4jHelper.getLogger("EcgPreviewActivity");
        // The patient lookup opens and closes its own database connection; a null result leaves
        // the default toolbar title in place.
        PatientDetailsAdapter patientDetailsAdapter = new PatientDetailsAdapter(getBaseContext());
        patientDetailsAdapter.open();
        PatientDetailsCL patient = patientDetailsAdapter.GetDetailsbyPatientDetailsID(patient_id);
        patientDetailsAdapter.close();
        //Change the toolbar title to patient name
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar holds its own copy of the preview menu, and its clicks go to the listener
        // below; onCreateOptionsMenu inflates the same menu separately for the options menu.
        toolbar.inflateMenu(R.menu.menu_ecg_preview);
        if (patient != null) {
            toolbar.setTitle("ECG Preview (" + patient._patientName + ")");
        }

        //toolbar save option opens the patient profile
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.action_save) {
                    // Started from the base context, which is not an Activity, so
                    // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to accept the intent. The
                    // patient id goes under "p_ID", and returning false leaves the click
                    // unconsumed.
                    Intent profileIntent = new Intent(getBaseContext(), PatientProfileActivity.class);
                    profileIntent.putExtra("p_ID", patient_id);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getBaseContext().startActivity(profileIntent);
                }
                return false;
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // Keeps up to 50 off-screen row views in the cache. Scrolling back to a cached row reuses
        // it without rebinding, so no new plot task starts.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);

        //toolbar back press
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a garbage collection, then finish() closes this activity.
                System.gc();
                finish();
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        // The long-click listener is set on the RecyclerView itself, not on the individual rows.
        mRecyclerView.setOnLongClickListener(new View.OnLongClickListener() {

            // Called when the user long-clicks on someView
            public boolean onLongClick(View view) {
                if (mActionMode != null) {
                    return false;
                }

                // Start the CAB using the ActionMode.Callback defined above
                mActionMode = EcgPreviewActivity.this.startActionMode(mActionModeCallback);
                view.setSelected(true);
                return true;
            }
        });


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.info("fabbutton clicke for Hellojni acivity.");

                // One exact device_type string opens HelloJni, and any other value, including a
                // different letter case, opens MainActivity. Both get the patient id under "pID",
                // which is a different key from the "PD" this activity reads.
                if(settingsManager.device_type.equals("eUno-WiFi"))
                {
                    Intent intent = new Intent(getBaseContext(), HelloJni.class);
                    intent.putExtra("pID", patient_id);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    intent.putExtra("pID", patient_id);
                    startActivity(intent);
                }
                }
        });
    }
    /**
     * Returns the text of the result file stored beside an ECG file, with '\n' after each line
     * read. The share and print handlers draw this text into the report image.
     */
    public static StringBuilder Print_ecg_report(String ecgFile)
    {
        // The result path comes from cutting the path at its last '.' and appending "Result.txt",
        // so "/data/ecg7.dat" becomes "/data/ecg7Result.txt". The path must contain a '.', because
        // lastIndexOf returns -1 otherwise and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int index = ecgFile.lastIndexOf('.');
        ecgFile=ecgFile.substring(0, index);
        ecgFile+="Result.txt";
        File file = new File(ecgFile);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ecg_preview, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The layout manager's state goes in first, so the copy made on the next line also
        // contains it.
        savedInstanceState.putParcelable(
                SAVED_LAYOUT_MANAGER,
                mRecyclerView.getLayoutManager().onSaveInstanceState());
        // new Bundle(...) copies the mappings present at this moment, including super's saved
        // state and the entry just added.
        savedInstanceState.putBundle(SAVED_SUPER_STATE, new Bundle(savedInstanceState));

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // A null bundle is replaced so that the writes below have a target.
        if (outState == null) {
            outState = new Bundle();
        }

        // Activity's implementation of this two-argument form calls the one-argument
        // onSaveInstanceState, so the override above also runs; the next line then writes the same
        // key again.
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putParcelable(SAVED_LAYOUT_MANAGER, mRecyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore state members from saved instance
        if (savedInstanceState != null) {            // Restore last state for checked position.
            // Applies the saved scroll state at once, and also keeps it in
            // mLayoutManagerSavedState so that restorePosition can apply it again once the list
            // has content.
            mLayoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER));

            mLayoutManagerSavedState = savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER);

            // onSaveInstanceState keeps a copy of the saved bundle under SAVED_SUPER_STATE, and
            // that copy is what is passed to super.
            savedInstanceState = (Bundle) savedInstanceState.getParcelable(SAVED_SUPER_STATE);

        }
        // If no copy was stored under SAVED_SUPER_STATE, super receives null. Any exception from
        // super is printed and swallowed, so the activity goes on without the framework's restored
        // view state.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void restorePosition() {

        // Applies the kept state once and clears it, so later calls do nothing until
        // onRestoreInstanceState keeps a new one.
        if (mLayoutManagerSavedState != null) {
            mRecyclerView.getLayoutManager()
                    .onRestoreInstanceState(mLayoutManagerSavedState);
            mLayoutManagerSavedState = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read while the list is still attached. positionIndex is -1 when no row is fully visible.
        // topView is the first child's top minus the list's top padding, so a child at 40 px under
        // 16 px of padding gives 24; with no children it is 0.
        positionIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();

        View startView = mRecyclerView.getChildAt(0);
        topView = (startView == null) ? 0 : (startView.getTop() - mRecyclerView.getPaddingTop());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When isBack is 1, it is reset to 0 first so that the details screen opens only once, and
        // EcgDetailsActivity starts for the static recordId. The list below still reloads.
        if(isBack==1)
        {
            isBack=0;
            Intent detailsIntent = new Intent(this, EcgDetailsActivity.class);
            detailsIntent.putExtra("recid", recordId);
            detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(detailsIntent);
        }


        // Reloads this patient's records on every resume, so rows changed since the last load,
        // such as comments stored by get_comments, appear. The query and the adapter construction
        // run on a background thread; the adapter is attached only in onPostExecute, on the main
        // thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                RecordDbAdapter adapter = new RecordDbAdapter(getApplicationContext());
                adapter.open();

                recordArrayList = adapter.GetAllRecordsByPatientID(patient_id);
                adapter.close();


                mAdapter = new EcgPreviewAdapter(recordArrayList);
                mAdapter.notifyDataSetChanged();
                return true;

            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Replacing the adapter creates and binds holders for the visible rows, and each
                // bind starts its own plot task. The list then scrolls to the row saved in
                // onPause, without the pixel offset.
                mRecyclerView.setAdapter(mAdapter);

                if (positionIndex != -1) {
                    mRecyclerView.scrollToPosition(positionIndex);
                }
            }
        }.execute();

        // Runs right after the task starts, before its results arrive, so it acts on whatever
        // adapter is attached at that moment, and on the first resume there is none. onPostExecute
        // scrolls again once the new rows are in place.
        if (positionIndex != -1) {
            mLayoutManager.scrollToPositionWithOffset( positionIndex, topView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity, then a garbage collection is requested, as
        // the toolbar's back arrow also does.
        super.onBackPressed();
        System.gc();
    }

    /**
     * Static nested class, so it reaches only the activity's static members: log, recordId,
     * gainvalue, the layout and sampling fields, and Print_ecg_report. Its click listeners are
     * attached once in the constructor and read the record field at click time, so rebinding a
     * recycled holder through setRecord changes which record those clicks act on.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        //this is for plotting
        boolean isplotted = false;

        private ImageView ecgimageView;
        private TextView datetextView;
        private TextView uploadstatusView;
        private Record record;
        /**
         * Filled by get_comments from the reply and by the share and print handlers.
         * interpretation_records becomes the record's INTERPRETATION or "NA", and
         * online_doctorname becomes the record's TEMPRATURE or else the stored doctor's NAME.
         */
        String status_str,analyly_str,comments_str,interpretation_str, interpretation_records="",eCodeDescrip_str, online_doctorname;
        //image btns
        private ImageButton mImgbtnPrint;
        private ImageButton mImgbtnShare;
        private ImageButton mImgbtnInfo;
        private Context mContext;
        /**
         * Volley queue, created on the first get_comments call and reused by later calls on this
         * holder.
         */
        RequestQueue requestQueue;
        DoctorDetailsCL doc_detailCL;
        DoctorDetailsDbAdapter doctorDetailsDbAdapter;
        SharedPreferences sharedPref;
        String upload_status;
        boolean insert_status;
        DevicesDbAdapter deviceAdapter;
        Devices devices;
        String uploadmodeHosName;

        /**
         * mContext is the base context passed in by the adapter. It is not an Activity, so every
         * activity start from a row adds FLAG_ACTIVITY_NEW_TASK.
         */
        private ViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            ecgimageView = (ImageView) itemView.findViewById(R.id.ivecgpreview);
            datetextView = (TextView) itemView.findViewById(R.id.tvdatetime);
            uploadstatusView = (TextView) itemView.findViewById(R.id.uploadstatus);
            //ImageViews
            mImgbtnPrint = (ImageButton) itemView.findViewById(R.id.ivbtnprint);
            mImgbtnShare = (ImageButton) itemView.findViewById(R.id.ivbtnshare);
            mImgbtnInfo = (ImageButton) itemView.findViewById(R.id.ivbtninfo);
            //Set Button onClicks
            //Info button onclick
            mImgbtnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent infoIntent = new Intent(mContext, ECGInfoActivity.class);
                    // ViewHolder.this.record is read at click time, so the info screen opens for
                    // the record bound most recently.
                    infoIntent.putExtra("recid", ViewHolder.this.record.ID);
                    infoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(infoIntent);
                    log.info("clicked ECgINFO");
                }
            });
            //share button onclick
            mImgbtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.info("clicked mImgbtnShare for sharing");
                    // Starts an asynchronous fetch of remote comments. The reply arrives after
                    // this handler returns and is saved through a separate Record object, so the
                    // image built below uses the bound record's current COMMENTS and
                    // INTERPRETATION. The fetched text reaches the list only when records are
                    // reloaded from the database, as onResume does.
                    get_comments();


                    // upload_status is "" when the preference is absent, so only the exact value
                    // "upload" takes the upload branches below.
                    sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    upload_status = sharedPref.getString(mContext.getString(R.string.upload_status), "");

                    //get devices from device Adapter
                    deviceAdapter = new DevicesDbAdapter(mContext);
                    deviceAdapter.open();
                    devices = new Devices();
                    // When a device row exists, it is passed to InsertDevices again and its
                    // HospitalName becomes uploadmodeHosName. When none exists, that field keeps
                    // the value from an earlier click on this holder, or null.
                    devices = deviceAdapter.GetDeviceBYID();

                    if (devices != null) {
                        insert_status = deviceAdapter.InsertDevices(devices);
                        uploadmodeHosName = devices.HospitalName;
                    }
                    deviceAdapter.close();
                    doctorDetailsDbAdapter = new DoctorDetailsDbAdapter(mContext);
                    doctorDetailsDbAdapter.open();
                    doc_detailCL = doctorDetailsDbAdapter.GetDetailsbyDoctorDetailsID();
                    doctorDetailsDbAdapter.close();

                    // An empty DoctorDetailsCL is used when no doctor row exists, so NAME can be
                    // read below without a null check.
                    if (doc_detailCL == null) {
                        doc_detailCL = new DoctorDetailsCL();
                    }

                    PatientDetailsCL patientDetailsCL = record.getPatientDetails();
                    FileIO fileIO = new FileIO();
                    // The whole ECG file is read into memory here, and DataReader splits it into
                    // channels further down.
                    byte[] bytes = fileIO.readFile(new File(record.ECGFILE));

                    // Height and weight default to "NA" when the patient row leaves them null.
                    String height = "NA", weight = "NA";
                    if (record.getPatientDetails()._height != null) {
                        height = record.getPatientDetails()._height;
                    }
                    if (record.getPatientDetails()._weight != null) {
                        weight = record.getPatientDetails()._weight;
                    }


                    Print_6x2 print_6x2 = new Print_6x2();
                    DrawAndSaveECG drawEcg = new DrawAndSaveECG();
                    eUno3 dataSource = new eUno3();
                    DataReader dataReader = new DataReader(dataSource);
                    // Like the print handler, share sets samplingrate from the device type.
                    if (record.DEVICE_TYPE == 1) {
                        samplingrate = 500; // sampling rate;
                    }
                    else {
                        samplingrate = 250; // sampling rate;
                    }
                    // DataReader, wrapping an eUno3 source, turns the file bytes into the
                    // two-dimensional sample array that every image builder below receives.
                    int[][] ecg_channels = dataReader.GetECGChannels(bytes);
                    int rows = dataReader.rows;
                    int channels = dataReader.channels;
                    String date_time_str = null;
                //date time for print
                    SimpleDateFormat myformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The recording time is formatted as year-month-day with 24-hour time for the
                    // report header.
                    date_time_str = myformat.format(record.DEVICE_RECORDED_DATETIME);
                    SettingsManager settingsManager = new SettingsManager(mContext);
                    // Settings come from a new local SettingsManager, which shadows the static
                    // field. Only the exact values "OFF" and "ON" change offgrid_value; any other
                    // value leaves the static value from a previous click.
                    if (settingsManager.offgrid.equals("OFF")) {
                        EcgPreviewActivity.offgrid_value = 0;

                    } else if (settingsManager.offgrid.equals("ON")) {
                        EcgPreviewActivity.offgrid_value = 1;
                    }
                     // Result text from the file beside the ECG file. The analysis-OFF non-upload
                     // branches pass "" in its place, so it is left out of those images.
                     StringBuilder ecgreport_builder = Print_ecg_report(record.ECGFILE);
                    String str_comm_val;

                    // A null COMMENTS is written back into the bound record as "NA", while the
                    // image gets an empty comment. The print handler leaves the record unchanged
                    // in this case.
                    if (record.COMMENTS != null) {
                        str_comm_val = record.COMMENTS;

                    } else {
                        record.COMMENTS = "NA";
                        str_comm_val = "";
                    }
                if (record.INTERPRETATION != null) {
                interpretation_records = record.INTERPRETATION;
                }
                else { interpretation_records = "NA";
                }

                // A non-null TEMPRATURE on the record is used as the doctor name on the image;
                // otherwise the stored doctor's NAME is used.
                if (record.TEMPRATURE != null) {
                       online_doctorname = record.TEMPRATURE;
                   } else {
                       online_doctorname = doc_detailCL.NAME;
                   }

                    // print_bitmap is set only when analysis is exactly "ON" or "OFF" and
                    // print_type is exactly "3 x 4", "6 x 2" or "12 x 1"; any other combination
                    // leaves it null.
                    Bitmap print_bitmap = null;

                    // Analysis "ON" keeps onAnalysis_status at 1, and PULSERATE then chooses
                    // between two switches. In each switch "3 x 4" calls CreateImage and sets
                    // grid_scale_value to 0, while "6 x 2" and "12 x 1" call their own builders
                    // and set it to 1.
                    if (settingsManager.analysis.equals("ON")) {
                        log.info("analysis ON");
                        onAnalysis_status=1;
                        if (record.PULSERATE != 0) {
                            switch (settingsManager.print_type) {
                                case "3 x 4":
                                    grid_scale_value = 0;
                                    // In upload mode this path puts the hospital name from the
                                    // device table on the image, as the print handler does, and
                                    // otherwise the patient's hospital name. The other share
                                    // branches pass the patient's hospital name on both sides.
                                    if (upload_status.equals("upload")) {
                                        print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    }
                                    log.info("analysis ON print 3x4");
                                    onAnalysis_status=1;

                                    break;
                                case "6 x 2":
                                    grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {

                                        print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    }
                                    log.info("analysis ON print 6x2");
                                    onAnalysis_status=1;
                                    break;

                                case "12 x 1":
                                    grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {
                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                        log.info("analysis ON print 12x1");
                                    }
                                    onAnalysis_status=1;
                                    break;


                            }
                        } else {

                            switch (settingsManager.print_type) {
                                case "3 x 4":
                                    grid_scale_value = 0;
                                    if (upload_status.equals("upload")) {
                                        print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    }
                                    break;
                                case "6 x 2":
                                    grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {
                                        print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    }
                                    break;
                                case "12 x 1":
                                    grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {
                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    }
                                    break;


                            }

                        }
                    } else if (settingsManager.analysis.equals("OFF")) {

                        // With analysis "OFF", the upload branches still pass the result text,
                        // while the non-upload branches pass "" so that the image has no result
                        // text.
                        log.info("analysis OFF");
                        onAnalysis_status=0;

                        switch (settingsManager.print_type) {
                            case "3 x 4":
                                grid_scale_value = 0;


                                if (upload_status.equals("upload")) {
                                    print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                } else {
                                    print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, "", str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    log.info("analysis off 3x4 print");
                                }
                                onAnalysis_status=0;
                                break;


                            case "6 x 2":
                                grid_scale_value = 1;
                                if (upload_status.equals("upload")) {

                                    print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                }
                                else {
                                    print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, "", str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    log.info("analysis off 6x2 print");
}
                                onAnalysis_status=0;
                                break;

                            case "12 x 1":
                                grid_scale_value = 1;
                                if (upload_status.equals("upload")) {
                                    print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                } else {
                                    print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, "", str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    log.info("analysis off 12x1 print");
                                }
                                onAnalysis_status=0;
                                break;



                        }

                    }
                    // The name is built from the patient name and record id, so sharing the same
                    // record again overwrites the earlier image in this directory.
                    String fileName = patientDetailsCL._patientName + "-" + record.ID + ".jpeg";
                    // The directory is created under external storage, together with any missing
                    // parents, when it does not exist yet.
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ELR_WiFi";
                    File fileDir = new File(filePath);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    File file = new File(fileDir, fileName);
                    FileOutputStream outstream;
                    try {
                        outstream = new FileOutputStream(file);

                        // Written as JPEG at quality 50. Any exception while opening or writing
                        // the file is printed, and the share still goes ahead with the file as it
                        // stands.
                        print_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outstream);
                        outstream.flush();
                        outstream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The authority string must match a FileProvider declared for the app, and the
                    // file must lie under a path that provider serves, or getUriForFile throws
                    // IllegalArgumentException. context is the constructor parameter, captured by
                    // this listener.
                    Uri phototUri = FileProvider.getUriForFile(context, "activities.com.elr_wifi.provider", file);
                    Intent mShareIntent = new Intent();
                    String messageBody =
                            "";
                    // ACTION_SEND with the content Uri in EXTRA_STREAM and an empty subject and
                    // text. NEW_TASK is set because mContext is not an Activity.
                    mShareIntent.setAction(Intent.ACTION_SEND);
                    mShareIntent.setType("image/*");
                    mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mShareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    mShareIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
                    mShareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
                    mContext.startActivity(mShareIntent);


                }
            });
            mImgbtnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.info("mImgbtnPrint");

                    // The button stays disabled while the image is built and handed to PrintHelper
                    // on the main thread, and is enabled again at the end of this handler.
                    mImgbtnPrint.setEnabled(false);
                    // These lookups repeat the share handler's: the upload status, the device row
                    // and its hospital name, and the doctor details with an empty object when no
                    // row exists.
                    sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    upload_status = sharedPref.getString(mContext.getString(R.string.upload_status), "");

                    //get devices from device Adapter
                    deviceAdapter = new DevicesDbAdapter(mContext);
                    deviceAdapter.open();
                    devices = new Devices();
                    devices = deviceAdapter.GetDeviceBYID();

                    if (devices != null) {
                        insert_status = deviceAdapter.InsertDevices(devices);
                        uploadmodeHosName = devices.HospitalName;
                    }
                    deviceAdapter.close();
                    doctorDetailsDbAdapter = new DoctorDetailsDbAdapter(mContext);
                    doctorDetailsDbAdapter.open();
                    doc_detailCL = doctorDetailsDbAdapter.GetDetailsbyDoctorDetailsID();
                    doctorDetailsDbAdapter.close();
                    if (doc_detailCL == null) {
                        doc_detailCL = new DoctorDetailsCL();
                    }


                    PatientDetailsCL patientDetailsCL = record.getPatientDetails();
                    FileIO fileIO = new FileIO();
                    byte[] bytes = fileIO.readFile(new File(record.ECGFILE));

                    String height = "NA", weight = "NA";
                    if (record.getPatientDetails()._height != null) {
                        height = record.getPatientDetails()._height;
                    }
                    if (record.getPatientDetails()._weight != null) {
                        weight = record.getPatientDetails()._weight;
                    }


                Print_6x2 print_6x2 = new Print_6x2();
                DrawAndSaveECG drawEcg = new DrawAndSaveECG();
                eUno3 dataSource = new eUno3();
                DataReader dataReader = new DataReader(dataSource);
                // Same rule as share: DEVICE_TYPE 1 gives 500, any other value gives 250.
                if (record.DEVICE_TYPE == 1) {
                samplingrate = 500; // sampling rate;
                }
                else {
                samplingrate = 250; // sampling rate;
                }
                    int[][] ecg_channels = dataReader.GetECGChannels(bytes);
                    int rows = dataReader.rows;
                    int channels = dataReader.channels;
                    String date_time_str = null;

                         //date time for print
                         SimpleDateFormat myformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                         date_time_str = myformat.format(record.DEVICE_RECORDED_DATETIME);
                        SettingsManager settingsManager = new SettingsManager(mContext);
                        if (settingsManager.offgrid.equals("OFF")) {
                            EcgPreviewActivity.offgrid_value = 0;

                        } else if (settingsManager.offgrid.equals("ON")) {
                            EcgPreviewActivity.offgrid_value = 1;
                        }
                        StringBuilder ecgreport_builder = Print_ecg_report(record.ECGFILE);

                        String str_comm_val;

                        // Unlike share, a null COMMENTS leaves the record untouched here; only the
                        // image gets an empty comment.
                        if (record.COMMENTS != null) {
                            str_comm_val = record.COMMENTS;

                        } else {
                            str_comm_val = "";
                        }
                       if (record.INTERPRETATION != null) {
                       interpretation_records = record.INTERPRETATION;
                       }
                       else { interpretation_records = "NA";
                       }

                       if (record.TEMPRATURE != null) {
                       online_doctorname = record.TEMPRATURE;
                       } else {
                       online_doctorname = doc_detailCL.NAME;
                       }

                    // Print passes the device table's hospital name in every upload branch. In
                    // every non-upload branch it passes 0 and 0 in place of ISVIEWED and
                    // DEVICE_TYPE. As in share, print_bitmap stays null unless analysis and
                    // print_type match one of the listed values.
                    Bitmap print_bitmap = null;
                    //1st test analysis or normal report
                    if (settingsManager.analysis.equals("ON")) {
                    onAnalysis_status=1;
                    log.info("analysis on while printing");
                        // In print, the two PULSERATE switches make the same builder call for each
                        // layout; only the log text differs.
                        if (record.PULSERATE != 0) {
                            switch (settingsManager.print_type) {
                                case "3 x 4":
                                    grid_scale_value = 0;

                                    if (upload_status.equals("upload")) {
                                        print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE,
                                                (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age),
                                                String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str),  uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);}
                                    else {
                                        print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str),
                                               patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                        log.info("3x4 print while analysis ON");
                                        }
                                    onAnalysis_status=1;
                                    break;
                                case "6 x 2":
                                    grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {

                                        print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender),  String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                        log.info("6x2 print while analysis ON");
                                    }
                                    onAnalysis_status=1;
                                    break;
                                case "12 x 1":
                                    grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {

                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender),  String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                        log.info("12x1 print while analysis ON");
                                    }
                                    onAnalysis_status=1;
                                    break;


                            }
                        } else {

                            switch (settingsManager.print_type) {
                                case "3 x 4":
                                    grid_scale_value = 0;
                                    if (upload_status.equals("upload")) {
                                        print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false,  record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender),  String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    }
                                    else {
                                        print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                        log.info("3x4 print while analysis ON pulserate nonzero");
                                    }
                                    onAnalysis_status=1;

                                    break;
                                case "6 x 2":
                                       grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {

                                        print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false,  record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender),  String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                        log.info("6x2 print while analysis ON pulserate nonzero");
                                    }
                                    onAnalysis_status=1;
                                    break;
                                case "12 x 1":
                                    grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {

                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false,  record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender),  String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {
                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                        log.info("12x1 print while analysis ON pulserate nonzero");
                                    }
                                    onAnalysis_status=1;

                                    break;


                            }

                        }
                    } else if (settingsManager.analysis.equals("OFF")) {

                    // With analysis "OFF", the upload branches pass the result text, and the
                    // non-upload branches pass "" instead.
                    log.info(" analysis off ");
                    onAnalysis_status=0;

                        switch (settingsManager.print_type) {
                            case "3 x 4":
                                grid_scale_value = 0;
                                if (upload_status.equals("upload")) {

                                    print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false,  record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                } else {
                                    print_bitmap = drawEcg.CreateImage(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, "", str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                }
                                log.info("3x4 print while analysis off pulserate zero");
                                onAnalysis_status=0;

                                break;
                            case "6 x 2":
                                grid_scale_value = 1;
                                if (upload_status.equals("upload")) {

                                    print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                } else {
                                    print_bitmap = drawEcg.CreateImage_6x2_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, "", str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    log.info("6x2 print while analysis off pulserate zero");
                                }

                                onAnalysis_status=0;
                                break;
                                case "12 x 1":
                                    grid_scale_value = 1;
                                    if (upload_status.equals("upload")) {

                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, record.ISVIEWED, record.DEVICE_TYPE, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), uploadmodeHosName, settingsManager.longlead_type, ecgreport_builder.toString(), str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                    } else {

                                        print_bitmap = drawEcg.CreateImage_12x1_print(ecg_channels, samplingrate, record.ECGFILE, mContext, patientDetailsCL._patientName, 0, 0, online_doctorname, false, 0, 0, (patientDetailsCL._patientName + " " + patientDetailsCL._lastName), String.valueOf(patientDetailsCL._age), String.valueOf(patientDetailsCL._gender), String.valueOf(date_time_str), patientDetailsCL._HospitalName, settingsManager.longlead_type, "", str_comm_val, interpretation_records, height, weight, record.DEVICEID);
                                        log.info("12x1 print while analysis off pulserate zero");
                                    }
                                    onAnalysis_status=0;
                                    break;



                        }

                    }






                    // The bitmap is written to PNG in memory and decoded back into a new Bitmap,
                    // which is the one printed. PNG is lossless, so the quality value 50 has no
                    // effect.
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    print_bitmap.compress(Bitmap.CompressFormat.PNG, 50, bs);
                    InputStream is = new ByteArrayInputStream(bs.toByteArray());
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    try {
                        // PrintHelper scales the bitmap to fit the page and names the job from the
                        // patient name and record id. An exception from it is printed, and the
                        // button is still enabled again below.
                        PrintHelper photoPrinter = new PrintHelper(ViewHolder.this.mContext);
                        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        photoPrinter.printBitmap(patientDetailsCL._patientName + "-" + record.ID, bmp);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    mImgbtnPrint.setEnabled(true);


                }
            });
            // The print button starts enabled for every new holder.
            mImgbtnPrint.setEnabled(true);

            //Item Layout onclick
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tapped record's id and ISVIEWED go into the static recordId and
                    // gainvalue, which stay set after this screen is left; onResume reuses
                    // recordId when isBack is 1.
                    recordId = record.ID;
                    gainvalue=record.ISVIEWED;
                    Intent detailsIntent = new Intent(mContext, EcgDetailsActivity.class);
                    detailsIntent.putExtra("recid", record.ID);
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(detailsIntent);
                }
            });
        }

        /**
         * Called on each bind; the click listeners above read this field when they are clicked,
         * not when they are attached.
         */
        public void setRecord(Record record) {
            this.record = record;
        }
        /**
         * Fetches the remote reply for this record, keyed by its recording time and DEVICEID, and
         * on success saves the returned comments and interpretation into the database row. It
         * returns as soon as the request is queued, and Volley delivers the listeners later on the
         * main thread.
         */
        public void get_comments()
        {
            log.info("get_comments() from online");
            String recorded_date_time=null;
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            // Formatted month-day-year with a space before the clock time. When the query is
            // built, only that space is escaped as %20, and DEVICEID is appended as it is.
            recorded_date_time = formatter.format(record.DEVICE_RECORDED_DATETIME);
            // The connection opened here is closed by whichever listener runs: after a successful
            // save, on a JSONException, or on a Volley error.
            final RecordDbAdapter recordDbAdapter=new RecordDbAdapter(mContext);
            recordDbAdapter.open();
             // A fresh copy of the row is loaded, so the reply updates this copy and the database,
             // not the record bound to the holder.
             final Record record_new=recordDbAdapter.GetDetailsbyRecordID(record.ID);

            // The holder builds its request queue on the first call and reuses it, and the
            // request is added to it at the end of this method.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(mContext);
            }

            //for website
           String jsonobjcturl = "https://www.records.example/WCFService.svc/FetchRecordReply/?RecordDttime="+recorded_date_time.replace(" ", "%20")+"&DeviceID="+record.DEVICEID;

            // A GET with no body; Volley parses the reply as a JSON object and passes it to
            // onResponse.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, jsonobjcturl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("response", "response" + response.toString());
                    try {
                        // getString throws JSONException when a key is absent, so a missing key
                        // among these five skips the save and jumps to the catch. Analysis, status
                        // and ECodeDescrip are only kept in holder fields and logged; only
                        // Comments and Interpretation are stored.
                        analyly_str = response.getString("Analysis");
                        comments_str = response.getString("Comments");
                        interpretation_str = response.getString("Interpretation");
                        status_str=response.getString("status");
                        eCodeDescrip_str=response.getString("ECodeDescrip");

                        //store result of api & update the filed

                        record_new.COMMENTS=comments_str;
                        record_new.INTERPRETATION=interpretation_str;
                        // The database is closed here after a successful parse, and by the
                        // handlers below on a JSON or network error.
                        recordDbAdapter.InsertUpdateRecordDetails(record_new);
                        recordDbAdapter.close();

                        Log.e("response", "response" + analyly_str+"comments"+comments_str+"interpretation"+interpretation_str+"stat"+status_str+"en"+eCodeDescrip_str);
                    } catch (JSONException e) {
                        log.info("JSONException while fetching comments");
                        e.printStackTrace();
                        recordDbAdapter.close();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Error" + error.toString());
                    recordDbAdapter.close();
                    // In Volley, NoConnectionError is a subclass of NetworkError, so testing it
                    // first logs it under the timeout message rather than the network one. Errors
                    // of other types are logged only by the Log.e line above.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError)
                    {
                        log.info("TimeoutError while fetching comments");
                    }
                    else if(error instanceof AuthFailureError) {
                        log.info("AuthFailureError while fetching comments");
                        }
                    else if(error instanceof ServerError) {
                        log.info("ServerError while fetching comments");
                        }
                    else if(error instanceof NetworkError) {
                        log.info("NetworkError while fetching comments");
                        }
                    else if(error instanceof ParseError) {
                        log.info("ParseError while fetching comments");
                        }
                }
            }
            );
           requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Inner class, so it can call the activity's getBaseContext and getApplicationContext and
     * write back_bmp. Its size, plotter and page-count fields are shared by all rows and are
     * overwritten by each row's pre-draw callback and plot task.
     */
    private class EcgPreviewAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<Record> mDataset;
        /**
         * Measured size of the most recent image view to reach pre-draw; both values are -1 until
         * the first one does.
         */
        int mThisWidth = -1;
        int mThisHeight = -1;
        int numberofpages;
        //data manager for ECGdata
        Plotter plotter = null;
        /**
         * Gain passed to initPlotter and GetBlitEcg; nothing in this class changes it from 1.
         */
        int gain_val=1;


        // Provide a suitable constructor (depends on the kind of dataset)
        public EcgPreviewAdapter(ArrayList<Record> dataset) {
            mDataset = dataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ecgpreview, parent, false);
            // The row layout is inflated with attachToRoot false, because RecyclerView attaches
            // row views itself.
            return new ViewHolder(v, getBaseContext());
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Record item = mDataset.get(position);
            // The record is set first, so the row's buttons act on it even before its image has
            // been plotted.
            holder.setRecord(item);
            holder.datetextView.setText(Utility_2.GetFormatedDateTime(item.DEVICE_RECORDED_DATETIME));
            // When the static Navigation_Activity.upstand_s is 1, ISUPLOADED 0 shows a red
            // "Unuploaded" and 1 shows "Uploaded" in teal. Any other value leaves the text a
            // recycled row showed last. When upstand_s is not 1, the label is cleared.
            if(Navigation_Activity.upstand_s==1) {
                if (item.ISUPLOADED == 0) {
                    holder.uploadstatusView.setText("Unuploaded");
                    holder.uploadstatusView.setTextColor(Color.parseColor("#ff0000"));
                } else if (item.ISUPLOADED == 1) {
                    holder.uploadstatusView.setText("Uploaded");
                    holder.uploadstatusView.setTextColor(Color.parseColor("#009688"));
                }
            }
            else {
                holder.uploadstatusView.setText("");
            }


            // Plotting waits for pre-draw because the image view's measured width and height are
            // known only after layout.
            ViewTreeObserver viewTreeObserver = holder.ecgimageView.getViewTreeObserver();
            holder.isplotted = false;
            // The catch clauses below cover only the registration of the listener. Errors thrown
            // later inside onPreDraw or inside the background task happen outside this try.
            try {
                    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            log.info("in onPreDraw");
                            // The measured sizes go into adapter fields that all rows share, and
                            // the task reads them when it runs.
                            holder.ecgimageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            mThisHeight = holder.ecgimageView.getMeasuredHeight();
                            mThisWidth = holder.ecgimageView.getMeasuredWidth();
                            new AsyncTask<ViewHolder, Void, Bitmap>() {

                                private ViewHolder v;

                                @Override
                                protected Bitmap doInBackground(ViewHolder... params) {
                                    v = params[0];
                                    // The isplotted flag makes each holder plot at most once per
                                    // bind, so a task that finds it set returns null and leaves
                                    // the image it already shows. Each bind clears the flag, so a
                                    // holder that gets a new record draws that record.
                                    if (!v.isplotted) {


                                        // A new Plotter is built for each plot at the measured
                                        // size. initPlotter receives the application context, the
                                        // file path, the device type and the gain, and its return
                                        // value is kept in numberofpages.
                                        plotter = new Plotter(mThisWidth, mThisHeight, 0);
                                        String filename = item.ECGFILE;

                                        numberofpages = plotter.initPlotter(getApplicationContext(), filename, item.DEVICE_TYPE, gain_val);
                                        log.info("plotting file");

                                        plotter.SetWidthHeight(mThisWidth, mThisHeight);

                                        // The plotted bitmap is also kept in the activity's
                                        // back_bmp field before it is returned.
                                        back_bmp = plotter.GetBlitEcg(gain_val);
                                            v.isplotted = true;
                                            return back_bmp;
                                    } else
                                        return null;


                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    super.onPostExecute(bitmap);
                                    // A null result means this holder had already plotted, and
                                    // nothing changes. Otherwise Picasso is pointed at the file
                                    // path with memory caching off, and the plotted bitmap is set
                                    // on the view right after.
                                    if (bitmap != null) {
                                        Picasso.with(getBaseContext())
                                                .load(item.ECGFILE)
                                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(v.ecgimageView);
                                        v.ecgimageView.setImageBitmap(bitmap);
                                    }
                                    log.info("ecg file completed on onpostexcute");
                                }
                            }.execute(holder);
                            // Returning true lets the current frame draw. The listener removed
                            // itself above, so each bind starts one background task.
                            return true;
                        }
                    });

            }
            catch (NullPointerException e)
            {
                log.error("nullpointer exception while plotting");
                e.printStackTrace();
            }
            catch (OutOfMemoryError Oex)
            {
                Oex.printStackTrace();
                log.error("outofmemory errorr");
            }
            catch (Exception e)
            {
                log.error("exception exception while plotting");
                e.printStackTrace();
            }
        }




        @Override
        public int getItemCount() {
            // The row count is the number of records loaded for this patient in onResume.
            return mDataset.size();
        }

    }
}
