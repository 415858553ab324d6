/*
 * Replays a recorded ECG capture from external storage. onCreate reads the file, splits it into
 * payloads framed by control bytes, and passes each payload to parseData. parseData turns a
 * payload into a 13-value frame, and onLiveECG appends that frame to the static ring buffer in
 * VitalVariables. The buffer array and its read, write and count pointers are shared with other
 * screens, such as DrawDemoEcgActivity, which clears them in onDestroy, so onCreate resets them
 * before replaying. ParseData_draw is the consuming side: it takes frames from that buffer and
 * draws them on the ECGView. onResume only reports the size of a second file and does not parse
 * it.
 */
package activities.com.elr_wifi;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import elletix.vitaltrack.VitalTrackCallback;
import elletix.vitaltrack.VitalTrackServerSocketCommunication;

import org.apache.commons.lang3.ArrayUtils;

import Utility.com.elr_wifi.FileIO;

/**
 * Implements VitalTrackCallback so that onLiveECG receives the frames that parseData builds. Of
 * the callbacks, only onLiveECG, onDeviceID and onMacID have bodies, and the last two just print
 * the string they get.
 */
public class Demo_Activity extends AppCompatActivity implements VitalTrackCallback {
    /**
     * dataCount, _controlByte, _noOfBytes and data carry the framing state of the byte loop in
     * onCreate from one byte to the next. They hold the current control byte, the declared payload
     * length (0 means the next byte is a length), the payload being filled and how much of it is
     * filled.
     */
    int dataCount;
    byte _controlByte;
    byte _noOfBytes;
    byte[] data;
    ArrayList<ArrayList<Integer>> LiveECG_list;

    /**
     * The view that replayed frames are drawn on; onCreate adds it to the ecgview layout and
     * ParseData_draw draws into it.
     */
    ECGView _MonitorView;
    private int FrameCount = 0;
    /**
     * A one-element list reused by parseData and parseData_new to hand each frame to onLiveECG.
     */
    private ArrayList<ArrayList<Integer>> ECGData = new ArrayList<ArrayList<Integer>>();
    private VitalTrackCallback mVitalTrackCallback;
    VitalTrackServerSocketCommunication realTimeCommunication = new VitalTrackServerSocketCommunication();
    int recordIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Demo_ECG_Data");

        LinearLayout _surfaceViewLinearLayout = (LinearLayout) findViewById(R.id.ecgview);
        _MonitorView = new ECGView(getApplicationContext());
        _surfaceViewLinearLayout.addView(_MonitorView);
        LiveECG_list = new ArrayList<ArrayList<Integer>>();

        FileIO fr = new FileIO();

        // The file name is fixed, so only this one recording can be replayed. If readFile cannot
        // find it, there is nothing to replay.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ELR_WiFi" + File.separator + "ECG_RAW" + File.separator + "20160309115639.bin";
        byte[] fileBytes = fr.readFile(new File(path));
        // An empty array lets the parse loop below run zero times instead of failing on null.
        if (fileBytes == null) {
            fileBytes = new byte[0];
        }
        Log.d("ECG length", fileBytes.length + "DATA CONTAIN" + Arrays.toString(fileBytes));
        System.out.println("ECG length " + fileBytes.length + "DATA CONTAIN" + Arrays.toString(fileBytes));
        // Setting _ContiECGData to null makes the first onLiveECG call allocate the buffer, and
        // zeroed pointers make the first frame land at index 0. The SpO2 buffer gets a fresh
        // 16000-int array, and its pointers are zeroed as well.
        VitalVariables._ContiECGData = null;
        VitalVariables._ContiSPoData = new int[16000];
        VitalVariables.diff_pointer = 0;
        VitalVariables.read_ptr = 0;
        VitalVariables.write_ptr = 0;
        VitalVariables.spodiff_pointer = 0;
        VitalVariables.sporead_ptr = 0;
        VitalVariables.spowrite_ptr = 0;

        // Bytes above 240 are control bytes; the next byte gives the payload length
        for (byte j : fileBytes) {
            // Masking with 0xff reads the signed byte as 0..255. The byte 0xF5 thus gives 245 and
            // counts as a control byte; without the mask it would be -11 and never exceed 240.
            int temp = j & 0xff;
            if (temp > 240) {
                _controlByte = j;
                // Zeroing _noOfBytes makes the next byte be read as the payload length, and any
                // payload still being filled is abandoned.
                _noOfBytes = 0;
            } else {
                if (_noOfBytes == 0) {
                    // A length byte of 0 leaves _noOfBytes at 0, so the byte after it is read as a
                    // length again. Lengths of 128..240 are negative as a byte, so the array size
                    // is taken from the masked value.
                    _noOfBytes = j;
                    temp = _noOfBytes & 0xff;
                    data = new byte[temp];
                    dataCount = 0;
                } else {
                    // Trace: F5, 06 and then six payload bytes give control byte F5 and length 6,
                    // and parseData is called on the sixth payload byte. A payload byte above 240
                    // starts a new frame instead. A file that ends mid-payload leaves those bytes
                    // unparsed.
                    data[dataCount] = j;
                    dataCount++;
                    if (dataCount == (_noOfBytes & 0xff)) {
                        // The casts pass signed values, so a control byte of 0xF5 arrives as -11;
                        // parseData itself goes only by data.length.
                        parseData((int) _controlByte, (int) _noOfBytes, data);
                        _noOfBytes = 0;
                        dataCount = 0;
                    }
                }
            }

        }
    }

    @Override
    protected void onResume() {
        FileIO fr = new FileIO();


        // ecgraw.bin is a different file from the one onCreate replays; it is read only to show
        // and log its length, never parsed.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ELR_WiFi" + File.separator + "ECG_RAW" + File.separator + "ecgraw.bin";
        byte[] data = fr.readFile(new File(path));
        // A missing file has no bytes.
        if (data == null) {
            data = new byte[0];
        }
        Toast.makeText(getBaseContext(), "Lenth of File" + data.length, Toast.LENGTH_SHORT).show();
        Log.d("Lenth of Fileh", data.length + "DATA CONTAIN" + Arrays.toString(data));
     super.onResume();
    }

    /**
     * Turns one payload into a 13-channel frame. A payload of 6 or 8 bytes fills 3 channels. Any
     * other length is read as 16 bytes filling 8 channels; a payload shorter than 16 bytes is
     * dropped, as the capture screen's parser drops it.
     */
    public void parseData(int controlByte, int noOfBytes, byte[] data) {
        // With the branch below, lengths 6 and 8 take the short path and lengths of 16 or more
        // take the long one. A length such as 10 returns with no frame sent, and a payload longer
        // than 16 bytes has only its first 16 read.
        if (data.length < 16 && data.length != 6 && data.length != 8) {
            return;
        }
        int mSkipBytes = 0;
        int dataAll[];
        ArrayList<Integer> ECGFrame = new ArrayList<Integer>();
        dataAll = new int[13];
        if ((data.length != 6 && data.length != 8)) {
            // Each value is two bytes, computed as high*128 + low - 3000: bytes 23 and 56 give
            // 2944 + 56 - 3000 = 0. Java bytes are signed, so a byte above 127 adds a negative
            // amount.
            dataAll[1] = ((data[mSkipBytes + 0] * 128) + data[1 + mSkipBytes]) - 3000;
            dataAll[2] = ((data[mSkipBytes + 2] * 128) + data[3 + mSkipBytes]) - 3000;
            dataAll[6] = ((data[mSkipBytes + 4] * 128) + data[5 + mSkipBytes]) - 3000;
            dataAll[7] = ((data[mSkipBytes + 6] * 128) + data[7 + mSkipBytes]) - 3000;
            dataAll[8] = ((data[mSkipBytes + 8] * 128) + data[9 + mSkipBytes]) - 3000;
            dataAll[9] = ((data[mSkipBytes + 10] * 128) + data[11 + mSkipBytes]) - 3000;
            dataAll[10] = ((data[mSkipBytes + 12] * 128) + data[13 + mSkipBytes]) - 3000;
            dataAll[11] = ((data[mSkipBytes + 14] * 128) + data[15 + mSkipBytes]) - 3000;

            // Slots 0, 3, 4 and 5 are derived from slots 1 and 2. With 100 and 40, slot 0 is 60
            // and slot 5 is 70. Slot 4 is (60-40)/2 = 10 and slot 3 is (-60-100)/2 = -80, with
            // integer division truncating toward zero.
            dataAll[0] = dataAll[1] - dataAll[2];
            dataAll[5] = (dataAll[1] + dataAll[2]) / 2;
            dataAll[4] = (dataAll[0] - dataAll[2]) / 2;
            dataAll[3] = (-dataAll[0] - dataAll[1]) / 2;
        } else {
            // Only slots 1, 2 and 6 are read here, from the first six bytes, so an 8-byte
            // payload's last two bytes are not used. Slots 7 to 11 stay 0, and slot 12 stays 0 in
            // both branches.
            dataAll[1] = ((data[mSkipBytes + 0] * 128) + data[1 + mSkipBytes]) - 3000;
            dataAll[2] = ((data[mSkipBytes + 2] * 128) + data[3 + mSkipBytes]) - 3000;
            dataAll[6] = ((data[mSkipBytes + 4] * 128) + data[5 + mSkipBytes]) - 3000;
            dataAll[0] = dataAll[1] - dataAll[2];
            dataAll[5] = (dataAll[1] + dataAll[2]) / 2;
            dataAll[4] = (dataAll[0] - dataAll[2]) / 2;
            dataAll[3] = (-dataAll[0] - dataAll[1]) / 2;
        }
        for (int i = 0; i < dataAll.length; i++) {
            ECGFrame.add(dataAll[i]);
        }
        // ECGData holds just this frame, so each parsed frame reaches the ring buffer once.
        ECGData.clear();
        ECGData.add(ECGFrame);
        onLiveECG(ECGData);
    }

    /**
     * Steps through the array 16 bytes at a time, each step reading its own 16-byte block into one
     * 13-channel frame.
     */
    public void parseData_new(byte[] data) {
        int mSkipBytes = 0;
        // Lengths of exactly 6 or 8 take the short branch in the loop's single pass at i = 0. Any
        // other length is read as consecutive 16-byte blocks, so 32 bytes yield two frames, from
        // bytes 0-15 and 16-31.
        double block_header = 6;
        int dataAll[];
        ArrayList<Integer> ECGFrame = new ArrayList<Integer>();
        dataAll = new int[13];
        for (int i = 0; i < data.length; i += 16, mSkipBytes += 16) {
            if ((data.length != block_header && data.length != block_header + 2)) {
                dataAll[1] = ((data[mSkipBytes + 0] * 128) + data[1 + mSkipBytes]) - 3000;
                dataAll[2] = ((data[mSkipBytes + 2] * 128) + data[3 + mSkipBytes]) - 3000;
                dataAll[6] = ((data[mSkipBytes + 4] * 128) + data[5 + mSkipBytes]) - 3000;
                dataAll[7] = ((data[mSkipBytes + 6] * 128) + data[7 + mSkipBytes]) - 3000;
                dataAll[8] = ((data[mSkipBytes + 8] * 128) + data[9 + mSkipBytes]) - 3000;
                dataAll[9] = ((data[mSkipBytes + 10] * 128) + data[11 + mSkipBytes]) - 3000;
                dataAll[10] = ((data[mSkipBytes + 12] * 128) + data[13 + mSkipBytes]) - 3000;
                dataAll[11] = ((data[mSkipBytes + 14] * 128) + data[15 + mSkipBytes]) - 3000;

                dataAll[0] = dataAll[1] - dataAll[2];
                dataAll[5] = (dataAll[1] + dataAll[2]) / 2;
                dataAll[4] = (dataAll[0] - dataAll[2]) / 2;
                dataAll[3] = (-dataAll[0] - dataAll[1]) / 2;
            } else {
                dataAll[1] = ((data[0] * 128) + data[1]) - 3000;
                dataAll[2] = ((data[2] * 128) + data[3]) - 3000;
                dataAll[6] = ((data[4] * 128) + data[5]) - 3000;
                dataAll[0] = dataAll[1] - dataAll[2];
                dataAll[5] = (dataAll[1] + dataAll[2]) / 2;
                dataAll[4] = (dataAll[0] - dataAll[2]) / 2;
                dataAll[3] = (-dataAll[0] - dataAll[1]) / 2;
            }
            // Reusing ECGFrame and dataAll across blocks works for two reasons. onLiveECG copies
            // the values into a new int array before the next block runs, and each long block
            // rewrites slots 0 to 11.
            ECGFrame.clear();
            for (int k = 0; k < dataAll.length; k++) {
                ECGFrame.add(dataAll[k]);
            }
            ECGData.clear();
            ECGData.add(ECGFrame);
            onLiveECG(ECGData);
        }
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
    public void onDeviceID(String version) {
        System.out.print("Mac ID" + version);
    }

    @Override
    public void onMacID(String version) {
        System.out.print("Mac ID" + version);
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
    public void onLLOn() {

    }

    @Override
    public void onRAOn() {

    }

    @Override
    public void onLiveECG(ArrayList<ArrayList<Integer>> ECGFrame) {
        // Each inner list becomes an int array stored at write_ptr. diff_pointer counts frames
        // that have been written but not yet taken by ParseData_draw.
        for (int i = 0; i < ECGFrame.size(); i++) {
            int[] ECGArray = ArrayUtils.toPrimitive(ECGFrame.get(i).toArray(new
                    Integer[ECGFrame.get(i).size()]));
            // The buffer is allocated on first use with 16000 rows, each as wide as the first
            // frame (13 for parseData's frames). Stored rows are then replaced by the new array
            // reference rather than filled in.
            if (VitalVariables._ContiECGData == null) {
                VitalVariables._ContiECGData = new int[16000][ECGArray.length];
            }
            VitalVariables._ContiECGData[VitalVariables.write_ptr] = ECGArray;
            VitalVariables.write_ptr++;
            VitalVariables.diff_pointer++;
            // write_ptr wraps to 0 after row 15999, so the newest frames overwrite the oldest.
            if (VitalVariables.write_ptr >= VitalVariables._ContiECGData.length) {
                VitalVariables.write_ptr = 0;
            }
        }

    }

    /**
     * Drains the ring buffer. While diff_pointer is positive, it takes the row at read_ptr,
     * advances read_ptr with the same wrap at the buffer length, decrements diff_pointer and draws
     * the row. It returns as soon as the buffer is empty or not yet allocated.
     */
    private void ParseData_draw() {
        Lock _mutex = new ReentrantLock();
        int main_counter = 0;
        while (true) {
            main_counter++;
            if (VitalVariables.diff_pointer > 0 && VitalVariables._ContiECGData != null) {
                int[] _IntDisplay = VitalVariables._ContiECGData[VitalVariables.read_ptr];
                _mutex.lock();
                VitalVariables.read_ptr++;
                if (VitalVariables.read_ptr >= VitalVariables._ContiECGData.length) {
                    VitalVariables.read_ptr = 0;
                }
                VitalVariables.diff_pointer--;
                _mutex.unlock();
                _MonitorView.DrawECG(_IntDisplay);
                // Every frame is drawn once. When main_counter exceeds ECGView.SkipCount, the same
                // frame is drawn a second time and the count restarts.
                if (main_counter > ECGView.SkipCount) {
                    _MonitorView.DrawECG(_IntDisplay);
                    main_counter = 0;
                }
            } else {
                break;
            }
        }
    }

    @Override
    public void onShowSignalStrength(int strength) {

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
    public void onRLOff() {

    }

    @Override
    public void onLiveSPO2(ArrayList<Byte> SPO2Array) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_demo_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home is the up arrow enabled in onCreate, and it closes the screen; super still runs
            // afterwards.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
