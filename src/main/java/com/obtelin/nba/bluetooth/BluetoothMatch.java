/*
 * Runs a Bluetooth match session. A lazily created singleton, bound to a MainActivity, gets the
 * adapter and asks the user to enable Bluetooth and then to become discoverable. Only after both
 * does it start a BluetoothService and open the device list. Each prompt is an activity-for-result
 * intent posted to the UI thread, and its answer must be passed back through
 * onBluetoothActivityResult, which continues the same sequence. Service events reach
 * BluetoothHandler and become toasts and native callbacks.
 */
package com.obtelin.nba.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixvetor.nba2k13android.R;
import com.ixvetor.nba2k13android.MainActivity;

public class BluetoothMatch {
	/**
	 * Message types sent from the BluetoothService Handler
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_CONNECT_LOST = 6;
	public static final int MESSAGE_CONNECT_FAILED = 7;

	/**
	 * These request codes tag the intents started here. onBluetoothActivityResult dispatches on
	 * them, and finishActivity uses the secure-connect code to close the device list.
	 */
	public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	public static final int REQUEST_ENABLE_DISCOVERABLE = 3;
	public static final int REQUEST_ENABLE_BT = 4;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	private static BluetoothMatch mInstance = null;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the services
	private BluetoothService mBluetoothService = null;
	
	private BluetoothHandler mHandler = null;
	
	private Activity mContext = null;

	static {
		System.loadLibrary("nba2k13");
	}

	/**
	 * initContext has to be called on the instance before start, because start, the prompts and
	 * startBluetoothService all use mContext and mHandler.
	 */
	public static BluetoothMatch instance() {
		if (mInstance == null) {
			mInstance = new BluetoothMatch();
		}
		return mInstance;
	}
	
	public void initContext(Activity activity){
		mContext = activity;
		// The Activity must be a MainActivity. Its handler is the one later given to each
		// BluetoothService.
		mHandler = ((MainActivity)mContext).mBluetoothHandler;
	}

	/**
	 * Returns false only when the device has no adapter. When a prompt is pending it still returns
	 * true, and the service starts later from onBluetoothActivityResult.
	 */
	public boolean start() {
		boolean bRet = true;
		// The adapter is looked up once and cached. Its name goes to native code only on that
		// first successful lookup.
		if (mBluetoothAdapter == null) {
			// Get local Bluetooth adapter
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				setSelfDeviceName(mBluetoothAdapter.getName());
			}
		}
		if (mBluetoothAdapter == null) {
			showToast("Bluetooth is not available", Toast.LENGTH_LONG);
			bRet = false;
		} else {
			// The && short-circuits. With Bluetooth off, only the enable prompt is shown and
			// discoverability is asked after the user answers. With Bluetooth on and the device
			// not discoverable, only the discoverable prompt is shown. The service and scan start
			// here only when neither prompt is needed.
			if (!requestEnableBluetooth() && !requestDiscoverable()) {
				startBluetoothService();
				scanDevices();
			}
		}
		return bRet;
	}

	public void stop() {
		if (mBluetoothService != null)
			mBluetoothService.stop();
	}

	private void startBluetoothService() {
		// Initialize the BluetoothService to perform bluetooth connections
		mBluetoothService = new BluetoothService(mContext, mHandler);

		// Start the Bluetooth services
		mBluetoothService.start();
	}

	/**
	 * Returns true when it launched the enable prompt and false when Bluetooth is already on. It
	 * needs the adapter set by start.
	 */
	public boolean requestEnableBluetooth() {
		boolean bEnable = false;
		if (!mBluetoothAdapter.isEnabled()) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					mContext.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				}
			});
			bEnable = true;
		}
		return bEnable;
	}

	public boolean requestDiscoverable() {
		boolean bDiscoverable = false;
		// Prompts unless the device is already discoverable.
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					// Asks for 300 seconds of discoverability.
					discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
					mContext.startActivityForResult(discoverableIntent, REQUEST_ENABLE_DISCOVERABLE);
				}
			});
			bDiscoverable = true;
		}
		return bDiscoverable;
	}

	/**
	 * Opens DeviceListActivity under REQUEST_CONNECT_DEVICE_SECURE, the code that
	 * finishBluetoothPermissionAndDevicesListActivity later closes.
	 */
	public void scanDevices() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
				mContext.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
			}
		});
	}
	
	/**
	 * Needs startBluetoothService to have run, because mBluetoothService is null until then.
	 */
	public void sendData(byte[] pBuffer) {
		mBluetoothService.write(pBuffer);
	}

	/**
	 * Returns -1 until a service exists, and otherwise the service's own state value.
	 */
	public int getServiceState() {
		int nState = -1;
		if (mBluetoothService != null) {
			nState = mBluetoothService.getState();
		}
		return nState;
	}

	public void onBluetoothActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The service and scan start here whatever the resultCode is.
		case REQUEST_ENABLE_DISCOVERABLE:
			startBluetoothService();
			scanDevices();
			break;

		
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// The answer returns through the REQUEST_ENABLE_DISCOVERABLE case; when no prompt is
				// needed, the service and the scan start here, as in start.
				if (!requestDiscoverable()) {
					startBluetoothService();
					scanDevices();
				}
			} else {
				// User did not enable Bluetooth or an error occurred
				showToast(R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT);
				// Leaving is handed to native code.
				finishDeviceListActivity();

			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The address comes from the EXTRA_DEVICE_ADDRESS extra of the returned intent. The service
	 * must already exist to connect.
	 */
	public void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

		// Attempt to connect to the device
		mBluetoothService.connect(device, secure);
	}

	private void showToast(final String s, final int duration) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, s, duration).show();
			}
		});
	}

	private void showToast(final int strId, final int duration) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, strId, duration).show();
			}
		});
	}

	public void finishBluetoothPermissionAndDevicesListActivity() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContext.finishActivity(REQUEST_CONNECT_DEVICE_SECURE);
			}
		});
	}

	public static native void finishDeviceListActivity();

	public static native void onBluetoothConnected();

	public static native void onBluetoothConnectLost();

	public static native void setSelfDeviceName(String name);

	public static native void setConnectedDeviceName(String name);

	/**
	 * The handler is static and reaches the session through instance(), so it uses whatever
	 * singleton and Activity were set by initContext.
	 */
	public static class BluetoothHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				// Only STATE_CONNECTED acts. It shows a toast, closes the device list and notifies
				// native code, and all other states are ignored.
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					BluetoothMatch.instance().showToast("connected", Toast.LENGTH_SHORT);
					BluetoothMatch.instance().finishBluetoothPermissionAndDevicesListActivity();
					onBluetoothConnected();
					break;
				}
				break;
			case MESSAGE_DEVICE_NAME:
				setConnectedDeviceName(msg.getData().getString(DEVICE_NAME));
				break;
			case MESSAGE_TOAST:
				BluetoothMatch.instance().showToast(msg.getData().getString(TOAST), Toast.LENGTH_SHORT);
				break;
			case MESSAGE_CONNECT_FAILED:
				BluetoothMatch.instance().showToast("Unable to connect device", Toast.LENGTH_SHORT);
				// A failed attempt also clears the progress dialog shown by the device list.
				DeviceListActivity.closeProgressDialog();
				break;
			case MESSAGE_CONNECT_LOST:
				BluetoothMatch.instance().showToast("Device connection was lost", Toast.LENGTH_SHORT);
				onBluetoothConnectLost();
				break;
			// MESSAGE_READ, MESSAGE_WRITE and unknown codes are dropped here.
			default:
				break;
			}
		}
	}
}
