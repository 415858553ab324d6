package stubs;

/*
 * Stand-in for the central-monitoring gateway that elletix.RealTimeSocketConnection.RealTimeCommunication
 * talks to (the real gateway can't be had). A TCP server on 127.0.0.1, JDK only. Per link it reads the
 * client's header (0xFE, checksum checked), SPID, patient request, ECG request, bare ACKs (0xA5) and
 * uploaded ECG frames (0xF1, kept in ecgFrames); it answers the header with a timestamp and a bed number,
 * a patient request from the patients given at its start (or "no patient"), and once ECG is asked for it
 * streams vital frames computed from waveforms: ECG, heart rate (from the R-R interval), SpO2 wave and
 * value, NIBP and IBP (from the arterial pressure wave), capnography, respiration rate (from the breath
 * wave) and temperature.
 *
 * Run by hand: java stubs/servers/stubs/GatewayStandIn.java <port> <id:token:name>...
 */
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GatewayStandIn implements Closeable {

	static final int RATE = 250;			// waveform samples per second
	static final double HEART_RATE = 72, BREATH_RATE = 20;

	private final ServerSocket server;
	private final Map<Integer, String> patients = new HashMap<>();	// id -> "id|token|name"
	private final Set<Integer> beds = new HashSet<>();
	private final List<Socket> links = Collections.synchronizedList(new ArrayList<>());
	/** Uploaded ECG frames, three channels each, as decoded from the wire (value - 3000). */
	public final List<int[]> ecgFrames = Collections.synchronizedList(new ArrayList<>());
	public volatile int acks;

	public static void main(String[] args) throws IOException {
		new GatewayStandIn(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
		System.out.println("gateway stand-in on 127.0.0.1:" + args[0] + ", " + (args.length - 1) + " patients");
	}

	public GatewayStandIn(int port, String... patientList) throws IOException {
		for (String p : patientList) {
			String[] f = p.split(":", 3);
			patients.put(Integer.parseInt(f[0]), f[0] + "|" + f[1] + "|" + f[2]);
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					links.add(s);
					new Thread(() -> new Link(s).run(), "gateway-link").start();
				}
			} catch (IOException closed) {
			}
		}, "gateway-accept").start();
	}

	public int openLinks() {
		return links.size();
	}

	@Override
	public void close() throws IOException {
		server.close();
		synchronized (links) {
			for (Socket s : links) s.close();
		}
	}

	static void log(String s) {
		System.out.println("[gateway] " + s);
	}

	private class Link {
		final Socket socket;
		OutputStream out;
		int bed;
		volatile boolean streaming;

		Link(Socket s) {
			socket = s;
		}

		void run() {
			try (Socket s = socket) {
				out = s.getOutputStream();
				DataInputStream in = new DataInputStream(s.getInputStream());
				int b;
				while ((b = in.read()) != -1) {
					if (b == 0xA5) {
						acks++;
						log("ACK");
						continue;
					}
					int len = in.read();
					if (len < 0) break;
					byte[] p = new byte[len];
					in.readFully(p);
					if (b == 0xFE) header(p);
					else if (b == 0xFC) command(p);
					else if (b == 0xF1 && p.length == 6) {
						int[] f = new int[3];
						for (int i = 0; i < 3; i++) f[i] = (p[2 * i + 1] << 7 | p[2 * i]) - 3000;	// low, then high
						ecgFrames.add(f);
						log("ECG frame " + f[0] + " " + f[1] + " " + f[2]);
					} else log("dropped frame 0x" + Integer.toHexString(b));
				}
			} catch (IOException e) {
				// link lost
			} finally {
				streaming = false;
				links.remove(socket);
				synchronized (beds) {
					beds.remove(bed);
				}
				log("link closed");
			}
		}

		synchronized void send(int control, int... payload) throws IOException {
			byte[] f = new byte[payload.length + 2];
			f[0] = (byte) control;
			f[1] = (byte) payload.length;
			for (int i = 0; i < payload.length; i++) f[i + 2] = (byte) payload[i];
			out.write(f);
			out.flush();
		}

		String text(byte[] p, int from, int len) {
			int end = from;
			while (end < from + len && p[end] != 0) end++;
			return new String(p, from, end - from);
		}

		// p is the header after 0xFE and its length byte, so header offset n is p[n - 2].
		void header(byte[] p) throws IOException {
			int sum = 0;
			for (int i = 0; i < 101 && i < p.length; i++) sum += p[i];
			if (p.length != 103 || p[101] != (byte) (sum >> 7) || p[102] != (sum & 0x7F)) {
				log("bad header");
				send(0xFC, 0xA6);
				return;
			}
			synchronized (beds) {
				beds.remove(bed);
				bed = p[39];
				if (bed <= 0 || beds.contains(bed)) for (bed = 1; beds.contains(bed); bed++) ;
				beds.add(bed);
			}
			log("header: " + text(p, 21, 14) + " of " + text(p, 46, 14) + ", patient no " + text(p, 82, 18) + ", bed " + bed);
			LocalDateTime t = LocalDateTime.now();
			send(0xFC, 0x01, t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
			send(0xFC, 0x09, bed);
		}

		void command(byte[] p) throws IOException {
			switch (p[0]) {
				case 0x03:
					log("SPID " + new String(p, 1, p.length - 1));
					send(0xFC, 0xA5);
					break;
				case 0x04:
					String patient = patients.get(p[1] & 0xFF);
					log("patient " + (p[1] & 0xFF) + ": " + patient);
					if (patient == null) {
						send(0xFC, 0x0F);
						break;
					}
					byte[] s = patient.getBytes();
					int[] reply = new int[s.length + 1];
					reply[0] = 0x04;
					for (int i = 0; i < s.length; i++) reply[i + 1] = s[i];
					send(0xFC, reply);
					break;
				case 0x02:
					log("real-time data asked for");
					if (!streaming) {
						streaming = true;
						new Thread(this::stream, "gateway-stream").start();
					}
					break;
				default:
					send(0xFC, 0xA6);
			}
		}

		/** Streams RATE samples a second, in steps of 40 ms. */
		void stream() {
			long n = 0, lastBeat = -1, lastBreath = -1, lastCuff = -RATE * 30, start = System.currentTimeMillis();
			double prevEcg = 0, prevBreath = -1;
			int hr = 0, max = 0, min = 1000, sumAp = 0, count = 0;
			try {
				while (streaming) {
					for (int k = 0; k < RATE / 25; k++, n++) {
						double t = (double) n / RATE;
						double ph = t * HEART_RATE / 60 % 1;
						double ecg = wave(ph, .2, .025, 150) + wave(ph, .33, .01, -100) + wave(ph, .36, .012, 1200)
								+ wave(ph, .39, .012, -250) + wave(ph, .6, .05, 300);
						int ii = (int) ecg, i = (int) (ecg * .6);
						int[] f = new int[16];
						int[] ch = {ii, ii - i, (int) (-.4 * ecg), (int) (-.2 * ecg), (int) (.3 * ecg), (int) (.7 * ecg), (int) (.9 * ecg), (int) (.8 * ecg)};	// II, III, V1 ... V6, as the client reads them
						for (int c = 0; c < 8; c++) {
							f[2 * c] = (ch[c] + 3000) >> 7;
							f[2 * c + 1] = (ch[c] + 3000) & 0x7F;
						}
						send(0xF1, f);
						send(0xF3, (int) (50 + wave(ph, .55, .12, 100) + wave(ph, .8, .06, 30)));	// pleth
						double breath = Math.sin(2 * Math.PI * t * BREATH_RATE / 60);
						send(0xF8, breath < 0 ? 38 : (int) (38 * (1 - breath)));				// CO2, mmHg
						int ap = (int) (78 + wave(ph, .45, .1, 42) + wave(ph, .7, .05, 8));		// arterial pressure
						max = Math.max(max, ap);
						min = Math.min(min, ap);
						sumAp += ap;
						count++;
						if (ecg > 600 && prevEcg <= 600) {		// R peak
							if (lastBeat >= 0) {
								hr = (int) Math.round(60.0 * RATE / (n - lastBeat));
								int map = sumAp / count;
								send(0xF2, hr);
								send(0xF4, 97);
								send(0xF6, max >> 7, max & 0x7F, min, map >> 7, map & 0x7F, 1);
								if (n - lastCuff >= RATE * 30) {		// a cuff reading every 30 s
									send(0xF5, 0, map >> 7, map & 0x7F, hr);
									lastCuff = n;
								}
								send(0xFA, 36, 8);
							}
							lastBeat = n;
							max = 0;
							min = 1000;
							sumAp = count = 0;
						}
						if (breath >= 0 && prevBreath < 0) {		// start of a breath
							if (lastBreath >= 0) send(0xF9, (int) Math.round(60.0 * RATE / (n - lastBreath)));
							lastBreath = n;
						}
						prevEcg = ecg;
						prevBreath = breath;
					}
					long wait = start + n * 1000 / RATE - System.currentTimeMillis();
					if (wait > 0) Thread.sleep(wait);
				}
			} catch (IOException | InterruptedException e) {
				streaming = false;
			}
		}
	}

	static double wave(double ph, double at, double width, double height) {
		double x = (ph - at) / width;
		return height * Math.exp(-x * x);
	}
}
