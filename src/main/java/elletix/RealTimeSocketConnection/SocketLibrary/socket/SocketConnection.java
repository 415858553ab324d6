/*
 * Base for the client and server socket connections: it passes the callback and keepAlive flag to
 * Connection and adds nothing to message handling, while subclasses implement startConnection() by
 * starting a socket thread.
 */
package elletix.RealTimeSocketConnection.SocketLibrary.socket;

import android.os.Message;

import elletix.RealTimeSocketConnection.SocketLibrary.Connection;
import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionCallback;

/*********************************************************************
 *  Class supporting socket connection.
 *  Return result through Listener instance
 *********************************************************************/
public abstract class SocketConnection extends Connection{

	public SocketConnection(ConnectionCallback callback,  boolean keepAlive) {
		super(callback, keepAlive);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
	}

}
