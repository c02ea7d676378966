/*
 * Fills the paired list from bonded devices, and the new list from ACTION_FOUND broadcasts while a
 * scan runs; both lists share one click listener. A click takes the address from the tapped text,
 * cancels discovery, shows a progress dialog and asks BluetoothMatch to connect. The dialog is
 * held statically so closeProgressDialog can dismiss it without this activity. onDestroy also
 * stops discovery and unregisters the receiver.
 */
package com.obtelin.nba.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.nba2k13android.R;

/**
 * Lists the paired devices and, after a scan, the others in range. A picked device connects
 * through BluetoothMatch, which finishes this activity once the link stands.
 */
public class DeviceListActivity extends Activity {
	/**
	 * Key under which the picked address reaches BluetoothMatch.connectDevice.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	// Shown while a picked device connects
	private static ProgressDialog sProgressDialog = null;

	private BluetoothAdapter mBtAdapter = null;
	private ArrayAdapter<String> mNewDevicesAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				// The scan button hides after one press; doDiscovery itself restarts a scan that
				// is already running.
				v.setVisibility(View.GONE);
			}
		});

		ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			// Name and address are joined by a newline; the click listener relies on the address
			// coming after the last newline.
			pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		if (pairedDevicesAdapter.isEmpty()) {
			pairedDevicesAdapter.add(getString(R.string.none_paired));
		}
		mNewDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		ListView newDevicesListView = findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered here and unregistered in onDestroy, so found devices reach the list for the
		// activity's whole life.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery belongs to the adapter, not the activity, and would keep running after the
		// list closes.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
		closeProgressDialog();
	}

	/**
	 * Closes the connecting progress, when the connection failed or the list closes.
	 */
	public static void closeProgressDialog() {
		// Does nothing when no dialog shows, so repeated calls, such as a connect failure followed
		// by onDestroy, dismiss at most once.
		if (sProgressDialog != null) {
			sProgressDialog.dismiss();
			sProgressDialog = null;
		}
	}

	private void doDiscovery() {
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// A running scan is cancelled first so that a fresh one starts.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Each device line ends with its address; the "none" lines have none
			String info = ((TextView) v).getText().toString();
			// For a line "Phone", newline, address, lastIndexOf finds the newline and the
			// substring is the 17-character address. With no newline, -1 + 1 = 0 takes the whole
			// text, which checkBluetoothAddress rejects.
			String address = info.substring(info.lastIndexOf('\n') + 1);
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return;
			}
			// Discovery slows a connection, so it stops before connecting.
			mBtAdapter.cancelDiscovery();
			// Not cancelable, so it stays up until closeProgressDialog runs.
			sProgressDialog = ProgressDialog.show(DeviceListActivity.this, null, "Connecting...", true, false);

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			BluetoothMatch.instance().connectDevice(intent, true);
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are already in the paired list, so only unbonded ones are added;
				// a device reported twice appears twice.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else {
				// Any other action here is ACTION_DISCOVERY_FINISHED, the only other action the
				// filter admits.
				setTitle(R.string.select_device);
				// The placeholder goes in only when the scan found nothing.
				if (mNewDevicesAdapter.isEmpty()) {
					mNewDevicesAdapter.add(getString(R.string.none_found));
				}
			}
		}
	};
}
