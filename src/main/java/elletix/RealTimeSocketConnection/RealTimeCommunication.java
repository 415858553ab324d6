/*
 * Talks to a gateway through a client socket using a byte protocol in which each frame is a
 * control byte, a length byte and a payload. The inner callback rebuilds incoming frames byte by
 * byte, and ParseData passes each finished frame to the RealTimeCallBacks listener.
 * StartConnection must run first, because it stores the listener and creates the connection that
 * every send method and StopConnection use. Parser state sits on the inner callback, so a frame
 * may span several received chunks. Waveform samples gather in lists on the outer object and go
 * out in batches of 100, and outgoing ECG frames are buffered eight at a time.
 */
package elletix.RealTimeSocketConnection;

import java.util.ArrayList;

import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionCallback;
import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionCommand;
import elletix.RealTimeSocketConnection.SocketLibrary.socket.ClientScoketConnection;

public class RealTimeCommunication {

	/**
	 * Created by StartConnection; the send methods and StopConnection dereference it, so calling
	 * them before StartConnection throws a NullPointerException.
	 */
	private ClientScoketConnection mConnection;
	private RealTimeCallBacks mCallBacks;

	/**
	 * Rebuilds frames: a byte above 240 opens a frame, the next byte gives the payload length, and
	 * that many payload bytes follow. State is kept in fields, so a frame can be split across
	 * several onCommandReceived calls.
	 */
	public class RealtimeSocketCallbacks implements ConnectionCallback{

		int index = 0;
		byte noOfBytes;
		byte controlByte;
		int dataCount;
		byte data[];
		
		@Override
		public void onConnectComplete() {
			// Resets the outgoing ECG buffer so a partly filled batch from an earlier session is
			// not sent on this connection.
			ecguploadingdata = new byte[64];
			uploadingcounter = 0;
			mCallBacks.onConnectComplete();
		}

		@Override
		public void onConnectionFailed() { mCallBacks.onConnectionFailed(); }

		@Override
		public void onDataSendComplete(int size) {

		}
		
		
		@Override
		public void onCommandReceived(ConnectionCommand cmd){
			
			
			for (int i = 0; i < cmd.option.length; i++) {
				byte currentData = cmd.option[i];
				
				// Length and payload bytes must stay at or below 240, because any larger byte is
				// taken as a new control byte and drops the frame in progress; this is why
				// multi-byte values travel as 7-bit halves.
				if((currentData & 0xFF) > 240){		// Identify the Control Byte of the data..
					controlByte = currentData;
					noOfBytes = 0;					// If control byte means assign the No of Bytes to 0..
				}else{
					
					// Example: F2 01 48 gives control 0xF2 and length 1, then the single payload
					// byte 0x48 completes the frame and ParseData reports HR 72.
					if(noOfBytes == 0){
						noOfBytes = currentData;
						// A length byte of 0 leaves noOfBytes at 0, so the byte after it is read
						// as the length again.
						data = new byte[currentData & 0xFF];				// Assign No of bytes to array..
						dataCount = 0;
					}else{
						data[dataCount] = currentData;
						// Masking with 0xFF lets lengths from 128 to 240 compare correctly, since
						// noOfBytes is a signed byte.
						if((++dataCount) == (noOfBytes & 0xFF)){
							ParseData(controlByte, noOfBytes, data);
							noOfBytes = 0;
							dataCount = 0;
						}
					}
				}
			}
		}
		
	}


	public void StartConnection(RealTimeCallBacks callBacks, String serverIp, int serverPort){
		this.mCallBacks = callBacks;
		mConnection = new ClientScoketConnection(new RealtimeSocketCallbacks(),true, serverIp, serverPort);
		mConnection.startConnection();
	}

	public void StopConnection(){
		mConnection.stopConnection();
	}



	public void SendSPID(byte[] spid){
		// The frame is 0xFC, a length, subtype 0x03, then the SPID bytes; the length counts the
		// subtype plus the payload, so a 4-byte SPID gives FC 05 03 and 7 bytes in all.
		byte[] data = new byte[3+spid.length];
		data[0] = (byte) 0xFC;
		data[1] = (byte) (spid.length + 1);
		data[2] = (byte)0x03;
		System.arraycopy(spid, 0, data, 3, spid.length);
		mConnection.sendData(data, 1);

	}

	public void GetPatient(int id){
		byte[] data = new byte[4];
		data[0] = (byte) 0xFC;
		data[1] = (byte)0x02;
		data[2] = (byte)0x04;
		// Only the low 8 bits of id are sent; subtype 0x04 is the one ParseData reads back as
		// patient details.
		data[3] = (byte)id;
		mConnection.sendData(data, 1);
	}


	public void SendACK(){
		// The acknowledgement is a bare 0xA5 byte with no control or length byte.
		byte[] data = new byte[1];
		data[0] = (byte) 0xA5;
		mConnection.sendData(data, 1);
	}
	
	public void GetRealTimeECGData(byte[] ecgPort){
		byte[] data = new byte[3+ecgPort.length];
		data[0] = (byte) 0xFC;
		data[1] = (byte) (ecgPort.length + 1);
		// A subtype 0x02 request carrying the port bytes, framed the same way as SendSPID.
		data[2] = (byte)0x02;
		System.arraycopy(ecgPort, 0, data, 3, ecgPort.length);
		mConnection.sendData(data, 1);
	}

	public void SendHeader(String name, int bedno, int devCount, int appVer, int protoVer, String organisation, String patientNo){

		// Fixed 105-byte frame: 0xFE, length 103, 101 field bytes and two checksum bytes.
		// Positions that are never written stay 0 because new arrays are zero-filled.
		byte[] header = new byte[105];
		int headerCount = 0;
		int checksum = 0;
		header[headerCount++] = (byte) 0xFE;
		header[headerCount++] = (byte) (header.length - 2);

		for(int i = 0; i < 20; i++,headerCount++){
			header[headerCount] = (byte) 0x30;
			checksum += header[headerCount];
		}

		// Steps over index 22 and leaves it 0, so adding it does not change the checksum.
		checksum += header[headerCount++];

		// getBytes uses the platform default charset; text longer than its field (14 bytes here
		// and for organisation, 18 for patientNo) is cut off, and shorter text is padded with
		// zeros.
		byte[] data = name.getBytes();
		for(int i = 0; i < 14; i++,headerCount++){
			if(i < data.length)
				header[headerCount] = data[i];
			checksum += header[headerCount];
		}

		for(int i = 0; i < 4; i++,headerCount++){
			header[headerCount] = 0x00;
			checksum += header[headerCount];
		}

		header[headerCount] = (byte) bedno;
		checksum += header[headerCount++];

		header[headerCount] = (byte) devCount;
		checksum += header[headerCount++];
		header[headerCount] = (byte) appVer;
		checksum += header[headerCount++];
		header[headerCount] = (byte) protoVer;
		checksum += header[headerCount++];
		header[headerCount] = (byte) 0x00;
		checksum += header[headerCount++];
		header[headerCount] = (byte) 0x00;
		checksum += header[headerCount++];
		header[headerCount] = (byte) 0x00;
		checksum += header[headerCount++];

		data = organisation.getBytes();
		for(int i = 0; i < 14; i++,headerCount++){
			if(i < data.length)
				header[headerCount] = data[i];
			checksum += header[headerCount];
		}

		header[headerCount] = (byte) 0x32;
		checksum += header[headerCount++];

		for(int i = 0; i < 7; i++,headerCount++){
			header[headerCount] = (byte) 0x00;
			checksum += header[headerCount];
		}

		header[headerCount] = (byte) 0xFF;
		checksum += header[headerCount++];

		for(int i = 0; i < 13; i++,headerCount++){
			header[headerCount] = (byte) 0x00;
			checksum += header[headerCount];
		}

		data = patientNo.getBytes();
		for(int i = 0; i < 18; i++,headerCount++){
			if(i < data.length)
				header[headerCount] = data[i];
			checksum += header[headerCount];
		}

		header[headerCount] = (byte) 0x00;
		checksum += header[headerCount++];

		// The checksum is the sum of the signed bytes at indexes 2 to 102, sent as checksum >> 7
		// followed by its low 7 bits. The fixed fields alone add 20×0x30 + 0x32 + (byte)0xFF = 960
		// + 50 − 1 = 1009, and a total of 1009 goes out as 7 and 113 (7×128 + 113).
		header[headerCount++] = (byte) (checksum >> 7);
		header[headerCount++] = (byte) (checksum & 0x7F);

		mConnection.sendData(header, 1);
	}

	/**
	 * Outgoing ECG batch: each SendECG call writes one 8-byte frame, so eight calls fill the 64
	 * bytes and trigger one send.
	 */
	int uploadingcounter = 0;
	byte[] ecguploadingdata = new byte[64];

	public void SendECG(byte[] data){
		ecguploadingdata[uploadingcounter++] = (byte) 0xF1;
		ecguploadingdata[uploadingcounter++] = (byte) 0x06;
		// Only data[1], data[2] and data[6] are used; each signed byte is divided by 4 and offset
		// by 3000 so the result stays positive. Example: 40 gives 3010, which is written as low 7
		// bits 66 and then high bits 23.
		int val = (data[1]/4) + 3000;
		ecguploadingdata[uploadingcounter++] = (byte) (val & 0x7F);
		ecguploadingdata[uploadingcounter++] = (byte) ((val>>7) & 0x7F);
		val = (data[2]/4) + 3000;
		ecguploadingdata[uploadingcounter++] = (byte) (val & 0x7F);
		ecguploadingdata[uploadingcounter++] = (byte) ((val>>7) & 0x7F);
		val = (data[6]/4) + 3000;
		ecguploadingdata[uploadingcounter++] = (byte) (val & 0x7F);
		ecguploadingdata[uploadingcounter++] = (byte) ((val>>7) & 0x7F);
		// Because 64 is a multiple of 8, the counter lands exactly on 64 and no write runs past
		// the end.
		if(uploadingcounter >= ecguploadingdata.length){
			uploadingcounter = 0;
			mConnection.sendData(ecguploadingdata, 1);
		}
	}

	/**
	 * Waveform samples gathered between batches. Each list is handed to the listener after 100
	 * entries and then cleared, so a listener that keeps one must copy it during the callback.
	 */
	private ArrayList<ArrayList<Integer>> ECGData = new ArrayList<>();
	private ArrayList<Integer> SPO2Data = new ArrayList<>();
	private ArrayList<Integer> CapnoData = new ArrayList<>();
	private ArrayList<ArrayList<Integer>> IBPData = new ArrayList<>();

	/**
	 * Each counter tracks how many entries its list has gathered since the last batch.
	 */
	int FrameCount = 0;
	int SPO2FrameCount = 0;
	int IBPFFrameCount = 0;
	int CapnoFrameCount = 0;

	/**
	 * Handles one complete frame according to its control byte; control bytes without a case here
	 * are ignored.
	 */
	private void ParseData(byte controlByte, byte noOfBytes, byte[] data) {
		int currentData[];

		switch(controlByte & 0xFF){
			case 0xFE:
				mCallBacks.onHeaderRecieved(data);
				break;
			case 0xFC:											// Gateway response data is recieved..
				// For 0xFC, the first payload byte selects the response type, and unknown types
				// are ignored.
				switch(data[0] & 0xFF){
					case 0x01:
						mCallBacks.onTimeStampRecieved(data);
						break;
					case 0x04:
						// Drops the subtype byte, decodes the rest with the default charset and
						// splits it on '|'. At least three fields are required: field 1 becomes
						// the token, field 2 the name, and field 0 is not used.
						byte[] sa = new byte[data.length -1];
						System.arraycopy(data, 1, sa, 0, data.length - 1);
						String s = new String(sa);
						String[] sData = s.split("\\|");
						if(sData.length < 3)
							break;
						OnlinePatientDetails patientDetails = new OnlinePatientDetails();
						patientDetails.setToken(sData[1]);
						patientDetails.setPatientName(sData[2]);
						mCallBacks.onPatientDataRecieved(patientDetails);
						break;
					case 0x09:
						if(data.length < 2)
							break;
						 // data[1] is passed on as a signed byte.
						 mCallBacks.onBednoRecieved(data[1]);
						break;
					case 0x0F:
						 mCallBacks.onNoPatientExist();
						break;
					case 0xA1:
						mCallBacks.onNoSuchToken();
						break;
					case 0xA2:
						mCallBacks.onPatientExist();
						break;
					case 0xA5:
						mCallBacks.onACKRecieved();
						break;
					case 0xA6:
						mCallBacks.onNACKRecieved();
						break;
				}
				break;
			case 0xF1:											// ECG data Recieved..
				// The payload length selects the layout: 6 bytes give 7 values, 8 give 8, 16 give
				// 12, and 17 give 13, the last being the final byte minus 90. Any other length is
				// printed and dropped.
				switch(noOfBytes){
					case 6:
						currentData = new int[7];
						break;
					case 8:
						currentData = new int[8];
						currentData[7] = (data[6] << 7 | data[7]) - 3000;
						break;
					case 16:
						currentData = new int[12];
						currentData[7] = (data[6] << 7 | data[7]) - 3000;
						currentData[8] = (data[8] << 7 | data[9]) - 3000;
						currentData[9] = (data[10] << 7 | data[11]) - 3000;
						currentData[10] = (data[12] << 7 | data[13]) - 3000;
						currentData[11] = (data[14] << 7 | data[15]) - 3000;
						break;
					case 17:
						currentData = new int[13];
						currentData[12] = (data[16] & 0xFF) - 90;
						currentData[7] = (data[6] << 7 | data[7]) - 3000;
						currentData[8] = (data[8] << 7 | data[9]) - 3000;
						currentData[9] = (data[10] << 7 | data[11]) - 3000;
						currentData[10] = (data[12] << 7 | data[13]) - 3000;
						currentData[11] = (data[14] << 7 | data[15]) - 3000;
						break;
					default:
						System.out.println("ECG Length : " + noOfBytes);
						return;
				}

				// Each channel is two 7-bit bytes, high byte first, minus 3000; for example 23 and
				// 56 give 23×128 + 56 − 3000 = 0. Channels 1 and 2 are read from the payload, and
				// 0, 3, 4 and 5 are computed from them with integer division.
				currentData[1] = (data[0] << 7 | data[1]) - 3000;
				currentData[2] = (data[2] << 7 | data[3]) - 3000;
				currentData[0] = currentData[1] - currentData[2];
				currentData[3] = (currentData[1] + currentData[2]) / 2;
				currentData[4] = (currentData[0] - currentData[2]) / 2;
				currentData[5] = ((-1 * currentData[0]) - currentData[1]) / 2;
				currentData[6] = (data[4] << 7 | data[5]) - 3000;

				ArrayList<Integer> eachData = new ArrayList<>();
				for(int i = 0; i < currentData.length; i++) eachData.add(currentData[i]);
				ECGData.add(eachData);
				FrameCount++;
				
				if(FrameCount >= 100){
					FrameCount = 0;
					mCallBacks.onECGDataRecieved(ECGData);
					ECGData.clear();
				}
				
				break;
			case 0xF2:											// HR Reading..
				// Masked so the byte reads as 0 to 255.
				mCallBacks.onHRValueRecieved(data[0] & 0xFF);
				break;
			case 0xF3:											// SPO2 Byte data
				SPO2Data.add(data[0] & 0xFF);
				SPO2FrameCount++;
				if(SPO2FrameCount >= 100){
					SPO2FrameCount = 0;
					mCallBacks.onSPO2DataRecieved(SPO2Data);
					SPO2Data.clear();
				}
				break;
			case 0xF4:											// Real time SPO2 Reding value..
				mCallBacks.onSPO2ValueRecieved(data[0] & 0xFF);
				break;
			case 0xf5:											// NIBP Reading..
				if(data.length < 4)
					break;
				// data[0] is not used; the first value is data[1]×128 + data[2] and the second is
				// data[3].
				mCallBacks.onNIBPValueRecieved(data[1] * 128 + data[2],data[3]);
				break;
			case 0xF6:											// IBP Reading..
				if(data.length < 6)
					break;
				// SP and MAP are built from byte pairs, high byte first; DP and param are single
				// signed bytes.
				mCallBacks.onIBPValueRecieved(data[0] * 128 + data[1], data[2], data[3] * 128 + data[4], data[5]);
				break;
			case 0xF7:											// IBP Byte Data..
				if(data.length < 2)
					break;
				// Each IBP sample holds two unsigned bytes, and the batch is sent after 100
				// samples.
				ArrayList<Integer> ibpData = new ArrayList<>();
				ibpData.add(data[0] & 0xFF);
				ibpData.add(data[1] & 0xFF);
				IBPData.add(ibpData);
				IBPFFrameCount++;
				if(IBPFFrameCount >= 100){
					IBPFFrameCount = 0;
					mCallBacks.onIBPDataRecieved(IBPData);
					IBPData.clear();
				}
				break;
			case 0xF8:											// Capno Byte data..
				CapnoData.add(data[0] & 0xFF);
				CapnoFrameCount++;
				if(CapnoFrameCount >= 100){
					CapnoFrameCount = 0;
					mCallBacks.onCapnoDataRecieved(CapnoData);
					CapnoData.clear();
				}
				break;
			case 0xF9:											// Respiration Value Reading
				// Three or more bytes give three unsigned values, exactly one byte gives one
				// signed value, and a length of 2 produces no callback.
				if(noOfBytes >= 3)
					mCallBacks.onRespirationValueRecieved(data[0] & 0xFF, data[1] & 0xFF, data[2] & 0xFF);
				if(noOfBytes == 1)
					mCallBacks.onRespirationValueRecieved(data[0]);
				break;
			case 0xFA:											// Temperature Reading..
				// Temperatures arrive as a whole part and a tenth: bytes 36 and 7 give (36×10 +
				// 7)/10 = 36.7. The two-value form reads bytes 2 and 3.
				if(noOfBytes >= 4)
					mCallBacks.onTemperatureValueRecieved((data[2] * 10 + data[3]) / 10f,(data[2] * 10 + data[3]) / 10f);
				if(noOfBytes == 2)
					mCallBacks.onTemperatureValueRecieved((data[0] * 10 + data[1]) / 10f);
				break;
		}
	}
}
