/*
 * Keeps one state and at most one connect thread, one connected thread and two accept threads, all
 * changed under this object's lock. start listens on both channels. A connect or an accepted peer
 * leads to connected, which drops the listeners and starts the reader. A failed connect or a lost
 * link goes through failed and back to start. Every state change and every chunk read is posted to
 * the handler, so the receiver sees them in order on the handler's looper.
 */
package com.obtelin.nba.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Links two devices over RFCOMM for a match: listens for a peer on a secure and an insecure
 * channel, or connects to a picked device, then reads and writes on the link. Each event goes to
 * the handler with BluetoothMatch's message types.
 */
public class BluetoothService {
	private static final String TAG = "BluetoothService";

	// States, sent as arg1 of MESSAGE_STATE_CHANGE
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final String NAME = "BluetoothMatch";
	/**
	 * Peers must use the same UUID: a secure connect is answered only by the secure accept thread,
	 * and an insecure one only by the insecure accept thread.
	 */
	private static final UUID UUID_SECURE = UUID.fromString("3b0c4f6e-8d2a-4c51-a7e9-1f6d2b9c0a11");
	private static final UUID UUID_INSECURE = UUID.fromString("3b0c4f6e-8d2a-4c51-a7e9-1f6d2b9c0a12");

	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private final Handler mHandler;
	private int mState = STATE_NONE;
	private AcceptThread mSecureAcceptThread = null;
	private AcceptThread mInsecureAcceptThread = null;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;

	/**
	 * The context is not kept; every event goes to the handler.
	 */
	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Posts even when the state does not change: the state goes in arg1 and -1 in arg2.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BluetoothMatch.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * Drops any link and listens for a peer.
	 */
	public synchronized void start() {
		// Only a pending connect or a link is cancelled. Accept threads that are already running
		// are kept by the null checks below, so a restart after a failure reuses them.
		cancelLink();
		if (mSecureAcceptThread == null) {
			mSecureAcceptThread = new AcceptThread(true);
			mSecureAcceptThread.start();
		}
		if (mInsecureAcceptThread == null) {
			mInsecureAcceptThread = new AcceptThread(false);
			mInsecureAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/**
	 * Connects to the device; listening goes on until a link stands.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// The accept threads stay up, so an incoming peer can still win while this connect runs;
		// AcceptThread also takes a peer in STATE_CONNECTING.
		cancelLink();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Always entered with the lock held, from an accept thread or a connect thread. cancelLink
	 * closes the socket of any current connect thread, so ConnectThread clears mConnectThread
	 * before calling here; otherwise the socket it just connected would be closed.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelLink();
		// Closing the server sockets makes their blocked accept calls throw, which ends both
		// accept threads.
		cancelListen();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The device name is queued before STATE_CONNECTED, so the receiver already knows the name
		// when it sees the link come up.
		Message msg = mHandler.obtainMessage(BluetoothMatch.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothMatch.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelLink();
		cancelListen();
		setState(STATE_NONE);
	}

	/**
	 * Sends the bytes to the peer; ignored while not connected.
	 */
	public void write(byte[] out) {
		// The thread is read under the lock, but the write happens outside it, so a slow write
		// does not hold up state changes. If the link closes in between, the write throws
		// IOException, which is only logged.
		ConnectedThread thread;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			thread = mConnectedThread;
		}
		try {
			thread.mSocket.getOutputStream().write(out);
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
		}
	}

	/**
	 * A connect that failed or a link that was lost: reported, then listening again. A thread
	 * that was already dropped reports nothing.
	 */
	private synchronized void failed(Thread thread, int what) {
		if (thread == mConnectThread || thread == mConnectedThread) {
			mHandler.obtainMessage(what).sendToTarget();
			start();
		}
	}

	/**
	 * A ConnectThread that has not created its socket yet leaves close a null, which is skipped;
	 * that thread later sees it is no longer mConnectThread and closes its own socket.
	 */
	private void cancelLink() {
		if (mConnectThread != null) {
			close(mConnectThread.mSocket);
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			close(mConnectedThread.mSocket);
			mConnectedThread = null;
		}
	}

	private void cancelListen() {
		if (mSecureAcceptThread != null) {
			close(mSecureAcceptThread.mServerSocket);
			mSecureAcceptThread = null;
		}
		if (mInsecureAcceptThread != null) {
			close(mInsecureAcceptThread.mServerSocket);
			mInsecureAcceptThread = null;
		}
	}

	/**
	 * Accepts null and only logs close errors, since sockets may be absent or already closed.
	 */
	private static void close(Closeable socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mServerSocket = null;

		AcceptThread(boolean secure) {
			try {
				mServerSocket = secure ? mAdapter.listenUsingRfcommWithServiceRecord(NAME, UUID_SECURE)
						: mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, UUID_INSECURE);
			} catch (IOException e) {
				// On failure the server socket stays null and run returns at once, so only the
				// other channel listens.
				Log.e(TAG, "listen failed", e);
			}
		}

		@Override
		public void run() {
			try {
				// Loops so that a peer arriving while a link stands is closed and the next accept
				// waits. The thread ends only through a link or through its server socket being
				// closed.
				while (mServerSocket != null) {
					BluetoothSocket socket = mServerSocket.accept();
					synchronized (BluetoothService.this) {
						// A peer is taken only while no link stands
						if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
							// connected closes this thread's own server socket, so the return
							// keeps the loop from calling accept on it again.
							connected(socket, socket.getRemoteDevice());
							return;
						}
						close(socket);
					}
				}
			} catch (IOException e) {
				// closed: listening ends
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		/**
		 * volatile because cancelLink reads it from another thread to close a connect that is in
		 * progress.
		 */
		private volatile BluetoothSocket mSocket = null;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			// Discovery slows a connection down
			mAdapter.cancelDiscovery();
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(UUID_SECURE)
						: mDevice.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
				// Blocks until the peer answers or fails; a close from cancelLink makes it throw.
				mSocket.connect();
			} catch (IOException e) {
				// If this connect was cancelled, failed finds it is no longer current and reports
				// nothing.
				failed(this, BluetoothMatch.MESSAGE_CONNECT_FAILED);
				return;
			}
			synchronized (BluetoothService.this) {
				// A newer connect, start or stop may have replaced this thread while it blocked;
				// in that case its socket is closed instead of linked.
				if (mConnectThread == this) {
					mConnectThread = null;
					connected(mSocket, mDevice);
				} else {
					close(mSocket);
				}
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		@Override
		public void run() {
			// Each chunk is copied, because the next read reuses this buffer. read blocks for at
			// least one byte, so counts run from 1 to 1024, and -1 ends the loop.
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mSocket.getInputStream();
				int bytes;
				while ((bytes = in.read(buffer)) >= 0) {
					mHandler.obtainMessage(BluetoothMatch.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes))
							.sendToTarget();
				}
			} catch (IOException e) {
				// the link broke
			}
			// Reached on end of stream or on an error; a link stopped on purpose is no longer
			// current, so failed stays silent.
			failed(this, BluetoothMatch.MESSAGE_CONNECT_LOST);
		}
	}
}
