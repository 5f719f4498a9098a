/*
 * Drives an app screen through Robolectric the way the home screen would, and provides the helpers
 * the other tests reuse. launcher() checks the manifest's LAUNCHER filters before building an
 * intent. start() then moves the activity through create, start, postCreate, resume and visible.
 * When the screen has the socket list, waitForScan() pumps the main looper until the list's
 * adapter is replaced or a dialog shows, and rows() turns the list's laid-out children into one
 * text line each. The start test chains all of these, beginning from the package's own launch
 * intent.
 */
package com.jalvavio.aewf0210;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host: does the launcher's part only. It starts the
 * activity that the manifest's LAUNCHER filter names, lets it connect and scan, and prints what
 * the list shows. Run it as the README says, with SocketIP and SocketPort pointing at the
 * stand-in device. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	static final String PACKAGE = "com.jalvavio.aewf0210";

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(PACKAGE);
		// The launch intent names its component only by class name, so the class is loaded
		// reflectively. The intent is null when the package has no launchable activity, and this
		// line then fails.
		Activity app = start(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).get();
		System.out.println("started " + app.getLocalClassName() + ", " + app.getTitle());
		if (app.findViewById(R.id.lstSocket) != null) {
			for (String row : rows(app)) {
				System.out.println(row);
			}
		}
		// Only the most recent dialog is read, and the cast takes it to be an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
	}

	/** The launcher's intent for the given screen, as the manifest's LAUNCHER filters name it. */
	static Intent launcher(Class<? extends Activity> type) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
		for (ResolveInfo found : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0)) {
			if (found.activityInfo.name.equals(type.getName())) {
				// The class was found among the LAUNCHER matches, so the same intent is returned,
				// narrowed to that class.
				return main.setClassName(PACKAGE, type.getName());
			}
		}
		throw new AssertionError(type.getSimpleName() + " has no LAUNCHER filter");
	}

	/** Starts an activity as the launcher does; on the list screen, waits for its first scan. */
	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent)
			throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		ListView list = (ListView) controller.get().findViewById(R.id.lstSocket);
		// The adapter is captured right after create(), before the later lifecycle steps, so
		// waitForScan can tell the adapter a scan installs from this one.
		ListAdapter first = list == null ? null : list.getAdapter();
		controller.start().postCreate(null).resume().visible();
		if (list != null) {
			waitForScan(controller.get(), first);
		}
		return controller;
	}

	/**
	 * Runs the main thread's messages until the scan has handed the list a new adapter, or a
	 * dialog shows, for at most 15 seconds.
	 */
	static void waitForScan(Activity activity, ListAdapter before) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.lstSocket);
		// 300 rounds with a 50 ms sleep give the 15-second cap. On timeout it returns silently and
		// leaves the caller's assertions to fail.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (list.getAdapter() != before) {
				// A second idle runs whatever the adapter change posted, before the caller reads
				// the rows.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** What each row shows: place, ID and the ON/OFF button's state (ON, OFF or DIS). */
	static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lstSocket);
		List<String> rows = new ArrayList<String>();
		// Only laid-out rows are children, so a scrolled list yields just its visible slice,
		// starting at getFirstVisiblePosition().
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The ON/OFF state is read from the button's tag, which the app sets; a row whose tag
			// was never set prints null.
			rows.add(((TextView) row.findViewById(R.id.txt_SocketPlace)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txt_SocketID)).getText() + " "
					+ row.findViewById(R.id.imgbtnONOFF).getTag());
		}
		return rows;
	}
}
