/*
 * Shows a demo ECG trace on request. Each tap of the play button builds an ECGViewDemo, passing it
 * this activity, and adds it to the ecgview layout. The activity handles no device data itself,
 * since every VitalTrackCallback method here has an empty body. When destroyed, it stops the
 * drawing thread of the last view it built and clears the shared ring buffer state in
 * VitalVariables, so the next screen that writes to it starts unallocated and empty.
 */
package activities.com.elr_wifi;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rey.material.widget.Button;

import java.util.ArrayList;

import elletix.vitaltrack.VitalTrackCallback;

public class DrawDemoEcgActivity extends AppCompatActivity implements VitalTrackCallback {

    /**
     * Null until the first tap; after that it refers only to the most recently added view.
     */
    private ECGViewDemo _MonitorView;
    LinearLayout _surfaceViewLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guards against a missing action bar; with none, the up arrow is simply not enabled.
        if(getSupportActionBar() !=null)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Demo ECG ");
        Button playbutton = (Button) findViewById(R.id.playbutton);
        _surfaceViewLinearLayout= (LinearLayout) findViewById(R.id.ecgview);

        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates another view and adds it after any earlier ones, and the layout
                // keeps them all.
                _MonitorView = new ECGViewDemo(getApplicationContext(),DrawDemoEcgActivity.this);
                _surfaceViewLinearLayout.addView(_MonitorView);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.context_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home closes the screen; super still handles the item afterwards.
            finish();
        } return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the drawing thread, which would otherwise draw on and take the next screen's rebuild.
        if (_MonitorView != null) _MonitorView.DestroyThread();
        // With _ContiECGData null, the next writer allocates a fresh buffer, and zeroing the ECG
        // and SpO2 pointers marks both buffers empty. DestroyThread is called first, so the thread
        // is told to stop before the state it reads is cleared.
        VitalVariables._ContiECGData=null;
        VitalVariables.diff_pointer=0;
        VitalVariables.read_ptr=0;
        VitalVariables.write_ptr=0;
        VitalVariables.spodiff_pointer=0;
        VitalVariables.sporead_ptr=0;
        VitalVariables.spowrite_ptr=0;
    }

    public void ParseData_for_draw(){
        Handler handler = new Handler(getBaseContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {


            }
        });
    }


    @Override
    public void onWeakPulse() {

    }

    @Override
    public void onLowPerfusion() {

    }

    @Override
    public void onReleasing() {

    }

    @Override
    public void onCuffUndersize() {

    }

    @Override
    public void onCuffOversize() {

    }

    @Override
    public void onCuffMissing() {

    }

    @Override
    public void onTubeBlocked() {

    }

    @Override
    public void onLeak() {

    }

    @Override
    public void onNoFinger() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onExcessiveMotion() {

    }

    @Override
    public void onSignaltoostrong() {

    }

    @Override
    public void onCheckingPulse() {

    }

    @Override
    public void onCheckingLeak() {

    }

    @Override
    public void onCheckingCuff() {

    }

    @Override
    public void onShowSignalStrength(int value){

    }

    @Override
    public void onLiveECG(ArrayList<ArrayList<Integer>> ECGList) {

    }

    @Override
    public void onLAOn() {

    }

    @Override
    public void onV1On() {

    }

    @Override
    public void onV2On() {

    }

    @Override
    public void onV3On() {

    }

    @Override
    public void onV4On() {

    }

    @Override
    public void onV5On() {

    }

    @Override
    public void onV6On() {

    }

    @Override
    public void onRLOn() {

    }

    @Override
    public void onLAOff() {

    }

    //Leads OFF
    @Override
    public void onLeadsOFF() {

    }

    @Override
    public void onV1Off() {

    }

    @Override
    public void onV2Off() {

    }

    @Override
    public void onV3Off() {

    }

    @Override
    public void onV4Off() {

    }

    @Override
    public void onV5Off() {

    }

    @Override
    public void onV6Off() {

    }

    @Override
    public void onLLOn() {

    }

    @Override
    public void onRLOff() {

    }

    @Override
    public void onLiveSPO2(ArrayList<Byte> SPO2Array) {

    }

    @Override
    public void onDeviceID(String version) {

    }

    @Override
    public void onMacID(String version) {

    }

    @Override
    public void onBatteryStatus(int version) {

    }

    @Override
    public void onCalibrating() {

    }

    @Override
    public void onConnectComplete() {

    }

    @Override
    public void onSPIROValue(Float FIF25, Float FIF50, Float FIF75, Float FIF100) {

    }

    @Override
    public void onStartSaving() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onLLOff() {

    }

    @Override
    public void onRAOff() {

    }

    @Override
    public void onNIBPTimeout() {

    }

    @Override
    public void onProbeAbsent() {

    }

    @Override
    public void onBPError() {

    }

    @Override
    public void onInflating() {

    }

    @Override
    public void onNIBPHardwareerror() {

    }

    @Override
    public void onNIBPReading() {

    }

    @Override
    public void onNIBPFlowError() {

    }

    @Override
    public void onHeartRate(int version) {

    }

    @Override
    public void onNIBPReady() {

    }

    @Override
    public void onProjectedSystolic() {

    }

    @Override
    public void onOverPressure() {

    }

    @Override
    public void onNIBPData(int Value, int Scale) {

    }

    @Override
    public void onSPO2(int version) {

    }

    @Override
    public void onVersionNumerReceived(String serverResponse) {

    }

    @Override
    public void onProjectedDiastolic() {

    }

    @Override
    public void onPulseSearch() {

    }

    @Override
    public void onMode(int ver) {

    }

    @Override
    public void onRAOn() {

    }


    @Override
    public boolean onNavigateUp() {
        // Up navigation finishes the activity before super handles it.
        finish();
        return super.onNavigateUp();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
