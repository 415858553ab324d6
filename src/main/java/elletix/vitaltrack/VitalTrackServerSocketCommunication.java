/*
 * Reassembles framed bytes from a server socket into device messages and sends fixed command
 * frames back to the device over the same connection. StartConnection creates the
 * ServerSocketConnection with a private callback that owns the byte-level framing state. Each
 * complete frame goes to parsedata, which switches on the control byte and turns the payload into
 * VitalTrackCallback calls: status and identity events, lead states, NIBP and spirometry values,
 * and 100-frame batches of ECG and SPO2 samples. Fields shared between the socket callback and the
 * public send methods include the connection, the version byte, the ECG buffers passed to the
 * native routine, and the batch counters and lists.
 */
package elletix.vitaltrack;

import java.util.ArrayList;
import java.util.logging.Logger;

import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionCallback;
import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionCommand;
import elletix.RealTimeSocketConnection.SocketLibrary.socket.ServerSocketConnection;

/**
 * StartConnection must be called before any of the send methods, because they all use
 * mServerSocketConnection with no null check, and before that call the field is null.
 */
public class VitalTrackServerSocketCommunication {

    static {
        // Runs once when the class is initialised, so intFromJNI can be called later; if the
        // library cannot be loaded, the class fails to initialise and cannot be used at all.
        System.loadLibrary("native-lib");
    }

    static Logger log;
    private VitalTrackCallback mVitalTrackCallback;
    /**
     * Holds the major version from a 0xFB/0x00 message until the matching 0xFB/0x01 message
     * arrives with the minor version; it stays 0 if the minor arrives first.
     */
    private byte versionMajor;
    /**
     * Counts ECG frames added to ECGData since the last batch was delivered; it runs from 0 to 99
     * and resets when it reaches 100.
     */
    private int FrameCount = 0;
    /**
     * Same batching counter as FrameCount, but for single-byte SPO2 samples in SPO2Data.
     */
    private int SPO2FrameCount = 0;
    /**
     * Each inner list is one decoded ECG frame of 13 lead values, in the order the parsedata ECG
     * case builds them.
     */
    private ArrayList<ArrayList<Integer>> ECGData = new ArrayList<>();
    private ArrayList<Byte> SPO2Data = new ArrayList();
    private ServerSocketConnection mServerSocketConnection;
    /**
     * Called with devicetype 1 on connect and 0 for each full ECG frame; in both calls the two
     * arrays are the eight-element inecg and outecg fields and both sizes are 8.
     */
    public native int intFromJNI(int[] array, int[] outData, int sizeofinputarray ,int sizeofoutputArray,int devicetype);

    /**
     * Reused for every long ECG frame: parsedata fills inecg, calls intFromJNI, and then reads
     * outecg, so each frame overwrites the previous values.
     */
    int[] inecg = new int[8];
    int[] outecg = new int[8];

    /**
     * The callback is stored before the connection starts, so the connection callback can use it
     * from the first event onward.
     */
    public void StartConnection(VitalTrackCallback mVitalTrackCallback, int idport) {
        this.mVitalTrackCallback = mVitalTrackCallback;
        mServerSocketConnection = new ServerSocketConnection(new connectionCallback(), idport);
        mServerSocketConnection.startConnection();
    }

    /**
     * Safe to call before StartConnection, because of the null check; it does not clear the field.
     */
    public void StopConnection() {
        if (mServerSocketConnection != null) {
            mServerSocketConnection.stopConnection();
        }
    }

    /**
     * Like every sender below, this writes one fixed byte frame through sendData, and it throws
     * NullPointerException if StartConnection has not run.
     */
    public void StopSaving()
    {
        byte[]bytes={(byte)0xFB,0x01,(byte)0x0F};
        mServerSocketConnection.sendData(bytes,1);
    }

    public void Startspiroreading()
    {
        byte[] bytes={(byte)0x96,(byte)0xAA,(byte)0xA1,(byte)0x55};
        mServerSocketConnection.sendData(bytes,1);
    }

    public void StopNetworkAlarm() {
        byte[]bytes={(byte)0xFB,0x01,(byte)0x10,0x01};
        mServerSocketConnection.sendData(bytes,1);
    }

    /**
     * Differs from StopNetworkAlarm only in the last byte, 0x00 here and 0x01 there.
     */
    public void StartNetworkAlarm() {
        byte[]bytes={(byte)0xFB,0x01,(byte)0x10,0x00};
        mServerSocketConnection.sendData(bytes,1);

    }
    public void Getspirovalues()
    {
        byte[]bytes={(byte)0x96,(byte)0xAA,(byte)0xA2,(byte)0x55};
        mServerSocketConnection.sendData(bytes,1);
    }

    public void SetIDLEMode()
    {
        byte[]bytes={(byte)0x96,(byte)0xAA,(byte)0xFF,(byte)0x55};
        mServerSocketConnection.sendData(bytes,1);
    }
    
    /**
     * Each Set...Mode method first sends the idle frame and then its own mode frame straight away,
     * with no wait for a reply between the two sends.
     */
    public void SetECGMode()
    {
        SetIDLEMode();
        byte[]bytes={(byte)0x96,(byte)0xAA,(byte)0xF1,(byte)0x55};
        mServerSocketConnection.sendData(bytes,1);
    }
    public void SetNIBPMode()
    {
      SetIDLEMode();
        byte[]bytes={(byte)0xF5,(byte)0x96,(byte)0xAA,(byte)0xF3,(byte)0x55};
        mServerSocketConnection.sendData(bytes,1);
    }
    public void SetSPO2Mode()
    {
        SetIDLEMode();
        byte[]bytes={(byte)0x96,(byte)0xAA,(byte)0xF2,(byte)0x55};
        mServerSocketConnection.sendData(bytes,1);
    }
    public void SetSPIROMode()
    {
        SetIDLEMode();
        byte[]bytes={(byte)0x96,(byte)0xAA,(byte)0xF6,(byte)0x55};
        mServerSocketConnection.sendData(bytes,1);
    }

    public void StartNIBP()
    {
        byte[]bytes={(byte)0xF5,0x01,0x01};
        mServerSocketConnection.sendData(bytes,1);
    }
    public void BluetoothExitMode()
    {
        byte[]bytes={(byte)0xFD,0x01,(byte)0x1C};
        mServerSocketConnection.sendData(bytes,1);
    }
    public void StopNIBP()
    {
        byte[]bytes={(byte)0xF5,0x01,0x01};
        mServerSocketConnection.sendData(bytes,1);
    }

    /**
     * Keeps framing state across calls, so a frame split over several onCommandReceived calls is
     * still put back together in order.
     */
    private class connectionCallback implements ConnectionCallback {

        /**
         * _controlByte, _noOfBytes, data and dataCount together describe the frame being
         * assembled; _noOfBytes == 0 means the next non-control byte will be read as a length.
         */
        byte _controlByte;
        byte _noOfBytes;
        int counter = 0;
        byte[] data;
        int dataCount;

        @Override
        public void onDataSendComplete(int noOfBytesSent) {

        }

        @Override
        public void onConnectComplete() {
            // The client is told the connection is up before the native call runs, so a failure in
            // that call cannot stop the notification.
            mVitalTrackCallback.onConnectComplete();

            try {

                // Only the returned int is printed; it calls with devicetype 1 and whatever inecg
                // holds at that moment, which is all zeros on the first connection.
                System.out.println("Jarray"+ String.valueOf(intFromJNI(inecg,outecg,8,8,1)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onConnectionFailed() {
            mVitalTrackCallback.onConnectionFailed();
        }

        @Override
        public void onCommandReceived(ConnectionCommand connectionCommand) {

            // For example, F2 01 48 sets the control byte to 0xF2, reads length 1, stores 0x48 and
            // then calls parsedata, which reports a heart rate of 72.
            for (int i = 0; i < connectionCommand.option.length; i++) {
                // Any byte above 240 (0xF1 to 0xFF) starts a new frame and drops a partly
                // collected payload, so payload bytes and lengths must stay at or below 240.
                if ((connectionCommand.option[i] & 0xff) > 240) {
                    _controlByte = connectionCommand.option[i];
                    _noOfBytes = 0;
                } else {
                    // A length byte of 0 leaves _noOfBytes at 0, so no frame is dispatched and the
                    // next byte is read as a length again.
                    if (_noOfBytes == 0) {
                        _noOfBytes = connectionCommand.option[i];
                        // The mask turns the byte into an unsigned array size.
                        data = new byte[_noOfBytes & 0xff];
                        dataCount = 0;
                    } else {
                        // Before any control byte arrives, _controlByte is still 0, so stray bytes
                        // are framed and passed to parsedata with id 0, which matches no case.
                        data[dataCount++] = connectionCommand.option[i];
                        if (dataCount == (_noOfBytes & 0xff)) {
                            // The control byte and length are passed as signed ints. parsedata
                            // masks the id.
                            parsedata((int) _controlByte, (int) _noOfBytes, data);

                            // Only the length resets here, not the control byte, so the next byte
                            // starts another frame under the same control byte without it being
                            // sent again.
                            _noOfBytes = 0;
                            dataCount = 0;
                        }
                    }
                }
            }


        }
    }

    /**
     * The outer catch keeps a short or malformed payload, such as an index past the end of data,
     * from escaping to the socket callback.
     */
    private void parsedata(int id, int noOfBytes, byte[] data) {
        try {
            // The sign-extended control byte is masked back to 0 to 255; for example, 0xF2 arrives
            // as -14 and is matched here as 242.
            switch (id & 0xff)
            {
                case 0xFB:
                    // noOfBytes is the unmasked length; these sub-commands run only for a two-byte
                    // payload of sub-command byte plus one value.
                    if (noOfBytes == 0x02) {
                        switch (data[0]) {
                            case 0x03:
                            {
                                // data[1] acts as a battery step; for example, 3 gives 100 - 30 =
                                // 70, and 0 gives 100.
                                int battery = 100 - data[1] * 10;
                                mVitalTrackCallback.onBatteryStatus(battery);
                            }
                            break;
                            case 0x0E:
                                // The raw signed byte goes to the callback without masking.
                                mVitalTrackCallback.onShowSignalStrength(data[1]);
                                break;
                            case 0x10:
                            {
                                // Bits 0 to 3 each report one limb electrode, and a cleared bit
                                // reports Off, so every message fires exactly four callbacks.
                                byte leads = data[1];
                                if ((leads & 0x01) == 0x01) {
                                    mVitalTrackCallback.onRAOn();
                                } else {
                                    mVitalTrackCallback.onRAOff();
                                }
                                if ((leads & 0x02) == 0x02) {
                                    mVitalTrackCallback.onLAOn();
                                } else {
                                    mVitalTrackCallback.onLAOff();
                                }
                                if ((leads & 0x04) == 0x04) {
                                    mVitalTrackCallback.onLLOn();
                                } else {
                                    mVitalTrackCallback.onLLOff();
                                }
                                if ((leads & 0x08) == 0x08) {
                                    mVitalTrackCallback.onRLOn();
                                } else {
                                    mVitalTrackCallback.onRLOff();
                                }
                            }
                            break;
                            case 0x11:
                            {
                                // Bits 0 to 5 each map to one of V1 to V6, and each message fires
                                // six callbacks, On or Off, so bits 6 and 7 are ignored.
                                byte leads = data[1];
                                if ((leads & 0x01) == 0x01) {
                                    mVitalTrackCallback.onV1On();
                                } else {
                                    mVitalTrackCallback.onV1Off();
                                }
                                if ((leads & 0x02) == 0x02) {
                                    mVitalTrackCallback.onV2On();
                                } else {
                                    mVitalTrackCallback.onV2Off();
                                }
                                if ((leads & 0x04) == 0x04) {
                                    mVitalTrackCallback.onV3On();
                                } else {
                                    mVitalTrackCallback.onV3Off();
                                }
                                if ((leads & 0x08) == 0x08) {
                                    mVitalTrackCallback.onV4On();
                                } else {
                                    mVitalTrackCallback.onV4Off();
                                }
                                if ((leads & 0x10) == 0x10) {
                                    mVitalTrackCallback.onV5On();
                                } else {
                                    mVitalTrackCallback.onV5Off();
                                }
                                if ((leads & 0x20) == 0x20) {
                                    mVitalTrackCallback.onV6On();
                                } else {
                                    mVitalTrackCallback.onV6Off();
                                }
                            }
                            break;
                        }
                    }
                    // status messages are handled whatever the payload length is
                    switch (data[0]) {
                        // Most branches read data[1]; a one-byte payload throws
                        // ArrayIndexOutOfBoundsException, which the outer catch absorbs.
                        case 0x00:
                            // Only stored here; nothing is reported until the minor version
                            // message arrives.
                            versionMajor = data[1];
                            break;
                        case 0x01: {
                            // With versionMajor 2 and data[1] 5, this gives the string "2.5".
                            int minor =data[1],major= versionMajor;

                            String versionStr= (major+"."+minor).trim();

                            mVitalTrackCallback.onVersionNumerReceived(versionStr);

                            // Sent only after the callback has received the version string.
                            byte[]bytes={(byte)0x56,(byte)0x41,(byte)0x43,(byte)0x4b,(byte)0x00};
                            mServerSocketConnection.sendData(bytes,1);
                        }
                        break;
                        case 0x02:
                            // Probe status codes other than 0 to 5 are ignored without a callback.
                            switch (data[1])
                            {
                                case 0x00:
                                {
                                    mVitalTrackCallback.onReady();
                                }
                                 break;
                                case 0x05:
                                {
                                    mVitalTrackCallback.onWeakPulse();
                                }
                                break;
                                case 0x01:
                                {
                                    mVitalTrackCallback.onProbeAbsent();
                                }
                                 break;
                                case 0x04:
                                {
                                    mVitalTrackCallback.onLowPerfusion();
                                }
                                break;
                                case 0x02:
                                {
                                    mVitalTrackCallback.onNoFinger();
                                }
                                break;
                                case 0x03:
                                {
                                    mVitalTrackCallback.onPulseSearch();
                                }
                                break;
                            }
                            break;
                        case 0x16:
                        {
                            // A full copy of the payload, the sub-command byte included, is
                            // decoded as text.
                            int length=data.length;
                            byte[] bytes = new byte[length];
                            System.arraycopy(data,0,bytes,0,length);
                            // The whole payload is decoded with the platform default charset;
                            // trimming drops the sub-command byte in data[0], as for the IDs.
                            String temp_buff = new String(bytes);
                            mVitalTrackCallback.onMacID(temp_buff.trim());
                            byte[]buffer={(byte)0x4D,(byte)0x41,(byte)0x43,(byte)0x4B,(byte)0x00};
                            mServerSocketConnection.sendData(buffer,1);
                        }
                        break;
                        case 0x08:
                            // The raw mode byte is passed on as is; this code gives it no meaning.
                            mVitalTrackCallback.onMode( data[1]);
                            break;
                        case 0x09:
                            // Any value other than 0 or 1 is ignored.
                            switch (data[1]) {
                                case 0:
                                    mVitalTrackCallback.onReady();
                                    break;
                                case 1:
                                    mVitalTrackCallback.onLeadsOFF();
                                    break;
                            }
                            break;
                        case 0x0C:
                        {
                            // Decoded like the 0x0A case, but no reply frame is sent here.
                            int length=data.length;
                            byte[] bytes = new byte[length];
                            System.arraycopy(data,0,bytes,0,length);
                            String temp_buff = new String(bytes);
                            temp_buff=temp_buff.trim();
                            mVitalTrackCallback.onDeviceID(temp_buff);
                        }
                        break;

                        case 0x0F:
                        {
                            // Only the value 1 raises onStartSaving; any other value is ignored.
                            switch (data[1])
                            {
                                case 1:
                                {
                                    mVitalTrackCallback.onStartSaving();
                                }
                                break;
                            }
                        }
                        break;

                        case 0x07:
                        {
                            // Status codes 5, 22 and anything above 24 are ignored; codes 2 and 10
                            // both call onLeak, and code 9 calls the same onWeakPulse as SPO2
                            // status 0x05.
                            switch (data[1])
                            {
                                case 0:
                                {
                                    mVitalTrackCallback.onNIBPReady();
                                }
                                break;
                                case 1:
                                {
                                    mVitalTrackCallback.onCalibrating();
                                }
                                break;
                                case 2:
                                {
                                    mVitalTrackCallback.onLeak();
                                }
                                break;
                                case 3:
                                {
                                    mVitalTrackCallback.onOverPressure();
                                }
                                break;
                                case 4:
                                {
                                    mVitalTrackCallback.onBPError();
                                }
                                break;
                                case 6:
                                {
                                    mVitalTrackCallback.onNIBPReading();
                                }
                                break;
                                case 7:
                                {
                                    mVitalTrackCallback.onCuffOversize();
                                }
                                break;
                                case 8:
                                {
                                    mVitalTrackCallback.onCuffUndersize();
                                }
                                break;
                                case 9:
                                {
                                    mVitalTrackCallback.onWeakPulse();
                                }
                                break;
                                case 10:
                                {
                                    mVitalTrackCallback.onLeak();
                                }
                                break;
                                case 11:
                                {
                                    mVitalTrackCallback.onCuffMissing();
                                }
                                break;
                                case 12:
                                {
                                    mVitalTrackCallback.onExcessiveMotion();
                                }
                                break;
                                case 13:
                                {
                                    mVitalTrackCallback.onSignaltoostrong();

                                }
                                break;
                                case 14:
                                {
                                    mVitalTrackCallback.onNIBPHardwareerror();
                                }
                                break;
                                case 15:
                                {
                                    mVitalTrackCallback.onNIBPTimeout();
                                }
                                break;
                                case 16:
                                {
                                    mVitalTrackCallback.onNIBPFlowError();
                                }
                                break;
                                case 17:
                                {
                                    mVitalTrackCallback.onProjectedSystolic();
                                }
                                break;
                                case 18:
                                {
                                    mVitalTrackCallback.onProjectedDiastolic();
                                }
                                break;
                                case 19:
                                {
                                    mVitalTrackCallback.onTubeBlocked();
                                }
                                break;
                                case 20:
                                {
                                    mVitalTrackCallback.onCheckingCuff();
                                }
                                break;
                                case 21:
                                {
                                    mVitalTrackCallback.onCheckingLeak();
                                }
                                break;
                                case 23:
                                {
                                    mVitalTrackCallback.onCheckingPulse();
                                }
                                break;
                                case 24:
                                {
                                    mVitalTrackCallback.onReleasing();
                                }
                                break;


                            }
                            }
                            break;
                        case 0x0A: {
                            int length=data.length;
                            byte[] bytes = new byte[length];
                            System.arraycopy(data,0,bytes,0,length);
                            String temp_buff = new String(bytes);
                            temp_buff=temp_buff.trim();
                            mVitalTrackCallback.onDeviceID(temp_buff);
                            // Unlike case 0x0C, this sends a fixed reply frame after the device ID
                            // callback.
                            byte[]byte_array=new byte[]{(byte)0x44, (byte)0x41, (byte)0x43, (byte)0x4B, (byte)0x00};
                            mServerSocketConnection.sendData(byte_array,1);

                            break;
                        }

                    }
                    break;
                    // The payload is ASCII text holding four comma-separated numbers, for example
                    // "1.5,2.0,3.1,4.2", which gives four Floats in that order.
                    case 0xfe:

                    int length=data.length;
                    byte[] bytes = new byte[length];
                    System.arraycopy(data,0,bytes,0,length);
                    try {
                        // Fixing the charset keeps decoding the same on every platform, unlike the
                        // default-charset decoding used for the ID messages.
                        String spira = new String(bytes,"US-ASCII");
                        String[] spirdata = spira.split(",");
                        // Fewer than four fields, or one that is not a number, throws here; the
                        // inner catch prints only the message, and no callback is made.
                        final Float ediVal = Float.valueOf(spirdata[0]);
                        final Float RmsVoltage = Float.valueOf(spirdata[1]);
                        final Float RmsCurrent = Float.valueOf(spirdata[2]);
                        final Float transposed_edi = Float.valueOf(spirdata[3]);

                        mVitalTrackCallback.onSPIROValue(ediVal,RmsVoltage,RmsCurrent,transposed_edi );
                    }
                    catch (Exception ex)
                    {
                        System.err.println(ex.getMessage());
                    }



                    break;
                // Payloads of 6 or 8 bytes carry three channels, while any other length must have
                // at least 16 bytes, or the outer catch drops the frame.
                case 241:
                {
                    /* Decode ECG*/
                    try {

                        ArrayList<Integer> gECGDisplay = new ArrayList<Integer>();

                        // lead order: I, II, III, aVR, aVL, aVF, V1..V6
                        int [] gECG = new int[13];

                        // This short path does no native call or lead derivation, so only indices
                        // 1, 2 and 6 are set and every other lead stays 0.
                        if (data.length == 6||data.length == 8)
                        {
                            // Each channel is a high byte times 128 plus a low byte, offset by
                            // 3000; for example, bytes 23 and 56 give 2944 + 56 - 3000 = 0.
                            gECG[1] = data[0] * 128 + data[1] - 3000;
                            gECG[2] = data[2] * 128 + data[3] - 3000;
                            gECG[6] = data[4] * 128 + data[5] - 3000;
                        }
                        else
                        {
                            inecg[0] = data[0] * 128 + data[1] - 3000;
                            inecg[1] = data[2] * 128 + data[3] - 3000;
                            inecg[2] = data[4] * 128 + data[5] - 3000;
                            inecg[3] = data[6] * 128 + data[7] - 3000;
                            inecg[4] = data[8] * 128 + data[9] - 3000;
                            inecg[5] = data[10] * 128 + data[11] - 3000;
                            inecg[6] = data[12] * 128 + data[13] - 3000;
                            inecg[7] = data[14] * 128 + data[15] - 3000;

                            try {
                                // If this throws an Exception, it is printed and decoding goes on,
                                // so outecg still holds what the last successful call left in it.
                                System.out.println("Jarray"+ String.valueOf(intFromJNI(inecg,outecg,8,8,0)));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // The eight native outputs fill indices 1, 2 and 6 to 11; indices 0
                            // and 3 to 5 are computed below from indices 1 and 2.
                            gECG[1] = outecg[0];
                            gECG[2] = outecg[1];
                            gECG[6] = outecg[2];
                            gECG[7] = outecg[3];
                            gECG[8] = outecg[4];
                            gECG[9] = outecg[5];
                            gECG[10] = outecg[6];
                            gECG[11] = outecg[7];

                            // derive the remaining limb leads from II and III
                            gECG[0] = gECG[1] - gECG[2];
                            // With II = 100 and III = 40: I = 60, aVF = 70, aVL = (60 - 40) / 2 =
                            // 10 and aVR = (-60 - 100) / 2 = -80, using integer division that
                            // truncates toward zero.
                            gECG[5] = (gECG[1] + gECG[2]) / 2;
                            gECG[4] = (gECG[0] - gECG[2]) / 2;
                            gECG[3] = (-gECG[0] - gECG[1]) / 2;
                        }
                        // All 13 slots are copied, so index 12, which no branch sets, is always
                        // sent as 0.
                        for (int i = 0; i < gECG.length; i++) {
                            gECGDisplay.add(gECG[i]);
                        }


                        // Frames are collected until 100 have arrived, and then the whole list is
                        // delivered in one callback.
                        ECGData.add(gECGDisplay);
                        FrameCount = FrameCount + 1;
                        if (FrameCount >= 100) {
                            FrameCount = 0;
                            mVitalTrackCallback.onLiveECG(ECGData);
                            // The list passed to onLiveECG is the same object and is cleared as
                            // soon as the callback returns, so a callback that keeps the frames
                            // must copy them first.
                            ECGData.clear();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
                break;

                case 242:
                {
                    // Masked to unsigned, so for example 0xB4 is reported as 180 and not -76.
                    int heartBeat = data[0] & 0xff;
                    mVitalTrackCallback.onHeartRate(heartBeat);
                }
                break;
                case 243:
                {
                    /* SPO2 Decoding*/
                    int spoValue = data[0] ;
                    // Unlike the 244 case, the sample is kept as a signed byte with no masking.
                    SPO2Data.add((byte)spoValue);
                    SPO2FrameCount = SPO2FrameCount + 1;
                    // Delivered in batches of 100 like ECG; SPO2Data is cleared after onLiveSPO2
                    // returns, so a callback must copy the list to keep it.
                    if (SPO2FrameCount >= 100) {
                        SPO2FrameCount = 0;
                        mVitalTrackCallback.onLiveSPO2(SPO2Data);
                        SPO2Data.clear();
                    }

                }
                break;
                case 244:
                {
                    /* SPO2 Decoding*/
                    int spoValue = data[0] & 0xff;
                    // One unsigned value per frame is reported straight away, with no batching.
                    mVitalTrackCallback.onSPO2(spoValue);
                }
                break;
                case 245:
                {
                    /* NIBP Decoding*/
                    if(data.length >= 4) {
                        // data[0] is skipped; for example, data[1] 1 and data[2] 0 give 128, while
                        // data[1] 0 and data[2] 120 give 120; diabp is passed on as the raw signed
                        // byte data[3].
                        int Sysbp = data[1] * 128 + data[2];
                        byte diabp =data[3];
                        mVitalTrackCallback.onNIBPData(Sysbp,diabp);
                    }
                }
                break;
            }
        }
        catch (Exception ex)
        {
            // This catches any Exception from any case, so a bad frame is printed and skipped and
            // framing goes on with the next bytes.
            ex.printStackTrace();
        }
    }
}
