/*
 * Declares the contract a device connection uses to report each event it reads: one method per
 * status, alarm or reading. Readings arrive as arguments, while plain statuses are calls with no
 * arguments. Implementers must supply every method, even for events they ignore. Each of the ten
 * electrodes RA, LA, RL, LL and V1 to V6 has its own Off and On method, so a screen can follow
 * each lead's contact separately.
 */
package elletix.vitaltrack;

import java.util.ArrayList;

/**
 * Events of the Wi-Fi ECG device, as VitalTrackServerSocketCommunication parses them from the
 * device's frames. The screens that listen to the device implement it.
 */
public interface VitalTrackCallback {
    void onConnectComplete();
    void onConnectionFailed();
    void onDeviceID(String deviceID);
    void onMacID(String macID);
    void onBatteryStatus(int BatteryLevel);
    void onShowSignalStrength(int wifiSignalLevel);
    void onSPO2(int SPO2);
    void onNIBPTimeout();
    void onCuffMissing();
    void onNIBPReading();
    void onSignaltoostrong();
    void onInflating();
    void onNoFinger();
    void onLeadsOFF();
    void onCheckingCuff();
    void onExcessiveMotion();
    void onCheckingLeak();
    void onCalibrating();
    void onMode(int modeNo);
    void onPulseSearch();
    void onWeakPulse();
    void onNIBPData(int Systolic, int Diastolic);
    void onCuffOversize();
    void onCheckingPulse();
    void onReleasing();
    void onProjectedSystolic();
    void onReady();
    void onOverPressure();
    void onNIBPReady();
    void onLowPerfusion();
    void onLeak();
    void onProbeAbsent();
    void onCuffUndersize();
    void onBPError();
    void onNIBPHardwareerror();
    void onNIBPFlowError();
    void onRAOff();
    void onRAOn();
    void onLAOff();
    void onLAOn();
    void onRLOff();
    void onRLOn();
    void onLLOff();
    void onLLOn();
    void onV1Off();
    void onV1On();
    void onV2Off();
    void onV2On();
    void onV3Off();
    void onV3On();
    void onV4Off();
    void onV4On();
    void onV5Off();
    void onV5On();
    void onV6Off();
    void onV6On();
    void onLiveECG(ArrayList<ArrayList<Integer>> LiveECG_list1);
    void onProjectedDiastolic();
    void onLiveSPO2(ArrayList<Byte> LiveSPO21);
    void onHeartRate(int HeartRate);
    /**
     * The four spirometry readings arrive boxed as Float, so the type allows a null argument,
     * which an implementer must handle before unboxing.
     */
    void onSPIROValue(Float FVC, Float FEV1, Float PEF, Float FEV1_percentage);
    void onTubeBlocked();
    void onStartSaving();
    void onVersionNumerReceived(String versionNamer);
}
