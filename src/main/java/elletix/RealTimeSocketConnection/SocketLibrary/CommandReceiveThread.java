package elletix.RealTimeSocketConnection.SocketLibrary;

import android.os.Message;

import java.io.InputStream;

/*********************************************************************
 *	Receiving command thread
 *********************************************************************/

public class CommandReceiveThread extends Thread {

	private final InputStream mInput;//Get from socket
	private boolean forceStop = false; 
	private Message mMessage; //Handler Msg
	private int endOfStreamCount=0;

	public CommandReceiveThread( InputStream input, Message msg ) {
		super();
		mInput=input;
		mMessage=msg;
	}

	//Notify through handler when receiving command
	@Override
	public void run() {
		ConnectionCommand mRet = null;
		// Buffer and bytes survive the loop: after the break they hold exactly what the last read
		// returned.
		byte[] Buffer = null;
		int bytes = 0;
		while ( forceStop == false )//until receive command
		{
			try {
				// Read from the InputStream
				bytes = mInput.available();
				// available() may report 0 while data is still coming, so 500 bytes are read as a
				// fallback size.
				if ( bytes == 0 )
					bytes = 500;
				Buffer = new byte[bytes];
				if (( bytes = mInput.read(Buffer, 0, bytes)) == -1 ) //Receive Command
				{
					// End of stream; a second -1 read is taken as the connection being gone and
					// ends the thread.
					endOfStreamCount++;
					if ( endOfStreamCount >= 2 )
					{
						System.out.println("Bluetooth connection reset 2");
						mMessage.sendToTarget();//Send Msg to notify failure
						return;
					}
					continue;
				}
			} catch ( NullPointerException e) {
				e.printStackTrace();
				continue;
				
			} catch( Exception e) {	
				// Reads that fail with a "Try again" message are retried; any other exception is
				// reported with the exception as obj.
				if ( e.getMessage() != null && e.getMessage().contains("Try again")) {
					continue;
				}
				System.out.println("Bluetooth connection reset 1");
				e.printStackTrace();
				mMessage.obj = e;
				mMessage.sendToTarget();//Send Msg to notify failure
				return;
			}
			// One successful read is one command; the thread ends after delivering it.
			break;//Receive command => break out of while loop
		}
		if ( forceStop )//Stopped before a command came: nothing to deliver
			return;
		//Receive command 
		mRet = ConnectionCommand.fromHeaderAndOption((byte)0, (byte)0,  Buffer, bytes); 
		try {
			mMessage.obj = mRet;
			mMessage.sendToTarget();//Send Msg to notify received command
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int byteArrayToInt(byte[] barr, int nOffset) {
		int nVal = 0;

		// Reads 4 bytes big-endian backwards from nOffset, so barr[nOffset-3..nOffset] must exist;
		// bytes {0,0,1,2} ending at nOffset give 258.
		for ( int n = 0; n < 4; n++ )
			nVal += (barr[nOffset-n] & 0xFF) << (8 * n);
		return(nVal);
	}

	//Stop recevie command
	void forceStop() {
		// Checked only between reads; a blocked read is not interrupted by this.
		forceStop = true;
	}

}
