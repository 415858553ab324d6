/*
 * Runs one connection attempt: a subclass's getSocket() produces mSocket, setupConnection() copies
 * its streams into the base fields, and the stored Handler message is sent once, with what set to
 * 101 on failure or left as obtained on success. close() closes the streams first, then the
 * socket.
 */
package elletix.RealTimeSocketConnection.SocketLibrary.socket;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionThread;

/*********************************************************************
 *  Thread physically executing Socket
 *********************************************************************/
public abstract class SocketConnectionThread extends ConnectionThread{

	private static final String TAG = "SocketConnection";
	protected Socket mSocket;

	protected SocketConnectionThread(Message msg) {
		super(msg);
	}

	@Override
	public void run() {
		Log.i(TAG, "start connecting");
		try{
			getSocket();
		}catch(Exception e){
			mSocket = null;
		}
		// An exception from getSocket() and a null socket are handled alike; each path sends the
		// message once and returns at once, since a Message is sent only once.
		if ( mSocket == null ) {
			Log.e(TAG, "Failed to connect");
			mMessage.what = 101;
			mMessage.sendToTarget();
			return;
		}
		if ( !setupConnection() ){//Set Input/Output Stream
			Log.e(TAG, "Failed to connect");
			mMessage.what = 101;
			mMessage.sendToTarget();
			return;
		}
		mMessage.sendToTarget(); // Connection Attempt complete
		return;
	}

	@Override
	public boolean close(){
		boolean ret = super.close();
		if ( mSocket != null ) {
			try {
				mSocket.close();
			} catch (IOException e) {
				ret = false;
			}
		}
		return ret;
	}
	private boolean setupConnection() {
		if ( mSocket == null )
			return false;
		try{
			mInput = mSocket.getInputStream();
			mOutput = mSocket.getOutputStream();
		}catch(IOException e){
			return false;
		}
		return true;
	}

	protected abstract void getSocket();


}
