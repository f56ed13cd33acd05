/*
 * Stand-in for the PTZ network camera that com.calvator.camera.CameraControl drives, which can't
 * be had here: its SOAP endpoints /control/PositioningControl-1 and /control/LensControl-1 on
 * 127.0.0.1, answering the rpc/encoded SOAP 1.1 calls the com.meldavik client stubs send
 * (getPosition, setVelocity, viewObject; zoom, focus, iris) in the form they deserialize, and its
 * /control/ScriptControl-1 endpoint (endScript, executeScript, deleteScript, queryScripts).
 *
 * The camera keeps its position: rotation x/y/z (pan, tilt, roll) and translation x/y/z (z is the
 * zoom), plus the focus and iris. setVelocity sets the speed of each component in units per
 * second, and the camera moves at that speed until the next call changes it; viewObject sets the
 * position and stops; zoom/focus/iris commands (0 stop, 1 and 2 the two directions, as in
 * CameraControl) move that axis at LENS_SPEED. getPosition returns the position reached now.
 * The scripts are the presets: endScript keeps the position reached under the script's name,
 * executeScript goes back to it and stops, deleteScript forgets it, queryScripts lists the names.
 * Every call is logged with the resulting position. Other operations answer a SOAP fault.
 *
 * Usage: java standin.camera.CameraStandIn [PORT]  (or -Dstandin.camera.port=PORT; default 49152)
 */
package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CameraStandIn
{
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String POSITIONING = "urn:schemas-meldavik-com:service:PositioningControl:1";
    private static final String LENS = "urn:schemas-meldavik-com:service:LensControl:1";
    private static final String SCRIPT = "urn:schemas-meldavik-com:service:ScriptControl:1";
    /** Speed of a lens axis (zoom, focus, iris) moved by a command, in units per second. */
    static final int LENS_SPEED = 1000;

    /** Position: rotation x, y, z, translation x, y, z (zoom), focus, iris. */
    private final double[] _position = new double[8];
    /** Speed of each position component, in units per second. */
    private final double[] _speed = new double[8];
    private long _time = System.currentTimeMillis();
    /** The scripts: the position each one goes to, by name. */
    private final Map<String, double[]> _scripts = new TreeMap<String, double[]>();
    private HttpServer _server;

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.camera.port", 49152);
        CameraStandIn camera = new CameraStandIn();
        camera.start(port);
        System.out.println("Camera stand-in on http://127.0.0.1:" + camera.getPort() + "/control/");
    }

    /** Starts serving on 127.0.0.1 at the port (0: any free port). */
    public void start(int port) throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/control/", this::handle);
        _server.start();
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    public void stop()
    {
        _server.stop(0);
    }

    /** The position reached now, in the order of the fields above. */
    public synchronized int[] getPosition()
    {
        move();
        int[] pos = new int[_position.length];
        for (int i = 0; i < pos.length; i++) {
            pos[i] = (int) Math.round(_position[i]);
        }
        return pos;
    }

    private void handle(HttpExchange ex) throws IOException
    {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element envelope = dbf.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element call = first(first(envelope, "Body"), null);
            String result = call(call.getNamespaceURI(), call.getLocalName(), call);
            body = "<ns1:" + call.getLocalName() + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                    + " xmlns:ns1=\"" + call.getNamespaceURI() + "\">" + result + "</ns1:" + call.getLocalName() + "Response>";
            System.out.println(call.getLocalName() + ": " + describe(getPosition()));
        } catch (Exception e) {
            status = 500;
            body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + e.getMessage()
                    + "</faultstring></soapenv:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Carries out an operation and returns the content of its response element. */
    private synchronized String call(String service, String op, Element call)
    {
        move();
        if (POSITIONING.equals(service) && op.equals("getPosition")) {
            return "<return xsi:type=\"ns1:Velocity\">" + xyz("translation", 3, _position) + xyz("rotation", 0, _position)
                    + "</return>";
        } else if (POSITIONING.equals(service) && op.equals("setVelocity")) {
            read(first(call, "velocity"), _speed);
            return "";
        } else if (POSITIONING.equals(service) && op.equals("viewObject")) {
            read(first(call, "velocity"), _position);
            java.util.Arrays.fill(_speed, 0, 6, 0);
            return "";
        } else if (LENS.equals(service) && (op.equals("zoom") || op.equals("focus") || op.equals("iris"))) {
            int axis = op.equals("zoom") ? 5 : op.equals("focus") ? 6 : 7;
            int command = Integer.parseInt(first(call, "command").getTextContent().trim());
            _speed[axis] = command == 0 ? 0 : command == 2 ? LENS_SPEED : -LENS_SPEED;
            return "";
        } else if (SCRIPT.equals(service) && op.equals("endScript")) {
            _scripts.put(first(call, "name").getTextContent(), _position.clone());
            return "";
        } else if (SCRIPT.equals(service) && op.equals("executeScript")) {
            double[] position = _scripts.get(first(call, "name").getTextContent());
            if (position == null) {
                throw new IllegalArgumentException("No script " + first(call, "name").getTextContent());
            }
            System.arraycopy(position, 0, _position, 0, _position.length);
            java.util.Arrays.fill(_speed, 0);
            return "<return xsi:type=\"xsd:int\">0</return>";
        } else if (SCRIPT.equals(service) && op.equals("deleteScript")) {
            _scripts.remove(first(call, "key").getTextContent());
            return "";
        } else if (SCRIPT.equals(service) && op.equals("queryScripts")) {
            StringBuilder list = new StringBuilder("<return xsi:type=\"ns1:ScriptList\">");
            for (String name : _scripts.keySet()) {
                list.append("<scripts xsi:type=\"ns1:Script\"><name xsi:type=\"xsd:string\">").append(name).append("</name></scripts>");
            }
            return list.append("<totalEntries xsi:type=\"xsd:int\">").append(_scripts.size()).append("</totalEntries></return>").toString();
        }
        throw new IllegalArgumentException("Operation " + op + " of " + service + " is not supported by this camera");
    }

    /** Moves each component on at its speed up to now. */
    private void move()
    {
        long now = System.currentTimeMillis();
        for (int i = 0; i < _position.length; i++) {
            _position[i] += _speed[i] * (now - _time) / 1000;
        }
        _time = now;
    }

    /** Reads a Velocity element into the rotation (0-2) and translation (3-5) of the values. */
    private static void read(Element velocity, double[] values)
    {
        String[] parts = {"rotation", "translation"};
        String[] axes = {"x", "y", "z"};
        for (int p = 0; p < 2; p++) {
            Element part = first(velocity, parts[p]);
            for (int a = 0; a < 3; a++) {
                Element value = part == null ? null : first(part, axes[a]);
                values[p * 3 + a] = value == null ? 0 : Integer.parseInt(value.getTextContent().trim());
            }
        }
    }

    private static String xyz(String name, int from, double[] values)
    {
        return "<" + name + " xsi:type=\"ns1:Xyz\"><x xsi:type=\"xsd:int\">" + Math.round(values[from]) + "</x>"
                + "<y xsi:type=\"xsd:int\">" + Math.round(values[from + 1]) + "</y>"
                + "<z xsi:type=\"xsd:int\">" + Math.round(values[from + 2]) + "</z></" + name + ">";
    }

    private static String describe(int[] p)
    {
        return "pan " + p[0] + ", tilt " + p[1] + ", roll " + p[2] + ", translation " + p[3] + "/" + p[4] + ", zoom " + p[5]
                + ", focus " + p[6] + ", iris " + p[7];
    }

    /** The first child element with the local name (any element if null), or null. */
    private static Element first(Element parent, String name)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
