/*
 * Lets the user edit one stored power-socket entry or add a new one, backed by the app-private
 * file SocketFile.txt. onCreate loads the whole file into editSocket, reads the target position
 * from the launching Intent, fills the three fields when editing, and wires the buttons. OK checks
 * for an 8-character ID, a 4-character password and a non-empty place, then rewrites the entire
 * file and closes the screen; CANCEL closes without writing. The file holds a UTF string, an int
 * count, then three UTF strings and six schedule bytes per entry, and the reader and writer must
 * keep this order.
 */
package com.jalvavio.aewf0210;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SocketEditActivity extends Activity {

	private static final String LogHead = "EditSocket";
	
	private EditText edt_SocketID;
	/**
	 * Serves both as the input filter's maximum and as the exact length the OK check demands, so
	 * the ID can be neither longer nor shorter than 8.
	 */
	private final int SocketIDStringLength = 8;
	private EditText edt_SocketPassWord;
	private final int SocketPWStringLength = 4;
	private EditText edt_SocketPlace;

	private Button btn_EditSocket_OK;
	private Button btn_EditSocket_CANCEL;

	/**
	 * Filled once in onCreate; if the file cannot be opened it stays null and eSCount stays 0.
	 */
	private PowerSocket[] editSocket;
	private int eSCount;
	private String eSSSID = ""; // Kept when there is no file to read it from
	/**
	 * Index into editSocket taken from the "Position" extra; it defaults to -2 when the extra is
	 * absent, which takes the add path.
	 */
	private int EditPosition;

	private FileInputStream Edit_IS;
	private FileOutputStream Edit_OS;

	private class PowerSocket {
		private String pSPlace;
		private String pSID;
		private String pSPassWord;
		private byte[] pSSchedule = new byte[6];
		private int pSStatus = 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_edit);

		// Must run before the fields are filled, because filling indexes editSocket by
		// EditPosition.
		readSocketDataFile();

		Intent intent = this.getIntent();
		// A negative position means a new socket is being added
		EditPosition = intent.getIntExtra("Position", -2);
		Log.e(LogHead, "EditPosition = " + EditPosition);

		edt_SocketID = (EditText) findViewById(R.id.edt_SocketID);
		edt_SocketPassWord = (EditText) findViewById(R.id.edt_SocketPassWord);
		edt_SocketPlace = (EditText) findViewById(R.id.edt_SocketPlace);
		edt_SocketID.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				SocketIDStringLength) });
		edt_SocketPassWord
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						SocketPWStringLength) });

		// Position 0 or higher edits an existing entry; -1 or -2 leaves the fields empty for a new
		// socket.
		if (EditPosition > -1) {
			edt_SocketID.setText(editSocket[EditPosition].pSID);
			edt_SocketPassWord.setText(editSocket[EditPosition].pSPassWord);
			edt_SocketPlace.setText(editSocket[EditPosition].pSPlace);
		}

		btn_EditSocket_OK = (Button) findViewById(R.id.btn_EditSocket_OK);
		btn_EditSocket_CANCEL = (Button) findViewById(R.id.btn_EditSocket_CANCEL);

		btn_EditSocket_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is shown, e.g. a 7-character ID
				// with an empty place reports only the ID message.
				if (edt_SocketID.getText().toString().length() != SocketIDStringLength) {
					SocketDataIncorrect(getString(R.string.msg_WiFiSocketIDIncorrect));
				} else if (edt_SocketPassWord.getText().toString().length() != SocketPWStringLength) {
					SocketDataIncorrect(getString(R.string.msg_WiFiSocketPassWordIncorrect));
				} else if (edt_SocketPlace.getText().toString().equalsIgnoreCase("")) {
					SocketDataIncorrect(getString(R.string.msg_WiFiSocketPlaceIncorrect));
				} else {
                    // Write errors are only printed, so the screen finishes whether or not the
                    // file was saved.
                    writeSocketDataFile();
					finish();
				}
			}
		});

		btn_EditSocket_CANCEL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_wi_fi_setting, menu);
		return true;
	}

	private void readSocketDataFile() {
		try {
			Edit_IS = openFileInput("SocketFile.txt");
			DataInputStream dataIn = new DataInputStream(Edit_IS);
			editSocket = null;
			// Each read must match the writer's order; reading one field out of place shifts every
			// later field.
			eSSSID = dataIn.readUTF();
			eSCount = dataIn.readInt();
			editSocket = new PowerSocket[eSCount];
			for (int i = 0; i < eSCount; i++) {
				editSocket[i] = new PowerSocket();
				editSocket[i].pSPlace = dataIn.readUTF();
				editSocket[i].pSID = dataIn.readUTF();
				editSocket[i].pSPassWord = dataIn.readUTF();
				// Reads into the entry's 6-byte schedule array.
				dataIn.read(editSocket[i].pSSchedule);
			}
			dataIn.close();
			Log.e(LogHead, "FileInput : File Read Down!");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeSocketDataFile() {
		try {
			// Both branches open the file fresh and write the header and entries in the layout
			// that readSocketDataFile expects.
			if (EditPosition > -1) {
				// Overwrite the edited entry and rewrite the whole file
				Edit_OS = openFileOutput("SocketFile.txt", MODE_PRIVATE);
				DataOutputStream dataOut = new DataOutputStream(Edit_OS);
				dataOut.writeUTF(eSSSID);
				dataOut.writeInt(eSCount);
				// The edited values go into the array before the loop, so the loop writes them at
				// their original position while other entries are rewritten unchanged.
				editSocket[EditPosition].pSPlace = edt_SocketPlace.getText().toString();
				editSocket[EditPosition].pSID = edt_SocketID.getText().toString();
				editSocket[EditPosition].pSPassWord = edt_SocketPassWord
						.getText().toString();
				for (int i = 0; i < eSCount; i++) {
					dataOut.writeUTF(editSocket[i].pSPlace);
					dataOut.writeUTF(editSocket[i].pSID);
					dataOut.writeUTF(editSocket[i].pSPassWord);
					dataOut.write(editSocket[i].pSSchedule);
				}
				dataOut.close();
				Edit_OS.close();
			} else {
				// Append a new entry after the existing ones
				Edit_OS = openFileOutput("SocketFile.txt", MODE_PRIVATE);
				DataOutputStream dataOut = new DataOutputStream(Edit_OS);
				dataOut.writeUTF(eSSSID);
				// The count already includes the new entry: with 3 stored it writes 4, and the new
				// entry is written last as index 3.
				dataOut.writeInt(eSCount + 1);
				for (int i = 0; i < eSCount; i++) {
					dataOut.writeUTF(editSocket[i].pSPlace);
					dataOut.writeUTF(editSocket[i].pSID);
					dataOut.writeUTF(editSocket[i].pSPassWord);
					dataOut.write(editSocket[i].pSSchedule);
				}
				dataOut.writeUTF(edt_SocketPlace.getText().toString());
				dataOut.writeUTF(edt_SocketID.getText().toString());
				dataOut.writeUTF(edt_SocketPassWord.getText().toString());
				// The new entry copies the first entry's 6 schedule bytes, or has blank ones if it is
				// the first.
				dataOut.write(eSCount > 0 ? editSocket[0].pSSchedule : new byte[6]);
				dataOut.close();
				Edit_OS.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a modal message for the given reason; setCancelable(false) means only the button
	 * dismisses it, and its empty handler leaves the typed fields as they are.
	 */
	private void SocketDataIncorrect(String msgContent) {
		AlertDialog.Builder altSocketDataIncorrect = new AlertDialog.Builder(this);
		altSocketDataIncorrect
				.setTitle(R.string.msg_WiFiSocketDataIncorrect_title);
		altSocketDataIncorrect.setMessage(msgContent);
		altSocketDataIncorrect.setIcon(android.R.drawable.ic_dialog_info);
		altSocketDataIncorrect.setCancelable(false);
		altSocketDataIncorrect.setPositiveButton(
				R.string.msg_WiFiSocketDataIncorrect_positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		altSocketDataIncorrect.show();
	}
}
