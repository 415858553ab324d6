package elletix.RealTimeSocketConnection.SocketLibrary;

/*********************************************************************
 *	Class having protocol between 2 devices.
 * 	In this case, optIon is field to save data
 *********************************************************************/

public class ConnectionCommand{

	public  static final int HEADER_LENGTH= 2;
	private int optionLen;
	public byte option[];

	/**
	 * header and type are not stored; only the data bytes make up a command.
	 */
	public ConnectionCommand(byte header, byte type) {
		this(header,type,null,0);
	}

	public ConnectionCommand( byte header, byte type, byte[] data, int len ) {
		if ( data != null ) {
			// len must not exceed data.length or arraycopy throws; a copy keeps the command
			// independent of the caller's buffer.
			optionLen = len;
			option = new byte[optionLen];
			System.arraycopy(data, 0, option, 0, optionLen);
		} else {
			optionLen = 0;
			option = new byte[0];
		}
	}

	//Convert option type(byte array) to byte array
	static byte[] toByteArray(ConnectionCommand commandObj) {
		// The wire form is only the option bytes, with no header, even though HEADER_LENGTH is 2.
		byte result[] = new byte[commandObj.optionLen];

		System.arraycopy(commandObj.option, 0, result, 0, commandObj.optionLen);
		return result;
	}

	static ConnectionCommand fromHeaderAndOption( byte header, byte type, byte[] source, int len) {
		return new ConnectionCommand(
				(byte)(header & 0xFF), type, source, len );
	}

}
