/*
 * Stand-in for the MicroMixer hardware (a device, not rebuilt here). It lets the app run on this
 * machine: each second it broadcasts its discovery packet to UDP port 55555 on 127.0.0.1, and it
 * serves the app's text commands on TCP port 2000 of loopback, one client after another,
 * answering from the state that the commands set. It prints each command that it receives.
 *
 * Start: java stubs/MixerStandIn.java [SSID ...]   (the networks that "scan" reports)
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MixerStandIn {
	public static final int RSSI = 60;
	public static final String DEVICE_ID = "MM01";

	// the mixer's state, as the commands set it
	public final int[] volumes = new int[9];          // channels 1-8 (the app uses 1, 3, 5, 7)
	public volatile int masterVolume;
	public volatile int muteState;                    // two bits a stereo channel, set = out of the mix
	public volatile String opMode = "mix";
	public volatile int selected = 1;
	public final Map<String, String> settings = new ConcurrentHashMap<>();  // WiFi module, e.g. "wlan ssid"
	public final Map<String, String> saved = new ConcurrentHashMap<>();
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());
	public volatile int connections;
	public volatile boolean broadcasting = true;

	private final Deque<String> errors = new ArrayDeque<>();
	private final String[] networks;
	private final ServerSocket server;
	private final DatagramSocket udp;
	private volatile Socket client;
	private final Thread serving;

	public MixerStandIn(String... networks) throws IOException {
		this.networks = networks;
		server = new ServerSocket(2000, 1, InetAddress.getLoopbackAddress());
		udp = new DatagramSocket();
		start(this::broadcast);
		serving = start(this::serve);
	}

	public static void main(String[] args) throws Exception {
		new MixerStandIn(args);
		System.out.println("stand-in mixer: broadcasting to 127.0.0.1:55555, serving 127.0.0.1:2000");
		Thread.currentThread().join();
	}

	// returns once port 2000 is free again
	public void close() throws IOException, InterruptedException {
		broadcasting = false;
		server.close();
		udp.close();
		if (client != null) client.close();
		serving.join();
	}

	private static Thread start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	// 64 bytes: byte 7 the RSSI, bytes 60-63 the device id, the rest plain ASCII
	private void broadcast() {
		byte[] packet = ("MIXER00" + (char) RSSI + " ".repeat(52) + DEVICE_ID).getBytes(StandardCharsets.US_ASCII);
		while (!udp.isClosed()) {
			try {
				if (broadcasting)
					udp.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), 55555));
				Thread.sleep(1000);
			} catch (IOException | InterruptedException e) {
				return;
			}
		}
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				client = s;
				connections++;
				talk(s.getInputStream(), s.getOutputStream());
			} catch (IOException e) {
				// the client went away: wait for the next one
			}
		}
	}

	// zero bytes are dropped (the app writes two bytes a char); "$$$" needs no line end
	private void talk(InputStream in, OutputStream out) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int b; (b = in.read()) != -1; ) {
			if (b == 0 || b == '\r') continue;
			if (b != '\n') {
				line.append((char) b);
				if (!line.toString().equals("$$$")) continue;
			}
			String cmd = line.toString();
			line.setLength(0);
			System.out.println("<- " + cmd);
			received.add(cmd);
			out.write((answer(cmd) + "\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			if (cmd.equals("reboot")) return;
		}
	}

	String answer(String cmd) {
		String[] w = cmd.split(" ");
		try {
			switch (w[0]) {
			case "$$$": return "CMD";
			case "OK?": return "OK";
			case "version?": return "MicroMixer stand-in 1.0";
			case "opmode?": return opMode;
			case "get_volume": return Integer.toString(volumes[Integer.parseInt(w[1])]);
			case "get_mvol": return Integer.toString(masterVolume);
			case "get_mute_state": return Integer.toString(muteState);
			case "ch_vol": volumes[Integer.parseInt(w[1])] = Integer.parseInt(w[2]); return "OK";
			case "m_vol": masterVolume = Integer.parseInt(w[1]); return "OK";
			case "mix_stereo": {
				int mask = 3 << 2 * (Integer.parseInt(w[1]) - 1);
				if (w[2].equals("on")) muteState &= ~mask;
				else if (w[2].equals("off")) muteState |= mask;
				else break;
				opMode = "mix";
				return "OK";
			}
			case "select_stereo": selected = Integer.parseInt(w[1]); opMode = "select"; return "OK";
			case "": synchronized (errors) { return errors.isEmpty() ? "No Error" : errors.poll(); }
			case "scan": {
				StringBuilder sb = new StringBuilder("SCAN:Found " + networks.length);
				for (int i = 0; i < networks.length; i++)
					sb.append("\n").append(String.format("%02d,%02d,-%d,04,3104,28,00,00:00:00:00:00:%02x,%s",
							i + 1, i % 13 + 1, 40 + i, i, networks[i]));
				return sb.toString();
			}
			case "set":
				if (w.length < 4) break;
				settings.put(w[1] + " " + w[2], cmd.split(" ", 4)[3]);
				return "AOK";
			case "save": saved.clear(); saved.putAll(settings); return "Storing in config";
			case "load": settings.clear(); settings.putAll(saved); return "AOK";
			case "reboot": return "*Reboot*";
			case "exit": return "EXIT";
			}
		} catch (RuntimeException e) {
			// a missing or malformed argument is an error like an unknown command
		}
		synchronized (errors) { errors.add("ERR: bad command '" + cmd + "'"); }
		return "ERR";
	}
}
