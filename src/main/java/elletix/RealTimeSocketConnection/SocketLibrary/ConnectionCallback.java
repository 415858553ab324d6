package elletix.RealTimeSocketConnection.SocketLibrary;

/*********************************************************************
 *	Listener triggered when having an event communicating with target device
 *********************************************************************/

public interface ConnectionCallback {

	//Event of Succeeding to connect to target device
	public void onConnectComplete();

	//Event of Failing to connect to target device
	public void onConnectionFailed();

	//Event of succeeding to send data to target device
	public void onDataSendComplete( int bytes );

	//Event of receiving new command from target device
	public void onCommandReceived(ConnectionCommand cmd );
}
