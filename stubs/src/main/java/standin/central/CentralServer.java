// Stand-in for the central server the console (NBApp -t nbc) talks to, which commands the appliances
// and is not rebuilt: plain HTTP on 127.0.0.1 (JDK com.sun.net.httpserver). It answers
// /startup.html, /bcinfo.txt, the /nbc/compress/... servlets with object streams written by the
// client's own encoder (com.calvator.xfer.Encoder), each in the order its requester reads them, and
// the held-open event stream /nbc/event/login. Everything is answered from the CentralModel in
// memory, seeded from standin/central.xml; writes change it and are announced on the event streams.
package standin.central;

import com.apc.botzware.interfaces.nbVarBoolean;
import com.apc.botzware.interfaces.nbVarDouble;
import com.apc.botzware.interfaces.nbVarInt32;
import com.apc.botzware.interfaces.nbVarInt64;
import com.apc.botzware.interfaces.nbVarString;
import com.apc.botzware.interfaces.nbVarUInt32;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.botzware.interfaces.nbVarVarID;
import com.apc.botzware.interfaces.nbVarList;
import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.isxc.util.HostUtils;
import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.apc.isxc.util.XmlUtils;
import com.apc.isxc.license.LicenseEvent;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;
import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.alert.AlertClip;
import com.apc.varlib.model.alert.AlertMap;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.DeviceImageSet;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.apc.varlib.model.devices.impl.DeviceImpl;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.Role;
import com.apc.varlib.model.sensors.NumberSensor;
import com.apc.varlib.model.sensors.NumberSensorHistory;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorHistory;
import com.apc.varlib.model.sensors.SensorSet;
import com.apc.varlib.model.sensors.SensorType;
import com.apc.varlib.model.sensors.StateSensorHistory;
import com.apc.varlib.model.sensors.StringSensorHistory;
import com.apc.varlib.model.usergroup.Group;
import com.apc.varlib.model.usergroup.User;
import com.calvator.gui.nbc.filters.CrawlersSensorFilter;
import com.calvator.gui.nbc.filters.DryContactSensorFilter;
import com.calvator.gui.nbc.filters.ExternalSensorFilter;
import com.calvator.gui.nbc.filters.InternalSensorFilter;
import com.calvator.gui.nbc.filters.MiscSensorFilter;
import com.calvator.gui.nbc.filters.SensorFilter;
import com.calvator.model.alert.AlertEvent;
import com.calvator.model.alert.DeleteAlertEvent;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.model.export.ExportConfig;
import com.calvator.model.image.NbImage;
import com.calvator.model.map.CustomMap;
import com.calvator.model.map.MapBackgroundImage;
import com.calvator.model.map.MapThreshold;
import com.calvator.model.report.ReportEntry;
import com.calvator.model.report.ReportEvent;
import com.calvator.model.common.SchedulerEvent;
import com.calvator.model.server.ServerCapabilities;
import com.calvator.model.serveradmin.PrivateNetworkSettings;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.model.usergroup.DeviceFilterEvent;
import com.calvator.util.EnabledDates;
import com.calvator.util.NBHost;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpUtils;
import com.calvator.parser.variable.LocationData;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.Variable;
import com.calvator.request.BotzRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.PolicyClassRequester;
import com.calvator.request.SensorListLiteRequester;
import com.calvator.request.Requester;
import com.calvator.util.Pair;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.Encoder;
import com.calvator.xfer.events.DeviceGroupEvent;
import com.calvator.xfer.events.ForceLogoutEvent;
import com.calvator.xfer.events.KeepAliveEvent;
import com.calvator.xfer.events.ServerShutdownEvent;
import com.calvator.xfer.events.UpdateRoleLicensingEvent;
import com.calvator.xfer.events.UserGroupEvent;
import com.calvator.xfer.settings.IfConfig;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.calvator.xfer.settings.RequestContainer;
import com.calvator.xfer.settings.ResultContainer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * The central server stand-in. Start: <tt>java standin.central.CentralServer [PORT]</tt>; the port
 * comes from the argument, else the system property <tt>standin.port</tt>, else 8082.
 */
public class CentralServer
{
    public static final int DEFAULT_PORT = 8082;
    /** A held-open event stream gets a keep-alive when it has been quiet this long (ms). */
    private static final long KEEP_ALIVE = 10000;
    private static final Object END_OF_STREAM = new Object();
    /** the server's log: one line per request */
    private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(CentralServer.class);

    private final CentralModel _model;
    private final HttpServer _server;
    /** the route to the appliances, which also serves them on their addresses */
    private final ApplianceTransport _appliances;
    /** the appliance firmware the server holds */
    private final UpdateStore _updates;
    /** identifies this run of the server to the heartbeat: a new value means the server restarted */
    private final long _startTime = System.currentTimeMillis();
    private final List<Session> _sessions = new CopyOnWriteArrayList<Session>();
    private int _nextSession;

    /** the administrators' held-open streams of the server's log */
    private final List<Session> _logSessions = new CopyOnWriteArrayList<Session>();
    /** the server's recent log, for its page */
    private final List<org.apache.log4j.spi.LoggingEvent> _log = new java.util.LinkedList<org.apache.log4j.spi.LoggingEvent>();
    /** keeps the server's log and hands it to the log streams */
    private final org.apache.log4j.AppenderSkeleton _logAppender = new org.apache.log4j.AppenderSkeleton()
    {
        protected void append(org.apache.log4j.spi.LoggingEvent event)
        {
            synchronized (_log)
            {
                _log.add(event);
                if (_log.size() > 200)
                {
                    _log.remove(0);
                }
            }
            for (Session s : _logSessions)
            {
                s._events.add(event);
            }
        }

        public void close()
        {
        }

        public boolean requiresLayout()
        {
            return false;
        }
    };

    /** The servlets: each writes its reply (or its failure) for the request. */
    private interface Servlet
    {
        void serve(Request r) throws Exception;
    }

    private final Map<String, Servlet> _servlets = new HashMap<String, Servlet>();
    /** the user name of each login session, by the session cookie the login handed out */
    private final Map<String, String> _logins = new java.util.concurrent.ConcurrentHashMap<String, String>();

    public CentralServer(CentralModel model, int port) throws IOException
    {
        _model = model;
        // the texts of the messages it builds (HttpUtils' return codes)
        com.calvator.nls.NLS.addBundle("com.calvator.util.util");
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.setExecutor(Executors.newCachedThreadPool());
        _server.createContext("/", this::handle);
        // this process is the server: the requesters it runs go to its appliances' stores
        _appliances = new ApplianceTransport(model);
        Requester.setBotServiceRequestTransport(_appliances);
        _updates = new UpdateStore(model);
        // the roles this process's own checks look up are the model's
        for (Role role : model.roles)
        {
            Role.replicateRole(role);
        }
        addServlets();
        LOG.addAppender(_logAppender);
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
        final CentralServer server = new CentralServer(load(), port);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("central server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    /** @return the XStream that reads the seed file: the model's objects, in short forms */
    static XStream createSeedXStream()
    {
        XStream xstream = XmlUtils.createXStream();
        VarUtils.optimize(xstream);
        xstream.allowTypesByWildcard(new String[] { "standin.**" });
        xstream.setMode(XStream.NO_REFERENCES);
        xstream.alias("central", CentralModel.class);
        for (Class<?> c : new Class<?>[] { HostImpl.class, ReportEntry.class, CustomMap.class, MapThreshold.class,
            DeviceFilter.class, NbImage.class, MapBackgroundImage.class, IfConfig.class, PrivateNetworkSettings.class })
        {
            xstream.alias(c.getSimpleName(), c);
        }
        xstream.aliasField("id", PersistentImpl.class, "_id");
        xstream.aliasField("classPath", PersistentImpl.class, "_classPath");
        xstream.aliasField("value", PersistentImpl.class, "_value");
        xstream.aliasField("fields", nbVarStruct.class, "_fields");
        xstream.aliasField("items", nbVarList.class, "_items");
        xstream.aliasField("name", Role.class, "_name");
        xstream.aliasField("permissions", Role.class, "_permissions");
        xstream.aliasField("licensed", Role.class, "_licensed");
        xstream.aliasField("core", Role.class, "_core");
        xstream.aliasField("groupRoles", DeviceGroup.class, "_groupRoles");
        xstream.aliasField("userRoles", DeviceGroup.class, "_userRoles");
        xstream.aliasField("host", BotImpl.class, "_host");
        xstream.aliasField("clips", Alert.class, "_clips");
        // <nbVarString>text</nbVarString>, <Group>Operators</Group>;
        // <slot name="nbLabel"><value class="nbVarString">...</value></slot>
        xstream.omitField(nbVarValue.class, "_isNull");
        final Map<Class<?>, Function<String, Object>> values = new HashMap<Class<?>, Function<String, Object>>();
        values.put(nbVarBoolean.class, v -> VarUtils.makeBoolean(Boolean.parseBoolean(v)));
        values.put(nbVarDouble.class, v -> VarUtils.makeDouble(Double.parseDouble(v)));
        values.put(nbVarInt32.class, v -> VarUtils.makeInt32(Integer.parseInt(v)));
        values.put(nbVarInt64.class, v -> VarUtils.makeInt64(Long.parseLong(v)));
        values.put(nbVarUInt32.class, v -> VarUtils.makeUInt32(Long.parseLong(v)));
        values.put(nbVarString.class, VarUtils::makeString);
        values.put(nbVarVarID.class, VarUtils::makeVarID);
        values.put(Permission.class, Permission::createPermission);
        values.put(Group.class, Group::new);
        xstream.registerConverter(new Converter()
        {
            public boolean canConvert(Class type)
            {
                return values.containsKey(type);
            }

            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
            {
                writer.setValue(source instanceof Group ? ((Group)source).getName() : source.toString());
            }

            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
            {
                return values.get(context.getRequiredType()).apply(reader.getValue());
            }
        });
        xstream.registerLocalConverter(PersistentImpl.class, "_slots", new NamedMapConverter(LinkedHashMap.class, xstream.getMapper(), "slot",
            "name", String.class, "value", nbVarValue.class, true, false, xstream.getConverterLookup()));
        // <host><ip>192.0.2.21</ip>...
        xstream.omitField(NBHost.class, "_displayString");
        xstream.aliasField("ip", NBHost.class, "_ip");
        xstream.aliasField("port", NBHost.class, "_port");
        xstream.registerConverter(new AbstractSingleValueConverter()
        {
            public boolean canConvert(Class type)
            {
                return IPAddress.class.isAssignableFrom(type);
            }

            public Object fromString(String ip)
            {
                return IPAddressFactory.create(ip);
            }
        });
        return xstream;
    }

    /** @return the model seeded from standin/central.xml on the class path */
    public static CentralModel load() throws IOException
    {
        try (InputStream in = CentralServer.class.getResourceAsStream("/standin/central.xml"))
        {
            return (CentralModel)createSeedXStream().fromXML(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    public void start()
    {
        _server.start();
    }

    /** Stops the server; the consoles connected to it are told it shut down. */
    public void stop()
    {
        publish(new ServerShutdownEvent("nbc.osreboot.shutdown.info", null), null);
        for (Session s : _sessions)
        {
            s.end();
        }
        for (Session s : _logSessions)
        {
            s.end();
        }
        LOG.removeAppender(_logAppender);
        _server.stop(1);
        _appliances.stop();
        Requester.setBotServiceRequestTransport(null);
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    ////////////////////////////////////////////////////////////////////////
    //  HTTP
    ////////////////////////////////////////////////////////////////////////

    /** A request: its parameters (query and form body) and the user it authenticated as. */
    private static class Request
    {
        HttpExchange exchange;
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        User user;

        String get(String name)
        {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> all(String name)
        {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        long getLong(String name)
        {
            return Long.parseLong(get(name));
        }

        boolean getBoolean(String name)
        {
            return Boolean.parseBoolean(get(name));
        }

        /** @return the object of the parameter, sent as an object stream */
        Object getObject(String name) throws IOException
        {
            return Decoder.staticFromXml(get(name));
        }
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/startup.html"))
            {
                send(ex, 200, new byte[0]);
                return;
            }
            if ((path.startsWith("/help/") || path.startsWith("/client/")) && !path.contains(".."))
            {
                // the help pages: those on the class path under /help/; the client's installers
                // under /standin/client/
                try (InputStream page = CentralServer.class.getResourceAsStream(path.startsWith("/client/") ? "/standin" + path : path))
                {
                    send(ex, page != null ? 200 : 404, page != null ? page.readAllBytes() : new byte[0]);
                }
                return;
            }
            Servlet servlet = _servlets.get(path);
            if (servlet == null)
            {
                send(ex, 404, new byte[0]);
                return;
            }
            Request r = new Request();
            r.exchange = ex;
            // a login checks the credentials; later requests of its session are known by its cookie
            r.user = path.equals("/nbc/compress/usergroup/login") ? null : sessionUser(ex);
            r.user = r.user != null ? r.user : authenticate(ex);
            if (r.user == null)
            {
                // no or wrong credentials: a challenge, as a server with Basic authentication answers
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"central\"");
                send(ex, 401, new byte[0]);
                return;
            }
            parse(ex.getRequestURI().getRawQuery(), r.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
            }
            servlet.serve(r);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
        finally
        {
            ex.close();
        }
    }

    /** @return the enabled user of the login session whose cookie the request carries, or null */
    private User sessionUser(HttpExchange ex)
    {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*"))
        {
            String username = cookie.startsWith("JSESSIONID=") ? _logins.get(cookie.substring(11)) : null;
            User user = username == null ? null : _model.findUser(username);
            if (user != null && user.isEnabled())
            {
                return user;
            }
        }
        return null;
    }

    /** @return the user the Basic credentials of the request name, if the password is his */
    private User authenticate(HttpExchange ex)
    {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic "))
        {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        return colon < 0 ? null : _model.authenticate(credentials.substring(0, colon), credentials.substring(colon + 1));
    }

    private static void parse(String form, Map<String, List<String>> params)
    {
        if (form == null || form.length() == 0)
        {
            return;
        }
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException
    {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
        LOG.info(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
        {
            try (OutputStream os = ex.getResponseBody())
            {
                os.write(body);
            }
        }
    }

    /** Replies 200 with an object stream of the objects, in order. */
    private static void reply(Request r, Object... objects) throws IOException
    {
        StringWriter xml = new StringWriter();
        ObjectOutputStream out = new Encoder().createObjectOutputStream(xml);
        for (Object o : objects)
        {
            out.writeObject(o);
        }
        out.close();
        send(r.exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** @return a deep copy, made the way the object travels */
    @SuppressWarnings("unchecked")
    static <T> T copy(T o) throws IOException
    {
        return (T)Decoder.staticFromXml(Encoder.staticToXml(o));
    }

    /** @return a copy of the user as others may see it: without the password */
    private static User withoutPassword(User user) throws IOException
    {
        User copy = copy(user);
        copy.setPassword(null);
        return copy;
    }

    ////////////////////////////////////////////////////////////////////////
    //  Events
    ////////////////////////////////////////////////////////////////////////

    /** A console's held-open event stream. */
    private class Session
    {
        final String _id;
        final String _username;
        final BlockingQueue<Object> _events = new LinkedBlockingQueue<Object>();

        Session(String id, String username)
        {
            _id = id;
            _username = username;
        }

        void end()
        {
            _events.add(END_OF_STREAM);
        }

        /** Writes the events as they come, and keep-alives between them, until the stream ends. */
        void run(OutputStream body) throws IOException, InterruptedException
        {
            ObjectOutputStream out = new Encoder().createObjectOutputStream(body);
            out.flush();
            for (;;)
            {
                Object event = _events.poll(KEEP_ALIVE, TimeUnit.MILLISECONDS);
                if (event == END_OF_STREAM)
                {
                    out.close();
                    return;
                }
                out.writeObject(event != null ? event : new KeepAliveEvent(_id));
                out.flush();
            }
        }
    }

    /** Sends the event to the consoles of the user, or to all for a null user name. */
    private void publish(Object event, String username)
    {
        for (Session s : _sessions)
        {
            if (username == null || username.equals(s._username))
            {
                s._events.add(event);
            }
        }
    }

    private void eventLogin(Request r) throws IOException, InterruptedException
    {
        Session session;
        synchronized (this)
        {
            session = new Session(_startTime + "-" + (++_nextSession), r.user.getUsername());
        }
        _sessions.add(session);
        r.exchange.getResponseHeaders().set("sessionId", session._id);
        r.exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        r.exchange.sendResponseHeaders(200, 0);
        try
        {
            session.run(r.exchange.getResponseBody());
        }
        catch (IOException e)
        {
            // the console went away
        }
        finally
        {
            _sessions.remove(session);
        }
    }

    private void eventLogout(Request r) throws IOException
    {
        for (Session s : _sessions)
        {
            if (s._id.equals(r.get("sessionId")))
            {
                _sessions.remove(s);
                s.end();
            }
        }
        send(r.exchange, 200, new byte[0]);
    }

    ////////////////////////////////////////////////////////////////////////
    //  Servlets
    ////////////////////////////////////////////////////////////////////////

    private void addServlets()
    {
        // the versions the console checks itself against before it logs in
        _servlets.put("/bcinfo.txt", r -> send(r.exchange, 200, ("NBC " + com.calvator.util.NBConstants.getServerVersionLabel() + ": " + _model.serverVersion
            + "\nNBC " + com.calvator.util.NBConstants.getServerBuildLabel() + ": " + _model.serverBuild
            + "\nNBC " + com.calvator.util.NBConstants.getServerMinGuiVersionLabel() + ": " + _model.minClientVersion + "\n").getBytes(StandardCharsets.UTF_8)));
        _servlets.put("/nbc/event/login", this::eventLogin);
        _servlets.put("/nbc/event/logout", this::eventLogout);

        _servlets.put("/nbc/compress/usergroup/login", r -> {
            ServerCapabilities capabilities = new ServerCapabilities();
            capabilities.setHasRaid(_model.hasRaid);
            String login = java.util.UUID.randomUUID().toString();
            _logins.put(login, r.user.getUsername());
            r.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + login + "; Path=/");
            // the user's own object, with the password his console checks before he changes it
            reply(r, copy(r.user), capabilities, _model.product);
        });
        _servlets.put("/nbc/compress/security/loadRoles", r -> {
            Set<Role> roles = _model.getLicensedRoles();
            reply(r, _model.getPermissions(roles), roles);
        });
        // the licence (not part of the console) may withdraw a role, never grant one
        _servlets.put("/standin/licence", r -> {
            if (!r.user.isAdmin())
            {
                send(r.exchange, 403, new byte[0]);
                return;
            }
            if (_model.withdrawLicence(r.get("role")))
            {
                publish(new UpdateRoleLicensingEvent(new LicenseEvent()), null);
            }
            reply(r);
        });
        _servlets.put("/nbc/compress/timeout/heartbeat", r -> {
            StringWriter xml = new StringWriter();
            ObjectOutputStream out = new Encoder().createObjectOutputStream(xml);
            out.writeLong(System.currentTimeMillis());
            out.writeLong(_startTime);
            out.close();
            send(r.exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
        });
        // the server's settings for its appliances: the jobs it runs on them, its timeouts, its
        // discovery of devices, and the credentials it logs in to them with
        _servlets.put("/nbc/compress/bot/getJobSettings", r -> reply(r, _model.jobRetryMinutes, _model.jobExpireHours));
        _servlets.put("/nbc/compress/bot/setJobSettings", r -> {
            _model.jobRetryMinutes = Integer.parseInt(r.get("retryMinutes"));
            _model.jobExpireHours = Integer.parseInt(r.get("expireHours"));
            reply(r);
        });
        _servlets.put("/nbc/compress/timeout/get", r -> reply(r, _model.applianceTimeout, _model.offlineMinutes));
        _servlets.put("/nbc/compress/timeout/set", r -> {
            _model.applianceTimeout = Integer.parseInt(r.get("applianceTimeout"));
            _model.offlineMinutes = Integer.parseInt(r.get("offlineMinutes"));
            reply(r);
        });
        _servlets.put("/nbc/compress/discovery/get", r -> reply(r, _model.discoveryEnabled, _model.discoveryRange, _model.discoveryHours));
        _servlets.put("/nbc/compress/discovery/set", r -> {
            _model.discoveryEnabled = r.getBoolean("enabled");
            _model.discoveryRange = r.get("ipRange");
            _model.discoveryHours = Integer.parseInt(r.get("intervalHours"));
            reply(r);
        });
        _servlets.put("/nbc/compress/inventory/getBotAuthentication", r -> {
            synchronized (_model)
            {
                reply(r, new ArrayList<BotAuthentication>(_model.botAuthentications));
            }
        });
        // the list replaces the server's; a new entry gets the next id
        _servlets.put("/nbc/compress/inventory/setBotAuthentication", r -> {
            List<BotAuthentication> sent = (List<BotAuthentication>)r.getObject("botauth");
            synchronized (_model)
            {
                int id = 0;
                for (BotAuthentication a : _model.botAuthentications)
                {
                    id = Math.max(id, a.getId());
                }
                for (BotAuthentication a : sent)
                {
                    if (a.isNew())
                    {
                        a.setId(++id);
                    }
                }
                _model.botAuthentications = sent;
            }
            reply(r);
        });
        _servlets.put("/nbc/compress/restore/verify", r -> reply(r));

        // client properties of the user
        _servlets.put("/nbc/compress/ClientProps/getAll", r -> {
            synchronized (_model)
            {
                reply(r, copy(props(r)));
            }
        });
        _servlets.put("/nbc/compress/ClientProps/set", r -> {
            synchronized (_model)
            {
                props(r).setProperty(r.get("key"), r.get("value"));
            }
            reply(r);
        });
        _servlets.put("/nbc/compress/ClientProps/delete", r -> {
            synchronized (_model)
            {
                props(r).remove(r.get("key"));
            }
            reply(r);
        });

        // inventory
        _servlets.put("/nbc/compress/devicegroup/get", r -> {
            synchronized (_model)
            {
                reply(r, new ArrayList<DeviceGroup>(_model.deviceGroups), new ArrayList<Device>(_model.devices));
            }
        });
        _servlets.put("/nbc/compress/inventory/family", r -> {
            List<DeviceGroup> groups = new ArrayList<DeviceGroup>();
            for (String id : r.all("nbDeviceGroupID"))
            {
                DeviceGroup g = _model.findDeviceGroup(id);
                if (g != null)
                {
                    groups.add(g);
                }
            }
            reply(r, _model.getFamilies(groups));
        });
        _servlets.put("/nbc/compress/inventory/create/bot", this::createBot);
        _servlets.put("/nbc/compress/inventory/delete", r -> {
            deleteDevices(r.all("deviceId"));
            reply(r);
        });
        _servlets.put("/nbc/compress/inventory/deletepod", r -> {
            deleteDevices(r.all("nbDeviceID"));
            reply(r);
        });
        _servlets.put("/nbc/compress/inventory/deviceporttest", r -> {
            int result;
            try (java.net.Socket socket = new java.net.Socket())
            {
                socket.connect(new InetSocketAddress(r.get("DEVICE_ADDRESS"), Integer.parseInt(r.get("DEVICE_PORT"))), 5000);
                result = 0;
            }
            catch (IOException e)
            {
                result = 1;
            }
            StringWriter xml = new StringWriter();
            ObjectOutputStream out = new Encoder().createObjectOutputStream(xml);
            out.writeInt(result);
            out.close();
            send(r.exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
        });

        // device filters
        _servlets.put("/nbc/compress/filter/get", r -> {
            synchronized (_model)
            {
                reply(r, new ArrayList<DeviceFilter>(_model.filters));
            }
        });
        _servlets.put("/nbc/compress/filter/save", r -> {
            DeviceFilter filter = (DeviceFilter)r.getObject("devicefilter");
            synchronized (_model)
            {
                filter.setId(_model.assignId(filter.getId()));
                replace(_model.filters, filter);
            }
            publish(new DeviceFilterEvent(DeviceFilterEvent.Type.ADD, filter), null);
            reply(r);
        });
        _servlets.put("/nbc/compress/filter/delete", r -> {
            List<DeviceFilter> removed = new ArrayList<DeviceFilter>();
            synchronized (_model)
            {
                for (Iterator<DeviceFilter> i = _model.filters.iterator(); i.hasNext();)
                {
                    DeviceFilter f = i.next();
                    if (r.all("devicefilterids").contains(f.getId()))
                    {
                        i.remove();
                        removed.add(f);
                    }
                }
            }
            publish(new DeviceFilterEvent(DeviceFilterEvent.Type.REMOVE, removed), null);
            reply(r);
        });

        // users and groups
        _servlets.put("/nbc/compress/usergroup/listGroups", r -> {
            synchronized (_model)
            {
                reply(r, new ArrayList<Group>(_model.groups));
            }
        });
        // the users with their passwords, which the user dialog shows, for administrators
        _servlets.put("/nbc/compress/usergroup/listUsers", r -> {
            if (!r.user.isAdmin())
            {
                send(r.exchange, 403, new byte[0]);
                return;
            }
            synchronized (_model)
            {
                reply(r, copy(new ArrayList<User>(_model.users)));
            }
        });
        _servlets.put("/nbc/compress/usergroup/newUser", r -> saveUser(r, (User)r.getObject("user"), true));
        _servlets.put("/nbc/compress/usergroup/saveUser", r -> saveUser(r, (User)r.getObject("user"), false));
        _servlets.put("/nbc/compress/usergroup/saveSelf", r -> {
            User user = (User)r.getObject("user");
            if (!r.user.getUsername().equals(user.getOldUsername() != null ? user.getOldUsername() : user.getUsername()))
            {
                send(r.exchange, 403, new byte[0]);
                return;
            }
            saveUser(r, user, false);
        });

        // sensors
        _servlets.put("/nbc/compress/sensor/units", r -> {
            synchronized (_model)
            {
                reply(r, new ArrayList<Object>(_model.units));
            }
        });
        _servlets.put("/nbc/compress/sensor/sensors", r -> {
            Collection<SensorType> types = r.get("SensorType") == null ? null : (Collection<SensorType>)r.getObject("SensorType");
            List<Sensor> result = new ArrayList<Sensor>();
            // an ids-only request asks for the sensors named, whatever device holds them
            List<Sensor> sensors;
            synchronized (_model)
            {
                sensors = r.getBoolean("idsOnly") ? new ArrayList<Sensor>(_model.sensors) : _model.getSensors(r.all("nbDeviceID"));
            }
            for (Sensor s : sensors)
            {
                if ((types == null || isOfType(s, types)) && (r.all("SensorId").isEmpty() || r.all("SensorId").contains(s.getId())))
                {
                    result.add(s);
                }
            }
            reply(r, result);
        });
        _servlets.put("/nbc/compress/sensor/getSensorTypes", r -> {
            List<Pair<SensorFilter, Collection<SensorType>>> result = new ArrayList<Pair<SensorFilter, Collection<SensorType>>>();
            for (SensorFilter filter : new SensorFilter[] { new InternalSensorFilter(), new ExternalSensorFilter(),
                new DryContactSensorFilter(), new CrawlersSensorFilter(), new MiscSensorFilter() })
            {
                Set<SensorType> types = new LinkedHashSet<SensorType>();
                for (Sensor s : _model.getSensors(r.all("nbDeviceID")))
                {
                    Device device = _model.findDevice(s.getPodId());
                    if (device != null && filter.accept(device, s))
                    {
                        types.add(new SensorType(s));
                    }
                }
                if (!types.isEmpty())
                {
                    result.add(new Pair<SensorFilter, Collection<SensorType>>(filter, new ArrayList<SensorType>(types)));
                }
            }
            reply(r, result);
        });
        _servlets.put("/nbc/compress/sensor/getSensorSets", r -> {
            List<Object> result = new ArrayList<Object>();
            Set<String> bots = new LinkedHashSet<String>();
            for (String id : r.all("nbDeviceID"))
            {
                Device d = _model.findDevice(id);
                if (d != null)
                {
                    bots.add(d.getBotId());
                }
            }
            synchronized (_model)
            {
                for (SensorSet set : _model.sensorSets)
                {
                    if (bots.contains(set.getId().substring(set.getId().indexOf(VarUtils.GUID_SEPARATOR) + 1)))
                    {
                        result.add(set);
                    }
                }
            }
            result.add(null);
            reply(r, result.toArray());
        });
        _servlets.put("/nbc/compress/sensor/getSensorsForImaging", r -> {
            List<Sensor> result = new ArrayList<Sensor>();
            for (Sensor s : _model.getSensors(r.all("nbDeviceID")))
            {
                if (s instanceof NumberSensor)
                {
                    result.add(s);
                }
            }
            reply(r, result);
        });
        _servlets.put("/nbc/compress/sensor/history", r -> {
            long start = r.getLong("start");
            long stop = r.getLong("stop");
            List<Object> result = new ArrayList<Object>();
            synchronized (_model)
            {
                for (SensorHistory h : _model.histories)
                {
                    if (r.all("sensor").contains(h.getSensorId()))
                    {
                        result.add(slice(h, start, stop));
                    }
                }
            }
            result.add(null);
            reply(r, result.toArray());
        });

        // alerts
        _servlets.put("/nbc/compress/alert/alertsByDate", r ->
            reply(r, _model.getAlerts(r.all("nbDeviceID"), r.getLong("startdate"), r.getLong("enddate"))));
        _servlets.put("/nbc/compress/alert/dates", r -> {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(r.get("timezone")));
            Map<Integer, EnabledDates> dates = new LinkedHashMap<Integer, EnabledDates>();
            for (Alert a : _model.getAlerts(r.all("nbDeviceID"), 0, Long.MAX_VALUE))
            {
                cal.setTimeInMillis(a.getStartTimeInMillis());
                int year = cal.get(Calendar.YEAR);
                dates.computeIfAbsent(year, EnabledDates::new).setDay(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
            reply(r, new ArrayList<EnabledDates>(dates.values()));
        });
        _servlets.put("/nbc/compress/alert/details", r -> reply(r, _model.findAlert(r.get("alertGuid"))));
        _servlets.put("/nbc/compress/alert/maps", r -> {
            synchronized (_model)
            {
                List<AlertMap> maps = _model.alertMaps.get(r.get("alertGuid"));
                reply(r, maps == null ? new ArrayList<AlertMap>() : new ArrayList<AlertMap>(maps));
            }
        });
        _servlets.put("/nbc/compress/alert/resolve", r -> {
            Alert sent = (Alert)r.getObject("alert");
            Alert alert = _model.findAlert(sent.getGuid());
            if (alert == null)
            {
                send(r.exchange, 404, new byte[0]);
                return;
            }
            synchronized (_model)
            {
                alert.putBool(Alert.SLOT_RESOLVED, true);
                alert.putBool(Alert.SLOT_MANUALLY_RESOLVED, true);
                alert.put(Alert.SLOT_RESOLVE_TIME, VarUtils.makeInt64(System.currentTimeMillis()));
                alert.setManualResolveNote(sent.getManualResolveNote());
                alert.setManualResolveUser(sent.getManualResolveUser());
            }
            publish(new AlertEvent(copy(alert), false), null);
            reply(r);
        });
        _servlets.put("/nbc/compress/alert/delete", r -> {
            List<String> guids = new ArrayList<String>();
            for (String a : r.all("alert"))
            {
                // "DEVICE GUID STARTTIME"
                Alert alert = _model.findAlert(a.split(" ")[1]);
                synchronized (_model)
                {
                    if (alert != null && _model.alerts.remove(alert))
                    {
                        guids.add(alert.getGuid());
                    }
                }
            }
            publish(new DeleteAlertEvent(guids), null);
            reply(r);
        });
        _servlets.put("/nbc/alert/clip", this::alertClip);
        // the test of an alert action, run on its appliance
        _servlets.put("/nbc/compress/alert/test", r -> {
            Host host = findBotHost(r.get("nbDeviceSet"));
            com.calvator.request.TestAlertRequester test = host == null ? null : new com.calvator.request.TestAlertRequester(host, r.get("actionId"));
            if (test != null)
            {
                test.run();
            }
            if (test == null || !test.isSuccess())
            {
                send(r.exchange, 404, new byte[0]);
                return;
            }
            reply(r);
        });

        // the policy classes of the appliances that take sensors of the type, each once
        _servlets.put("/nbc/compress/bot/getPolicyClasses", r -> {
            Map<String, NbPolicyClass> classes = new LinkedHashMap<String, NbPolicyClass>();
            for (String id : r.all("nbDeviceID"))
            {
                Host host = findBotHost(id);
                if (host == null)
                {
                    continue;
                }
                PolicyClassRequester req = new PolicyClassRequester(host);
                req.run();
                for (Variable v : req.getVariableSet())
                {
                    if (v instanceof NbPolicyClass && ((NbPolicyClass)v).isInputCompatible(r.get("sensortype")))
                    {
                        classes.putIfAbsent(v.getId(), (NbPolicyClass)v);
                    }
                }
            }
            reply(r, new ArrayList<NbPolicyClass>(classes.values()));
        });
        // for each appliance and enclosure asked: whether the enclosure has a sensor of the class
        _servlets.put("/nbc/compress/bot/enclosureSensorCheck", r -> {
            List<Boolean> result = new ArrayList<Boolean>();
            for (int i = 0; i < r.all("nbDeviceID").size(); i++)
            {
                Host host = findBotHost(r.all("nbDeviceID").get(i));
                boolean has = false;
                if (host != null)
                {
                    SensorListLiteRequester req = new SensorListLiteRequester(host);
                    req.setSensorClassName(r.get("sensorclass"));
                    req.addEnclosure(r.all("enc").get(i));
                    req.run();
                    has = req.isSuccess() && !req.getSensorList().isEmpty();
                }
                result.add(Boolean.valueOf(has));
            }
            reply(r, result);
        });

        // maps
        _servlets.put("/nbc/compress/map/getCustomMap", r -> {
            String groupId = r.get("nbDeviceGroupID");
            CustomMap map = null;
            MapBackgroundImage image = null;
            synchronized (_model)
            {
                for (CustomMap m : _model.maps)
                {
                    if (groupId.equals(m.getDeviceGroupId()))
                    {
                        map = m;
                    }
                }
                for (NbImage i : _model.images)
                {
                    if (i instanceof MapBackgroundImage && groupId.equals(((MapBackgroundImage)i).getDeviceGroupId()))
                    {
                        image = (MapBackgroundImage)i;
                    }
                }
            }
            reply(r, map != null ? map : new CustomMap(groupId, true), image);
        });
        _servlets.put("/nbc/compress/map/setCustomMap", r -> {
            CustomMap map = (CustomMap)r.getObject("map");
            synchronized (_model)
            {
                map.setId(_model.assignId(map.getId()));
                _model.maps.removeIf(m -> m.getId().equals(map.getId()) || map.getDeviceGroupId().equals(m.getDeviceGroupId()));
                _model.maps.add(map);
            }
            reply(r, map);
        });
        _servlets.put("/nbc/compress/map/getDeviceImageSet", r -> {
            synchronized (_model)
            {
                reply(r, new ArrayList<DeviceImageSet>(_model.deviceImageSets));
            }
        });
        _servlets.put("/nbc/compress/map/setDeviceImageSet", r -> {
            String icon = null;
            synchronized (_model)
            {
                for (DeviceImageSet set : _model.deviceImageSets)
                {
                    if (set.getId().equals(r.get("deviceimageset")))
                    {
                        icon = set.getNBCIcon();
                    }
                }
            }
            for (String id : r.all("nbDeviceID"))
            {
                DeviceImpl device = (DeviceImpl)_model.findDevice(id);
                if (device != null)
                {
                    synchronized (_model)
                    {
                        if (icon != null)
                        {
                            device.putString(DeviceImpl.SLOT_MAP_ICON, icon);
                        }
                        else
                        {
                            device.put(DeviceImpl.SLOT_MAP_ICON, null);
                        }
                    }
                    publish(new DeviceEvent(copy(device), DeviceEvent.UPDATE), null);
                }
            }
            reply(r);
        });
        _servlets.put("/nbc/compress/map/getMapThreshold", r -> reply(r, thresholds(r.user)));
        _servlets.put("/nbc/compress/map/setMapThreshold", r -> {
            List<MapThreshold> sent = (List<MapThreshold>)r.getObject("thresholds");
            synchronized (_model)
            {
                _model.mapThresholds.removeIf(t -> r.user.getUsername().equals(t.getUserId()));
                for (MapThreshold t : sent)
                {
                    t.setId(_model.assignId(t.getId()));
                    t.setUserId(r.user.getUsername());
                    _model.mapThresholds.add(t);
                }
            }
            reply(r, thresholds(r.user));
        });
        _servlets.put("/nbc/image/get", r -> {
            byte[] file = null;
            synchronized (_model)
            {
                for (NbImage i : _model.images)
                {
                    if (r.get("value").equals(i.getString(r.get("name"))))
                    {
                        file = _model.imageFiles.get(i.getId());
                    }
                }
            }
            send(r.exchange, file != null ? 200 : 404, file != null ? file : new byte[0]);
        });
        _servlets.put("/nbc/image/create", this::createImage);
        _servlets.put("/nbc/compress/variable/delete", r -> {
            for (String id : r.all("id"))
            {
                boolean isGroup = _model.findDeviceGroup(id) != null;
                _model.deleteObject(id);
                if (isGroup)
                {
                    publish(new DeviceGroupEvent(DeviceGroupEvent.DELETE, id), null);
                }
            }
            reply(r);
        });

        // reports
        _servlets.put("/nbc/compress/report/get", r -> {
            List<ReportEntry> result = new ArrayList<ReportEntry>();
            synchronized (_model)
            {
                for (ReportEntry e : _model.reports)
                {
                    if ((r.get("userId") == null || r.get("userId").equals(e.getUserId()))
                        && (r.get("nbDeviceGroupID") == null || r.get("nbDeviceGroupID").equals(e.getDeviceGroupId()))
                        && (!r.getBoolean("userDefault") || e.isUserDefault()))
                    {
                        result.add(e);
                    }
                }
            }
            reply(r, result);
        });
        _servlets.put("/nbc/compress/report/create", r -> {
            ReportEntry entry = (ReportEntry)r.getObject("report");
            boolean isNew = entry.getId().endsWith("_*");
            synchronized (_model)
            {
                entry.setId(_model.assignId(entry.getId()));
                replace(_model.reports, entry);
            }
            publish(new ReportEvent(isNew ? SchedulerEvent.Type.CREATE : SchedulerEvent.Type.UPDATE, entry), null);
            reply(r);
        });
        _servlets.put("/nbc/compress/report/delete", r -> {
            for (Map.Entry<String, List<String>> p : r.params.entrySet())
            {
                if (p.getKey().startsWith("id_"))
                {
                    for (ReportEntry e : new ArrayList<ReportEntry>(_model.reports))
                    {
                        if (e.getId().equals(p.getValue().get(0)))
                        {
                            publish(new ReportEvent(SchedulerEvent.Type.DELETE, e), null);
                        }
                    }
                    _model.deleteObject(p.getValue().get(0));
                }
            }
            reply(r);
        });
        _servlets.put("/nbc/compress/export/get", r -> {
            synchronized (_model)
            {
                reply(r, new ArrayList<Object>(_model.exports));
            }
        });
        // administration: device groups, export targets and the repository (deleted through
        // /nbc/compress/variable/delete)
        _servlets.put("/nbc/compress/devicegroup/save", r -> {
            DeviceGroup group = (DeviceGroup)r.getObject("devicegroup");
            boolean isNew = group.getId().endsWith("_*");
            synchronized (_model)
            {
                group.setId(_model.assignId(group.getId()));
                replace(_model.deviceGroups, group);
            }
            publish(new DeviceGroupEvent(isNew ? DeviceGroupEvent.CREATE : DeviceGroupEvent.UPDATE, group.getId()), null);
            reply(r, group);
        });
        _servlets.put("/nbc/compress/export/save", r -> {
            ExportConfig export = (ExportConfig)r.getObject("export");
            synchronized (_model)
            {
                export.getRemoteResource().setId(_model.assignId(export.getRemoteResource().getId()));
                export.setRemoteResourceID(export.getRemoteResource().getId());
                export.setId(_model.assignId(export.getId()));
                replace(_model.exports, export);
            }
            reply(r, export);
        });
        _servlets.put("/nbc/compress/repository/get", r -> {
            synchronized (_model)
            {
                reply(r, _model.repository, Long.valueOf(_model.repositorySize), Long.valueOf(_model.repositoryFree));
            }
        });

        // server administration
        _servlets.put("/nbc/compress/serveradmin/getnetworksettings", r -> {
            synchronized (_model)
            {
                StringWriter xml = new StringWriter();
                ObjectOutputStream out = new Encoder().createObjectOutputStream(xml);
                for (Object o : new Object[] { _model.hostname, _model.gateway, _model.domain, _model.dns1,
                    _model.dns2, _model.dns3, _model.interfaces, _model.privateNetwork })
                {
                    out.writeObject(o);
                }
                out.writeBoolean(isOnPrivateNetwork(r.get("clientip") != null ? r.get("clientip")
                    : r.exchange.getRemoteAddress().getAddress().getHostAddress()));
                out.close();
                send(r.exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        _servlets.put("/nbc/compress/serveradmin/getwebsettings", r -> reply(r, Integer.valueOf(getPort()), Integer.valueOf(_model.sslPort)));
        _servlets.put("/nbc/compress/serveradmin/reboot", r -> {
            // Only replies and announces a shutdown: nothing is stopped, and the process goes on
            // answering requests afterwards, whereas a reboot of the real server takes it down.
            reply(r);
            // the server goes down; a console learns it from its event stream
            publish(new ServerShutdownEvent("nbc.heartbeat.shutdownOnRestart", null), null);
        });
        for (String type : new String[] { "getMassConfigSettings", "doMassConfig" })
        {
            _servlets.put("/nbc/compress/MassConfig/" + type, r -> massConfig(r, type));
            _servlets.put("/nbc/MassConfig/" + type, r -> massConfig(r, type));
        }
        _servlets.put("/nbc/compress/upgrade/about", r -> reply(r, new com.calvator.xfer.settings.ServerVersion(
            _model.serverVersion, _model.serverBuild, _model.minClientVersion, new ArrayList<com.calvator.upgrade.model.Package>(_model.packages),
            new ArrayList<com.apc.isxc.license.NBCLicenseKey>(), _model.macAddress, _model.model, null)));
        // the disk array; license keys, which the stand-in never installs; backup and restore of
        // the server's data, in the form of its seed file
        _servlets.put("/nbc/compress/diskarray/get", r -> {
            synchronized (_model)
            {
                reply(r, _model.diskArrayState, new LinkedHashMap<String, String>(_model.disks));
            }
        });
        _servlets.put("/nbc/compress/license/add", r -> send(r.exchange, 403, new byte[0]));
        _servlets.put("/nbc/compress/restore/backup", r -> {
            synchronized (_model)
            {
                send(r.exchange, 200, createSeedXStream().toXML(_model).getBytes(StandardCharsets.UTF_8));
            }
        });
        _servlets.put("/nbc/compress/restore/restore", r -> {
            CentralModel backup = (CentralModel)createSeedXStream().fromXML(r.get("backup"));
            synchronized (_model)
            {
                // the roles, with their licences and permissions, are the server's own, not the
                // backup's, and so are those the backup's users and device groups' grants hold
                backup.roles = _model.roles;
                for (User user : backup.users)
                {
                    _model.holdOwnRoles(user.getRoles());
                }
                for (DeviceGroup group : backup.deviceGroups)
                {
                    for (String grants : new String[] { "_userRoles", "_groupRoles" })
                    {
                        java.lang.reflect.Field f = DeviceGroup.class.getDeclaredField(grants);
                        f.setAccessible(true);
                        for (Object roles : ((Map<?, ?>)f.get(group)).values())
                        {
                            _model.holdOwnRoles((Set<Role>)roles);
                        }
                    }
                }
                for (java.lang.reflect.Field f : CentralModel.class.getDeclaredFields())
                {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                    {
                        f.setAccessible(true);
                        f.set(_model, f.get(backup));
                    }
                }
            }
            reply(r);
        });

        // the server's log, for administrators: a held-open stream of it and a page of it
        _servlets.put("/nbc/LogEvent", this::logEvent);
        _servlets.put("/nbc/Logs", r -> {
            StringBuilder page = new StringBuilder("<html><body><pre>\n");
            synchronized (_log)
            {
                for (org.apache.log4j.spi.LoggingEvent e : _log)
                {
                    page.append(new Date(e.getTimeStamp())).append(' ').append(e.getLevel()).append(' ')
                        .append(e.getRenderedMessage().replace("&", "&amp;").replace("<", "&lt;")).append('\n');
                }
            }
            page.append("</pre></body></html>\n");
            r.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            send(r.exchange, r.user.isAdmin() ? 200 : 403, page.toString().getBytes(StandardCharsets.UTF_8));
        });
        // the time zone and language of the server, and those it offers
        _servlets.put("/nbc/compress/time/gettimezone", r -> {
            com.apc.varlib.model.bwconfig.LocaleSettings locale = new com.apc.varlib.model.bwconfig.LocaleSettings();
            locale.putString(com.apc.varlib.model.bwconfig.LocaleSettings.SLOT_LANGUAGE, java.util.Locale.getDefault().toString());
            locale.put(com.apc.varlib.model.bwconfig.LocaleSettings.SLOT_LANGUAGE_SELECTIONS,
                VarUtils.makeStringList(Arrays.asList(VarUtils.makeString(java.util.Locale.getDefault().toString()))));
            reply(r, TimeZone.getAvailableIDs(), TimeZone.getDefault(), locale);
        });
        // devices the server reads by SNMP or through DCAL: its defaults for a new SNMP device,
        // and new ones in its inventory
        _servlets.put("/nbc/compress/inventory/capabilities", r -> {
            com.calvator.device.model.snmp.SnmpCapabilities caps = new com.calvator.device.model.snmp.SnmpCapabilities();
            caps.setVersion3Supported(true);
            caps.setScrubSensorsSupported(true);
            caps.setOfflineAlertSeveritySupported(true);
            caps.setLabelSupported(true);
            com.calvator.device.model.snmp.SnmpDeviceAddModel snmp = new com.calvator.device.model.snmp.SnmpDeviceAddModel(caps);
            snmp.setPort(com.calvator.device.model.snmp.SnmpDeviceAddModel.DEFAULT_PORT);
            snmp.setRetries(com.calvator.device.model.snmp.SnmpDeviceAddModel.DEFAULT_RETRIES);
            snmp.setTimeoutInSeconds(com.calvator.device.model.snmp.SnmpDeviceAddModel.DEFAULT_TIMEOUT_IN_SECONDS);
            snmp.setOfflineAlertSeverity(com.calvator.device.model.snmp.SnmpDeviceAddModel.DEFAULT_OFFLINE_SEVERITY);
            snmp.setVersion(com.calvator.device.model.snmp.SnmpVersion.V1);
            snmp.setCommunity("public");
            reply(r, snmp);
        });
        _servlets.put("/nbc/compress/inventory/create/snmp", r ->
            addDevice(r, r.get("host"), Integer.parseInt(r.get("port")), r.get("label"), "SNMP Device"));
        _servlets.put("/nbc/compress/inventory/create/dcal", r -> addDevice(r, r.get("host"), 80, null, "DCAL Device"));
        // a scan of IP appliance enclosures now: the server notes the time of the scan
        _servlets.put("/nbc/compress/bot/scanNow", r -> {
            List<Device> scanned = new ArrayList<Device>();
            // Only the scan time is stamped on each IP appliance enclosure. Nothing is read from
            // the appliance, unlike a real scan.
            synchronized (_model)
            {
                for (String id : r.all("nbDeviceID"))
                {
                    Device d = _model.findDevice(id);
                    if (d instanceof PodImpl && ((PodImpl)d).isIpAppliance())
                    {
                        ((PodImpl)d).put(PodImpl.SLOT_LAST_SCAN_TIME, VarUtils.makeInt64(System.currentTimeMillis()));
                        scanned.add(d);
                    }
                }
            }
            for (Device d : scanned)
            {
                publish(new DeviceEvent(copy(d), DeviceEvent.UPDATE), null);
            }
            reply(r);
        });
        // an enclosure's camera: its appliance, the appliance's variables around the camera, and
        // no credentials for the console to reach the appliance itself
        _servlets.put("/nbc/compress/bot/getCamera", r -> {
            Device pod = _model.findDevice(r.get("nbDeviceID"));
            Device bot = pod == null ? null : _model.findDevice(pod.getBotId());
            com.calvator.request.VariableSetRequester req = bot instanceof BotImpl ? cameraRequester((BotImpl)bot) : null;
            if (req == null || !req.isSuccess())
            {
                send(r.exchange, 404, new byte[0]);
                return;
            }
            // the pod's own camera: the console takes the set's first
            String enclosure = pod.getId().substring(0, pod.getId().indexOf(VarUtils.GUID_SEPARATOR));
            req.getVariableSet().getVariables().removeIf(v -> v instanceof com.calvator.parser.variable.NbCamera
                && !enclosure.equals(((com.calvator.parser.variable.NbCamera)v).getEnclosureId()));
            reply(r, copy(bot), req.getVariableSet(), null);
        });
        // a picture of an appliance's camera in one of its modes: long time, int length, JPEG
        _servlets.put("/nbc/bot/getCameraImage", r -> {
            // the appliance named by its id or by its host's (Host.getBotId)
            Device bot = _model.findDevice(r.get("nbDeviceID"));
            synchronized (_model)
            {
                for (Device d : _model.devices)
                {
                    bot = d instanceof BotImpl && ((BotImpl)d).getHost().getBotId().equals(r.get("nbDeviceID")) ? d : bot;
                }
            }
            com.calvator.request.VariableSetRequester req = bot instanceof BotImpl ? cameraRequester((BotImpl)bot) : null;
            com.calvator.parser.variable.NbCamera camera = req == null || !req.isSuccess() ? null
                : (com.calvator.parser.variable.NbCamera)req.getVariableSet().getVariable(r.get("cameraUid"));
            if (camera == null)
            {
                send(r.exchange, 404, new byte[0]);
                return;
            }
            long time = System.currentTimeMillis();
            java.awt.Dimension size = camera.getMode(r.get("cameraMode")).getSize();
            // The picture is drawn here rather than taken by the appliance's camera, as the real
            // server relays it. It is a black frame of the mode's size with the camera's label and
            // the current time written on it.
            BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.drawString(camera.getLabel() + " " + new Date(time), 4, 16);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(time);
            out.writeInt(jpeg.size());
            jpeg.writeTo(out);
            send(r.exchange, 200, bytes.toByteArray());
        });
        // an appliance's relay outputs: the states of its switches, and a switch of one, after
        // which the server's sensors take the states the appliance then has
        _servlets.put("/nbc/compress/surveillance/relayout/get", r -> {
            com.calvator.request.VariableSetRequester req = relayRequester(findBot((Host)r.getObject("host")));
            if (req == null || !req.isSuccess())
            {
                send(r.exchange, 404, new byte[0]);
                return;
            }
            reply(r, req.getVariableSet());
        });
        _servlets.put("/nbc/compress/surveillance/relayout/set", r -> {
            BotImpl bot = findBot((Host)r.getObject("host"));
            com.calvator.request.RelayOutValSetWriteRequester write = bot == null ? null : new com.calvator.request.RelayOutValSetWriteRequester(
                bot.getHost(), r.get("sensorId"), r.getBoolean("isSwitch"), r.getBoolean("sensorVal"));
            if (write != null)
            {
                write.run();
            }
            com.calvator.request.VariableSetRequester relays = write == null || !write.isSuccess() ? null : relayRequester(bot);
            if (relays == null || !relays.isSuccess())
            {
                send(r.exchange, 404, new byte[0]);
                return;
            }
            synchronized (_model)
            {
                for (Variable v : relays.getVariableSet())
                {
                    for (Sensor s : _model.sensors)
                    {
                        if (s.getId().equals(v.getId() + VarUtils.GUID_SEPARATOR + bot.getId()))
                        {
                            s.setValue(VarUtils.makeInt32(((com.calvator.parser.datatype.NumberType)v.getValue()).intValue()));
                        }
                    }
                }
            }
            reply(r);
        });
    }

    /** @return the appliance at the host (as Host.getBotId names it), or null */
    private BotImpl findBot(Host host)
    {
        synchronized (_model)
        {
            for (Device d : _model.devices)
            {
                if (d instanceof BotImpl && ((BotImpl)d).getHost() != null && ((BotImpl)d).getHost().getBotId().equals(host.getBotId()))
                {
                    return (BotImpl)d;
                }
            }
        }
        return null;
    }

    /** @return the relay output switches of the appliance, as read from it; null for no appliance */
    private static com.calvator.request.VariableSetRequester relayRequester(BotImpl bot)
    {
        com.calvator.request.VariableSetRequester req = bot == null ? null : new com.calvator.request.VariableSetRequester(bot.getHost())
        {
            protected String getXMLQuery()
            {
                return "<variable-query><type-class-query class=\"nbRelayOutSwitch\"/></variable-query>";
            }
        };
        if (req != null)
        {
            req.run();
        }
        return req;
    }

    /**
     * Adds a device the server reads itself (by SNMP, through DCAL) at the host and port to the
     * inventory, labelled with the label or the host; a host that cannot be resolved is refused.
     */
    private void addDevice(Request r, String hostname, int port, String label, String type) throws IOException
    {
        Host host = HostUtils.resolve(hostname, port, false);
        if (host == null)
        {
            send(r.exchange, 400, new byte[0]);
            return;
        }
        BotImpl device = new BotImpl();
        device.setHost(host);
        device.setClassPath("/nbBot");
        device.setLabel(label != null && label.length() > 0 ? label : hostname);
        device.putString(DeviceImpl.SLOT_TYPE, type);
        device.putBool(BotImpl.SLOT_IS_ACCESSIBLE, true);
        synchronized (_model)
        {
            device.setId(_model.assignId("nbDevice_*"));
            _model.devices.add(device);
        }
        publish(new DeviceEvent(copy(device), DeviceEvent.CREATE), null);
        reply(r);
    }

    /**
     * A console's held-open stream of the server's log (login=true), written as the event stream
     * is; login=false ends the stream of that session id.
     */
    private void logEvent(Request r) throws IOException, InterruptedException
    {
        if (!r.user.isAdmin())
        {
            send(r.exchange, 403, new byte[0]);
            return;
        }
        String id = r.user.getUsername() + "/" + r.get("sessionId");
        for (Session s : _logSessions)
        {
            if (s._id.equals(id))
            {
                _logSessions.remove(s);
                s.end();
            }
        }
        if (!r.getBoolean("login"))
        {
            send(r.exchange, 200, new byte[0]);
            return;
        }
        Session session = new Session(id, r.user.getUsername());
        _logSessions.add(session);
        r.exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        r.exchange.sendResponseHeaders(200, 0);
        try
        {
            session.run(r.exchange.getResponseBody());
        }
        catch (IOException e)
        {
            // the console went away
        }
        finally
        {
            _logSessions.remove(session);
        }
    }

    /** @return the appliance's cameras with their sensors, enclosures and ports, as read from it */
    private static com.calvator.request.VariableSetRequester cameraRequester(BotImpl bot)
    {
        com.calvator.request.VariableSetRequester req = new com.calvator.request.VariableSetRequester(bot.getHost())
        {
            protected String getXMLQuery()
            {
                return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbCamera\"/>"
                    + "<type-class-query class=\"nbSensor\"/><type-class-query class=\"nbEnclosure\"/>"
                    + "<type-class-query class=\"nbPort\"/></variable-query>";
            }
        };
        req.setIgnoreBadClassError(true);
        req.run();
        return req;
    }

    /** @return the host of the appliance of that id, or null */
    private Host findBotHost(String id)
    {
        Device d = id == null ? null : _model.findDevice(id);
        return d instanceof BotImpl ? ((BotImpl)d).getHost() : null;
    }

    private Properties props(Request r)
    {
        return _model.clientProps.computeIfAbsent(r.user.getUsername(), k -> new Properties());
    }

    private List<MapThreshold> thresholds(User user)
    {
        List<MapThreshold> result = new ArrayList<MapThreshold>();
        synchronized (_model)
        {
            for (MapThreshold t : _model.mapThresholds)
            {
                if (user.getUsername().equals(t.getUserId()))
                {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /** Replaces the object of the same id in the list, or adds it. */
    private static <T extends com.apc.varlib.Persistent> void replace(List<T> list, T o)
    {
        list.removeIf(p -> p.getId().equals(o.getId()));
        list.add(o);
    }

    private static boolean isOfType(Sensor s, Collection<SensorType> types)
    {
        for (SensorType t : types)
        {
            if (t.isType(s))
            {
                return true;
            }
        }
        return false;
    }

    /** @return the readings of the history from start to stop */
    private static SensorHistory slice(SensorHistory h, long start, long stop)
    {
        long[] times = h.getTimes();
        int from = 0;
        while (from < times.length && times[from] < start)
        {
            from++;
        }
        int to = from;
        while (to < times.length && times[to] <= stop)
        {
            to++;
        }
        long[] t = Arrays.copyOfRange(times, from, to);
        if (h instanceof NumberSensorHistory)
        {
            return new NumberSensorHistory(h.getDeviceId(), h.getSensorId(), t, Arrays.copyOfRange(((NumberSensorHistory)h).getValues(), from, to));
        }
        if (h instanceof StateSensorHistory)
        {
            return new StateSensorHistory(h.getDeviceId(), h.getSensorId(), t, Arrays.copyOfRange(((StateSensorHistory)h).getValues(), from, to));
        }
        return new StringSensorHistory(h.getDeviceId(), h.getSensorId(), t, Arrays.copyOfRange(((StringSensorHistory)h).getValues(), from, to));
    }

    private boolean isOnPrivateNetwork(String ip)
    {
        PrivateNetworkSettings settings = _model.privateNetwork;
        IfConfig eth = settings == null ? null : _model.interfaces.get(settings.getPrivateNetworkDevice());
        return eth != null && settings.isPrivateNetworkEnabled()
            && new com.calvator.util.IpNetwork(eth.getIpAddress() + "/" + settings.getPrivateNetworkSubnet()).contains(ip);
    }

    /** Removes the devices, an appliance with its enclosures, and their sensors and alerts. */
    private void deleteDevices(Collection<String> ids) throws IOException
    {
        List<Device> removed = new ArrayList<Device>();
        synchronized (_model)
        {
            Set<String> all = _model.expandDeviceIds(ids);
            for (Iterator<Device> i = _model.devices.iterator(); i.hasNext();)
            {
                Device d = i.next();
                if (all.contains(d.getId()))
                {
                    i.remove();
                    removed.add(d);
                }
            }
            _model.sensors.removeIf(s -> all.contains(s.getPodId()));
            _model.alerts.removeIf(a -> all.contains(a.getDeviceId()));
        }
        for (Device d : removed)
        {
            publish(new DeviceEvent(d, DeviceEvent.DELETE), null);
        }
    }

    /**
     * Adds the appliance at host and port (ssl, and user and password if given): reads its
     * enclosures as the console reads an appliance, and keeps it with them. Replies the HTTP status
     * and message of an appliance that cannot be read, else nothing (null).
     */
    private void createBot(Request r) throws IOException
    {
        int port = Integer.parseInt(r.get("port"));
        Host host = HostUtils.resolve(r.get("host"), port, r.getBoolean("ssl"));
        StringWriter xml = new StringWriter();
        ObjectOutputStream out = new Encoder().createObjectOutputStream(xml);
        BotzRequester req = host == null ? null : new BotzRequester(host);
        if (req != null)
        {
            if (r.get("user") != null)
            {
                Http.addAuthentication(r.get("host"), port, null, r.get("user"), r.get("password"));
                req.setForceAuthentication(true);
            }
            req.run();
        }
        if (req == null || !req.isSuccess())
        {
            int rc = req == null ? -2 : req.getURLReturnCode();
            out.writeObject(Integer.valueOf(rc));
            out.writeUTF(r.get("host") + ": " + HttpUtils.getURLReturnCodeString(rc));
        }
        else
        {
            BotImpl bot = new BotImpl();
            bot.setHost(host);
            bot.setClassPath("/nbBot");
            bot.putBool(BotImpl.SLOT_IS_ACCESSIBLE, true);
            List<Device> added = new ArrayList<Device>();
            added.add(bot);
            for (Variable v : req.getVariableSet())
            {
                if (v instanceof NbEnclosure && ((NbEnclosure)v).isBaseEnclosure())
                {
                    NbEnclosure enc = (NbEnclosure)v;
                    bot.setId(enc.getGuid());
                    bot.setLabel(enc.getLabel());
                    bot.putString(DeviceImpl.SLOT_MODEL, enc.getProductString(NbEnclosure.MODEL_KEY));
                    bot.putString(DeviceImpl.SLOT_TYPE, "Appliance");
                    Map<String, nbVarValue> location = new LinkedHashMap<String, nbVarValue>();
                    for (LocationData.Field f : LocationData.getFields())
                    {
                        String value = enc.isLocationData() ? enc.getLocationData().getValue(f.getId()) : null;
                        if (value != null)
                        {
                            location.put(f.getId(), VarUtils.makeString(value));
                        }
                    }
                    bot.put(DeviceImpl.SLOT_LOCATION, VarUtils.makeStruct(location));
                }
            }
            synchronized (_model)
            {
                _model.devices.removeIf(d -> d.getId().equals(bot.getId()) || bot.getId().equals(d.getBotId()));
                _model.devices.addAll(added);
                added.addAll(_model.readAppliance(bot, req.getVariableSet()));
            }
            for (Device d : added)
            {
                publish(new DeviceEvent(d, DeviceEvent.CREATE), null);
            }
            out.writeObject(null);
        }
        out.close();
        send(r.exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Saves a user sent by the console. A changed password ends the user's sessions: their
     * consoles must log in again.
     */
    private void saveUser(Request r, User user, boolean isNew) throws IOException
    {
        String name = user.getOldUsername() != null ? user.getOldUsername() : user.getUsername();
        User old;
        synchronized (_model)
        {
            old = _model.findUser(name);
            if (isNew == (old != null) || (!name.equals(user.getUsername()) && _model.findUser(user.getUsername()) != null))
            {
                send(r.exchange, 409, new byte[0]);
                return;
            }
            if (old != null)
            {
                if (user.getPassword() == null)
                {
                    user.setPassword(old.getPassword());
                }
                _model.users.remove(old);
            }
            _model.users.add(user);
        }
        publish(new UserGroupEvent(withoutPassword(user), null, r.user.getUsername(), isNew ? UserGroupEvent.ADDED_USER : UserGroupEvent.CHANGED_USER), null);
        if (old != null && !old.getPassword().equals(user.getPassword()) && !name.equals(r.user.getUsername()))
        {
            publish(new ForceLogoutEvent("The password of " + name + " was changed.", "Log in again.", name), name);
        }
        reply(r);
    }

    /**
     * Stores a map background uploaded as multipart form data (fields id, bytes, classpath,
     * style, deviceGroupId): a new image, or a new file or style for the group's image; or a
     * look-and-feel image (fields bytes, classpath, name): a new image or a new file for the image
     * of that name. Replies with the image's id.
     */
    private void createImage(Request r) throws Exception
    {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = r.exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (int at = text.indexOf(boundary); text.startsWith("\r\n", at + boundary.length()); )
        {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, headersEnd);
            String headers = text.substring(at, headersEnd);
            int name = headers.indexOf("name=\"") + 6;
            parts.put(headers.substring(name, headers.indexOf('"', name)), Arrays.copyOfRange(body, headersEnd + 4, next));
            at = next + 2;
        }
        // a look-and-feel image (statusImage, logonImage) is known by its name, a map background by its group
        String name = parts.containsKey("name") ? new String(parts.get("name"), StandardCharsets.UTF_8) : null;
        String groupId = name != null ? null : new String(parts.get("deviceGroupId"), StandardCharsets.UTF_8);
        NbImage image = null;
        synchronized (_model)
        {
            for (NbImage i : _model.images)
            {
                if (name != null ? name.equals(i.getString("name"))
                    : i instanceof MapBackgroundImage && groupId.equals(((MapBackgroundImage)i).getDeviceGroupId()))
                {
                    image = i;
                }
            }
            if (image == null)
            {
                image = name != null ? new NbImage() : new MapBackgroundImage();
                image.setId(_model.assignId(image.getId()));
                if (name != null)
                {
                    image.putString("name", name);
                }
                else
                {
                    ((MapBackgroundImage)image).setDeviceGroupId(groupId);
                }
                _model.images.add(image);
            }
            if (image instanceof MapBackgroundImage)
            {
                ((MapBackgroundImage)image).setStyle(Integer.parseInt(new String(parts.get("style"), StandardCharsets.UTF_8)));
            }
            byte[] file = parts.get("bytes");
            if (file != null)
            {
                image.setFormat(file);
                image.setSize(file.length);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(file))
                {
                    md5.append(String.format("%02x", b & 0xff));
                }
                image.setMD5(md5.toString());
                _model.imageFiles.put(image.getId(), file);
            }
        }
        send(r.exchange, 200, image.getId().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the mass configuration's requesters on the appliances: reads their settings, or writes
     * them and reads them again. Replies with each container as its appliance answered, then the
     * result and the end of the stream.
     */
    private void massConfig(Request r, String type) throws IOException
    {
        RequestContainer request = (RequestContainer)new Decoder().readObject(r.exchange.getRequestBody());
        StringWriter xml = new StringWriter();
        ObjectOutputStream out = new Encoder().createObjectOutputStream(xml);
        for (MassConfigDataContainer c : ((MassConfigPayload)request.getPayload()).getRequestContainers())
        {
            Requester requester = c.getReadRequester();
            boolean read = true;
            if (type.equals("doMassConfig"))
            {
                MassConfigWriteRequester writer = _updates.forServer(c.getWriteRequester());
                writer.run();
                c.setRequestStatusFromHttpRC(writer.getURLReturnCode());
                read = writer.isSuccess();
            }
            if (requester != null && read)
            {
                requester.run();
                c.setRequestStatusFromHttpRC(requester.getURLReturnCode());
            }
            _updates.offer(requester);
            c.setServerHostnames(new Host[] { new HostImpl("127.0.0.1", "", getPort(), false, false) });
            c.setHTTPPort(getPort());
            c.setHTTPSPort(_model.sslPort);
            out.writeObject(c);
        }
        out.writeObject(new ResultContainer(0, null, null, null, null));
        out.writeObject(null);
        out.close();
        send(r.exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The pictures of an alert's clip that were taken from start to stop (all of them for 0, 0).
     * The camera took one a second, from 5 s before the alert to 5 s after it: each a JPEG of
     * the clip's size, stamped with its time.
     */
    private void alertClip(Request r) throws IOException
    {
        Alert alert = _model.findAlert(r.get("alertGuid"));
        AlertClip clip = null;
        if (alert != null)
        {
            for (AlertClip c : alert.getClips())
            {
                if (c.getCameraVarId().equals(r.get("cameraId")) || c.getId().equals(r.get("cameraId")))
                {
                    clip = c;
                }
            }
        }
        if (clip == null)
        {
            send(r.exchange, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        long start = r.getLong("start");
        long stop = r.getLong("stop");
        // The pictures are made up here rather than being the ones the camera recorded, which the
        // real server sends. There are ten frames one second apart, from 5000 ms before the clip's
        // time up to 4000 ms after it. Each is a black frame with the clip's label and that
        // frame's time.
        for (long t = clip.getTime() - 5000; t < clip.getTime() + 5000; t += 1000)
        {
            if ((start != 0 || stop != 0) && (t < start || t > stop))
            {
                continue;
            }
            BufferedImage image = new BufferedImage(Math.max(clip.getWidth(), 1), Math.max(clip.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.drawString(clip.getLabel() + " " + new Date(t), 4, 16);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            out.write(com.calvator.request.nbc.ServerDataTokens.TOKEN_BEGIN_IMAGE);
            out.writeLong(t);
            out.writeInt(jpeg.size());
            jpeg.writeTo(out);
            out.write(com.calvator.request.nbc.ServerDataTokens.TOKEN_END_IMAGE);
        }
        out.write(com.calvator.request.nbc.ServerDataTokens.TOKEN_END_INPUT);
        send(r.exchange, 200, bytes.toByteArray());
    }
}
