/*
 * DeviceStandIn: a plain stand-in for the app's WiFi camera device (normally 192.168.1.1), for runs
 * and tests. It is not the device's firmware; it only answers as com.talvatia.lite.pc.LiteCamera,
 * Utils.readHttpBySocket, MultipartJpegInputStream and SettingActivity expect. JDK classes only.
 *
 *   java stubs/device/DeviceStandIn.java <image.jpg> [host]        (host defaults to 127.0.0.1)
 *
 * On host it listens on TCP 5000 (line protocol), HTTP 8080 (/?action=stream MJPEG,
 * /?action=snapshot) and HTTP 80 (/white_cal.jpg, /aplist.txt). Stream frames and snapshots are the
 * given image scaled to 640x480; white_cal.jpg is a white 640x480 JPEG.
 * The app's queries come as "nnnnnnnn,QUERY" with no line end; each gets "nnnnnnnn,ACK\n" and then
 * its answer. On connect it greets with "ASL_LENSE:<lens>" then "FFFFFF".
 *
 * Control lines, read from stdin and from TCP 5001 on host (one connection, several lines):
 *   key CAMERA|MODE|UP|DOWN [down|up]  press and release a device key (or only press / release)
 *   moisture N                          send a moisture reading N (raw device value, e.g. 12000)
 *   idle N                              the idle reading sent after the app's MS:2 (default 30000)
 *   lens 100|202|203                    send a lens change (ASL_LENSE:code)
 *   send TEXT                           send TEXT as one line
 *   quit                                stop
 * Everything received and sent is logged on stdout ("<- " received, "-> " sent).
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class DeviceStandIn {
    static final String APLIST =
            "Cell 01 - Address: 02:00:00:00:00:02\n"
            + "          ESSID:\"StandInHome\"\n"
            + "          Signal: -50 dBm  Quality:40/70\n"
            + "          Encryption: WPA2 PSK\n"
            + "Cell 02 - Address: 02:00:00:00:00:03\n"
            + "          ESSID:\"Stand In Open\"\n"
            + "          Signal: -70 dBm  Quality:20/70\n"
            + "          Encryption: none\n";
    static final Map<String, String> vars = new HashMap<>();
    static String version = "1.0.0", lens = "100", apSsid = "StandInHome";
    static int seq = 0, idle = 30000, cb, ac, mu, md;
    static Socket app;
    static byte[] frame, white;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/device/DeviceStandIn.java <image.jpg> [host]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        frame = jpeg(args[0], false);
        white = jpeg(args[0], true);
        vars.put("SERIAL", "A1DLBDFAE000010");
        vars.put("poweroff_timer", "20");
        vars.put("HAIR202_MAGCAL", "0.00238");
        vars.put("HAIR203_MAGCAL", "0.001875");
        InetAddress host = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
        serve(host, 5000, DeviceStandIn::device);
        serve(host, 8080, DeviceStandIn::http);
        serve(host, 80, DeviceStandIn::http);
        serve(host, 5001, s -> lines(s.getInputStream()));
        log("ready on " + host.getHostAddress() + ", frame " + frame.length + " bytes");
        lines(System.in);
        Thread.currentThread().join(); // stdin closed: keep serving
    }

    interface Handler { void handle(Socket s) throws Exception; }
    interface Task { void run() throws Exception; }

    static void serve(InetAddress host, int port, Handler h) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        thread(() -> {
            while (true) {
                Socket s = server.accept();
                thread(() -> {
                    try (s) { h.handle(s); } catch (Exception e) { log("port " + port + ": " + e); }
                });
            }
        });
    }

    static void thread(Task t) {
        new Thread(() -> { try { t.run(); } catch (Exception e) { log(e.toString()); } }).start();
    }

    static synchronized void log(String s) { System.out.println(s); System.out.flush(); }

    /** The image scaled to 640x480 (or a white one) as JPEG. */
    static byte[] jpeg(String path, boolean plainWhite) throws IOException {
        BufferedImage src = ImageIO.read(new File(path));
        if (src == null) throw new IOException("not a readable image: " + path);
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (plainWhite) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 640, 480);
        } else {
            g.drawImage(src, 0, 0, 640, 480, null);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---- control lines ----

    static void lines(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String l; (l = r.readLine()) != null; ) {
            try { control(l.trim()); } catch (Exception e) { log("bad control line '" + l + "': " + e); }
        }
    }

    static void control(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        switch (w[0]) {
            case "key": key(w[1]); break;
            case "moisture": report(Integer.parseInt(w[1])); break;
            case "idle": idle = Integer.parseInt(w[1]); break;
            case "lens": lens = w[1]; send(next(), "ASL_LENSE:" + lens); break;
            case "send": send(next(), w[1]); break;
            case "quit": System.exit(0);
            case "": break;
            default: log("unknown control line: " + line);
        }
    }

    static void key(String arg) throws Exception {
        String[] a = arg.trim().toUpperCase().split("\\s+");
        boolean down = a.length < 2 || a[1].equals("DOWN"), up = a.length < 2 || a[1].equals("UP");
        if (down) { setKey(a[0], 1); report(0); }
        if (down && up) Thread.sleep(150);
        if (up) { setKey(a[0], 0); report(0); }
    }

    static void setKey(String name, int v) {
        switch (name) {
            case "CAMERA": cb = v; break;
            case "MODE": ac = v; break;
            case "UP": mu = v; break;
            case "DOWN": md = v; break;
            default: throw new IllegalArgumentException("key " + name);
        }
    }

    /** The 6-field state report: key states and a moisture value (0 for none). */
    static void report(int ms) throws IOException {
        send(next(), String.format("CB:%d,AC:%d,MU:%d,MD:%d,MS:%d", cb, ac, mu, md, ms));
    }

    // ---- TCP 5000: the device's line protocol ----

    static synchronized String next() { return String.format("%08d", ++seq); }

    static void send(String n, String text) throws IOException {
        synchronized (DeviceStandIn.class) {
            if (app == null) { log("no app connected, not sent: " + text); return; }
            log("-> " + n + "," + text);
            OutputStream out = app.getOutputStream();
            out.write((n + "," + text + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    static void device(Socket s) throws Exception {
        synchronized (DeviceStandIn.class) {
            if (app != null) app.close(); // a new connection replaces the old one
            app = s;
        }
        log("app connected from " + s.getRemoteSocketAddress());
        send(next(), "ASL_LENSE:" + lens);
        send(next(), "FFFFFF");
        InputStream in = s.getInputStream();
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                // Queries carry no line end: each starts with its 8-digit number and a comma.
                for (String q : new String(buf, 0, n, StandardCharsets.UTF_8).split("(?=\\d{8},[A-Z])")) {
                    if (!q.isBlank()) query(q.trim());
                }
            }
        } finally {
            synchronized (DeviceStandIn.class) { if (app == s) app = null; }
            log("app disconnected");
        }
    }

    static void query(String q) throws Exception {
        log("<- " + q);
        int comma = q.indexOf(',');
        String n = comma == 8 ? q.substring(0, 8) : next(), b = q.substring(comma + 1);
        if (b.equals("ACK")) return;
        send(n, "ACK");
        if (b.equals("VERSION_REQ")) {
            send(n, "VER:" + version);
        } else if (b.startsWith("GET_VAR:")) {
            String k = b.substring(8), v = vars.get(k);
            send(n, v == null ? "RSP_ERR:" + k : "RSP_VAR:" + k + "," + v);
        } else if (b.startsWith("SET_VAR:")) {
            String[] kv = b.substring(8).split(",", 2);
            vars.put(kv[0], kv.length > 1 ? kv[1] : "");
            send(n, "RSP_VAR:" + b.substring(8));
        } else if (b.startsWith("MD:")) {
            if (b.contains("PV:1")) send(n, "CAM_READY");
            if (b.endsWith("MS:2")) report(idle); // idle reading; the skin reading waits for "moisture N"
        } else if (b.equals("APSCAN_REQ")) {
            send(n, "AP_COUNT:2");
        } else if (b.equals("APINFO_REQ")) {
            send(n, "APINFO_RSP,SSID:" + apSsid + ",MAC:02:00:00:00:00:01");
        } else if (b.startsWith("SET_APINFO:")) {
            apSsid = b.substring(11).split(",")[0];
        } else if (b.equals("DISCONNECT_REQ")) {
            send(n, "CLOSE_BY_DISCONNECT_REQ");
        }
    }

    // ---- HTTP 8080 and 80 ----

    static void http(Socket s) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = r.readLine();
        for (String h; (h = r.readLine()) != null && !h.isEmpty(); ) { }
        String[] parts = request == null ? new String[0] : request.split(" ");
        String path = parts.length > 1 ? parts[1] : "";
        log("<- HTTP :" + s.getLocalPort() + " " + path);
        OutputStream out = s.getOutputStream();
        if (path.contains("action=stream")) {
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=frame\r\n\r\n").getBytes());
            while (true) { // until the app closes the connection
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes());
                out.write(frame);
                out.write("\r\n".getBytes());
                out.flush();
                Thread.sleep(100);
            }
        } else if (path.contains("action=snapshot")) {
            body(out, "image/jpeg", frame);
        } else if (path.endsWith("/white_cal.jpg")) {
            body(out, "image/jpeg", white);
        } else if (path.endsWith("/aplist.txt")) {
            body(out, "text/plain", APLIST.getBytes(StandardCharsets.UTF_8));
        } else {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
        }
        out.flush();
    }

    /** Content-Length comes last: readHttpBySocket reads the body right after its line and CRLF. */
    static void body(OutputStream out, String type, byte[] b) throws IOException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes());
        out.write(b);
    }
}
