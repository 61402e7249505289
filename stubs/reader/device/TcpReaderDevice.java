// Stand-in for the TCP RFID reader device (network UHF reader): a server on 127.0.0.1:8090 answering the "<json>" frames of com.lorratec.SerialReader and pushing the tags the host puts in its field.
package reader.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TcpReaderDevice {
    public static final int PORT = 8090;
    /** Pause between two pushed tag batches while sending is on. */
    static final long PUSH_MS = 300;

    private final int type; // 1: 4 antennas, 2: 8, 3: 16
    private final String serial;
    private final Map<String, Integer> field = new LinkedHashMap<>();
    private final int[] powers = new int[16];
    private int antL = 0x0F, antH, q = 4, session;
    private String time;
    private boolean inventory;
    private ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** split: each frame goes out in two chunks 100 ms apart; cut: the second chunk never goes. */
    public volatile boolean split, cut;

    public TcpReaderDevice(int type, String serial) {
        this.type = type;
        this.serial = serial;
        Arrays.fill(powers, 30);
    }

    /** Puts a tag (EPC as hex text) in front of an antenna; it is reported while inventory runs. */
    public synchronized void putTag(String epc, int ant) {
        field.put(epc, ant);
    }

    public synchronized void clearTags() {
        field.clear();
    }

    public synchronized int[] getPowers() {
        return powers.clone();
    }

    public void start() throws IOException {
        for (int i = 0; server == null || server.isClosed(); i++) {
            server = new ServerSocket();
            server.setReuseAddress(true);
            try {
                server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
            } catch (java.net.BindException e) {
                // a link dropped a moment ago may still hold the port
                if (i == 40) throw e;
                server.close();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        final ServerSocket ss = server;
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    final Socket s = ss.accept();
                    clients.add(s);
                    Thread c = new Thread(() -> serve(s), "tcp-reader-conn");
                    c.setDaemon(true);
                    c.start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "tcp-reader-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Powers the device off: connections drop at once and the inventory state is lost. */
    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
        }
        for (Socket s : clients) {
            try {
                s.setSoLinger(true, 0);
                s.close();
            } catch (IOException e) {
            }
        }
        clients.clear();
        synchronized (this) {
            inventory = false;
        }
    }

    private int antennaCount() {
        return type == 1 ? 4 : type == 3 ? 16 : 8;
    }

    private boolean antennaOn(int ant) {
        return ant >= 1 && ant <= 8 ? (antL >> (ant - 1) & 1) == 1 : ant <= 16 && (antH >> (ant - 9) & 1) == 1;
    }

    private void serve(Socket s) {
        StringBuilder buf = new StringBuilder();
        Deque<String> pending = new ArrayDeque<>();
        boolean sending = false;
        long nextPush = 0;
        try {
            s.setTcpNoDelay(true);
            OutputStream out = s.getOutputStream();
            while (true) {
                String f = !pending.isEmpty() ? pending.poll()
                        : readFrame(s, buf, sending ? Math.max(1, nextPush - System.currentTimeMillis()) : 0);
                if (f == null) {
                    write(out, "10008", batch());
                    // Nothing else is written until the host has taken the batch (its 10008 reply).
                    long end = System.currentTimeMillis() + 2000;
                    String a;
                    while ((a = readFrame(s, buf, Math.max(1, end - System.currentTimeMillis()))) != null
                            && !"10008".equals(JSON.parseObject(a).getString("cmd"))) {
                        pending.add(a);
                    }
                    nextPush = System.currentTimeMillis() + PUSH_MS;
                    continue;
                }
                JSONObject jo = JSON.parseObject(f);
                String cmd = jo.getString("cmd");
                JSONObject data = jo.getJSONObject("data");
                JSONObject reply = new JSONObject();
                int status = 0;
                synchronized (this) {
                    switch (cmd) {
                        case "10001":
                            reply.put("type", type);
                            reply.put("antL", antL);
                            reply.put("antH", antH);
                            reply.put("q", q);
                            reply.put("session", session);
                            for (int i = 0; i < 16; i++) reply.put("ant" + (i + 1) + "Power", powers[i]);
                            break;
                        case "10002":
                            antL = data.getIntValue("antL");
                            antH = data.getIntValue("antH");
                            break;
                        case "10003":
                            for (int i = 0; i < antennaCount(); i++) powers[i] = data.getIntValue("ant" + (i + 1) + "Power");
                            break;
                        case "10004":
                            inventory = true;
                            break;
                        case "10005":
                            inventory = false;
                            sending = false;
                            break;
                        case "10006":
                            if (inventory && !sending) {
                                sending = true;
                                nextPush = System.currentTimeMillis() + PUSH_MS;
                            } else if (!inventory) {
                                status = -1;
                            }
                            break;
                        case "10007":
                            sending = false;
                            break;
                        case "10008":
                            continue; // a late reply to a batch
                        case "10009":
                            reply.put("serial", serial);
                            break;
                        case "1000A":
                            status = inventory ? -1 : 0;
                            break;
                        case "1000B":
                            time = data.getString("time");
                            break;
                        case "1000C":
                            q = data.getIntValue("q");
                            session = data.getIntValue("session");
                            break;
                        default:
                            status = -1;
                    }
                }
                reply.put("status", status);
                write(out, cmd, reply);
            }
        } catch (IOException e) {
            // host closed the link or stop() dropped it
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
            clients.remove(s);
        }
    }

    private synchronized JSONObject batch() {
        JSONArray epcs = new JSONArray();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Map.Entry<String, Integer> e : field.entrySet()) {
            if (!inventory || !antennaOn(e.getValue())) continue;
            JSONObject t = new JSONObject();
            t.put("epc", e.getKey());
            t.put("ant", e.getValue());
            t.put("readTime", now);
            epcs.add(t);
        }
        JSONObject d = new JSONObject();
        d.put("epcs", epcs);
        return d;
    }

    private void write(OutputStream out, String cmd, JSONObject data) throws IOException {
        JSONObject jo = new JSONObject();
        jo.put("cmd", cmd);
        jo.put("data", data);
        byte[] b = ("<" + jo.toJSONString() + ">").getBytes(StandardCharsets.UTF_8);
        int half = split || cut ? b.length / 2 : b.length;
        out.write(b, 0, half);
        out.flush();
        if (half == b.length || cut) return;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        out.write(b, half, b.length - half);
        out.flush();
    }

    /** Next "<...>" frame's text, or null when none came within waitMs (0: wait without limit). */
    private static String readFrame(Socket s, StringBuilder buf, long waitMs) throws IOException {
        InputStream in = s.getInputStream();
        byte[] chunk = new byte[4096];
        while (true) {
            int a = buf.indexOf("<"), b = buf.indexOf(">", a);
            if (a >= 0 && b > a) {
                String f = buf.substring(a + 1, b);
                buf.delete(0, b + 1);
                return f;
            }
            s.setSoTimeout((int) waitMs);
            int n;
            try {
                n = in.read(chunk);
            } catch (SocketTimeoutException e) {
                return null;
            }
            if (n < 0) throw new EOFException();
            buf.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
        }
    }
}
