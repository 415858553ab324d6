package elletix.RealTimeSocketConnection;

import java.util.ArrayList;

/**
 * Receives each frame parsed by RealTimeCommunication. Waveform lists come in batches of 100
 * frames, and the same list is cleared once the call returns, so copy it if you keep it.
 */
public interface RealTimeCallBacks {
	
	/**
	 * On connection complete this will be called..
	 */
	void onConnectComplete();

	/**
	 * Header field for the realtime connection
	 * @param headerField
	 */
	void onHeaderRecieved(byte[] headerField);


	/**
	 * TimeStamp data from the gateway will be recieved in this..
	 * @param data - timeStamp
	 */
	void onTimeStampRecieved(byte[] data);
	void onECGDataRecieved(ArrayList<ArrayList<Integer>> data);
	void onSPO2DataRecieved(ArrayList<Integer> data);
	void onCapnoDataRecieved(ArrayList<Integer> data);
	void onIBPDataRecieved(ArrayList<ArrayList<Integer>> IBPData);

	void onHRValueRecieved(int HRValue);
	
	void onSPO2ValueRecieved(int SPO2Value);
	
	void onNIBPValueRecieved(int MAP,int param);
	
	void onIBPValueRecieved(int SP,int DP,int MAP,int param);
	
	void onRespirationValueRecieved(int value);

	/**
	 * Used for respiration frames of 3 or more bytes; the single-value form is used for 1-byte
	 * frames.
	 */
	void onRespirationValueRecieved(int restValue,int leftValue,int rightValue);
	
	void onTemperatureValueRecieved(float value);

	/**
	 * Both arguments get the same value, taken from bytes 2 and 3 of a 4-byte frame.
	 */
	void onTemperatureValueRecieved(float rectTemp,float esophageTemp);

	void onACKRecieved();

	void onNoPatientExist();

	void onNoSuchToken();

	void onBednoRecieved(int bedno);

	void onNACKRecieved();

	void onPatientDataRecieved(OnlinePatientDetails patientDetails);

	void onPatientExist();

	void onConnectionFailed();
}
