// Stand-in for the sensor appliance's web server (a device, not rebuilt here): the HTTP interface
// the appliance viewer and the console talk to, on 127.0.0.1 only. /xmlQuery and /xmlWrite (and
// their .priv forms, behind HTTP Basic authentication) answer from an ApplianceStore; the plain
// URLs (camera stills and streams, menu images, logs, client address, backup and restore, CGIs and
// tests) answer from the same store. Built on the JDK's com.sun.net.httpserver.
package standin.appliance;

import com.calvator.parser.RaptorParser;
import com.calvator.util.avi.AVIEncoder;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UtcType;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbJPEGSeqFileSet;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The appliance's web server.
 */
public class ApplianceServer implements HttpHandler
{
    /** The realm of the Basic authentication challenge. */
    private static final String REALM = "Appliance";
    /** Lines per page of the event log. */
    private static final int ELOG_PAGE = 100;
    /** How long a reboot keeps the appliance from answering. */
    private static final long REBOOT_MS = 6000;

    private final ApplianceStore _store;
    private final HttpServer _server;
    /** Servers on the further HTTP ports the web server settings were given. */
    private final List<HttpServer> _moved = new CopyOnWriteArrayList<HttpServer>();
    private volatile long _downUntil;

    /**
     * Starts the appliance on 127.0.0.1; port 0 takes a free port.
     */
    public ApplianceServer(ApplianceStore store, int port) throws IOException
    {
        _store = store;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this);
        _server.setExecutor(Executors.newCachedThreadPool());
        _server.start();
        // the web server settings tell the port the appliance serves on
        synchronized (_store)
        {
            Variable web = _store.get("nbWebServer");
            if (web != null && web.getValue() instanceof StructType)
                ((StructType) web.getValue()).setUInt32("http_port", getPort());
        }
    }

    /** Also serves on the HTTP port the web server settings name, once a write has changed it. */
    private void followWebPort()
    {
        int port = 0;
        synchronized (_store)
        {
            Variable web = _store.get("nbWebServer");
            if (web != null && web.getValue() instanceof StructType)
                port = ((StructType) web.getValue()).getInt("http_port");
        }
        for (HttpServer server : _moved)
            if (server.getAddress().getPort() == port)
                return;
        if (port <= 0 || port == getPort())
            return;
        try
        {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", this);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            _moved.add(server);
        }
        catch (IOException e)
        {
            _store.log("system", "warn", "Web server cannot use port " + port + ": " + e.getMessage());
        }
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    public ApplianceStore getStore()
    {
        return _store;
    }

    public void stop()
    {
        _server.stop(0);
        for (HttpServer server : _moved)
            server.stop(0);
    }

    /**
     * Usage: ApplianceServer [port]; the port may also come from the system property
     * standin.port (default 8081).
     */
    public static void main(String[] args) throws IOException
    {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8081"));
        ApplianceServer server = new ApplianceServer(new ApplianceStore(), port);
        System.out.println("appliance stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    // ----------------------------------------------------------------------------------------

    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            if (System.currentTimeMillis() < _downUntil)
            {
                send(ex, 503, "text/plain", "rebooting\n");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            String user = user(ex);
            boolean priv = path.endsWith(".priv");

            if (priv && user == null)
            {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
                send(ex, 401, "text/plain", "authorization required\n");
            }
            else if (path.equals("/xmlQuery") || path.equals("/xmlQuery.priv"))
            {
                String query = params.get("QUERY");
                String privSet = _store.getPrivSetId(user);
                if (query == null)
                    send(ex, 200, "text/xml", "<variable-set privset=\"" + privSet + "\"/>\n");
                else
                {
                    countEventLogPages();
                    send(ex, 200, "text/xml", _store.query(query, privSet));
                }
            }
            else if (path.equals("/xmlWrite") || path.equals("/xmlWrite.priv"))
            {
                String write = params.get("WRITE");
                if (write == null)
                    send(ex, 400, "text/plain", "no WRITE\n");
                else
                {
                    // what the appliance does after a write is done before it answers
                    String results = _store.write(write, user);
                    linkRemotes();
                    send(ex, 200, "text/xml", results);
                }
                if (_store.takeReboot())
                    reboot();
                followWebPort();
            }
            else if (path.startsWith("/menu-images/"))
                sendIcon(ex, path.substring("/menu-images/".length()));
            else if (path.startsWith("/images/") && path.endsWith("/campic.jpg"))
                sendStill(ex, path.split("/"));
            else if (path.startsWith("/imgstreams/") && path.endsWith("/campic.jpg"))
                sendStream(ex, path.split("/"), params.get("interval"));
            else if (path.startsWith("/audiocapogg/") && path.endsWith(".ogg"))
                sendAudio(ex, path.substring("/audiocapogg/".length(), path.length() - 4));
            else if (path.startsWith("/imageavi/") && path.endsWith(".avi"))
                sendAvi(ex, path.substring("/imageavi/".length(), path.length() - 4));
            else if (path.equals("/graph.png"))
                sendGraph(ex, params);
            else if (path.equals("/elog.txt"))
                sendEventLog(ex, params);
            else if (path.equals("/syslog.txt"))
                send(ex, 200, "text/plain", join(_store.getEventLog()));
            else if (path.equals("/clienthost.xml"))
                sendClientHost(ex);
            else if (path.equals("/backup.cfg"))
                sendBackup(ex, params);
            else if (path.equals("/restore.cfg"))
                restore(ex);
            else if (path.startsWith("/cgi-bin/"))
                cgi(ex, path.substring("/cgi-bin/".length()), params, user);
            else if (path.equals("/modbusslavemap.txt"))
                send(ex, 200, "text/plain", modbusMap());
            else if (path.startsWith("/updatefile/"))
                updateFile(ex, path.substring("/updatefile/".length()));
            else if (path.equals("/test-email"))
                testEmail(ex, params.get("TARGET"));
            else if (path.equals("/testalertact"))
                sendFound(ex, params.get("ACT_ID"), "test alert action");
            else if (path.equals("/testperiodic"))
                sendFound(ex, params.get("ACT_ID"), "test periodic report");
            else
                send(ex, 404, "text/plain", "not found\n");
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            send(ex, 500, "text/plain", e + "\n");
        }
        finally
        {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getResponseCode());
            ex.close();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Requests

    /** The form fields of the URL's query and of a url-encoded body; a multipart body is left. */
    private static Map<String, String> params(HttpExchange ex) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        decode(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded")))
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), map);
        return map;
    }

    private static void decode(String form, Map<String, String> map)
    {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            // a query without a name=value pair (the backup's password) stands under its own text
            String value = URLDecoder.decode(eq < 0 ? pair : pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(name, value);
        }
    }

    /** The user id of valid Basic credentials, or null. */
    private String user(HttpExchange ex)
    {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
            return null;
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0)
            return null;
        NbUser user = _store.authenticate(pair.substring(0, colon), pair.substring(colon + 1));
        return (user != null) ? user.getUserId() : null;
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException
    {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int index = (type != null) ? type.indexOf("boundary=") : -1;
        byte[] body = ex.getRequestBody().readAllBytes();
        if (index < 0)
            return parts;
        byte[] delimiter = ("--" + type.substring(index + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0)
        {
            int headers = start + delimiter.length + 2;
            int end = indexOf(body, delimiter, headers);
            int blank = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            if (end < 0 || blank < 0 || blank > end)
                break;
            String head = new String(body, headers, blank - headers, StandardCharsets.ISO_8859_1);
            int name = head.indexOf("name=\"");
            if (name >= 0)
            {
                String field = head.substring(name + 6, head.indexOf('"', name + 6));
                byte[] data = new byte[end - 2 - (blank + 4)];
                System.arraycopy(body, blank + 4, data, 0, data.length);
                parts.put(field, data);
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from)
    {
        for (int i = from; i <= data.length - what.length; i++)
        {
            int j = 0;
            while (j < what.length && data[i + j] == what[j])
                j++;
            if (j == what.length)
                return i;
        }
        return -1;
    }

    // ----------------------------------------------------------------------------------------
    // Replies

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException
    {
        send(ex, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
        {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String join(List<String> lines)
    {
        StringBuilder buf = new StringBuilder();
        for (String line : lines)
            buf.append(line).append('\n');
        return buf.toString();
    }

    /** A menu icon, drawn in the format its name asks for, in a colour telling its state. */
    private static void sendIcon(HttpExchange ex, String name) throws IOException
    {
        String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase().replace("jpg", "jpeg");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 16, 16);
        g.setColor(name.contains("error") ? Color.RED : name.contains("unplug") || name.contains("disc")
            ? Color.GRAY : new Color(0, 150, 0));
        g.fillRoundRect(2, 2, 12, 12, 4, 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out))
        {
            send(ex, 404, "text/plain", "not found\n");
            return;
        }
        send(ex, 200, "image/" + format, out.toByteArray());
    }

    /** The camera named in /images/CAM/MODE/campic.jpg, or null. */
    private Variable camera(String[] path)
    {
        Variable cam = (path.length == 5) ? _store.get(path[2]) : null;
        return (cam != null && cam.isVariableClass("nbCamera")) ? cam : null;
    }

    private void sendStill(HttpExchange ex, String[] path) throws IOException
    {
        Variable cam = camera(path);
        if (cam == null)
            send(ex, 404, "text/plain", "no such camera\n");
        else
            send(ex, 200, "image/jpeg", picture(cam, path[3]));
    }

    /** A multipart/x-mixed-replace stream of stills, one each interval, until the client leaves. */
    private void sendStream(HttpExchange ex, String[] path, String interval) throws IOException
    {
        Variable cam = camera(path);
        if (cam == null)
        {
            send(ex, 404, "text/plain", "no such camera\n");
            return;
        }
        long pause = (interval != null) ? Math.max(100, Long.parseLong(interval)) : 1000;
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=campic");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try
        {
            while (true)
            {
                byte[] jpeg = picture(cam, path[3]);
                out.write(("--campic\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread.sleep(pause);
                if (System.currentTimeMillis() < _downUntil)
                    break;
            }
        }
        catch (IOException | InterruptedException e)
        {
            // the client has gone
        }
    }

    /** A still of the camera: its label, mode and the time, at the mode's resolution. */
    private byte[] picture(Variable cam, String mode) throws IOException
    {
        int width = 320, height = 240;
        String res, label;
        synchronized (_store)
        {
            res = resolution(cam, mode);
            label = String.valueOf(cam.getLabel());
        }
        if (res != null && res.matches("\\d+x\\d+"))
        {
            width = Integer.parseInt(res.substring(0, res.indexOf('x')));
            height = Integer.parseInt(res.substring(res.indexOf('x') + 1));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        long now = System.currentTimeMillis();
        g.setColor(new Color(40, 60, 90));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(90, 120, 160));
        int x = (int) ((now / 100) % width);
        g.fillRect(x, height / 3, width / 8, height / 3);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 16)));
        g.drawString(label, 8, height / 8);
        g.drawString(mode, 8, height / 8 * 2);
        g.drawString(String.format("%tF %<tT", now), 8, height - 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    /**
     * What the microphone of an enabled audio input hears, as Ogg Vorbis: the stand-in has no
     * microphone, so it is silence.
     */
    private void sendAudio(HttpExchange ex, String varid) throws IOException
    {
        Variable audio = _store.get(varid);
        DataType enabled = (audio != null && audio.isVariableClass("nbAudioIn")) ? audio.get("nbAudioIntEnable") : null;
        if (enabled == null || !"true".equals(enabled.getStringValue()))
        {
            send(ex, 404, "text/plain", "no such audio input\n");
            return;
        }
        try (InputStream in = ApplianceServer.class.getResourceAsStream("/standin/silence.ogg"))
        {
            send(ex, 200, "audio/ogg", in.readAllBytes());
        }
    }

    /**
     * The pictures of an alert's picture set as a Motion-JPEG AVI, made with the viewer's own
     * encoder (the appliance offers no signed AVI).
     */
    private void sendAvi(HttpExchange ex, String setId) throws IOException
    {
        Variable set = _store.get(setId);
        if (!(set instanceof NbJPEGSeqFileSet))
        {
            send(ex, 404, "text/plain", "no such picture set\n");
            return;
        }
        NbJPEGSeqFileSet jpegs = (NbJPEGSeqFileSet) set;
        Map<Long, byte[]> pictures = new HashMap<Long, byte[]>();
        AVIEncoder encoder = new AVIEncoder(false);
        for (int i = 0; i < jpegs.getNumFiles(); i++)
        {
            String[] url = jpegs.getURL(i).split("/");
            Variable cam = camera(url);
            byte[] jpeg = (cam != null) ? picture(cam, url[3]) : null;
            if (jpeg == null)
                continue;
            int[] size = AVIEncoder.getJPEGDim(jpeg);
            encoder.setDimensions(size[0], size[1]);
            pictures.put(jpegs.getCaptureTime(i), jpeg);
            encoder.addImageToEncoder(jpeg.length, jpegs.getCaptureTime(i), null);
        }
        ByteArrayOutputStream avi = new ByteArrayOutputStream();
        Exception[] failed = new Exception[1];
        try
        {
            encoder.encodeAVI(new AVIEncoder.AVIEncoderCallback()
            {
                public byte[] getImageBytes(long ts, Object tag) { return pictures.get(ts); }
                public void writeAVIBytes(byte[] b, int off, int len) { avi.write(b, off, len); }
                public void reportAVILength(long length) {}
                public void notify_complete() {}
                public void notifyException(Exception e) { failed[0] = e; }
            });
        }
        catch (AVIEncoder.AVIEncoderException e)
        {
            failed[0] = e;
        }
        if (failed[0] != null)
            send(ex, 500, "text/plain", failed[0] + "\n");
        else
            send(ex, 200, "video/avi", avi.toByteArray());
    }

    /** The resolution "WxH" the camera gives for a mode, by the mode's place in nbCameraModes. */
    private static String resolution(Variable cam, String mode)
    {
        DataType modes = cam.get("nbCameraModes");
        DataType res = cam.get("nbCameraModeRes");
        if (!(modes instanceof ListType) || !(res instanceof ListType))
            return null;
        List list = ((ListType) modes).getList();
        for (int i = 0; i < list.size() && i < ((ListType) res).size(); i++)
            if (mode.equals(((DataType) list.get(i)).getStringValue()))
                return ((ListType) res).getStringValue(i);
        return null;
    }

    /**
     * /graph.png?varid=V&tstart=S&tend=E&bgcolor=RRGGBB: the sensor's readings from S to E
     * seconds ago, drawn as a line.
     */
    private void sendGraph(HttpExchange ex, Map<String, String> params) throws IOException
    {
        Variable sensor = _store.get(params.get("varid"));
        if (sensor == null || !params.containsKey("tstart") || !params.containsKey("tend"))
        {
            send(ex, 404, "text/plain", "not found\n");
            return;
        }
        long now = System.currentTimeMillis();
        long from = now - Long.parseLong(params.get("tstart")) * 1000;
        long to = now - Long.parseLong(params.get("tend")) * 1000;
        List<ApplianceStore.Reading> readings = _store.getHistory(sensor.getId(), from, to);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (ApplianceStore.Reading r : readings)
        {
            min = Math.min(min, r.value.doubleValue());
            max = Math.max(max, r.value.doubleValue());
        }
        if (max - min < 1)
        {
            min -= 1;
            max += 1;
        }
        int width = 480, height = 240, left = 50, top = 20, bottom = height - 30, right = width - 10;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(params.containsKey("bgcolor") ? new Color(Integer.parseInt(params.get("bgcolor"), 16)) : Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.drawRect(left, top, right - left, bottom - top);
        g.drawString(String.valueOf(sensor.getLabel()), left, top - 5);
        g.drawString(String.format("%.1f", max), 5, top + 10);
        g.drawString(String.format("%.1f", min), 5, bottom);
        g.drawString(String.format("%tF %<tR", from), left, height - 10);
        g.drawString(String.format("%tF %<tR", to), right - 110, height - 10);
        g.setColor(Color.BLUE);
        int lastX = -1, lastY = -1;
        for (ApplianceStore.Reading r : readings)
        {
            int x = left + (int) ((Math.max(r.time, from) - from) * (right - left) / Math.max(1, to - from));
            int y = bottom - (int) ((r.value.doubleValue() - min) * (bottom - top) / (max - min));
            if (lastX >= 0)
            {
                g.drawLine(lastX, lastY, x, lastY);
                g.drawLine(x, lastY, x, y);
            }
            lastX = x;
            lastY = y;
        }
        if (lastX >= 0)
            g.drawLine(lastX, lastY, right, lastY);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** /elog.txt[?page=N][&action=clearall|info]: a page of the event log, newest page first. */
    private void sendEventLog(HttpExchange ex, Map<String, String> params) throws IOException
    {
        String action = params.get("action");
        if ("clearall".equals(action))
            _store.clearEventLog();
        if ("info".equals(action))
        {
            send(ex, 200, "text/plain", "");
            return;
        }
        List<String> lines = _store.getEventLog();
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 0;
        int to = Math.max(0, lines.size() - page * ELOG_PAGE);
        send(ex, 200, "text/plain", join(lines.subList(Math.max(0, to - ELOG_PAGE), to)));
    }

    /** The pages the event log has now (at least 1), in nbEventLogSettings as the viewer reads them. */
    private void countEventLogPages()
    {
        synchronized (_store)
        {
            Variable settings = _store.get("nbEventLogSettings");
            if (settings != null && settings.getValue() instanceof StructType)
                ((StructType) settings.getValue()).setUInt32("pages", Math.max(1, (_store.getEventLog().size() + ELOG_PAGE - 1) / ELOG_PAGE));
        }
    }

    /** The client's own address, as the appliance sees it. */
    private static void sendClientHost(HttpExchange ex) throws IOException
    {
        InetAddress client = ex.getRemoteAddress().getAddress();
        send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<variable-set>"
            + "<variable varid=\"ipaddr\"><string-val>" + client.getHostAddress() + "</string-val></variable>"
            + "<variable varid=\"hostname\"><string-val>" + client.getHostName() + "</string-val></variable>"
            + "</variable-set>\n");
    }

    /**
     * The configuration backup: a first line with the digest of the password it is sealed with,
     * then the store as a variable set.
     */
    private void sendBackup(HttpExchange ex, Map<String, String> params) throws IOException
    {
        String pwd = params.containsKey("pwd") ? params.get("pwd") : "";
        if (!params.containsKey("pwd") && params.size() == 1)
            pwd = params.keySet().iterator().next();
        send(ex, 200, "application/octet-stream", ("#pwd " + digest(pwd) + "\n" + _store.toXml())
            .getBytes(StandardCharsets.UTF_8));
    }

    /** Restores a backup made with the same password, then reboots. */
    private void restore(HttpExchange ex) throws IOException
    {
        Map<String, byte[]> parts = multipart(ex);
        byte[] data = parts.get("restorecfg");
        String pwd = parts.containsKey("pwd") ? new String(parts.get("pwd"), StandardCharsets.UTF_8) : "";
        String text = (data != null) ? new String(data, StandardCharsets.UTF_8) : "";
        int eol = text.indexOf('\n');
        if (eol < 0 || !text.substring(0, eol).equals("#pwd " + digest(pwd)))
        {
            send(ex, 200, "text/plain", "restore failed: bad file or password\n");
            return;
        }
        try
        {
            _store.load(RaptorParser.parseVariableSet(new ByteArrayInputStream(data, eol + 1, data.length - eol - 1)));
        }
        catch (com.calvator.parser.ParserException e)
        {
            send(ex, 200, "text/plain", "restore failed: " + e.getMessage() + "\n");
            return;
        }
        send(ex, 200, "text/plain", "restore done, rebooting\n");
        reboot();
    }

    private static String digest(String pwd)
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8)))
                buf.append(String.format("%02x", b));
            return buf.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Stops answering for a while, then comes back with a new start-up time. */
    private void reboot()
    {
        _store.log("system", "info", "Appliance rebooting");
        _downUntil = System.currentTimeMillis() + REBOOT_MS;
        Variable base = _store.get("nbBaseEnclosure");
        if (base != null)
            synchronized (_store)
            {
                base.put("nbStartupTime", new UtcType(_downUntil / 1000));
            }
    }

    /** The CGIs: support commands, upgrades and the rest, each from the store. */
    private void cgi(HttpExchange ex, String name, Map<String, String> params, String user) throws IOException
    {
        String cmd = params.get("cmdid");
        if (name.equals("nbSupportCGI") && "reboot".equals(cmd))
        {
            send(ex, 200, "text/plain", "rebooting\n");
            reboot();
        }
        else if (name.equals("nbSupportCGI") && "ntpdate".equals(cmd))
        {
            _store.syncClock();
            _store.log("system", "info", "Clock set from the time server");
            send(ex, 200, "text/plain", "OK\n");
        }
        else if (name.equals("nbUpgradeCGI") || name.equals("nbLanguageUpdCGI")
            || name.equals("nbIPConfigUpdCGI") || name.equals("nbOIDSUpdCGI"))
        {
            // an uploaded file the appliance takes in; an upgrade installs its images, then reboots
            Map<String, byte[]> parts = multipart(ex);
            int size = 0;
            for (byte[] part : parts.values())
                size += part.length;
            _store.log("system", "info", name + " received " + size + " bytes from " + (user != null ? user : "guest"));
            boolean upgrade = name.equals("nbUpgradeCGI") && size > 0;
            if (upgrade)
            {
                install(parts);
                reboot();
            }
            send(ex, 200, "text/plain", upgrade ? "OK, rebooting\n" : size > 0 ? "OK\n" : "no file\n");
        }
        else if (name.equals("nbPPPDialoutNowCGI") && !_store.getVariables("nbPPPInterface").isEmpty())
        {
            _store.log("system", "info", "PPP dial-out " + params.get("action"));
            // a dial-out connects at once; a cancel hangs up
            boolean dial = "dialout".equals(params.get("action"));
            synchronized (_store)
            {
                for (Variable status : _store.getVariables("nbPPPInterfaceStatus"))
                    if (status.getValue() instanceof StructType)
                    {
                        ((StructType) status.getValue()).setUInt32("modem_status", dial ? 2 : 0);
                        ((StructType) status.getValue()).putBool("immediate_dialout_active", dial);
                    }
            }
            send(ex, 200, "text/plain", "OK\n");
        }
        else if (name.equals("nbModemStatusCGI") && "gsmquery".equals(cmd) && _store.get(params.get("varid")) != null)
        {
            // the signal of the modem the SMS settings name: "GSMSIG: quality - level"
            DataType signal = null;
            synchronized (_store)
            {
                DataType modemId = _store.get(params.get("varid")).get("nbModemID");
                Variable modem = (modemId != null) ? _store.get(modemId.getStringValue()) : null;
                signal = (modem != null) ? modem.get("nbGsmSignal") : null;
            }
            if (signal instanceof StructType)
                send(ex, 200, "text/plain", "GSMSIG: " + ((StructType) signal).getStringValue("quality") + " - "
                    + ((StructType) signal).getStringValue("level") + "\n");
            else
                send(ex, 200, "text/plain", "NO MODEM\n");
        }
        else if (name.equals("nbCCReportCGI") || name.equals("nbUPNPEventCGI"))
        {
            _store.log("system", "info", name + " " + ex.getRequestURI().getRawQuery());
            send(ex, 200, "text/plain", "OK\n");
        }
        else
            send(ex, 404, "text/plain", "not found\n");
    }

    /**
     * Installs the firmware images of an upgrade: an image names its kind and version in its
     * first lines ("image=root" or "image=boot", "version=V4_3_0_200"), which the appliance then
     * reports as its application or boot version.
     */
    private void install(Map<String, byte[]> parts) throws IOException
    {
        Variable base = _store.get("nbBaseEnclosure");
        for (byte[] part : parts.values())
        {
            Properties image = new Properties();
            image.load(new ByteArrayInputStream(part));
            String field = "root".equals(image.getProperty("image")) ? "appversion" : "boot".equals(image.getProperty("image")) ? "bootversion" : null;
            if (base != null && field != null && image.getProperty("version") != null)
                synchronized (_store)
                {
                    ((StructType) base.get("nbProductData")).setString(field, image.getProperty("version"));
                    _store.log("system", "info", "Firmware " + image.getProperty("version") + " installed (" + field + ")");
                }
        }
    }

    /**
     * The Modbus slave map as text: each pod of nbModbusSlaveDeviceMap (by its guid) with its
     * slave address, then the registers of its sensors.
     */
    private String modbusMap()
    {
        StringBuilder buf = new StringBuilder();
        synchronized (_store)
        {
            Variable map = _store.get("nbModbusSlaveDeviceMap");
            List pods = (map != null && map.getValue() instanceof ListType) ? ((ListType) map.getValue()).getList() : List.of();
            for (Object o : pods)
            {
                StructType pod = (StructType) o;
                String guid = pod.getStringValue("nbEncID");
                String label = guid;
                for (Variable enc : _store.getVariables("nbEnclosure"))
                    if (guid.equals(enc.getGuid()))
                        label = enc.getLabel();
                int addr = pod.getInt("nbSlaveAddr");
                buf.append(String.format("Slave %s  %s%n", (addr > 0) ? String.valueOf(addr) : "-", label));
                Variable sensors = _store.get(pod.getStringValue("nbSensorMapID"));
                List regs = (sensors != null && sensors.getValue() instanceof ListType) ? ((ListType) sensors.getValue()).getList() : List.of();
                for (Object r : regs)
                {
                    StructType reg = (StructType) r;
                    Variable sensor = _store.get(reg.getStringValue("nbSensorID"));
                    buf.append(String.format("  %5d  %2d  %-2s  %s%n", reg.getInt("nbRegisterID"), reg.getInt("nbDataLength"),
                        reg.getStringValue("nbRegisterAccess"), (sensor != null) ? sensor.getLabel() : reg.getStringValue("nbSensorID")));
                }
            }
        }
        return buf.toString();
    }

    /** /updatefile/ID: the data of a file object the client created, in a multipart upload. */
    private void updateFile(HttpExchange ex, String varid) throws IOException
    {
        byte[] data = multipart(ex).get("FILEOBJ");
        if (data != null && _store.updateFile(varid, data.length))
            send(ex, 200, "text/plain", "OK\n");
        else
            send(ex, 404, "text/plain", "no such file object\n");
    }

    /**
     * The remote links: for a new link, or one whose settings were written (the store drops its
     * status then), the appliance asks the remote appliance, as the link's user, for its pods and
     * keeps what it finds in the link's status variable (ID_STATUS); the status of a removed link
     * goes with it. A pod shared through a removed link belongs to a link that shares its remote
     * pod again.
     */
    private void linkRemotes()
    {
        for (Variable cfg : _store.getVariables("nbRmtLinkCfg"))
            if (_store.get(cfg.getId() + NbRmtLinkStatus.VARID_SUFFIX) == null && cfg.getValue() instanceof StructType)
                _store.put(remoteStatus(cfg.getId(), (StructType) cfg.getValue()));
        for (Variable status : _store.getVariables("nbRmtLinkStatus"))
            if (_store.get(status.getId().substring(0, status.getId().length() - NbRmtLinkStatus.VARID_SUFFIX.length())) == null)
                _store.remove(status.getId());
        synchronized (_store)
        {
            for (Variable enc : _store.getVariables("nbEnclosure"))
                if (enc.get("nbRmtLinkObjectID") != null && _store.get(enc.getStringValue("nbRmtLinkCfgID")) == null)
                    for (Variable cfg : _store.getVariables("nbRmtLinkCfg"))
                    {
                        DataType shared = (cfg.getValue() instanceof StructType) ? ((StructType) cfg.getValue()).get("encids") : null;
                        if (shared instanceof ListType && ((ListType) shared).getList().contains(enc.get("nbRmtLinkObjectID")))
                            enc.put("nbRmtLinkCfgID", new VaridType(cfg.getId()));
                    }
        }
    }

    /** The status of a link: the remote's pods (those with a camera apart), label and serial number. */
    private static Variable remoteStatus(String cfgId, StructType cfg)
    {
        StructType status = new StructType();
        status.setString("url", cfg.getStringValue("url"));
        VaridListType encs = new VaridListType(), cameras = new VaridListType();
        NlsStringListType labels = new NlsStringListType();
        try
        {
            HttpURLConnection http = (HttpURLConnection) new URL(cfg.getStringValue("url") + "/xmlQuery.priv").openConnection();
            DataType pass = cfg.get("password");
            String user = cfg.getStringValue("userid") + ":" + ((pass != null) ? pass.getStringValue() : "");
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            http.setDoOutput(true);
            http.getOutputStream().write(("QUERY=" + URLEncoder.encode("<variable-query><type-class-query class=\"nbEnclosure\"/>"
                + "<type-class-query class=\"nbCamera\"/></variable-query>", StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            VariableSet remote = RaptorParser.parseVariableSet(http.getInputStream());
            for (Variable enc : remote.getVariableList(NbEnclosure.class))
            {
                encs.add(new VaridType(enc.getId()));
                labels.add(new NlsStringType(enc.getLabel()));
                if (enc.getId().equals("nbBaseEnclosure"))
                {
                    status.setString("label", enc.getLabel());
                    status.setString("serial_num", enc.getStringValue("nbSerialNum"));
                }
            }
            for (Variable cam : remote.getVariableList(NbCamera.class))
                cameras.add(new VaridType(cam.getStringValue("nbEncID")));
            status.setString("linkstat", "connected");
        }
        catch (IOException | com.calvator.parser.ParserException e)
        {
            status.setString("linkstat", "failed");
        }
        status.put("avail_encids", encs);
        status.put("avail_enc_lbls", labels);
        status.put("avail_camera_encids", cameras);
        return new Variable(cfgId + NbRmtLinkStatus.VARID_SUFFIX, "/nbRmtLinkStatus", status);
    }

    /** The test mail goes out only when the store names an SMTP server. */
    private void testEmail(HttpExchange ex, String target) throws IOException
    {
        boolean ok = false;
        for (Variable smtp : _store.getVariables("nbSMTPSettings"))
            for (int i = 0; smtp.getValue() instanceof StructType && i < 2; i++)
            {
                DataType mail = ((StructType) smtp.getValue()).get("mail_" + i);
                String server = (mail instanceof StructType) ? ((StructType) mail).getStringValue("hostname") : null;
                ok |= server != null && server.length() > 0;
            }
        ok &= target != null && target.indexOf('@') > 0;
        _store.log("smtp", ok ? "info" : "warn", "test e-mail to " + target + (ok ? " sent" : " failed"));
        send(ex, 200, "text/plain", ok ? "SENDRESULT: OK\n" : "SENDRESULT: FAILED\n");
    }

    /** 200 when the variable the test names is in the store, else 404. */
    private void sendFound(HttpExchange ex, String varid, String what) throws IOException
    {
        if (varid != null && _store.get(varid) != null)
        {
            _store.log("system", "info", what + " " + varid);
            send(ex, 200, "text/plain", "OK\n");
        }
        else
            send(ex, 404, "text/plain", "not found\n");
    }
}
