/*
 * Stand-in for the app's web service (WCFService.svc), which can't be had: device check and SP
 * lookup, the two ECG inserts, and the record reply. It keeps real state: the devices it knows
 * (given at start, DEVICEID=SPID), every ECG it receives, and a reviewer's reply per record.
 * Plain HTTP for the service address, also as the client's http.proxyHost/http.proxyPort for the
 * fixed address; HTTPS (certificate made at start with the JDK's keytool) for the fixed https
 * record address, reached through a CONNECT tunnel because that address uses the privileged port
 * 443: the client's https.proxyHost/https.proxyPort point at the tunnel. Port 0 takes a free port;
 * a tunnel port below 0 leaves the HTTPS side off. It prints each request it serves.
 * By hand: java stubs/servers/stubs/WebServiceStandIn.java <httpPort> <tunnelPort> DEVICEID=SPID...
 * which writes its certificate to the trust store TRUST_STORE (password TRUST_PASSWORD) for the
 * client's javax.net.ssl.trustStore; then e.g.
 * curl -k --proxy 127.0.0.1:<tunnelPort> "https://www.records.example/WCFService.svc/..."
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WebServiceStandIn {

    private static final String BASE = "/WCFService.svc/";
    /** Where a stand-in run by hand writes the trust store for its certificate, and its password. */
    static final Path TRUST_STORE = Path.of(System.getProperty("java.io.tmpdir"), "webservice-standin.p12");
    static final String TRUST_PASSWORD = "standin";

    private final Map<String, String> spByDevice = new ConcurrentHashMap<>();
    /** Every ECG received, its fields as sent (ECGData decoded to its byte count in "ECGBytes"). */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    /** Each request as "Method DeviceID" (or just the method), in arrival order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> replies = new ConcurrentHashMap<>();

    private final HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private KeyStore trust;

    public WebServiceStandIn(int httpPort, int tunnelPort, String... devices) throws Exception {
        for (String d : devices) {
            String[] parts = d.split("=", 2);
            spByDevice.put(parts[0], parts[1]);
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext(BASE, this::handle);
        http.start();
        if (tunnelPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
            https.createContext(BASE, this::handle);
            https.start();
            tunnel = new ServerSocket(tunnelPort, 50, local);
            int httpsPort = https.getAddress().getPort();
            Thread t = new Thread(() -> acceptTunnels(httpsPort), "standin-tunnel");
            t.setDaemon(true);
            t.start();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        if (https != null) {
            https.stop(0);
            tunnel.close();
        }
    }

    /** A reviewer answers a received record (recordedAt as the app sends it, MM/dd/yyyy HH:mm:ss). */
    public void reply(String deviceId, String recordedAt, String comments, String interpretation) {
        replies.put(key(deviceId, recordedAt), new String[]{comments, interpretation});
    }

    /** A client TLS context that trusts this stand-in's certificate. */
    public SSLContext clientTls() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    private SSLContext serverTls() throws Exception {
        Path dir = Files.createTempDirectory("webservice-standin");
        Path store = dir.resolve("records.p12");
        byte[] raw = new byte[12];
        new SecureRandom().nextBytes(raw);
        String pass = Base64.getUrlEncoder().encodeToString(raw);
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "records", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=www.records.example", "-ext", "SAN=dns:www.records.example,ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, pass.toCharArray());
        }
        Files.delete(store);
        Files.delete(dir);
        trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("records", keys.getCertificate("records"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Answers CONNECT host:port and then pipes the bytes both ways to the HTTPS port. */
    private void acceptTunnels(int httpsPort) {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> {
                    try (Socket c = client; Socket server = new Socket("127.0.0.1", httpsPort)) {
                        InputStream in = c.getInputStream();
                        String head = readHead(in);
                        if (!head.startsWith("CONNECT ")) {
                            c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                            return;
                        }
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        Thread up = new Thread(() -> pipe(in, server));
                        up.start();
                        pipe(server.getInputStream(), c);
                        up.join();
                    } catch (Exception ignored) {
                    }
                }).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            head.append((char) b);
        }
        return head.toString();
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring(BASE.length()).replace("/", "");
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String device = query.get("DeviceID");
        String call = device == null ? method : method + " " + device, size = "";
        calls.add(call);
        switch (method) {
            case "CheckeUnoWifiExist":
                // non-empty only for a known device
                send(ex, 200, spByDevice.containsKey(String.valueOf(device)) ? "\"" + device + "\"" : "");
                break;
            case "FetchSP": {
                String sp = spByDevice.get(String.valueOf(device));
                send(ex, 200, sp == null ? "" : "\"" + sp + "\"");
                break;
            }
            case "InsertEcgData2":
            case "UsbInsertEcgData": {
                Map<String, String> fields = parseJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String ecg = fields.remove("ECGData");
                fields.put("ECGBytes", String.valueOf(ecg == null ? 0 : Base64.getDecoder().decode(ecg).length));
                fields.put("Method", method);
                size = " " + fields.get("DeviceID") + ", " + fields.get("ECGBytes") + " bytes of ECG";
                received.add(Collections.unmodifiableMap(fields));
                send(ex, 200, "true");
                break;
            }
            case "FetchRecordReply": {
                String at = query.get("RecordDttime");
                Map<String, String> record = null;
                for (Map<String, String> r : received) {
                    if (key(r.get("DeviceID"), r.get("RecordedDateTime")).equals(key(device, at))) {
                        record = r;
                    }
                }
                if (record == null) {
                    send(ex, 404, "{}");
                    break;
                }
                String[] reply = replies.get(key(device, at));
                send(ex, 200, "{\"Analysis\":" + json(record.get("ECGBytes") + " bytes of ECG received")
                        + ",\"Comments\":" + json(reply == null ? "" : reply[0])
                        + ",\"Interpretation\":" + json(reply == null ? "" : reply[1])
                        + ",\"status\":" + json(reply == null ? "Pending" : "Reviewed")
                        + ",\"ECodeDescrip\":" + json("") + "}");
                break;
            }
            default:
                send(ex, 404, "");
        }
        System.out.println(ex.getRequestMethod() + " " + call + size);
    }

    /** Records match on device and time; the app writes the date with '/' on upload and '-' on fetch. */
    private static String key(String device, String recordedAt) {
        return device + "|" + String.valueOf(recordedAt).replace('/', '-');
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    /** Reads a flat JSON object whose values are strings or null. */
    static Map<String, String> parseJson(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        int[] i = {s.indexOf('{') + 1};
        while (true) {
            skipSpace(s, i);
            if (s.charAt(i[0]) == '}') {
                return out;
            }
            String name = readString(s, i);
            skipSpace(s, i);
            i[0]++; // ':'
            skipSpace(s, i);
            String value = null;
            if (s.charAt(i[0]) == '"') {
                value = readString(s, i);
            } else {
                i[0] += 4; // null
            }
            out.put(name, value);
            skipSpace(s, i);
            if (s.charAt(i[0]) == ',') {
                i[0]++;
            }
        }
    }

    private static void skipSpace(String s, int[] i) {
        while (Character.isWhitespace(s.charAt(i[0]))) {
            i[0]++;
        }
    }

    private static String readString(String s, int[] i) {
        StringBuilder b = new StringBuilder();
        for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
            char c = s.charAt(i[0]);
            if (c == '\\') {
                c = s.charAt(++i[0]);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u': c = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16); i[0] += 4; break;
                    default: break;
                }
            }
            b.append(c);
        }
        i[0]++;
        return b.toString();
    }

    private static String json(String v) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        List<String> devices = List.of(args).subList(2, args.length);
        WebServiceStandIn s = new WebServiceStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]), devices.toArray(new String[0]));
        if (s.trust != null) {
            try (OutputStream out = Files.newOutputStream(TRUST_STORE)) {
                s.trust.store(out, TRUST_PASSWORD.toCharArray());
            }
        }
        System.out.println("web service stand-in: http 127.0.0.1:" + s.port() + (s.tunnel == null ? "" : ", https tunnel 127.0.0.1:" + s.tunnelPort()
                + ", trust store " + TRUST_STORE + " (password " + TRUST_PASSWORD + ")") + ", devices " + devices + " (Ctrl-C stops)");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.stop();
            } catch (IOException ignored) {
            }
        }));
        Thread.currentThread().join();
    }
}
