// Stand-in for the lamp-control SOAP web service (RCLService.asmx, namespace http://tempuri.org/, SOAP 1.2/1.1).
// It commands no lamps: users and devices come from a text file and change in memory only.
// Run: java stubs/service/rclservice/RCLService.java [port=6004] [datafile=stubs/service/users.txt] [apkVersion=1]
package rclservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RCLService {
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";

    private static class Device {
        String owner, code, name;
        int state, flag;  // state: Lamp.DeviceState ordinal; flag 1 shows the lamp off
    }

    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, String> positions = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final int apkVer;
    private HttpServer server;

    private RCLService(File data, int apkVer) throws IOException {
        this.apkVer = apkVer;
        int n = 0;
        for (String line : Files.readAllLines(data.toPath(), UTF_8)) {
            n++;
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            boolean user = f[0].equals("user") && f.length == 3;
            if (!user && !(f[0].equals("device") && f.length == 6 && (f[4] + f[5]).matches("\\d+"))) {
                throw new IOException(data + ":" + n + ": bad line: " + line);
            }
            if (user) {
                users.put(f[1], f[2]);
                continue;
            }
            Device d = new Device();
            d.owner = f[1];
            d.code = f[2];
            d.name = f[3];
            d.state = Integer.parseInt(f[4]);
            d.flag = Integer.parseInt(f[5]);
            devices.put(d.code, d);
        }
    }

    public static void main(String[] args) throws IOException {
        RCLService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 6004,
                new File(args.length > 1 ? args[1] : "stubs/service/users.txt"),
                args.length > 2 ? Integer.parseInt(args[2]) : 1);
        System.out.println("RCLService stand-in on http://127.0.0.1:" + s.port() + "/RCLService.asmx");
    }

    /** Port 0 picks a free port; see port(). */
    public static RCLService start(int port, File data, int apkVer) throws IOException {
        final RCLService s = new RCLService(data, apkVer);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    s.handle(ex);
                } finally {
                    ex.close();
                }
            }
        });
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Last uploaded position of a code as "x,y,z", or null. */
    public synchronized String position(String code) {
        return positions.get(code);
    }

    /** Answered calls in order, e.g. "TurnOnLamp {strDevCode=L001}". */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/app.apk")) {
            log("GET /app.apk");
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (method.equals("POST") && path.equalsIgnoreCase("/RCLService.asmx")) {
            soap(ex);
        } else {
            // Every request other than GET /app.apk or a POST to the .asmx path gets a plain-text
            // 404 here. That includes a GET of /RCLService.asmx or of its ?WSDL, which an .asmx
            // service by default answers with a help page or a WSDL document.
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + method + " " + path).getBytes(UTF_8));
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        boolean v12 = !String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("text/xml");
        String op;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());  // throws on fatal errors, prints nothing
            Element env = db.parse(ex.getRequestBody()).getDocumentElement();
            if (SOAP12.equals(env.getNamespaceURI())) v12 = true;
            if (SOAP11.equals(env.getNamespaceURI())) v12 = false;
            Element body = null;
            for (Element e : children(env)) if ("Body".equals(e.getLocalName())) body = e;
            // The operation is taken from the first element inside Body, and the SOAPAction header
            // is never read. A call with a missing or mismatched action therefore still succeeds
            // here, unlike an .asmx service, which by default routes SOAP 1.1 calls by that header
            // and faults on an unknown one.
            Element opEl = children(body).get(0);
            op = opEl.getLocalName();
            for (Element e : children(opEl)) p.put(e.getLocalName(), e.getTextContent());
        } catch (Exception e) {  // not XML, no Body or no operation element
            fault(ex, v12, "bad SOAP request: " + e);
            return;
        }
        Map<String, String> r = answer(op, p, ex.getRequestHeaders().getFirst("Host"));
        if (r == null) {
            fault(ex, v12, "unknown operation: " + op);
            return;
        }
        StringBuilder x = new StringBuilder("<" + op + "Response xmlns=\"http://tempuri.org/\">");
        for (Map.Entry<String, String> e : r.entrySet()) {
            x.append('<').append(e.getKey()).append('>').append(esc(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        reply(ex, v12, 200, x.append("</").append(op).append("Response>").toString());
    }

    /** The reply fields of one call, result first; null for an unknown operation. */
    private synchronized Map<String, String> answer(String op, Map<String, String> p, String host) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put(op + "Result", "0");
        String user = p.getOrDefault("strUserName", ""), code = p.getOrDefault("strDevCode", "");
        String pwd = users.get(user), err = "";
        Device d = devices.get(code);
        switch (op) {
            case "Login":
                if (pwd == null) err = "用户不存在：" + user;
                else if (!pwd.equals(p.get("strPwd"))) err = "密码错误";
                break;
            case "GetDeviceList":
                StringBuilder j = new StringBuilder("[");
                for (Device x : devices.values()) {
                    if (!x.owner.equals(user)) continue;
                    if (j.length() > 1) j.append(',');
                    j.append("{\"devCode\":").append(json(x.code)).append(",\"devName\":").append(json(x.name))
                            .append(",\"devState\":").append(x.state).append(",\"onOffFlag\":").append(x.flag).append('}');
                }
                r.put("strJson", j.append(']').toString());
                if (pwd == null) err = "用户不存在：" + user;
                break;
            case "TurnOnLamp":
            case "TurnOffLamp":
                if (d == null) {
                    err = "设备不存在：" + code;
                } else {
                    boolean on = op.equals("TurnOnLamp");
                    d.state = on ? 5 : 0;  // HE : FEN
                    d.flag = on ? 0 : 1;
                }
                break;
            case "UploadDeviceGPSPos":  // any code: the phone sends its own IMEI
                positions.put(code, p.get("x") + "," + p.get("y") + "," + p.get("z"));
                break;
            case "UpdateUserPassword":
                String np = p.getOrDefault("strNewPwd", "");
                if (pwd == null) err = "用户不存在：" + user;
                else if (!pwd.equals(p.get("strOldPwd"))) err = "原密码错误";
                else if (np.isEmpty()) err = "新密码不能为空";
                else users.put(user, np);
                break;
            case "GetApkUpgradeInfo":
                r.put("nApkVer", String.valueOf(apkVer));
                r.put("strApkUrl", "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/app.apk");
                r.put("strApkDesc", "版本 " + apkVer + "：修复已知问题，提升稳定性");
                break;
            default:
                return null;
        }
        if (!err.isEmpty()) r.put(op + "Result", "-1");
        r.put("strError", err);
        log(op + " " + p + " -> " + r.get(op + "Result") + (err.isEmpty() ? "" : " " + err));
        return r;
    }

    private synchronized void log(String line) {
        calls.add(line.replaceFirst(" -> .*", ""));
        System.out.println(line);
    }

    private static List<Element> children(Node n) {
        List<Element> l = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
        return l;
    }

    private void fault(HttpExchange ex, boolean v12, String msg) throws IOException {
        log("Fault: " + msg);
        reply(ex, v12, 500, v12
                ? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
                        + "<soap:Text xml:lang=\"en\">" + esc(msg) + "</soap:Text></soap:Reason></soap:Fault>"
                : "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(msg) + "</faultstring></soap:Fault>");
    }

    private static void reply(HttpExchange ex, boolean v12, int status, String body) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + (v12 ? SOAP12 : SOAP11)
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
        send(ex, status, (v12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8", xml.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    /** Not a real installable APK: a tiny zip with a placeholder manifest entry, enough to download. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("placeholder manifest, versionCode " + apkVer + "\n").getBytes(UTF_8));
            z.closeEntry();
        }
        return b.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(String s) {  // data-file names hold no whitespace or control characters
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
