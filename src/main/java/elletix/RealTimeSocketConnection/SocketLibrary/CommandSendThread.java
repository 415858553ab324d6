package elletix.RealTimeSocketConnection.SocketLibrary;

import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;

/*********************************************************************
 *	Thread sending command. Send command regardless of connection
 *********************************************************************/

public class CommandSendThread extends Thread {

	private Message mMessage; //Handler message
	private ConnectionCommand mCommand;//Send command
	private OutputStream mOut;//Send command through Output Stream

	public CommandSendThread( OutputStream out, ConnectionCommand command, Message msg ) {
		super();
		mOut = out;
		mCommand = command;
		mMessage = msg;
	}

	//Notify through hanlder when sending command is completed
	public void run() {
		try {
			// With no stream nothing is written, but completion is still reported.
			if ( mOut != null ) {
				mOut.write(ConnectionCommand.toByteArray(mCommand));
				mOut.flush();
			}
		} catch ( NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// what 101 marks a failed send; the message is sent in every case so the handler
			// always hears back.
			mMessage.what = 101;
		}
		//Notice completing to send command
		mMessage.sendToTarget();
	}

}
