package elletix.RealTimeSocketConnection.SocketLibrary.socket;

import android.os.Message;

import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionCallback;

/*********************************************************************
 *  Server socket connection.
 *  Server waits for a client to connect, and notifies result through handler
 *********************************************************************/
public class ServerSocketConnection extends SocketConnection{

	private final int mPortAddress;

	public ServerSocketConnection(ConnectionCallback callback, int port) {
		// A server connection always passes keepAlive as true.
		super(callback, true);
		mPortAddress = port;
	}

	//Execute connection and notify result through handler
	@Override
	public void startConnection() {
		Message msg = obtainMessage(1);

		// The thread blocks in accept until one client connects, then sends the result.
		mConnectionThread = new ServerSocketConnectionThread(mPortAddress, msg);
		mConnectionThread.start();
	}


}
