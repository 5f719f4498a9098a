/*
 * Exercises the socket list screen and its editor end to end under Robolectric, against a
 * PowerSocketDevice listening on loopback, whose address the app gets from the SocketIP and
 * SocketPort system properties. Each test opens the list through Launch.start, which waits for the
 * first scan. It then clicks views and waits again with clickAndWaitForScan or back, and compares
 * the rows from Launch.rows with the device's outlet states. writeFile and readFile encode and
 * decode SocketFile.txt, so a test can seed the file before a screen opens and check what the app
 * saved afterwards. Editors are opened by follow, which pauses and stops the list as the system
 * would.
 */
package com.jalvavio.aewf0210;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.PowerSocketDevice;

/** The power-control list and the socket editor it opens, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class TCPActivityTest {
	/**
	 * A new device for each test, so outlet states switched in one test never reach another.
	 */
	private PowerSocketDevice device;

	@Before
	public void deviceUp() throws IOException {
		// Port 0 lets the system pick a free port. Outlets 00002992 (on) and 00002995 (off) share
		// password 1111, and any other ID is unknown to the device, which answers it with result
		// 2.
		device = new PowerSocketDevice(0, "00002992:1111:on", "00002995:1111:off");
		System.setProperty("SocketIP", "127.0.0.1");
		// These must be set before any screen opens, and the port is known only once the server
		// socket has bound.
		System.setProperty("SocketPort", String.valueOf(device.port()));
	}

	@After
	public void deviceDown() throws IOException {
		// Closing the server socket ends the accept loop, so the next test's device gets a
		// different port.
		device.close();
	}

	private ActivityController<TCPActivity> open() throws InterruptedException {
		return Launch.start(TCPActivity.class, Launch.launcher(TCPActivity.class));
	}

	@Test
	public void listShowsDefaultsOnFirstStartAndTheFileAfterwards() throws Exception {
		Activity list = open().get();
		assertMenu(list);
		// With no SocketFile.txt the app starts from three default sockets. 00002993 is not on the
		// device, so its row shows DIS.
		assertEquals(Arrays.asList("MainPower 00002992 ON", "電視櫃 00002995 OFF", "Kitchen 00002993 DIS"),
				Launch.rows(list));
		// The defaults carry the schedule bytes 01 40 00 10 00 04, while sockets written by
		// writeFile carry six zero bytes.
		assertEquals("HI-LINK_644D|MainPower 00002992 1111 014000100004|電視櫃 00002995 1111 014000100004"
				+ "|Kitchen 00002993 1111 014000100004", readFile());

		writeFile("Home", "Desk:00002995:1111");
		assertEquals(Arrays.asList("Desk 00002995 OFF"), Launch.rows(open().get()));
		// The file read back is exactly what writeFile put there, so the second open kept the
		// seeded file instead of the defaults.
		assertEquals("Home|Desk 00002995 1111 000000000000", readFile());
	}

	@Test
	public void scanButtonShowsStateSwitchedOnTheDevice() throws Exception {
		Activity list = open().get();
		device.set("00002992", false);
		device.set("00002995", true);
		// Counted before the rescan, so the equality after it shows that replacing the adapter
		// left no extra live TCP thread behind.
		int threads = adapterThreads();
		clickAndWaitForScan(list, list.findViewById(R.id.btnScan));
		assertEquals(Arrays.asList("MainPower 00002992 OFF", "電視櫃 00002995 ON", "Kitchen 00002993 DIS"),
				Launch.rows(list));
		assertEquals(threads, adapterThreads());
	}

	@Test
	public void scrolledRowsShowTheirOwnSocket() throws Exception {
		String[] sockets = new String[20];
		for (int i = 0; i < sockets.length; i++) {
			// Only socket 0 uses a device ID, which is on. The rest, 00000001 to 00000019 from
			// %08d, are unknown to the device and show DIS.
			sockets[i] = "Place" + i + ":" + (i == 0 ? "00002992" : String.format("%08d", i)) + ":1111";
		}
		writeFile("Home", sockets);
		Activity list = open().get();
		ListView view = (ListView) list.findViewById(R.id.lstSocket);
		// Scrolling by half the height moves row 0 off screen, so recycled row views must be
		// rebound to the socket at their new position.
		view.scrollListBy(view.getHeight() / 2);
		assertTrue(view.getFirstVisiblePosition() > 0);
		List<String> rows = Launch.rows(list);
		for (int i = 0; i < rows.size(); i++) {
			int socket = view.getFirstVisiblePosition() + i;
			// For example, "Place3:00000003:1111" becomes "Place3 00000003 " through replaceFirst,
			// and DIS is appended to it.
			assertEquals(sockets[socket].replaceFirst(":(.*):1111", " $1 ") + (socket == 0 ? "ON" : "DIS"),
					rows.get(i));
		}
	}

	@Test
	public void onOffButtonSwitchesEachWay() throws Exception {
		Activity list = open().get();
		// Row 0 is on at the device, so its button switches it off, and row 1 goes from off to on.
		// Each click ends in a rescan that replaces the adapter.
		clickAndWaitForScan(list, row(list, 0, R.id.imgbtnONOFF));
		assertEquals("MainPower 00002992 OFF", Launch.rows(list).get(0));
		clickAndWaitForScan(list, row(list, 1, R.id.imgbtnONOFF));
		assertEquals("電視櫃 00002995 ON", Launch.rows(list).get(1));
	}

	@Test
	public void addAppendsValidSocketOnly() throws Exception {
		ActivityController<TCPActivity> list = open();
		list.get().findViewById(R.id.btnAdd).performClick();
		// The expected Position is -1 for an added socket, and follow asserts it before building
		// the editor.
		Activity edit = follow(list, -1);
		edit.findViewById(R.id.btn_EditSocket_CANCEL).performClick();
		// Cancel finishes the editor without saving, so the list still has three sockets after
		// back().
		assertTrue(edit.isFinishing());
		back(list);
		assertEquals(3, Launch.rows(list.get()).size());

		list.get().findViewById(R.id.btnAdd).performClick();
		edit = follow(list, -1);
		// Each case breaks one rule: a 7-digit ID, a 3-digit password or an empty place. The last
		// column is the R.string name the dialog must show.
		String[][] wrong = { { "0000299", "1111", "Garage", "msg_WiFiSocketIDIncorrect" },
				{ "00002994", "111", "Garage", "msg_WiFiSocketPassWordIncorrect" },
				{ "00002994", "1111", "", "msg_WiFiSocketPlaceIncorrect" } };
		for (String[] input : wrong) {
			type(edit, input[0], input[1], input[2]);
			edit.findViewById(R.id.btn_EditSocket_OK).performClick();
			assertDataIncorrect(edit, input[3]);
			// After the dialog closes, the form must still hold the typed values.
			assertEquals(input[0] + input[1] + input[2], text(edit, R.id.edt_SocketID)
					+ text(edit, R.id.edt_SocketPassWord) + text(edit, R.id.edt_SocketPlace));
		}
		type(edit, "00002994", "1111", "Garage");
		edit.findViewById(R.id.btn_EditSocket_OK).performClick();
		assertTrue(edit.isFinishing());
		back(list);
		// The new socket is appended at index 3, and since 00002994 is not on the device it shows
		// DIS.
		assertEquals("Garage 00002994 DIS", Launch.rows(list.get()).get(3));
	}

	@Test
	public void addSavesTheOnlySocketWhenTheFileHasNoneOrIsMissing() throws Exception {
		// The empty-SSID pass also deletes the file, so both an empty socket list and a missing
		// file are covered. In both cases the saved file holds the SSID, empty when there was no
		// file, followed by the one new socket.
		for (String ssid : new String[] { "Home", "" }) {
			writeFile(ssid);
			if (ssid.isEmpty()) {
				RuntimeEnvironment.getApplication().deleteFile("SocketFile.txt");
			}
			// The editor is built directly with Position -1, as follow() sees for Add, so no list
			// and no scan take part.
			Activity edit = Robolectric.buildActivity(SocketEditActivity.class,
					new Intent().putExtra("Mode", 0).putExtra("Position", -1)).setup().get();
			type(edit, "00002994", "1111", "Garage");
			edit.findViewById(R.id.btn_EditSocket_OK).performClick();
			assertEquals(ssid + "|Garage 00002994 1111 000000000000", readFile());
		}
	}

	@Test
	public void editOverwritesOnSaveOnly() throws Exception {
		ActivityController<TCPActivity> list = open();
		row(list.get(), 1, R.id.imgbtnEdit).performClick();
		Activity edit = follow(list, 1);
		assertMenu(edit);
		// The editor is prefilled from socket 1, here read as ID, password and place joined
		// together.
		assertEquals("000029951111電視櫃", text(edit, R.id.edt_SocketID) + text(edit, R.id.edt_SocketPassWord)
				+ text(edit, R.id.edt_SocketPlace));
		edit.findViewById(R.id.btn_EditSocket_CANCEL).performClick();
		back(list);
		assertEquals("電視櫃 00002995 OFF", Launch.rows(list.get()).get(1));

		row(list.get(), 2, R.id.imgbtnEdit).performClick();
		edit = follow(list, 2);
		// Socket 2 is changed to ID 00002992, which is on, so after back() it shows ON just as row
		// 0 does.
		type(edit, "00002992", "1111", "Garage");
		edit.findViewById(R.id.btn_EditSocket_OK).performClick();
		back(list);
		assertEquals(Arrays.asList("MainPower 00002992 ON", "電視櫃 00002995 OFF", "Garage 00002992 ON"),
				Launch.rows(list.get()));
	}

	@Test
	public void deleteAsksAndKeepsTheFirstSocket() throws Exception {
		Activity list = open().get();
		// Before any row is clicked, Delete answers with the first-socket message, and confirming
		// it leaves all three rows in place.
		list.findViewById(R.id.btnDelete).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals(string("msg_TCPSocketDeleteFirst_content"), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Clicking the place text selects row 1, and the delete message then ends with that row's
		// place after a newline.
		row(list, 1, R.id.txt_SocketPlace).performClick();
		list.findViewById(R.id.btnDelete).performClick();
		dialog = latestDialog();
		assertEquals(string("msg_TCPSocketDelete_content") + "\n電視櫃", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, Launch.rows(list).size());

		// Clicking the ID text selects the row as well. Confirming deletes it, rewrites the file
		// and rescans, which is why the click waits for a new adapter.
		row(list, 1, R.id.txt_SocketID).performClick();
		list.findViewById(R.id.btnDelete).performClick();
		clickAndWaitForScan(list, latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Arrays.asList("MainPower 00002992 ON", "Kitchen 00002993 DIS"), Launch.rows(list));
		assertEquals("HI-LINK_644D|MainPower 00002992 1111 014000100004|Kitchen 00002993 1111 014000100004",
				readFile());
	}

	@Test
	public void refusedNumberQueryOrNoDeviceShowsNotBuiltDialogThatCloses() throws Exception {
		// 00009999 is unknown to the device, so its query is refused. In the second pass the
		// device is closed and the connection fails, and both paths must show the not-built
		// dialog.
		writeFile("Home", "Desk:00009999:1111", "Lamp:00002992:1111");
		for (boolean noDevice : new boolean[] { false, true }) {
			if (noDevice) {
				device.close();
			}
			Activity list = open().get();
			AlertDialog dialog = latestDialog();
			assertEquals(string("msg_TCPSocketnotBuilt_content"), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idle so the work posted by the button's click runs before isFinishing() is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(list.isFinishing());
		}
	}

	@Test
	public void commandFramePacksDigitsKeepsDeviceNumberAndChecksums() {
		TCPActivity activity = Robolectric.buildActivity(TCPActivity.class).get();
		// getField returns the activity's own array, so whatever TCPCMDArray writes can be seen
		// through frame.
		byte[] frame = ReflectionHelpers.getField(activity, "tcpCMD");
		// Byte 8 is preset so the test can show that TCPCMDArray leaves it alone.
		frame[8] = 0x07;
		activity.TCPCMDArray((byte) 0x13, "00002992", "1234");
		// The ID 00002992 is packed two digits per byte as 00 00 29 92, and the password 1234 as
		// 12 34. Byte 10 is the XOR of bytes 0 to 9: 0x13^0xFE^0x29^0x92^0x12^0x34^0x07^0xCA =
		// 0xBD.
		assertArrayEquals(new byte[] { 0x13, (byte) 0xFE, 0x00, 0x00, 0x29, (byte) 0x92, 0x12, 0x34, 0x07,
				(byte) 0xCA, (byte) 0xBD }, frame);
	}

	/** The looper threads that the list's adapters start, counted once those that quit have ended. */
	private static int adapterThreads() throws InterruptedException {
		int alive = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("TCP")) {
				// join(100) gives a thread whose looper has quit time to end, so only threads
				// still running are counted.
				thread.join(100);
				alive += thread.isAlive() ? 1 : 0;
			}
		}
		return alive;
	}

	private static View row(Activity list, int row, int view) {
		// getChildAt indexes the laid-out rows, so row numbers equal list positions only while the
		// list is not scrolled.
		return ((ListView) list.findViewById(R.id.lstSocket)).getChildAt(row).findViewById(view);
	}

	/** Clicks a view whose action ends in a rescan, and waits for the list that the scan brings. */
	private static void clickAndWaitForScan(Activity list, View view) throws InterruptedException {
		// Captured before the click, so the adapter a rescan installs can be told apart from the
		// current one.
		ListAdapter before = ((ListView) list.findViewById(R.id.lstSocket)).getAdapter();
		view.performClick();
		Launch.waitForScan(list, before);
	}

	/** Opens the editor that the list just started, as the system would, pausing the list. */
	private static Activity follow(ActivityController<TCPActivity> list, int position) {
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(SocketEditActivity.class.getName(), intent.getComponent().getClassName());
		// The default is -2, so a missing extra fails here instead of passing for -1.
		assertEquals(position, intent.getIntExtra("Position", -2));
		// The list is paused before the editor is built and stopped after it is shown, in the
		// order the system moves a screen to the background.
		list.pause();
		Activity edit = Robolectric.buildActivity(SocketEditActivity.class, intent).setup().get();
		list.stop();
		return edit;
	}

	/** Returns to the list once the editor finishes: it restarts, rereads the file and scans. */
	private static void back(ActivityController<TCPActivity> list) throws InterruptedException {
		ListAdapter before = ((ListView) list.get().findViewById(R.id.lstSocket)).getAdapter();
		// A stopped activity must be restarted before it can resume, so both calls are needed.
		list.restart().resume();
		Launch.waitForScan(list.get(), before);
	}

	private static void type(Activity edit, String id, String password, String place) {
		((EditText) edit.findViewById(R.id.edt_SocketID)).setText(id);
		((EditText) edit.findViewById(R.id.edt_SocketPassWord)).setText(password);
		((EditText) edit.findViewById(R.id.edt_SocketPlace)).setText(place);
	}

	/** Robolectric does not build the options menu by itself: build it as the system would. */
	static void assertMenu(Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		// onCreateOptionsMenu must return true for the menu to show, and it must add menu_settings
		// with its string title.
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertEquals(string("menu_settings"), menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	static String string(String name) {
		// The resource is found by its field name in R.string, so tests can name messages as text.
		return RuntimeEnvironment.getApplication().getString(
				ReflectionHelpers.<Integer>getStaticField(R.string.class, name));
	}

	static AlertDialog latestDialog() {
		// Idle first, so a dialog posted to the main looper is already showing when it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Asserts that the data-incorrect dialog shows the named message, then closes it. */
	static void assertDataIncorrect(Activity form, String message) {
		AlertDialog dialog = latestDialog();
		assertEquals(string("msg_WiFiSocketDataIncorrect_title"), shadowOf(dialog).getTitle().toString());
		assertEquals(string(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the message must leave the form open for correcting the input.
		assertFalse(form.isFinishing());
	}

	/** Writes SocketFile.txt in the app's layout; each socket is "place:ID:password". */
	static void writeFile(String ssid, String... sockets) throws IOException {
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication()
				.openFileOutput("SocketFile.txt", 0))) {
			// The file layout is the SSID as UTF and the socket count as an int, then for each
			// socket its place, ID and password as UTF followed by six bytes.
			out.writeUTF(ssid);
			out.writeInt(sockets.length);
			for (String socket : sockets) {
				// Fields are written in the order given: place, ID and password, the order
				// readFile reads them back.
				for (String field : socket.split(":")) {
					out.writeUTF(field);
				}
				// Six zero bytes fill each socket's schedule slot, which readFile prints as twelve
				// hex digits.
				out.write(new byte[6]);
			}
		}
	}

	/** Reads SocketFile.txt as "SSID|place ID password schedule|...". */
	static String readFile() throws IOException {
		try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication()
				.openFileInput("SocketFile.txt"))) {
			StringBuilder file = new StringBuilder(in.readUTF());
			// The count read first bounds the loop, and a count of 0 yields the SSID alone.
			for (int count = in.readInt(); count > 0; count--) {
				file.append('|').append(in.readUTF()).append(' ').append(in.readUTF()).append(' ')
						.append(in.readUTF()).append(' ');
				for (int i = 0; i < 6; i++) {
					// The formatter prints a byte's low eight bits, so a negative byte such as
					// 0xFE appears as fe.
					file.append(String.format("%02x", in.readByte()));
				}
			}
			return file.toString();
		}
	}
}
