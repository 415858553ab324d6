/*
 * Client side of the socket thread: getSocket() opens a Socket to the stored address and port and
 * leaves mSocket null on any error, which the base run() reports as failure.
 */
package elletix.RealTimeSocketConnection.SocketLibrary.socket;

import android.os.Message;

import java.net.Socket;

/*********************************************************************
 *  Thread physically executing Socket(Client socket)
 *********************************************************************/
public class ClientScoketConnectionThread extends SocketConnectionThread{
	private final String mIPAddress;
	private final int mPortAddress;

	public ClientScoketConnectionThread(String ipAddress, int portAddress, Message msg) {
		super(msg);
		mIPAddress = ipAddress;
		mPortAddress = portAddress;
	}

	@Override
	protected void getSocket() {
		int i = 0;
		try {
			mSocket = new Socket(mIPAddress, mPortAddress);
		} catch (Exception e) {
			mSocket = null;
			return;
		}

		//Check the connected state up to 6 times
		while ( true ) {
			try {
				if ( mSocket != null && mSocket.isConnected() )
					break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// i runs from 0 to 5, so at most six checks run; their result never changes mSocket.
			if ( i++ >= 5 )
				break;
		}
	}
}
