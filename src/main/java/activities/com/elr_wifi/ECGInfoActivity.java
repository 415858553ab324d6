/*
 * Shows the stored details of one ECG record. onCreate takes the record id from the intent,
 * fetches the Record through RecordDbAdapter and fills the device type, recorded time, pulse rate
 * and comment views. It also puts the patient's name in the title. Optional fields are written
 * only when present, so a missing date, a zero pulse rate or a null comment leaves that view as
 * the layout defines it.
 */
package activities.com.elr_wifi;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import java.text.SimpleDateFormat;

public class ECGInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecginfo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() !=null)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A caller that omits the "recid" extra gets id 0.
        int _recId = getIntent().getIntExtra("recid", 0);
        TextView _deviceType = (TextView)findViewById(R.id.tvDeviceType);
        TextView _date = (TextView)findViewById(R.id.devicerecord_date);
        TextView _pulseRate = (TextView)findViewById(R.id.tvPulserate);
        TextView _comments = (TextView)findViewById(R.id.commentID);

        RecordDbAdapter recordDbAdapter = new RecordDbAdapter(getBaseContext());
        // The adapter is opened for this single lookup and closed as soon as it returns;
        // everything below reads from the returned Record.
        recordDbAdapter.open();
        Record _record =  recordDbAdapter.GetDetailsbyRecordID(_recId);
        recordDbAdapter.close();
        setTitle("ECG Info :" + _record.getPatientDetails()._patientName);
        _deviceType.setText(String.valueOf(_record.DEVICE_TYPE));

        if(_record.DEVICE_RECORDED_DATETIME!=null){
            // The pattern prints day-month-year and 24-hour time, using the device's default
            // locale and time zone.
            SimpleDateFormat fd =new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            _date.setText(String.valueOf(fd.format(_record.DEVICE_RECORDED_DATETIME)));
        }

        // A pulse rate of 0 counts as not recorded and is not shown.
        if(_record.PULSERATE!=0)
            _pulseRate.setText(String.valueOf(_record.PULSERATE));
        if(_record.COMMENTS!=null)
            _comments.setText(_record.COMMENTS);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ecginfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
           // Home closes the screen; super still handles the item afterwards.
           finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
