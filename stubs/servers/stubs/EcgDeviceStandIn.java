/*
 * Stand-in for the Wi-Fi 12-lead ECG recorder (hardware). Like the device, it connects to the
 * app's listening port and speaks the frame protocol the app's parser reads: a control byte above
 * 240, a length byte, then that many payload bytes (each at most 240). It sends its device ID, MAC
 * ID, version, battery, signal level, lead status, heart rate, start-saving and 16-byte ECG frames
 * computed from a PQRST waveform at 500 frames a second, and it records every byte the app sends
 * back (acknowledgements, mode and alarm commands).
 *
 * By hand: java stubs/servers/stubs/EcgDeviceStandIn.java 127.0.0.1 9801 [deviceId]
 * (connects, reports its status, streams ECG and prints what the app sends, until the app closes
 * the link or Ctrl-C).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class EcgDeviceStandIn implements Closeable {

    public static final int SAMPLE_RATE = 500;
    /** 75 beats a minute: one beat every 400 frames. */
    public static final int BEAT_FRAMES = 400;

    /** Weights of the P, Q, R, S and T waves for the 8 channels sent: II, III, V1 ... V6. */
    private static final double[][] LEAD_WEIGHTS = {
            {1.0, 1.0, 1.0, 1.0, 1.0},
            {0.5, 0.6, 0.6, 0.5, 0.4},
            {0.5, 0.0, 0.3, 2.0, -0.3},
            {0.6, 0.0, 0.5, 2.2, 1.2},
            {0.7, 0.5, 0.8, 1.5, 1.3},
            {0.8, 0.8, 1.3, 1.0, 1.2},
            {0.8, 1.0, 1.2, 0.6, 1.0},
            {0.8, 1.0, 1.0, 0.4, 0.8},
    };
    /** Centre (frame within the beat), width (frames) and height of the P, Q, R, S and T waves. */
    private static final double[][] WAVES = {
            {80, 16, 30}, {136, 4, -25}, {144, 6, 200}, {152, 4, -50}, {260, 28, 60},
    };

    private final String deviceId;
    private Socket socket;
    private OutputStream out;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean disconnected;
    private volatile Thread streamer;
    private int sample;

    public EcgDeviceStandIn(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Connects to the app, retrying for up to 15 s while it is not listening yet. */
    public void connect(String host, int port) throws IOException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                socket = new Socket(host, port);
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                try { Thread.sleep(100); } catch (InterruptedException ie) { throw new IOException(ie); }
            }
        }
        socket.setTcpNoDelay(true);
        out = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[256];
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    synchronized (received) { received.write(buf, 0, n); }
                }
            } catch (IOException ignored) {
                // a reset also means the app dropped the link
            }
            disconnected = true;
        }, "ecg-device-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** A frame as the parser reads it: control byte, length, payload. */
    public static byte[] frame(int control, byte... payload) {
        byte[] f = new byte[payload.length + 2];
        f[0] = (byte) control;
        f[1] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 2, payload.length);
        return f;
    }

    /** Writes raw bytes as one write (a test can split a frame over two calls). */
    public synchronized void send(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    public void sendDeviceId() throws IOException {
        send(frame(0xFB, concat(new byte[]{0x0A}, deviceId.getBytes(StandardCharsets.US_ASCII))));
    }

    public void sendMacId(String mac) throws IOException {
        send(frame(0xFB, concat(new byte[]{0x16}, mac.getBytes(StandardCharsets.US_ASCII))));
    }

    public void sendVersion(int major, int minor) throws IOException {
        send(concat(frame(0xFB, (byte) 0x00, (byte) major), frame(0xFB, (byte) 0x01, (byte) minor)));
    }

    /** Battery in steps of 10 % used: 0 is full, 3 is 70 %. */
    public void sendBattery(int stepsUsed) throws IOException {
        send(frame(0xFB, (byte) 0x03, (byte) stepsUsed));
    }

    /** Wi-Fi signal level 0 to 4. */
    public void sendSignal(int level) throws IOException {
        send(frame(0xFB, (byte) 0x0E, (byte) level));
    }

    /** Lead bits: limb RA 0x01, LA 0x02, LL 0x04, RL 0x08; chest V1 0x01 ... V6 0x20. */
    public void sendLeads(int limbBits, int chestBits) throws IOException {
        send(concat(frame(0xFB, (byte) 0x10, (byte) limbBits), frame(0xFB, (byte) 0x11, (byte) chestBits)));
    }

    public void sendHeartRate(int bpm) throws IOException {
        send(frame(0xF2, (byte) bpm));
    }

    /** The device's own save key. */
    public void sendStartSaving() throws IOException {
        send(frame(0xFB, (byte) 0x0F, (byte) 1));
    }

    public void sendNibp(int systolic, int diastolic) throws IOException {
        send(frame(0xF5, (byte) 0, (byte) (systolic / 128), (byte) (systolic % 128), (byte) diastolic));
    }

    public void sendSpo2(int percent) throws IOException {
        send(frame(0xF4, (byte) percent));
    }

    /** NIBP status code (0x07 sub-command), e.g. 1 calibrating, 15 timeout. */
    public void sendNibpStatus(int code) throws IOException {
        send(frame(0xFB, (byte) 0x07, (byte) code));
    }

    /** Spirometry values as the comma-separated text the device sends. */
    public void sendSpiro(String csv) throws IOException {
        send(frame(0xFE, csv.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The next ECG frame of the waveform: 8 channels as high/low 7-bit bytes of value + 3000. */
    public synchronized byte[] nextEcgFrame() {
        byte[] payload = new byte[16];
        int t = sample++ % BEAT_FRAMES;
        for (int ch = 0; ch < 8; ch++) {
            double v = 0;
            for (int w = 0; w < WAVES.length; w++) {
                double d = (t - WAVES[w][0]) / WAVES[w][1];
                v += LEAD_WEIGHTS[ch][w] * WAVES[w][2] * Math.exp(-d * d / 2);
            }
            int value = (int) Math.round(v) + 3000;
            payload[ch * 2] = (byte) ((value >> 7) & 0x7F);
            payload[ch * 2 + 1] = (byte) (value & 0x7F);
        }
        return frame(0xF1, payload);
    }

    /** Sends count ECG frames at once (as fast as the link takes them). */
    public void sendEcg(int count) throws IOException {
        ByteArrayOutputStream batch = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) batch.write(nextEcgFrame(), 0, 18);
        send(batch.toByteArray());
    }

    /** Streams ECG in real time, 500 frames a second in batches of 10, until stopStreaming. */
    public void startStreaming() {
        Thread t = new Thread(() -> {
            long next = System.nanoTime();
            while (streamer == Thread.currentThread() && !disconnected) {
                try {
                    sendEcg(10);
                } catch (IOException e) {
                    break;
                }
                next += 20_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); } catch (InterruptedException e) { break; }
                }
            }
        }, "ecg-device-stream");
        t.setDaemon(true);
        streamer = t;
        t.start();
    }

    public void stopStreaming() {
        Thread t = streamer;
        streamer = null;
        if (t != null) {
            t.interrupt();
            try { t.join(1000); } catch (InterruptedException ignored) { }
        }
    }

    /** Every byte the app has sent so far. */
    public byte[] received() {
        synchronized (received) { return received.toByteArray(); }
    }

    /** Whether the app has sent this command (byte values 0 to 255). */
    public boolean hasReceived(int... command) {
        byte[] all = received();
        outer:
        for (int i = 0; i + command.length <= all.length; i++) {
            for (int j = 0; j < command.length; j++) if ((all[i + j] & 0xFF) != (command[j] & 0xFF)) continue outer;
            return true;
        }
        return false;
    }

    /** True once the app has closed the link. */
    public boolean isDisconnected() {
        return disconnected;
    }

    @Override
    public void close() throws IOException {
        stopStreaming();
        if (socket != null) socket.close();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9801;
        EcgDeviceStandIn device = new EcgDeviceStandIn(args.length > 2 ? args[2] : "ELX0001");
        device.connect(host, port);
        System.out.println("connected to " + host + ":" + port + " as " + device.deviceId);
        device.sendDeviceId();
        device.sendMacId("00:1A:2B:3C:4D:5E");
        device.sendVersion(2, 5);
        device.sendBattery(2);
        device.sendSignal(4);
        device.sendLeads(0x0F, 0x3F);
        device.sendHeartRate(60 * SAMPLE_RATE / BEAT_FRAMES);
        device.startStreaming();
        int shown = 0;
        while (!device.isDisconnected()) {
            Thread.sleep(500);
            byte[] all = device.received();
            if (all.length > shown) {
                StringBuilder sb = new StringBuilder("app sent:");
                for (int i = shown; i < all.length; i++) sb.append(String.format(" %02X", all[i] & 0xFF));
                System.out.println(sb);
                shown = all.length;
            }
        }
        System.out.println("the app closed the link");
        device.close();
    }
}
