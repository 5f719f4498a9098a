/*
 * Tests the WiFi setting form, which loads the saved SSID and the first socket from SocketFile.txt
 * into four fields and, on OK, validates them and writes them back. Each test opens the form with
 * its LAUNCHER intent, types with type() and reads the fields back with fields(). It checks
 * SocketFile.txt with the list test's writeFile and readFile. OK must finish with result code 0
 * and Cancel with 1.
 */
package com.jalvavio.aewf0210;

import static com.jalvavio.aewf0210.TCPActivityTest.assertDataIncorrect;
import static com.jalvavio.aewf0210.TCPActivityTest.readFile;
import static com.jalvavio.aewf0210.TCPActivityTest.text;
import static com.jalvavio.aewf0210.TCPActivityTest.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WiFi setting form, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSettingActivityTest {

	private static Activity open() throws InterruptedException {
		// If the form has no lstSocket view, start() returns right after resume without waiting
		// for a scan.
		return Launch.start(WiFiSettingActivity.class, Launch.launcher(WiFiSettingActivity.class)).get();
	}

	private static void type(Activity form, String ssid, String place, String id, String password) {
		((EditText) form.findViewById(R.id.edt_WiFiSSID)).setText(ssid);
		((EditText) form.findViewById(R.id.edt_WiFiSocketPlace)).setText(place);
		((EditText) form.findViewById(R.id.edt_WiFiSocketID)).setText(id);
		((EditText) form.findViewById(R.id.edt_WiFiSocketPassWord)).setText(password);
	}

	private static String fields(Activity form) {
		// The bars keep empty fields visible, so a form with no saved data reads "|||".
		return text(form, R.id.edt_WiFiSSID) + "|" + text(form, R.id.edt_WiFiSocketPlace) + "|"
				+ text(form, R.id.edt_WiFiSocketID) + "|" + text(form, R.id.edt_WiFiSocketPassWord);
	}

	@Test
	public void okSavesSsidAndFirstSocketKeepingTheOthers() throws Exception {
		writeFile("HI-LINK_644D", "MainPower:00002992:1111", "Kitchen:00002993:2222");
		Activity form = open();
		// The form shows the SSID and only the first socket, MainPower.
		assertEquals("HI-LINK_644D|MainPower|00002992|1111", fields(form));
		type(form, "HomeAP", "Hall", "00002990", "3333");
		form.findViewById(R.id.btn_WiFiSSID_OK).performClick();
		assertTrue(form.isFinishing());
		assertEquals(0, shadowOf(form).getResultCode());
		// Only the first socket changes, and Kitchen keeps its password 2222 and the six zero
		// bytes that writeFile gave it.
		assertEquals("HomeAP|Hall 00002990 3333 000000000000|Kitchen 00002993 2222 000000000000", readFile());
	}

	@Test
	public void okSavesOnFreshInstall() throws Exception {
		Activity form = open();
		// With no file yet every field starts empty, yet OK still writes a file with one socket.
		assertEquals("|||", fields(form));
		type(form, "HomeAP", "Hall", "00002990", "3333");
		form.findViewById(R.id.btn_WiFiSSID_OK).performClick();
		assertEquals(0, shadowOf(form).getResultCode());
		assertEquals("HomeAP|Hall 00002990 3333 000000000000", readFile());
	}

	@Test
	public void cancelReturnsExit() throws Exception {
		Activity form = open();
		TCPActivityTest.assertMenu(form);
		form.findViewById(R.id.btn_WiFiSSID_CANCEL).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1, shadowOf(form).getResultCode());
	}

	@Test
	public void eachWrongFieldShowsItsMessageAndKeepsTheInput() throws Exception {
		Activity form = open();
		// Each case breaks exactly one field, and the last column is the R.string name the dialog
		// must show.
		String[][] wrong = { { "HomeAP", "Hall", "0000299", "3333", "msg_WiFiSocketIDIncorrect" },
				{ "HomeAP", "Hall", "00002990", "333", "msg_WiFiSocketPassWordIncorrect" },
				{ "HomeAP", "", "00002990", "3333", "msg_WiFiSocketPlaceIncorrect" },
				{ "", "Hall", "00002990", "3333", "msg_WiFiSSIDIncorrect" } };
		for (String[] input : wrong) {
			type(form, input[0], input[1], input[2], input[3]);
			form.findViewById(R.id.btn_WiFiSSID_OK).performClick();
			assertDataIncorrect(form, input[4]);
			// The form must keep every typed value, including the wrong one, after the dialog
			// closes.
			assertEquals(input[0] + "|" + input[1] + "|" + input[2] + "|" + input[3], fields(form));
		}
	}
}
