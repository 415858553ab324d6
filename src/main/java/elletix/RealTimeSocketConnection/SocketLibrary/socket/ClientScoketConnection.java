package elletix.RealTimeSocketConnection.SocketLibrary.socket;

import android.os.Message;

import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionCallback;

/*********************************************************************
 *  Client socket connection.
 *  Client tries to connect to target, and if connection succeeding, handler executeed
 *********************************************************************/
public class ClientScoketConnection extends SocketConnection{
	private final String mIPAddress;
	private final int mPortAddress;

	public ClientScoketConnection(ConnectionCallback callback, boolean keepAlive,
			final String ipAddress, final int port) {
		super(callback, keepAlive);
		mIPAddress = ipAddress;
		mPortAddress = port;
	}

	//Execute connection and notify result through handler
	@Override
	public void startConnection(){
		// Message what 1 marks the connection attempt; the thread changes it to 101 on failure
		// before sending it back.
		Message msg = obtainMessage(1);

		//Create ClientSocket object
		mConnectionThread = new ClientScoketConnectionThread(mIPAddress, mPortAddress, msg);
		mConnectionThread.start();//Execute run in socket thread.
	}
}
