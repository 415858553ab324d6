/*
 * Server side of the socket thread: getSocket() listens on the stored port, blocks in accept() for
 * one client, then closes the listening socket so only the accepted socket stays open. close()
 * also shuts the listening socket, which makes a thread still blocked in accept() fail out of it.
 */
package elletix.RealTimeSocketConnection.SocketLibrary.socket;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;

/*********************************************************************
 *  Thread physically executing Socket
 *********************************************************************/
public class ServerSocketConnectionThread extends SocketConnectionThread{

	private static final String TAG = "SocketConnection";
	private static final String SERVICE_NAME = "KTLab_Library";
	private final int mPortAddress;
	private ServerSocket mServerSocket;

	public ServerSocketConnectionThread(int port, Message msg) {
		super(msg);
		mPortAddress = port;
	}

	@Override
	protected void getSocket() {
		try {
			mServerSocket = new ServerSocket(mPortAddress);
			Log.e(TAG, "Listening for Connection..");
		} catch (IOException e) {
			Log.e(TAG, "failed to get server socekt", e);
			return;
		}

		try {
			mSocket = mServerSocket.accept();
		} catch (IOException e) {
			Log.e(TAG, "failed to get server socket");
			// A failed accept leaves mSocket null, so the base run() sends the failure code 101.
			mSocket = null;
		}

		try {
			mServerSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "failed to close ServerSocket");
		}
	}

	@Override
	public boolean close(){
		if(mServerSocket != null){
			try {
				mServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return super.close();
	}

}
