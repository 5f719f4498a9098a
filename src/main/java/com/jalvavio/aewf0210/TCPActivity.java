/*
 * Lists power outlets kept in a private data file, and switches or queries them over one TCP
 * socket using 11-byte command frames. onCreate writes a default file if none exists, reads it
 * into the powerSocket array, builds the list and starts a thread that connects and asks for a
 * device number using the first outlet's ID and password. Each onStart, scan button press, delete
 * or switch command starts a scan run. It waits until that device number is known, then queries
 * every outlet's status and posts to scanHandler, which rebuilds the list on the main thread. The
 * shared tcpCMD/tcpRSP buffers are guarded by the tcpExchange permit, and readSocketDataFile locks
 * the activity against the connect thread's read of powerSocket.
 */
package com.jalvavio.aewf0210;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class TCPActivity extends Activity {

	private final String LogHead = "WiFiPower";
	// Constant and Variable Setting
	private final String SocketIP = System.getProperty("SocketIP", "192.168.16.254");
	/**
	 * Integer.getInteger falls back to 8080 when the system property is absent or not a valid
	 * integer.
	 */
	private final int SocketPort = Integer.getInteger("SocketPort", 8080);
	/**
	 * Read as the first value of the data file and written back unchanged when an outlet is
	 * deleted.
	 */
	private String tcpSocketSSID = "";
	/**
	 * Outlet count from the data file; every loop over powerSocket is bounded by it rather than by
	 * the array length.
	 */
	private int pSCount = 0;
	private PowerSocket[] powerSocket = null;
	/**
	 * Frame layout: [0] command code, [1] 0xFE, [2..5] packed ID, [6..7] packed password, [8]
	 * device number, [9] deviceSN, [10] XOR of bytes 0..9.
	 */
	private byte[] tcpCMD = new byte[11];
	// Held from building tcpCMD until its reply is read, so one exchange runs on the socket at a time.
	private final Semaphore tcpExchange = new Semaphore(1);
	/**
	 * A reply equal to tcpCMD is treated as an echo, and the next read holds the real answer.
	 */
	private byte[] tcpRSP = new byte[11];
	private byte[] byteID = new byte[8];
	private byte[] bytePW = new byte[4];
	/**
	 * Placed in byte 9 of every frame, both by setViewComponents and by TCPCMDArray.
	 */
	private byte deviceSN = (byte) 0xCA;
	/**
	 * Command codes go into byte 0 of tcpCMD.
	 */
	private byte cmdPowerON = 0x11;
	private byte cmdPowerOFF = 0x12;
	private byte cmdGetStatus = 0x13;
	private byte cmdGetDeviceNo = 0x14;
	private byte cmdReloadDevice = 0x15;
	private byte cmdAddNewDevice = 0x31;
	private byte cmdDeleteDevice = 0x32;
	private byte cmdChangeKey = 0x51;

	/**
	 * Writes three default records in the same order readSocketDataFile expects: an SSID, a count,
	 * then for each record place, ID and password as UTF strings followed by exactly 6 raw
	 * schedule bytes.
	 */
	private void initialSocketDataFile() {
		try {
			Log.e(LogHead, "FileOutput : InitData Writing....");
			// Bytes 2 and 4 stay zero from the new array; all three records get the same 6 bytes.
			byte[] wBuffer = new byte[6];
			wBuffer[0] = 0x01;
			wBuffer[1] = 0x40;
			wBuffer[3] = 0x10;
			wBuffer[5] = 0x04;
			fileOS = openFileOutput("SocketFile.txt", MODE_PRIVATE);
			DataOutputStream dataOut = new DataOutputStream(fileOS);
			dataOut.writeUTF("HI-LINK_644D");
			// Must equal the number of records written below, or reads will misalign.
			dataOut.writeInt(3);
			dataOut.writeUTF("MainPower");
			dataOut.writeUTF("00002992");
			dataOut.writeUTF("1111");
			dataOut.write(wBuffer);
			dataOut.writeUTF("電視櫃");
			dataOut.writeUTF("00002995");
			dataOut.writeUTF("1111");
			dataOut.write(wBuffer);
			dataOut.writeUTF("Kitchen");
			dataOut.writeUTF("00002993");
			dataOut.writeUTF("1111");
			dataOut.write(wBuffer);
			// Closing the DataOutputStream also closes fileOS beneath it.
			dataOut.close();
			Log.e(LogHead, "FileOutput : Init Data File Written Down!");
		} catch (FileNotFoundException e) {
			Log.e(LogHead, "FileOutput : File Not Found.");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LogHead, "FileOutput : IO Excetpion");
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the activity so the connect thread cannot read powerSocket[0] while the
	 * array is being replaced. If the file is missing, powerSocket and pSCount keep their earlier
	 * values.
	 */
	private synchronized void readSocketDataFile() {
		try {
			fileIS = openFileInput("SocketFile.txt");
			DataInputStream dataIn = new DataInputStream(fileIS);
			powerSocket = null; // Flash out the Array
			tcpSocketSSID = dataIn.readUTF();
			// pSCount is assigned before the array is built, so it always matches the new array's
			// length once reading completes.
			pSCount = dataIn.readInt(); // Outlet Number
			powerSocket = new PowerSocket[pSCount]; // Put to Array
			Log.e(LogHead, "FileInput : SSID " + tcpSocketSSID + " Socket# = "
					+ pSCount);
			for (int i = 0; i < pSCount; i++) {
				powerSocket[i] = new PowerSocket();
				powerSocket[i].pSPlace = dataIn.readUTF();
				powerSocket[i].pSID = dataIn.readUTF();
				powerSocket[i].pSPassWord = dataIn.readUTF();
				// Fills the preset 6-byte schedule array, matching the 6 bytes each record was
				// written with.
				dataIn.read(powerSocket[i].pSSchedule);
			}
			dataIn.close();
			fileIS.close();
			Log.e(LogHead, "FileInput : File Read Down!");
		} catch (FileNotFoundException e) {
			Log.e(LogHead, "FileInput : File Not Found.");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LogHead, "FileInput : IO Exception!");
			e.printStackTrace();
		}
	}

	/**
	 * One outlet record. pSStatus starts at 2 (shown as disconnected) until a scan run replaces
	 * it.
	 */
	private class PowerSocket {
		private String pSID;
		private String pSPassWord;
		private String pSPlace;
		private byte[] pSSchedule = new byte[6];
		private int pSStatus = 2; // 0 OFF 1 ON 2 Disconnected
	}

	/**
	 * Rebuilt by RefreshListView; each new adapter copies it into its own DeviceList.
	 */
	private ArrayList<HashMap<String, String>> SocketList = new ArrayList<HashMap<String, String>>();
	/**
	 * Started once in onCreate; a Thread object can only be started once.
	 */
	private Thread threadTCPSocket = new Thread_TCPSocket();
	/**
	 * Only ever run by wrapping it in a new Thread, which lets its run() execute any number of
	 * times.
	 */
	private Thread threadScanSocketStatus = new Thread_ScanSocketStatus();
	private boolean isScanRunning = true;
	/**
	 * Set by the connect thread as soon as the streams exist; the scan thread's first wait loop
	 * spins on it.
	 */
	private boolean isTCPSocketStream = false;
	private HandlerThread tcpThread;
	private Socket tcpSocket;
	private HandlerThread tcpGetStatusThread;
	private OutputStream tcpOS;
	private InputStream tcpIS;
	private FileInputStream fileIS;
	private FileOutputStream fileOS;
	private ListView lstSocket;
	private SocketSimpleAdapter SocketAdapter;
	private AlertDialog.Builder tcpAlertDialog;
	private List<PowerSocket> powerSockets;
	private Button btnADD;
	private Button btnDELETE;
	private Button btnSCAN;
	private static final int EditRequestCode = 45;
	/**
	 * Row last selected by tapping its place or ID text; defaults to 0 and decides which delete
	 * dialog appears.
	 */
	private int FocusedSocket;
	private String DELETE_Dialog_Message1;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and scan threads
	 * can safely trigger RefreshListView.
	 */
	private Handler scanHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RefreshListView();
		}
	};
	private boolean STATE_TCP_SOCKET_READY = false;
	/**
	 * Set only after a successful device-number reply; it gates both the scan loop and
	 * OnOffCommand.
	 */
	private boolean STATE_DEVICE_NUMBER_READY = false;
	private boolean STATE_DEVICE_SCAN_READY = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(LogHead, "WiFiPower onCreate Process");
		if (!getFileStreamPath("SocketFile.txt").exists()) initialSocketDataFile();
		readSocketDataFile();
		setContentView(R.layout.activity_tcp);
		setViewComponents();
		threadTCPSocket.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e(LogHead, "WiFiPower onStart Process");
		readSocketDataFile();
		new Thread(threadScanSocketStatus).start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(LogHead, "WiFiPower onResume Process");
	}

	@Override
	protected void onStop() {
		super.onStop();
		getPowerSocketStatus = false;
		isScanRunning = false;
		threadScanSocketStatus.interrupt();
		Log.e(LogHead, "WiFiPower onStop Process.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!threadTCPSocket.isInterrupted())
			threadTCPSocket.interrupt();
		((SocketSimpleAdapter) lstSocket.getAdapter()).tcpViewHandlerThread.quit();

		try {
			if (tcpOS != null) {
				tcpOS.close();
			}
			if (tcpIS != null) {
				tcpIS.close();
			}
			if (tcpSocket != null) {
				tcpSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tcp, menu);
		return true;
	}

	/**
	 * Runs on the main thread, from setViewComponents or scanHandler. A new adapter is built over
	 * the fresh maps, keyed SID, SPlace and SPassWord, so getView sees the latest statuses through
	 * powerSocket.
	 */
	public void RefreshListView() {
		Log.e(LogHead, "Refresh ListView");
		SocketList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < pSCount; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("SID", powerSocket[i].pSID);
			item.put("SPlace", powerSocket[i].pSPlace);
			item.put("SPassWord", powerSocket[i].pSPassWord);
			SocketList.add(item);
		}
		if (lstSocket.getAdapter() != null) // The replaced adapter's looper thread ends with it.
			((SocketSimpleAdapter) lstSocket.getAdapter()).tcpViewHandlerThread.quit();
		lstSocket.setAdapter(new SocketSimpleAdapter(this, SocketList,
				R.layout.layout_socketlistview, new String[] { "SPlace", "SID" },
				new int[] { R.id.txt_SocketPlace, R.id.txt_SocketID }));
		((SimpleAdapter) lstSocket.getAdapter()).notifyDataSetChanged();
	}

	private void setViewComponents() {
		lstSocket = (ListView) findViewById(R.id.lstSocket);
		btnADD = (Button) findViewById(R.id.btnAdd);
		btnADD.setOnClickListener(btnADDListener);
		btnDELETE = (Button) findViewById(R.id.btnDelete);
		btnDELETE.setOnClickListener(btnDELETEListener);
		btnSCAN = (Button) findViewById(R.id.btnScan);
		btnSCAN.setOnClickListener(btnSCANListener);
		Log.e(LogHead, "Button View Components Set.");
		tcpCMD[9] = deviceSN;
		RefreshListView();
	}

	/**
	 * Each instance copies the row maps into DeviceList and starts its own looper thread named
	 * "TCP". RefreshListView quits that thread when the adapter is replaced, and onDestroy quits
	 * it at the end.
	 */
	private class SocketSimpleAdapter extends SimpleAdapter {
		private int focusedPosi;
		private ArrayList<HashMap<String, String>> DeviceList = new ArrayList<HashMap<String, String>>();
		private HandlerThread tcpViewHandlerThread;
		private Handler tcpViewHandler;
		private ViewHolder viewholder = new ViewHolder();

		public SocketSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Copies the outer SocketList field rather than the data argument; both are the same
			// list when built by RefreshListView.
			DeviceList.addAll(SocketList);
			tcpViewHandlerThread = new HandlerThread("TCP");
			tcpViewHandlerThread.start();
			tcpViewHandler = new Handler(tcpViewHandlerThread.getLooper());
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			focusedPosi = position;
			if (convertView == null) {
				viewholder = new ViewHolder();
				// Add Attributes
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.layout_socketlistview, null);
				viewholder.imgbtn_OnOff = (ImageButton) convertView
						.findViewById(R.id.imgbtnONOFF);
				viewholder.imgbtn_Edit = (ImageButton) convertView
						.findViewById(R.id.imgbtnEdit);
				viewholder.imgbtn_Schedule = (ImageButton) convertView
						.findViewById(R.id.imgbtnSchedule);
				viewholder.txt_Place = (TextView) convertView
						.findViewById(R.id.txt_SocketPlace);
				viewholder.txt_ID = (TextView) convertView
						.findViewById(R.id.txt_SocketID);

				// Initialising Object Value
				viewholder.imgbtn_OnOff
						.setImageResource(android.R.drawable.ic_popup_sync);
				switch (powerSocket[position].pSStatus) {
				case 0: // OFF
					viewholder.imgbtn_OnOff
							.setImageResource(android.R.drawable.star_big_off);
					viewholder.imgbtn_OnOff.setTag("OFF");
					break;
				case 1: // ON
					viewholder.imgbtn_OnOff
							.setImageResource(android.R.drawable.star_big_on);
					viewholder.imgbtn_OnOff.setTag("ON");
					break;
				case 2: // Disconnect
					viewholder.imgbtn_OnOff
							.setImageResource(android.R.drawable.ic_popup_sync);
					viewholder.imgbtn_OnOff.setTag("DIS");
					break;
				default:
					break;
				}
				// Save the ViewHolder
				convertView.setTag(viewholder);
			} else {
				// Bind to the view to be return
				viewholder = (ViewHolder) convertView.getTag();
				switch (powerSocket[position].pSStatus) {
				case 0: // OFF
					viewholder.imgbtn_OnOff
							.setImageResource(android.R.drawable.star_big_off);
					viewholder.imgbtn_OnOff.setTag("OFF");
					break;
				case 1: // ON
					viewholder.imgbtn_OnOff
							.setImageResource(android.R.drawable.star_big_on);
					viewholder.imgbtn_OnOff.setTag("ON");
					break;
				case 2: // Disconnect
					viewholder.imgbtn_OnOff
							.setImageResource(android.R.drawable.ic_popup_sync);
					viewholder.imgbtn_OnOff.setTag("DIS");
					break;
				default:
					break;
				}
			}

			// Add ImageButton Event Listener
			viewholder.imgbtn_Edit
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent OutletEditIntent = new Intent();
							OutletEditIntent.setClass(TCPActivity.this,
									SocketEditActivity.class);
							// Mode 1 with the row position opens the editor for an existing
							// outlet; the Add button sends Mode 0 and -1.
							OutletEditIntent.putExtra("Mode", 1);
							OutletEditIntent.putExtra("Position", position);
							startActivity(OutletEditIntent);
						}
					});
			viewholder.imgbtn_Schedule
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
			viewholder.imgbtn_OnOff
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Log.e(LogHead, "ID="
									+ viewholder.txt_ID.getText().toString());
							Log.e(LogHead,
									"imgbtn_OnOff Tag="
											+ viewholder.imgbtn_OnOff.getTag()
													.toString());
							// The command is chosen from the last scanned status. A disconnected
							// entry (status 2) sends nothing.
							tcpExchange.acquireUninterruptibly();
							// The permit is taken before TCPCMDArray writes the shared tcpCMD. A
							// row showing ON sends cmdPowerOFF and a row showing OFF sends
							// cmdPowerON, using the ID and password from this adapter's DeviceList
							// copy.
							if (powerSocket[position].pSStatus == 1) {
								TCPCMDArray(
										cmdPowerOFF,
										DeviceList.get(position).get("SID")
												.toString(),
										DeviceList.get(position)
												.get("SPassWord").toString());
							} else if (powerSocket[position].pSStatus == 0) {
								TCPCMDArray(
										cmdPowerON,
										DeviceList.get(position).get("SID")
												.toString(),
										DeviceList.get(position)
												.get("SPassWord").toString());
							} else {
								Log.e(LogHead, "NO Enter Loop" + position);
								// No worker thread will start to release the permit, so it is
								// released here.
								tcpExchange.release();
								return;
							}
							// Ownership of the permit passes to this thread; OnOffCommand releases
							// it in its finally block.
							new Thread(OnOffCommand).start();
						}
					});
			viewholder.txt_Place.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.e(LogHead, "OnClick position " + position);
					FocusedSocket = position;
				}
			});
			viewholder.txt_ID.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FocusedSocket = position;
				}
			});
			viewholder.txt_Place.setText(DeviceList.get(position).get("SPlace"));
			viewholder.txt_ID.setText(DeviceList.get(position).get("SID"));
			// The password is kept as the ID view's tag.
			viewholder.txt_ID.setTag(DeviceList.get(position).get("SPassWord"));
			return convertView;
		}

		private class ViewHolder {
			ImageButton imgbtn_OnOff;
			ImageButton imgbtn_Edit;
			ImageButton imgbtn_Schedule;
			TextView txt_Place;
			TextView txt_ID;
		}

		/**
		 * Runs while holding tcpExchange. It sends the frame and reads the echo, then the real
		 * reply, releases the permit, waits one second and starts a scan run so the icons show the
		 * new state.
		 */
		private Runnable OnOffCommand = new Runnable() {
			public void run() {
				try {
					Log.e(LogHead, "Start ON-OFF Thread.");
					// The finally block still releases the permit, but returning here also skips
					// the rescan after the try.
					if (tcpSocket == null || !STATE_DEVICE_NUMBER_READY) {
						return;
					}
					tcpOS.write(tcpCMD);
					tcpOS.flush();
					tcpIS.read(tcpRSP);
					if (Arrays.equals(tcpCMD, tcpRSP)) {
						Log.e(LogHead, "OnOff: tcpRSP == tcpCMD "
								+ tcpCMD[0] + tcpCMD[1] + tcpCMD[2]
								+ tcpCMD[3] + tcpCMD[4] + tcpCMD[5]
								+ tcpCMD[8]);
						tcpIS.read(tcpRSP);
						// Byte 6 of the reply is only logged here: 1 prints the frame in hex, 2
						// reports disconnected. The status shown comes from the rescan.
						if (tcpRSP[6] == 1) {
							Log.e(LogHead, "OnOff: RSP = "
									+ transferHexCMD(tcpRSP));
						} else if (tcpRSP[6] == 2) {
							Log.e(LogHead, "OnOff: Disconnected!");
						} else {
							Log.e(LogHead, "OnOff: Status Unknown!");
						}
					} else {
						// If the first frame was not the echo, one more frame is read and dropped.
						tcpIS.read(tcpRSP);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					tcpExchange.release();
				}
				try {
					// Sleeps after the permit is released, so the scan it then starts can acquire
					// it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new Thread(threadScanSocketStatus).start();
			}
		};
	}

	/**
	 * Opens the single socket, publishes its streams, then performs one device-number exchange.
	 * With no outlets it returns before that exchange, so the scan thread's wait times out and
	 * shows the not-built dialog.
	 */
	public class Thread_TCPSocket extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				if (tcpSocket == null) {
					// If this throws, isTCPSocketStream stays false and the thread ends, so the
					// scan thread's spin loop exits through isAlive().
					tcpSocket = new Socket(SocketIP, SocketPort);
					tcpIS = tcpSocket.getInputStream();
					tcpOS = tcpSocket.getOutputStream();
					isTCPSocketStream = true;

					// Keep the TCP Socket alive
					tcpSocket.setKeepAlive(true);

					Log.e(LogHead, "TCP Socket is now Connecting......");
					if (!tcpSocket.isConnected()) {
						Log.e(LogHead,
								"TCPSocket Built Fail! Thread_TCPSocket return.");
						TCPSocketnotBuilt();
						return;
					} else if (pSCount == 0) {
						return;
					} else {
						Log.e(LogHead, "TCPSocket Connect Success!");

						// Cleared before the request because TCPCMDArray never writes byte 8, and
						// the checksum includes it.
						tcpCMD[8] = 0x00;
						// onStart rereads the file on the main thread while this runs: wait for it.
						synchronized (TCPActivity.this) {
							TCPCMDArray(cmdGetDeviceNo, powerSocket[0].pSID,
									powerSocket[0].pSPassWord);
						}
						STATE_TCP_SOCKET_READY = true;
						// Send CMD and Get the deviceNO

						tcpOS.write(tcpCMD);
						tcpOS.flush();
						tcpIS.read(tcpRSP);

						if (Arrays.equals(tcpCMD, tcpRSP)) {
							Log.e(LogHead, "DeviceNo: tcpCMD = tcpRSP"
									+ tcpCMD[0] + tcpCMD[1] + tcpCMD[2]
									+ tcpCMD[3] + tcpCMD[4] + tcpCMD[5]);
							tcpIS.read(tcpRSP);

							// A 0x24 reply with byte 6 equal to 1 carries the device number in
							// byte 8. Copying it into tcpCMD[8] makes every later frame carry it.
							// For example, reply byte 8 of 0x05 puts 0x05 at index 8, and the
							// checksum then includes it.
							if (tcpRSP[0] == 0x24 && tcpRSP[6] == 0x01) {
								tcpCMD[8] = tcpRSP[8];
								Log.e(LogHead,
										"DeviceNO: Device No is "
												+ Integer
														.toHexString(tcpRSP[8]
																& 0xFF));
								STATE_DEVICE_NUMBER_READY = true;
								return;
							} else if (tcpRSP[0] == 0x24 && tcpRSP[6] == 0x02) {
								Log.e(LogHead, "DeviceNo: Disconnected!");
								// The flag stays false, so scan runs time out and show the
								// not-built dialog.
								STATE_DEVICE_NUMBER_READY = false;
							} else {
								Log.e(LogHead, "DeviceNo: Status Unknown!");
								STATE_DEVICE_NUMBER_READY = false;
							}
						} else {
							tcpIS.read(tcpRSP);
						}
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean getPowerSocketStatus = true;
	private boolean TestThreadFlag = true;
	private Handler scanStatusHandler = new Handler();

	/**
	 * Waits for the streams, then up to about ten seconds for the device number, then queries each
	 * outlet in order under tcpExchange and posts to scanHandler. The post is skipped only on
	 * timeout; it still happens after an I/O error or interrupt.
	 */
	public class Thread_ScanSocketStatus extends Thread {
		@Override
		public void run() {
			super.run();
			int threadCount = 0;
			int waitCount = 0;
			try {
				Log.e(LogHead, "Start Scan Status Thread" + " with Count"
						+ threadCount);
				// Spins without sleeping until the connect thread has opened the streams or ended
				// without them, when the wait below shows the not-built dialog.
				while (true) {
					if (isTCPSocketStream || !threadTCPSocket.isAlive()) {
						break;
					} else {
						Log.e(LogHead, "TCP Socket Stream is NOT Ready.");
					}
				}
				// Both the socket and the device number must be ready. The wait is checked every
				// 500 ms.
				while (!(tcpSocket != null && STATE_DEVICE_NUMBER_READY)) {
					Log.e(LogHead, "TCP Socket Not Ready!");
					waitCount++;
					Thread.sleep(500);
					// waitCount is incremented before each sleep, so the dialog appears after the
					// 21st sleep, about 10.5 s.
					if (waitCount > 20) {
						TCPSocketnotBuilt();
						return;
					}
				}
				// Held across the whole loop, so switch taps and other scans wait until every
				// outlet has been queried.
				tcpExchange.acquireUninterruptibly();
				try {
					for (int now = 0; now <= pSCount - 1; now++) {
						TCPCMDArray(cmdGetStatus, powerSocket[now].pSID,
								powerSocket[now].pSPassWord);
						tcpOS.write(tcpCMD);
						tcpOS.flush();
						tcpIS.read(tcpRSP);
						if (Arrays.equals(tcpCMD, tcpRSP)) {
							tcpIS.read(tcpRSP);
							// Status replies start with 0x23, and the mapping is inverted: reply
							// byte 0 sets status 1 (ON), 1 sets status 0 (OFF), and any other byte
							// sets 2. A reply not starting with 0x23 keeps the previous status.
							if (tcpRSP[0] == 0x23) {
								switch (tcpRSP[6]) {
								case 0:
									powerSocket[now].pSStatus = 1;
									break;
								case 1:
									powerSocket[now].pSStatus = 0;
									break;
								default: // Disconnect
									powerSocket[now].pSStatus = 2;
									break;
								}
							} else {
								Log.e(LogHead, "DeviceNo: Status Unknown!");
							}
						} else {
							// Drops one more frame when the first was not the echo of the command.
							tcpIS.read(tcpRSP);
						}
					}
				} finally {
					tcpExchange.release();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			threadCount++;
			scanHandler.sendMessage(scanHandler.obtainMessage());
			Log.e(LogHead, "Scan Socket Process Success.");
		}
	}

	/**
	 * Callers must hold tcpExchange (or be the connect thread) because this writes the shared
	 * tcpCMD. The ID must be at least 8 digits and the password at least 4; each pair of digits is
	 * packed into one byte. Example: cmdGetStatus with "00002992", "1111" and device number 0
	 * gives 13 FE 00 00 29 92 11 11 00 CA, whose XOR is 0x9C in byte 10.
	 */
	public void TCPCMDArray(byte cmdName, String deviceID, String devicePW) {
		tcpCMD[0] = cmdName;
		tcpCMD[1] = (byte) 0xFE;
		byteID = deviceID.getBytes();
		for (int i = 0; i <= 3; i++) {
			tcpCMD[i + 2] = (byte) ((byteID[i * 2] - '0') * 16 + (byteID[i * 2 + 1] - '0'));
		}
		bytePW = devicePW.getBytes();
		tcpCMD[6] = (byte) ((bytePW[0] - '0') * 16 + (bytePW[1] - '0'));
		tcpCMD[7] = (byte) ((bytePW[2] - '0') * 16 + (bytePW[3] - '0'));
		tcpCMD[9] = deviceSN;
		tcpCMD[10] = (byte) (tcpCMD[0] ^ tcpCMD[1] ^ tcpCMD[2] ^ tcpCMD[3]
				^ tcpCMD[4] ^ tcpCMD[5] ^ tcpCMD[6] ^ tcpCMD[7] ^ tcpCMD[8]
				^ tcpCMD[9]);
	}

	/**
	 * Gives lowercase hex without zero padding, each byte followed by a space; for example 0x05
	 * becomes "5 ".
	 */
	private String transferHexCMD(byte[] CMD) {
		String sCMD = "";
		for (int i = 0; i < CMD.length; i++) {
			sCMD = sCMD + Integer.toHexString(CMD[i] & 0xFF) + " ";
		}
		return sCMD;
	}

	private View.OnClickListener btnSCANListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new wrapper thread each press; tcpExchange keeps its query loop from overlapping a
			// switch command or another scan.
			new Thread(threadScanSocketStatus).start();
		}
	};

	private View.OnClickListener btnADDListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ADDIntent = new Intent();
			ADDIntent.setClass(TCPActivity.this, SocketEditActivity.class);
			ADDIntent.putExtra("Mode", 0);
			ADDIntent.putExtra("Position", -1);
			startActivity(ADDIntent);
		}
	};

	private View.OnClickListener btnDELETEListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row 0 only gets an informational dialog; rows 1 to pSCount-1 get the delete
			// confirmation. Any other value does nothing.
			if (FocusedSocket == 0) {
				TCPSocket_DeleteFirst();
				// Delete the first socket in ListView
			} else if (FocusedSocket > 0 && FocusedSocket < pSCount) {
				TCPSocket_Delete();
				// Delete another socket in ListView
			}
		}
	};

	/**
	 * Builds a dialog that cannot be cancelled; its only button finishes the activity.
	 */
	private void TCPSocketnotBuilt() {
		AlertDialog.Builder altTCPSocketnotBuilt = new AlertDialog.Builder(
				TCPActivity.this);
		altTCPSocketnotBuilt.setTitle(R.string.msg_TCPSocketnotBuilt_title);
		altTCPSocketnotBuilt.setMessage(R.string.msg_TCPSocketnotBuilt_content);
		altTCPSocketnotBuilt.setIcon(android.R.drawable.ic_dialog_info);
		altTCPSocketnotBuilt.setCancelable(false);
		altTCPSocketnotBuilt.setPositiveButton(
				R.string.msg_TCPSocketnotBuilt_positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish(); // Close the Activity
					}
				});
		// Called from the connect and scan threads: the dialog is shown on the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				altTCPSocketnotBuilt.show();
			}
		});
	}

	/**
	 * Confirming shifts every later record one slot left, then writes pSCount-1 records, dropping
	 * the duplicated last slot. For example, with 3 outlets, deleting index 1 writes old slots 0
	 * and 2. The file is then reread and a scan run refreshes the list.
	 */
	private void TCPSocket_Delete() {
		AlertDialog.Builder altTCPSocketDelete = new AlertDialog.Builder(
				TCPActivity.this);
		altTCPSocketDelete.setTitle(R.string.msg_TCPSocketDelete_title);
		altTCPSocketDelete.setMessage(getString(R.string.msg_TCPSocketDelete_content) + "\n" + powerSocket[FocusedSocket].pSPlace);
		altTCPSocketDelete.setIcon(android.R.drawable.ic_dialog_info);
		altTCPSocketDelete.setCancelable(false);
		altTCPSocketDelete.setPositiveButton(
				R.string.msg_TCPSocketDelete_positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int i, j;
						for (i = FocusedSocket; i < pSCount - 1; i++) {
							powerSocket[i].pSID = powerSocket[i + 1].pSID;
							powerSocket[i].pSPassWord = powerSocket[i + 1].pSPassWord;
							powerSocket[i].pSPlace = powerSocket[i + 1].pSPlace;
							for (j = 0; j < 6; j++) {
								powerSocket[i].pSSchedule[j] = powerSocket[i + 1].pSSchedule[j];
							}
						}
						writeSocketDataFile(tcpSocketSSID, pSCount - 1);
						// The reread rebuilds the array from the file, so every status returns to
						// 2 until the scan finishes.
						readSocketDataFile();
						new Thread(threadScanSocketStatus).start();
					}
				});
		altTCPSocketDelete.setNegativeButton(
				R.string.msg_TCPSocketDelete_negative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		altTCPSocketDelete.show();
	}

	/**
	 * The first record is never removed by this screen, and its ID and password are what the
	 * connect thread uses for the device-number request. The button only closes the dialog.
	 */
	private void TCPSocket_DeleteFirst() {
		AlertDialog.Builder altTCPSocketDeleteFirst = new AlertDialog.Builder(
				TCPActivity.this);
		altTCPSocketDeleteFirst.setTitle(R.string.msg_TCPSocketDeleteFirst_title);
		altTCPSocketDeleteFirst.setMessage(getString(R.string.msg_TCPSocketDeleteFirst_content));
		altTCPSocketDeleteFirst.setIcon(android.R.drawable.ic_dialog_info);
		altTCPSocketDeleteFirst.setCancelable(false);
		altTCPSocketDeleteFirst.setPositiveButton(
				R.string.msg_TCPSocketDeleteFirst_positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		altTCPSocketDeleteFirst.show();
	}

	/**
	 * Writes the same record layout readSocketDataFile parses, taking the first pSocketCount
	 * entries of powerSocket, so the count must not exceed the array length.
	 */
	private void writeSocketDataFile(String pSocketSSID, int pSocketCount) {
		try {
			fileOS = openFileOutput("SocketFile.txt", MODE_PRIVATE);
			DataOutputStream dataOut = new DataOutputStream(fileOS);
			dataOut.writeUTF(pSocketSSID);
			dataOut.writeInt(pSocketCount);
			for (int i = 0; i < pSocketCount; i++) {
				dataOut.writeUTF(powerSocket[i].pSPlace);
				dataOut.writeUTF(powerSocket[i].pSID);
				dataOut.writeUTF(powerSocket[i].pSPassWord);
				dataOut.write(powerSocket[i].pSSchedule);
			}
			dataOut.close();
			fileOS.close();
		} catch (FileNotFoundException e) {
			Log.e(LogHead, "FileInput : File Not Found.");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LogHead, "FileInput : IO Exception!");
			e.printStackTrace();
		}
	}
}
