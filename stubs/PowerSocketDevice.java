// Stand-in for the WiFi power-socket device that TCPActivity talks to; it is not that device.
// Written from the app's own frames (TCPCMDArray): 11 bytes, 0 command, 1 0xFE, 2-5 the ID and
// 6-7 the password as packed digits, 8 the device number, 9 the serial, 10 the XOR of bytes 0-9.
// Every frame is echoed back, then one reply frame follows (command + 0x10 in byte 0, result in
// byte 6). The outlets' state lasts as long as this runs.
//
// Usage: java stubs/PowerSocketDevice.java PORT ID:PASSWORD:on|off ...
// Then type "on ID" or "off ID" to switch an outlet on the device's side.
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class PowerSocketDevice implements Closeable {
	static final byte NUMBER = 0x01; // this device's number, sent in byte 8 of the number reply

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Boolean> power = new HashMap<>();
	private final ServerSocket server;

	public PowerSocketDevice(int port, String... outlets) throws IOException {
		for (String outlet : outlets) {
			String[] field = outlet.split(":");
			passwords.put(field[0], field[1]);
			power.put(field[0], field[2].equalsIgnoreCase("on"));
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this::accept, "device").start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Switches an outlet on the device's side, as its own button would. */
	public synchronized void set(String id, boolean on) {
		if (power.containsKey(id)) {
			power.put(id, on);
		}
	}

	public void close() throws IOException {
		server.close();
	}

	private void accept() {
		try {
			while (true) {
				Socket client = server.accept();
				Thread serve = new Thread(() -> serve(client), "device-client");
				serve.setDaemon(true);
				serve.start();
			}
		} catch (IOException closed) {
			// the server socket was closed
		}
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] frame = new byte[11];
			while (true) {
				in.readFully(frame);
				out.write(frame);
				out.write(reply(frame));
				out.flush();
			}
		} catch (IOException gone) {
			// the app closed the connection
		}
	}

	synchronized byte[] reply(byte[] frame) {
		String id = String.format("%02x%02x%02x%02x", frame[2], frame[3], frame[4], frame[5]);
		String password = String.format("%02x%02x", frame[6], frame[7]);
		boolean known = password.equals(passwords.get(id));
		byte[] reply = frame.clone();
		reply[0] = (byte) (frame[0] + 0x10);
		reply[6] = 0x02; // unknown outlet or command
		if (known && frame[0] == 0x14) {
			reply[6] = 0x01;
			reply[8] = NUMBER;
		} else if (known && frame[0] == 0x13) {
			reply[6] = (byte) (power.get(id) ? 0x00 : 0x01);
		} else if (known && (frame[0] == 0x11 || frame[0] == 0x12)) {
			power.put(id, frame[0] == 0x11);
			reply[6] = 0x01;
		}
		reply[10] = 0;
		for (int i = 0; i < 10; i++) {
			reply[10] ^= reply[i];
		}
		System.out.println(String.format("device: command 0x%02x for %s -> result %d, outlets %s",
				frame[0], id, reply[6], power));
		return reply;
	}

	public static void main(String[] args) throws IOException {
		String[] outlets = java.util.Arrays.copyOfRange(args, 1, args.length);
		PowerSocketDevice device = new PowerSocketDevice(Integer.parseInt(args[0]), outlets);
		System.out.println("device: listening on 127.0.0.1:" + device.port());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] word = line.trim().split("\\s+");
			if (word.length == 2) {
				device.set(word[1], word[0].equalsIgnoreCase("on"));
				System.out.println("device: outlets " + device.power);
			}
		}
	}
}
