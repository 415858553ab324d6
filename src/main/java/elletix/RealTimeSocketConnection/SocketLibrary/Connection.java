package elletix.RealTimeSocketConnection.SocketLibrary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*********************************************************************
 *	Base of a connection. The connection, send and receive threads report
 *	through this handler, so every callback runs on the UI thread.
 *********************************************************************/
public abstract class Connection extends Handler {

	private static final int MSG_CONNECT = 1;
	private static final int MSG_FAILED = 101;
	private static final int MSG_SENT = 2;
	private static final int MSG_RECEIVED = 3;

	private final ConnectionCallback mCallback;
	private final boolean mKeepAlive;
	protected ConnectionThread mConnectionThread;
	private CommandReceiveThread mReceiveThread;
	private boolean mConnected = false;
	private boolean mStopped = false;

	public Connection(ConnectionCallback callback, boolean keepAlive) {
		super(Looper.getMainLooper());
		mCallback = callback;
		mKeepAlive = keepAlive;
	}

	//Start connecting; the result comes back as message MSG_CONNECT or MSG_FAILED
	public abstract void startConnection();

	//End the reads and close the streams and sockets; no callback follows
	public void stopConnection() {
		mStopped = true;
		mConnected = false;
		if (mReceiveThread != null) {
			mReceiveThread.forceStop();
			mReceiveThread = null;
		}
		if (mConnectionThread != null)
			mConnectionThread.close();
	}

	//Send data to the target device; onDataSendComplete reports the byte count
	public void sendData(byte[] data, int type) {
		ConnectionCommand command = new ConnectionCommand((byte) 0, (byte) type, data, data.length);
		Message msg = obtainMessage(MSG_SENT, data.length, 0);
		new CommandSendThread(mConnectionThread.getOutputStream(), command, msg).start();
	}

	//Start one read; its thread ends after one command
	private void receive() {
		mReceiveThread = new CommandReceiveThread(mConnectionThread.getInputStream(), obtainMessage(MSG_RECEIVED));
		mReceiveThread.start();
	}

	@Override
	public void handleMessage(Message msg) {
		if (mStopped)
			return;
		switch (msg.what) {
			case MSG_CONNECT:
				mConnected = true;
				mCallback.onConnectComplete();
				if (mConnected)
					receive();
				break;
			case MSG_FAILED:
				mConnected = false;
				mCallback.onConnectionFailed();
				break;
			case MSG_SENT:
				mCallback.onDataSendComplete(msg.arg1);
				break;
			case MSG_RECEIVED:
				if (msg.obj instanceof ConnectionCommand) {
					mCallback.onCommandReceived((ConnectionCommand) msg.obj);
					if (mConnected && mKeepAlive && !mStopped)
						receive();
				} else {
					//An exception or end of stream ends the connection
					mConnected = false;
					mReceiveThread = null;
					mCallback.onConnectionFailed();
				}
				break;
		}
	}
}
