/*
 * Base for a thread that opens a connection: subclasses fill the two streams and send the stored
 * Handler message, and close() shuts both streams, then nulls them so the getters return null.
 */
package elletix.RealTimeSocketConnection.SocketLibrary;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*********************************************************************
 *	Class executing a socket connection.
 *********************************************************************/
public abstract class ConnectionThread extends Thread {

	protected InputStream mInput;
	protected OutputStream mOutput;
	protected Message mMessage;

	protected ConnectionThread(Message msg){
		mMessage = msg;
	}

	public InputStream getInputStream() {
		return mInput;
	}

	public OutputStream getOutputStream() {
		return mOutput;
	}

	/**
	 * Closes each stream in its own try so one failure does not skip the other; returns false if
	 * either close threw.
	 */
	public boolean close() {
		boolean ret = true;
		try{
			if (mInput != null)
				mInput.close();
		}catch(IOException e){
			ret = false;
		}
		try{
			if (mOutput != null)
				mOutput.close();
		}catch(IOException e){
			ret = false;
		}
		mInput = null;
		mOutput = null;

		return ret;
	}

}
