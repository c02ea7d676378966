/*
 * Drives BluetoothMatch under Robolectric through its public calls: start() gets the service
 * listening and opens the device list, a device is picked there, and the test checks service
 * state, toasts, dialogs and the strings that Engine.calls() records. Before each test the
 * BluetoothMatch singleton is reset by reflection, and a handler subclass is installed before
 * initContext, so every message the program posts is copied into mMessages and still handled as
 * usual. Some work runs on the main looper, which the tests idle by hand, and some on background
 * threads, which they wait for with Engine.await.
 */
package com.obtelin.nba.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.ixvetor.nba2k13android.MainActivity;
import com.ixvetor.nba2k13android.R;
import com.obtelin.nba.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

// A Bluetooth match, from start() to the engine
@RunWith(RobolectricTestRunner.class)
public class BluetoothMatchTest {
	private MainActivity mActivity;
	private BluetoothAdapter mAdapter;
	private BluetoothDevice mRival;
	/**
	 * Holds copies of every message the handler saw, in order of arrival. Message.obtain copies
	 * each one because Android recycles a message after dispatch, so a stored reference could
	 * later hold other data.
	 */
	private final List<Message> mMessages = new ArrayList<Message>();

	@Before
	public void startGame() {
		// Each test starts the game afresh
		ReflectionHelpers.setStaticField(BluetoothMatch.class, "mInstance", null);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// start() is expected to pass this local name to the engine as setSelfDeviceName(Home).
		mAdapter.setName("Home");
		shadowOf(mAdapter).setEnabled(true);
		// Enabled and already discoverable, so start() asks the user for neither and goes straight
		// to listening; the second test lowers the scan mode to force the discoverable request.
		shadowOf(mAdapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		// Its name, Rival, is what setConnectedDeviceName must carry once a link is up.
		mRival = mAdapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(mRival).setName("Rival");
		// setup() takes the activity through create, start and resume before the handler is
		// swapped in.
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The program's own handler, seen from the test
		mActivity.mBluetoothHandler = new BluetoothMatch.BluetoothHandler() {
			@Override
			public void handleMessage(Message msg) {
				mMessages.add(Message.obtain(msg));
				// Calling super keeps the program's own handling, so toasts and engine calls still
				// happen.
				super.handleMessage(msg);
			}
		};
		// Runs last, so the match is bound to this activity with the recording handler already in
		// place.
		BluetoothMatch.instance().initContext(mActivity);
	}

	private DeviceListActivity openDeviceList() {
		// start() must have launched the device list for result; its intent is replayed to build
		// that activity.
		IntentForResult list = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(BluetoothMatch.REQUEST_CONNECT_DEVICE_SECURE, list.requestCode);
		return Robolectric.buildActivity(DeviceListActivity.class, list.intent).setup().get();
	}

	private static void pick(DeviceListActivity deviceList, int listId, int position) {
		ListView devices = (ListView) deviceList.findViewById(listId);
		// performItemClick needs the row's view, which the adapter builds when given no
		// convertView; position also serves as the row id.
		devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, position);
	}

	private static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aScannedDeviceIsConnectedAndDataFlowsBothWays() throws Exception {
		// The state is -1 until a service exists.
		assertEquals(-1, BluetoothMatch.instance().getServiceState());
		assertTrue(BluetoothMatch.instance().start());
		assertEquals(List.of("setSelfDeviceName(Home)"), Engine.calls());
		// Idling the main looper runs the work start() posted, after which the service listens.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());

		DeviceListActivity deviceList = openDeviceList();
		deviceList.findViewById(R.id.button_scan).performClick();
		assertTrue(mAdapter.isDiscovering());
		// Scan results come as broadcasts; the list should add the rival to new_devices and, once
		// discovery finishes, restore the select_device title.
		deviceList.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, mRival));
		deviceList.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(deviceList.getString(R.string.select_device), deviceList.getTitle());
		// Picking row 0 starts the connect and shows a progress dialog.
		pick(deviceList, R.id.new_devices, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The connect runs off the main thread, so the test waits until the engine has been told.
		Engine.await(() -> Engine.calls().contains("onBluetoothConnected()"));
		assertEquals(BluetoothService.STATE_CONNECTED, BluetoothMatch.instance().getServiceState());
		assertEquals("connected", lastToast());
		assertTrue(Engine.calls().contains("setConnectedDeviceName(Rival)"));

		// Robolectric gives one shadow socket per device, the same one the service connected with,
		// so its two streams are the two ends of the link.
		BluetoothSocket socket = mRival.createRfcommSocketToServiceRecord(UUID.randomUUID());
		BluetoothMatch.instance().sendData(new byte[] { 1, 2, 3 });
		byte[] sent = new byte[3];
		// sendData writes the three bytes to the socket, and they are read back from its sink
		// unchanged.
		shadowOf(socket).getOutputStreamSink().read(sent);
		assertArrayEquals(new byte[] { 1, 2, 3 }, sent);
		// Feeding the input stream should make the read loop post MESSAGE_READ with just these
		// bytes, {7, 8}, as obj.
		shadowOf(socket).getInputStreamFeeder().write(new byte[] { 7, 8 });
		Engine.await(() -> mMessages.stream().anyMatch(m -> m.what == BluetoothMatch.MESSAGE_READ));
		Message read = mMessages.stream().filter(m -> m.what == BluetoothMatch.MESSAGE_READ).findFirst().get();
		assertArrayEquals(new byte[] { 7, 8 }, (byte[]) read.obj);

		// The peer leaves
		shadowOf(socket).getInputStreamFeeder().close();
		// Closing the feeder ends the read loop's stream, and the match should then tell the
		// engine, show a toast and go back to listening.
		Engine.await(() -> Engine.calls().contains("onBluetoothConnectLost()"));
		assertEquals("Device connection was lost", lastToast());
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());
		// stop() takes the service all the way down to STATE_NONE.
		BluetoothMatch.instance().stop();
		assertEquals(BluetoothService.STATE_NONE, BluetoothMatch.instance().getServiceState());
	}

	@Test
	public void startAsksToEnableThenToBeDiscoverable() {
		// With no Bluetooth support, start() returns false and posts a toast that only shows after
		// idling.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertFalse(BluetoothMatch.instance().start());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bluetooth is not available", lastToast());

		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		shadowOf(mAdapter).setEnabled(false);
		// With Bluetooth off, start() still returns true but first asks the user to enable it.
		assertTrue(BluetoothMatch.instance().start());
		IntentForResult enable = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		// A cancelled enable request should show a toast and close the device list through the
		// engine.
		shadowOf(mActivity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mActivity.getString(R.string.bt_not_enabled_leaving), lastToast());
		assertTrue(Engine.calls().contains("finishDeviceListActivity()"));

		BluetoothMatch.instance().start();
		enable = shadowOf(mActivity).getNextStartedActivityForResult();
		shadowOf(mAdapter).setEnabled(true);
		// Connectable but not discoverable, so after enabling, the match must also ask to be
		// discoverable, for 300 seconds.
		shadowOf(mAdapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		shadowOf(mActivity).receiveResult(enable.intent, Activity.RESULT_OK, null);
		IntentForResult discoverable = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
		assertEquals(300, discoverable.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// The state is still -1, because the service is only made once the discoverable request is
		// answered.
		assertEquals(-1, BluetoothMatch.instance().getServiceState());

		// Whatever the answer, the service listens and the device list opens
		shadowOf(mActivity).receiveResult(discoverable.intent, Activity.RESULT_CANCELED, null);
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());
		// openDeviceList also checks that the list was started with REQUEST_CONNECT_DEVICE_SECURE.
		openDeviceList();
	}

	@Test
	public void aFailedConnectListensOnUntilAPeerConnectsIn() throws Exception {
		BluetoothMatch.instance().start();
		shadowOf(Looper.getMainLooper()).idle();
		// Bonding the rival puts it in paired_devices, as row 0.
		shadowOf(mAdapter).setBondedDevices(Set.of(mRival));
		DeviceListActivity deviceList = openDeviceList();
		// The one socket Robolectric gives for the device is closed: connecting to it fails
		mRival.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		pick(deviceList, R.id.paired_devices, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The dialog closes when the connect fails; the list stays open and the service goes back
		// to listening.
		Engine.await(() -> !progress.isShowing());
		assertEquals("Unable to connect device", lastToast());
		assertFalse(deviceList.isFinishing());
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());

		// The listening thread's server socket is reached by field name, so renaming
		// mBluetoothService, mSecureAcceptThread or mServerSocket breaks this test.
		BluetoothService service = ReflectionHelpers.getField(BluetoothMatch.instance(), "mBluetoothService");
		Object listener = ReflectionHelpers.getField(service, "mSecureAcceptThread");
		BluetoothServerSocket serverSocket = ReflectionHelpers.getField(listener, "mServerSocket");
		// deviceConnected hands the server socket's accept a socket for the rival, which completes
		// an incoming connection.
		shadowOf(serverSocket).deviceConnected(mRival);
		Engine.await(() -> Engine.calls().contains("onBluetoothConnected()"));
		assertEquals("connected", lastToast());
		assertTrue(Engine.calls().contains("setConnectedDeviceName(Rival)"));
	}
}
