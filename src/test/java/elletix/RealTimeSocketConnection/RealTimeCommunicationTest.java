/*
 * Exercises RealTimeCommunication under Robolectric in two ways: over loopback TCP against
 * GatewayStandIn, and by feeding byte chunks straight to its inner RealtimeSocketCallbacks parser.
 * Each callback becomes one text line in Events.log. Tests wait by idling the main looper, where
 * callbacks are posted, until a line with a given prefix appears. The socket tests cover the
 * header, SPID and patient exchange, streamed vitals with derived ECG leads, ECG uploads held back
 * until the eighth call, and refused or lost links. Each socket test uses its own port, so one
 * test's gateway never answers another test's client.
 */
package elletix.RealTimeSocketConnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import elletix.RealTimeSocketConnection.SocketLibrary.ConnectionCommand;
import stubs.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class RealTimeCommunicationTest {

	/** Writes every callback down as a line of text. */
	static class Events implements RealTimeCallBacks {
		/**
		 * Lines are appended in callback order, and waitFor returns the earliest match.
		 */
		final List<String> log = new ArrayList<>();
		/**
		 * Only the first ECG batch is kept, so a later batch cannot replace the frames the lead
		 * checks inspect.
		 */
		ArrayList<ArrayList<Integer>> firstEcg;

		public void onConnectComplete() { log.add("connected"); }
		public void onHeaderRecieved(byte[] h) { log.add("header"); }
		public void onTimeStampRecieved(byte[] d) { log.add("time " + d.length); }
		public void onECGDataRecieved(ArrayList<ArrayList<Integer>> d) {
			if (firstEcg == null) firstEcg = new ArrayList<>(d);
			// The line holds the batch size and its first frame, which the ECG length test
			// compares as text.
			log.add("ecg " + d.size() + " " + d.get(0));
		}
		public void onSPO2DataRecieved(ArrayList<Integer> d) { log.add("spo2 wave " + d.size()); }
		public void onCapnoDataRecieved(ArrayList<Integer> d) { log.add("capno " + d.size()); }
		public void onIBPDataRecieved(ArrayList<ArrayList<Integer>> d) { log.add("ibp wave " + d.size()); }
		public void onHRValueRecieved(int v) { log.add("hr " + v); }
		public void onSPO2ValueRecieved(int v) { log.add("spo2 " + v); }
		public void onNIBPValueRecieved(int map, int p) { log.add("nibp " + map + " " + p); }
		public void onIBPValueRecieved(int sp, int dp, int map, int p) { log.add("ibp " + sp + "/" + dp + " " + map + " " + p); }
		public void onRespirationValueRecieved(int v) { log.add("resp " + v); }
		public void onRespirationValueRecieved(int r, int l, int ri) { log.add("resp " + r + " " + l + " " + ri); }
		public void onTemperatureValueRecieved(float v) { log.add("temp " + v); }
		public void onTemperatureValueRecieved(float a, float b) { log.add("temp " + a + " " + b); }
		public void onACKRecieved() { log.add("ack"); }
		public void onNoPatientExist() { log.add("no patient"); }
		public void onNoSuchToken() { log.add("no token"); }
		public void onBednoRecieved(int bed) { log.add("bed " + bed); }
		public void onNACKRecieved() { log.add("nack"); }
		public void onPatientDataRecieved(OnlinePatientDetails p) { log.add("patient " + p.getToken() + " " + p.getPatientName()); }
		public void onPatientExist() { log.add("patient exists"); }
		public void onConnectionFailed() { log.add("failed"); }
	}

	/** Runs the main looper, where the callbacks arrive, until the condition holds (10 s at most). */
	static void until(BooleanSupplier done) throws InterruptedException {
		// On expiry fail throws, so a callback that never comes ends the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the callbacks posted so far; without it the log would never grow. The
			// sleep gives the socket threads time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(10);
		}
	}

	/** The first callback line starting with the prefix, waiting for it. */
	static String waitFor(Events e, String prefix) throws InterruptedException {
		// A one-slot array is used because the lambda cannot assign a local. Every log line is a
		// built string, so the assignment is never null and it both stores the match and returns
		// true.
		String[] found = new String[1];
		until(() -> {
			// Matching takes the first line in log order by prefix, so prefixes must tell
			// callbacks apart. For example, "spo2 9" picks "spo2 97" over "spo2 wave 100".
			for (String s : e.log) if (s.startsWith(prefix)) return (found[0] = s) != null;
			return false;
		});
		return found[0];
	}

	static RealTimeCommunication connect(Events e, int port) throws InterruptedException {
		RealTimeCommunication rtc = new RealTimeCommunication();
		rtc.StartConnection(e, "127.0.0.1", port);
		waitFor(e, "connected");
		return rtc;
	}

	@Test
	public void connectSendHeaderAndSpidAskForPatient() throws Exception {
		// The gateway parses id:token:name, so id 7 is answered as "7|TK-7781|Asha Rao" and any
		// other id with no patient.
		try (GatewayStandIn gateway = new GatewayStandIn(39801, "7:TK-7781:Asha Rao")) {
			Events e = new Events();
			RealTimeCommunication rtc = connect(e, 39801);
			rtc.SendHeader("Ward 3 tablet", 4, 1, 2, 3, "City Hospital", "P-0042");
			// The gateway echoes a positive, unused bed number from the header. Its timestamp
			// payload is seven bytes: 0x01, then year, month, day, hour, minute and second.
			assertEquals("bed 4", waitFor(e, "bed"));
			assertEquals("time 7", waitFor(e, "time"));
			rtc.SendSPID("SP01".getBytes());
			waitFor(e, "ack");
			rtc.GetPatient(7);
			assertEquals("patient TK-7781 Asha Rao", waitFor(e, "patient"));
			rtc.GetPatient(9);
			waitFor(e, "no patient");
			// The gateway answers a header with a bad checksum with 0xA6, which is reported as
			// nack, so no nack means the header was accepted.
			assertFalse(e.log.contains("nack"));
			rtc.StopConnection();
		}
	}

	@Test
	public void realTimeDataReachesTheCallbacks() throws Exception {
		try (GatewayStandIn gateway = new GatewayStandIn(39802, "7:TK-7781:Asha Rao")) {
			Events e = new Events();
			RealTimeCommunication rtc = connect(e, 39802);
			rtc.GetPatient(7);
			waitFor(e, "patient");
			rtc.GetRealTimeECGData(new byte[]{1});
			// Respiration is the slowest value to arrive: its first rate needs two breath starts,
			// 750 samples apart (3 s at 250 samples a second and 20 breaths a minute). Waiting for
			// it first means the other lines are already logged.
			waitFor(e, "resp");
			waitFor(e, "nibp");
			// At 72 beats a minute, R peaks fall about 208 samples apart, and 60 × 250 / 208
			// rounds to 72.
			assertEquals("hr 72", waitFor(e, "hr"));
			assertEquals("spo2 97", waitFor(e, "spo2 9"));
			assertEquals("spo2 wave 100", waitFor(e, "spo2 wave"));
			assertEquals("capno 100", waitFor(e, "capno"));
			assertEquals("nibp 85 72", waitFor(e, "nibp"));
			assertEquals("ibp 119/78 85 1", waitFor(e, "ibp"));
			assertEquals("resp 20", waitFor(e, "resp"));
			assertEquals("temp 36.8", waitFor(e, "temp"));

			// 100 frames of 12 leads, II and III as sent and the slots derived from them as the parser
			// computes them; the R wave passes in the first 0.4 s: lead II positive and the largest, I positive.
			assertEquals(100, e.firstEcg.size());
			ArrayList<Integer> peak = e.firstEcg.get(0);
			for (ArrayList<Integer> f : e.firstEcg) {
				assertEquals(12, f.size());
				// Java's integer division truncates toward zero, so odd sums are checked exactly.
				assertEquals(f.get(1) - f.get(2), (int) f.get(0));
				assertEquals((f.get(1) + f.get(2)) / 2, (int) f.get(3));
				assertEquals((f.get(0) - f.get(2)) / 2, (int) f.get(4));
				assertEquals((-f.get(0) - f.get(1)) / 2, (int) f.get(5));
				if (f.get(1) > peak.get(1)) peak = f;
			}
			assertTrue("R wave " + peak, peak.get(1) > 1000 && peak.get(0) > 0 && peak.get(1) > peak.get(0) && peak.get(1) > peak.get(2));
			rtc.StopConnection();
		}
	}

	@Test
	public void sendEcgEveryEightCallsAckAndStop() throws Exception {
		try (GatewayStandIn gateway = new GatewayStandIn(39803)) {
			Events e = new Events();
			RealTimeCommunication rtc = connect(e, 39803);
			byte[] sample = {0, 40, -40, 0, 0, 0, 100, 0};
			// The ACK reaches the gateway while no ECG frame has, which shows the seven uploads
			// are held back.
			for (int i = 0; i < 7; i++) rtc.SendECG(sample);
			rtc.SendACK();
			until(() -> gateway.acks == 1);
			assertEquals(0, gateway.ecgFrames.size());

			rtc.SendECG(sample);
			// The gateway decodes each 6-byte payload as three low-then-high 7-bit pairs, minus
			// 3000.
			until(() -> gateway.ecgFrames.size() == 8);
			for (int[] f : gateway.ecgFrames) assertArrayEquals(new int[]{10, -10, 25}, f);

			byte[] other = {0, 8, 0, 0, 0, 0, -8, 0};
			for (int i = 0; i < 8; i++) rtc.SendECG(other);
			until(() -> gateway.ecgFrames.size() == 16);
			// Frame 15 is the last of the second eight, so it must carry the new sample's values.
			assertArrayEquals(new int[]{2, 0, -2}, gateway.ecgFrames.get(15));

			rtc.StopConnection();
			until(() -> gateway.openLinks() == 0);
			// Idling again runs any callback the close posted, so a requested stop must not log
			// failed.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(e.log.contains("failed"));
		}
	}

	@Test
	public void refusedAndLostLinksFail() throws Exception {
		Events refused = new Events();
		// Nothing listens on 39804, so the connect is refused.
		new RealTimeCommunication().StartConnection(refused, "127.0.0.1", 39804);
		waitFor(refused, "failed");
		assertFalse(refused.log.contains("connected"));

		GatewayStandIn gateway = new GatewayStandIn(39805);
		Events e = new Events();
		connect(e, 39805);
		// Closing the gateway closes every open link, which the client must report as failed.
		gateway.close();
		waitFor(e, "failed");
	}

	/** A parser fed command by command, as the receive threads deliver them. */
	static RealTimeCommunication.RealtimeSocketCallbacks parser(Events e) throws InterruptedException {
		RealTimeCommunication rtc = new RealTimeCommunication();
		// The connect to an unused port fails, leaving an instance that reports to e with no
		// socket feeding it. The failed line is then cleared.
		rtc.StartConnection(e, "127.0.0.1", 39806);
		waitFor(e, "failed");
		e.log.clear();
		return rtc.new RealtimeSocketCallbacks();
	}

	static void feed(RealTimeCommunication.RealtimeSocketCallbacks p, int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
		p.onCommandReceived(new ConnectionCommand((byte) 0, (byte) 0, b, b.length));
	}

	@Test
	public void framesSplitRepeatedAndShort() throws Exception {
		Events e = new Events();
		RealTimeCommunication.RealtimeSocketCallbacks p = parser(e);
		// The 19-byte patient payload arrives in chunks of 5, 10 and 4 bytes, so a partial frame
		// must survive across calls.
		feed(p, 0xFC, 19, 0x04, '7', '|', 'T', 'K');
		feed(p, '-', '7', '7', '8', '1', '|', 'A', 's', 'h', 'a');
		feed(p, ' ', 'R', 'a', 'o', 0xF2);
		feed(p, 1, 150, 1);							// a second HR frame without its control byte
		feed(p, 75);
		feed(p, 0xFC, 2, 0x04, '7', 0xFC, 1, 0x09);	// patient with one field, bed without a number
		// Only the full lengths are reported (4 for NIBP, 6 for IBP); the NIBP value 84 is 0 × 128
		// + 84.
		feed(p, 0xF5, 3, 0, 0, 84, 0xF5, 4, 0, 0, 84, 72);
		feed(p, 0xF6, 5, 0, 119, 78, 0, 85, 0xF6, 6, 0, 119, 78, 0, 85, 1);
		// Respiration reports length 3 as three values and length 1 as one. Length 2, like
		// temperature length 3, yields nothing.
		feed(p, 0xF9, 2, 20, 20, 0xF9, 3, 20, 21, 22, 0xF9, 1, 20);
		feed(p, 0xFA, 3, 36, 8, 0, 0xFA, 4, 0, 0, 37, 5, 0xFA, 2, 36, 8);
		feed(p, 0xF5, 4, 0, 0, 0xF2, 1, 80);			// cut short by the next control byte
		feed(p, 0xFC, 1, 0xA1, 0xFC, 1, 0xA2, 0xFC, 1, 0xA6);
		// The exact list checks both the order and that every frame not listed produced no
		// callback.
		assertEquals(Arrays.asList("patient TK-7781 Asha Rao", "hr 150", "hr 75", "nibp 84 72", "ibp 119/78 85 1",
				"resp 20 21 22", "resp 20", "temp 37.5 37.5", "temp 36.8", "hr 80", "no token", "patient exists", "nack"), e.log);
	}

	@Test
	public void ecgFrameLengthsSixEightSixteenSeventeen() throws Exception {
		Events e = new Events();
		RealTimeCommunication.RealtimeSocketCallbacks p = parser(e);
		// Channel 1 is 136 (high 24, low 64), channel 2 is 10, the rest 136; byte 16 is 100. The
		// last round is 99 six-byte frames and then three five-byte ones, which are dropped.
		for (int len : new int[]{6, 8, 16, 17, 6, 5}) {
			// For odd lengths the guard leaves the last pair with only its high byte; for length
			// 17 that byte is then overwritten.
			int[] frame = new int[len + 2];
			frame[0] = 0xF1;
			frame[1] = len;
			for (int i = 2; i < len + 2; i += 2) {
				frame[i] = i == 4 ? 23 : 24;
				if (i + 1 < len + 2) frame[i + 1] = i == 4 ? 66 : 64;
			}
			if (len == 17) frame[18] = 100;
			for (int i = 0; i < (len == 5 ? 3 : e.log.size() == 4 ? 99 : 100); i++) feed(p, frame);
		}
		// The derived slots are 136 − 10 = 126, (136 + 10) / 2 = 73, (126 − 10) / 2 = 58 and (−126
		// − 136) / 2 = −131.
		String six = "ecg 100 [126, 136, 10, 73, 58, -131, 136]";
		// Exactly four lines means 99 six-byte frames plus three five-byte ones did not complete a
		// batch of 100.
		assertEquals(Arrays.asList(six,
				"ecg 100 [126, 136, 10, 73, 58, -131, 136, 136]",
				"ecg 100 [126, 136, 10, 73, 58, -131, 136, 136, 136, 136, 136, 136]",
				"ecg 100 [126, 136, 10, 73, 58, -131, 136, 136, 136, 136, 136, 136, 10]"), e.log);
		feed(p, 0xF1, 6, 24, 64, 23, 66, 24, 64);
		// One more six-byte frame is the hundredth and completes the open batch.
		assertEquals(six, e.log.get(4));
	}
}
