// Stand-in for the sensor appliance's variable store (a device, not rebuilt here): the variables it
// keeps in memory, the <variable-query> language it answers with a <variable-set>, and the
// <variable-write> language it applies and answers with <variable-write-results>. Seeded from
// standin/appliance.xml, in the appliance's own variable-set XML. Values are read and written with
// the client's own parser classes (RaptorParser, Variable.toXml).
package standin.appliance;

import com.apc.isxc.util.XmlUtils;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The appliance's variables, in the order they were added.
 */
public class ApplianceStore
{
    /** The seed file on the class path. */
    public static final String SEED = "/standin/appliance.xml";

    private static final String ADMIN = "nbUser_admin";
    private static final String GUEST = "nbUser_guest";

    private final Map<String, Variable> _vars = new LinkedHashMap<String, Variable>();
    private final List<String> _eventLog = new ArrayList<String>();
    /** Set by a write after which the appliance reboots. */
    private boolean _reboot;
    /** The readings of each numeric sensor, oldest first: kept whenever its value is set. */
    private final Map<String, List<Reading>> _history = new HashMap<String, List<Reading>>();
    /** How far the appliance's clock, once set, is from this computer's (ms). */
    private long _clockOffset;

    /** A sensor reading and when it was taken. */
    public static class Reading
    {
        public final long time;
        public final NumberType value;

        Reading(long time, NumberType value)
        {
            this.time = time;
            this.value = value;
        }
    }

    /** A store seeded from standin/appliance.xml. */
    public ApplianceStore() throws IOException
    {
        this(ApplianceStore.class.getResourceAsStream(SEED));
    }

    /** A store seeded from a variable-set document. */
    public ApplianceStore(InputStream seed) throws IOException
    {
        if (seed == null)
            throw new IOException("seed not found: " + SEED);
        try
        {
            load(RaptorParser.parseVariableSet(seed));
        }
        catch (ParserException e)
        {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
        finally
        {
            seed.close();
        }
    }

    /** Replaces the store's contents with the given set (the seed, or a restored backup). */
    public synchronized void load(VariableSet set)
    {
        _vars.clear();
        _history.clear();
        for (Variable var : set)
        {
            _vars.put(var.getId(), var);
            record(var);
        }
        log("system", "info", "Configuration loaded");
    }

    // ----------------------------------------------------------------------------------------
    // Queries

    /** Answers a query as the store's administrator. */
    public synchronized String query(String queryXml)
    {
        return query(queryXml, adminPrivSetId());
    }

    /**
     * Answers a <variable-query>: the variables its type-class and id queries select, each with
     * its value and all its metadata, plus those that followed slots and varid values name. The
     * type-class queries after an id query of a sensor set (an output group) select among the
     * set's members.
     */
    public synchronized String query(String queryXml, String privSetId)
    {
        Map<String, Variable> result = new LinkedHashMap<String, Variable>();
        Map<String, Long> histories = new HashMap<String, Long>();
        List<String> followSlots = new ArrayList<String>();
        boolean followValue = false;
        long hist = -1;
        List members = null;

        for (Element q : children(parse(queryXml)))
        {
            String tag = q.getTagName();
            if ("result-filter".equals(tag))
            {
                // a filter applies to the queries after it, up to the next filter
                followValue = "yes".equals(q.getAttribute("follow-varid-val"));
                // inchist: the readings of the last so many msec instead of the value alone
                hist = q.hasAttribute("inchist") ? Long.parseLong(q.getAttribute("inchist")) : -1;
                followSlots.clear();
                for (Element meta : children(q))
                    if ("yes".equals(meta.getAttribute("follow-slot")))
                        followSlots.add(meta.getAttribute("slotid"));
            }
            else if ("type-class-query".equals(tag))
            {
                String cls = q.getAttribute("class");
                for (Variable var : _vars.values())
                    if (var.isVariableClass(cls) && matches(var, q) && (members == null || members.contains(new VaridType(var.getId()))))
                        select(result, var, followSlots, followValue);
            }
            else if ("id-query".equals(tag))
            {
                Variable var = _vars.get(q.getAttribute("varid"));
                members = (var != null && var.isVariableClass("nbSensorSet") && var.getValue() instanceof ListType)
                    ? ((ListType) var.getValue()).getList() : null;
                if (var != null)
                    select(result, var, followSlots, followValue);
                if (var != null && hist >= 0 && _history.containsKey(var.getId()))
                    histories.put(var.getId(), hist);
            }
        }
        return toXml(result.values(), privSetId, histories);
    }

    /** The whole store as a variable set, as a backup holds it. */
    public synchronized String toXml()
    {
        return toXml(_vars.values(), adminPrivSetId(), new HashMap<String, Long>());
    }

    private String toXml(Collection<Variable> vars, String privSetId, Map<String, Long> histories)
    {
        long now = System.currentTimeMillis();
        StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<variable-set timestamp=\"").append(now + _clockOffset)
            .append("\" now=\"").append(now + _clockOffset).append("\" privset=\"").append(privSetId).append("\">\n");
        for (Variable var : vars)
        {
            String xml = var.toXml();
            Long hist = histories.get(var.getId());
            if (hist != null)
            {
                // the value element gives way to the readings since then, each with its age
                StringBuilder readings = new StringBuilder();
                for (Reading r : getHistory(var.getId(), now - hist, now))
                {
                    String value = r.value.toXml();
                    readings.append(value.substring(0, value.indexOf('>'))).append(" msec-ago=\"")
                        .append(now - r.time).append('"').append(value.substring(value.indexOf('>')));
                }
                int start = xml.indexOf('>') + 1;
                String value = var.getValue().toXml();
                xml = xml.substring(0, start) + readings + xml.substring(start + value.length());
            }
            buf.append(xml).append('\n');
        }
        buf.append("</variable-set>\n");
        return buf.toString();
    }

    private void select(Map<String, Variable> result, Variable var, List<String> followSlots, boolean followValue)
    {
        result.put(var.getId(), var);
        for (String slot : followSlots)
            follow(result, var.get(slot));
        if (followValue)
            follow(result, var.getValue());
    }

    /** Adds the variables a varid or varid list names. */
    private void follow(Map<String, Variable> result, DataType data)
    {
        List<DataType> ids = new ArrayList<DataType>();
        if (data instanceof VaridType)
            ids.add(data);
        else if (data instanceof ListType)
            ids.addAll(((ListType) data).getList());
        for (DataType id : ids)
        {
            Variable ref = (id instanceof VaridType) ? _vars.get(id.getStringValue()) : null;
            if (ref != null)
                result.put(ref.getId(), ref);
        }
    }

    /** True when the variable passes the metadata and struct-match conditions of a query. */
    private static boolean matches(Variable var, Element query)
    {
        for (Element cond : children(query))
        {
            if ("metadata".equals(cond.getTagName()))
            {
                DataType slot = var.get(cond.getAttribute("slotid"));
                List<Element> val = children(cond);
                if (slot == null || val.isEmpty() || !textOf(val.get(0)).equals(slot.getStringValue()))
                    return false;
            }
            else if ("struct-match".equals(cond.getTagName()))
            {
                DataType value = var.getValue();
                DataType field = (value instanceof StructType)
                    ? ((StructType) value).get(cond.getAttribute("fieldid")) : null;
                if (field == null || !compare(field, cond.getAttribute("value"), cond.getAttribute("op")))
                    return false;
            }
        }
        return true;
    }

    private static String textOf(Element value)
    {
        return "bool-val".equals(value.getTagName()) ? value.getAttribute("val") : value.getTextContent();
    }

    private static boolean compare(DataType field, String value, String op)
    {
        int rc;
        if (field instanceof NumberType)
            rc = Double.compare(((NumberType) field).doubleValue(), Double.parseDouble(value));
        else
            rc = String.valueOf(field.getStringValue()).compareTo(value);

        if ("ne".equals(op))
            return rc != 0;
        if ("lt".equals(op))
            return rc < 0;
        if ("le".equals(op))
            return rc <= 0;
        if ("gt".equals(op))
            return rc > 0;
        if ("ge".equals(op))
            return rc >= 0;
        return rc == 0;
    }

    // ----------------------------------------------------------------------------------------
    // Writes

    /** Applies the write as the store's administrator. */
    public synchronized String write(String writeXml)
    {
        Variable admin = _vars.get(ADMIN);
        return write(writeXml, (admin instanceof NbUser) ? ((NbUser) admin).getUserId() : null);
    }

    /**
     * Applies a <variable-write> in order and answers one variable-write-result per operation.
     */
    public synchronized String write(String writeXml, String userId)
    {
        StringBuilder buf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<variable-write-results>\n");
        Element root;
        try
        {
            root = parse(writeXml);
        }
        catch (IllegalArgumentException e)
        {
            result(buf, "parse", "parse-error", null, null);
            return buf.append("</variable-write-results>\n").toString();
        }

        for (Element op : children(root))
        {
            try
            {
                apply(buf, op, userId);
            }
            catch (IllegalArgumentException e)
            {
                result(buf, "parse", "parse-error", null, null);
            }
        }
        return buf.append("</variable-write-results>\n").toString();
    }

    private void apply(StringBuilder buf, Element op, String userId)
    {
        String tag = op.getTagName();
        String varid = op.getAttribute("varid");
        if ("variable-add".equals(tag) || "variable-update".equals(tag))
        {
            for (Variable var : variables(op, null))
            {
                Variable old = _vars.get(var.getId());
                if ("variable-add".equals(tag) && var.isVariableClass("nbEventLogExternalWrite") && var.getValue() instanceof StructType)
                {
                    // an entry for the event log, which the appliance keeps as a line
                    StructType entry = (StructType) var.getValue();
                    log(entry.getStringValue("category"), entry.getStringValue("severity"), entry.getStringValue("description"));
                    result(buf, tag, "success", var.getId(), null);
                }
                else if ("variable-add".equals(tag) && old == null)
                {
                    var.generateVarid();
                    _vars.put(var.getId(), var);
                    record(var);
                    result(buf, tag, "success", var.getId(), null);
                    react(var);
                }
                else if (old == null)
                {
                    result(buf, tag, "does-not-exist", var.getId(), null);
                }
                else
                {
                    _reboot |= restarts(old, var);
                    if (var.getValue() != null)
                    {
                        old.setValue(merge(old.getValue(), var.getValue()));
                        record(old);
                        // settings are put in force at once, so their status variable shows them
                        Variable status = _vars.get(old.getId() + "_status");
                        if (status != null)
                            status.setValue(merge(status.getValue(), (DataType) var.getValue().clone()));
                    }
                    // an add that replaces the variable replaces its slots; an update merges them
                    for (String slot : var.keySet())
                        old.put(slot, "variable-add".equals(tag) ? var.get(slot) : merge(old.get(slot), var.get(slot)));
                    react(old);
                    follow(old);
                    result(buf, tag, "success", old.getId(), null);
                }
                // setting the clock moves the time the appliance reports
                if (var.isVariableClass("nbClock") && var.getValue() instanceof NumberType)
                    _clockOffset = (long) ((NumberType) var.getValue()).doubleValue() * 1000 - System.currentTimeMillis();
                logWrite(userId, tag, var.getId());
            }
        }
        else if ("variable-delete".equals(tag))
        {
            result(buf, tag, _vars.remove(varid) != null ? "success" : "does-not-exist", varid, null);
            countFiles();
            logWrite(userId, tag, varid);
        }
        else if ("meta-add".equals(tag) || "meta-update".equals(tag))
        {
            Variable old = _vars.get(varid);
            for (Variable meta : variables(op, varid))
                for (String slot : meta.keySet())
                {
                    if (old != null)
                        old.put(slot, merge(old.get(slot), meta.get(slot)));
                    result(buf, tag, old != null ? "success" : "does-not-exist", varid, slot);
                }
            if (old != null)
                follow(old);
            logWrite(userId, tag, varid);
        }
        else if ("meta-delete".equals(tag))
        {
            Variable old = _vars.get(varid);
            String slot = op.getAttribute("slotid");
            boolean done = old != null && old.remove(slot) != null;
            result(buf, tag, done ? "success" : "does-not-exist", varid, slot);
            logWrite(userId, tag, varid);
        }
    }

    /**
     * What the appliance does by itself when some settings are written: the capture store takes
     * the configured drive or share (a format or claim reboots the appliance) and answers the
     * status update asked for; a power controller's configuration becomes the controller; a
     * remote link's status is made anew for its new settings.
     */
    private void react(Variable var)
    {
        if (var.isVariableClass("nbArgusWirelessDeviceSettings"))
            wirelessCommand(var);
        if (var.isVariableClass("nbPowerCtlProductConfig") && !var.getId().endsWith("_Default") && var.getValue() instanceof StructType)
            PowerControllers.add(this, var);
        if (var.isVariableClass("nbRmtLinkCfg"))
            _vars.remove(var.getId() + "_STATUS");
        Variable state = _vars.get("nbCaptureStoreState");
        if (var.isVariableClass("nbCaptureStoreConfig") && var.getValue() instanceof StructType
            && state != null && state.getValue() instanceof StructType)
        {
            StructType config = (StructType) var.getValue();
            StructType s = (StructType) state.getValue();
            String drive = (config.getStringValue("drive") != null) ? config.getStringValue("drive") : "";
            String netFs = (drive.length() > 0 && config.getStringValue("net_fs") != null) ? config.getStringValue("net_fs") : "";
            _reboot |= config.getBool("do_init") || config.getBool("do_claim");
            s.setString("configured_drive", drive);
            s.setString("mounted_drive", drive);
            s.setString("configured_net_fs", netFs);
            s.setString("mounted_net_fs", netFs);
            s.setString("drive_status", (drive.length() > 0) ? "online" : "offline");
            s.setUInt32("drivesize", (drive.length() > 0) ? 62500000L : 0);
            s.setUInt32("curquota", config.getUInt32("maxspace"));
            for (String flag : new String[] { "do_init", "do_claim", "do_status_update" })
                config.putBool(flag, false);
        }
    }

    /**
     * The appliance restarts for new SNMP agent or web server settings and for a new language or
     * time zone.
     */
    private static boolean restarts(Variable old, Variable var)
    {
        if (old.isVariableClass("nbSNMPSettings") || old.isVariableClass("nbWebServerSettings"))
            return true;
        if (!old.isVariableClass("nbLocaleSettings") || !(old.getValue() instanceof StructType)
            || !(var.getValue() instanceof StructType))
            return false;
        for (String field : new String[] { "language", "timezone" })
        {
            DataType data = ((StructType) var.getValue()).get(field);
            if (data != null && !data.getStringValue().equals(((StructType) old.getValue()).getStringValue(field)))
                return true;
        }
        return false;
    }

    /**
     * The wireless coordinator's commands: open join for a while (indefinitely: an hour), or
     * end it; the open join status tells when it started and when it ends (seconds).
     */
    private void wirelessCommand(Variable settings)
    {
        Variable join = _vars.get("nbArgusOpenJoinCls");
        if (!(settings.get("debugCmd") instanceof NumberType) || join == null)
            return;
        int cmd = ((NumberType) settings.remove("debugCmd")).intValue();
        boolean open = cmd == 1552 || (cmd >= 1560 && cmd <= 1562);
        if (open || cmd == 1553 || cmd == 1554)
        {
            long now = System.currentTimeMillis() / 1000;
            join.put("enabled", BoolType.valueOf(open));
            join.put("enableTime", new Int64Type(now));
            join.put("expirePeriod", new Int64Type(now + (!open ? 0 : (cmd == 1562) ? 600 : (cmd == 1561) ? 1800 : 3600)));
        }
    }

    /** Sets the clock from the time server, that is back to this computer's time. */
    public synchronized void syncClock()
    {
        _clockOffset = 0;
    }

    /** True once after a write that makes the appliance reboot. */
    public synchronized boolean takeReboot()
    {
        boolean reboot = _reboot;
        _reboot = false;
        return reboot;
    }

    /**
     * What the appliance does on a written variable: a relay output takes the state its switch
     * slot asks for, and an alert resolved by hand is resolved then.
     */
    private void follow(Variable var)
    {
        if (var instanceof NbSensor && var.get("nbSwitchValSet") instanceof BoolType)
            var.setValue(new UInt32Type(((BoolType) var.get("nbSwitchValSet")).getValue() ? 1 : 0));
        if (var instanceof NbErrorCond && ((NbErrorCond) var).hasManualField()
            && ((NbErrorCond) var).isManuallyResolved() && !((NbErrorCond) var).isResolved())
        {
            ((NbErrorCond) var).setResolveTime(System.currentTimeMillis());
            var.put("nbErrorResolved", BoolType.TRUE);
        }
    }

    /** Keeps the current value of a numeric sensor as a reading. */
    private void record(Variable var)
    {
        if (var instanceof NbSensor && var.getValue() instanceof NumberType)
        {
            List<Reading> list = _history.get(var.getId());
            if (list == null)
                _history.put(var.getId(), list = new ArrayList<Reading>());
            list.add(new Reading(System.currentTimeMillis(), (NumberType) var.getValue().clone()));
        }
    }

    /**
     * The readings of a sensor between two times (ms): the one in force at the start, then those
     * taken up to the end.
     */
    public synchronized List<Reading> getHistory(String varid, long from, long to)
    {
        List<Reading> list = new ArrayList<Reading>();
        List<Reading> all = _history.get(varid);
        for (int i = 0; all != null && i < all.size(); i++)
        {
            Reading r = all.get(i);
            boolean next = i + 1 < all.size() && all.get(i + 1).time <= from;
            if (r.time <= to && !next)
                list.add(r);
        }
        return list;
    }

    /** A struct written into a struct changes only the fields it names; anything else replaces. */
    private static DataType merge(DataType old, DataType data)
    {
        if (old instanceof StructType && data instanceof StructType)
        {
            StructType struct = (StructType) old;
            StructType fields = (StructType) data;
            for (String field : fields.keySet())
                struct.put(field, fields.get(field));
            return struct;
        }
        return data;
    }

    /**
     * Reads the <variable> children of an operation (or, with a varid, its <metadata> children as
     * one variable of that id) with the client's variable-set parser. The client's classes drop
     * write-only fields (a PIN, a password) as they parse; the values are read again as plain
     * variables, so that the store keeps what was written.
     */
    private static List<Variable> variables(Element op, String varid)
    {
        StringBuilder buf = new StringBuilder("<variable-set>");
        StringBuilder plain = new StringBuilder("<variable-set>");
        if (varid != null)
            buf.append("<variable varid=\"").append(XmlUtils.encodeToXml(varid)).append("\">");
        for (Element child : children(op))
        {
            buf.append(serialize(child));
            Element copy = (Element) child.cloneNode(true);
            copy.removeAttribute("classpath");
            copy.removeAttribute("class");
            plain.append(serialize(copy));
        }
        if (varid != null)
            buf.append("</variable>");
        buf.append("</variable-set>");
        plain.append("</variable-set>");
        try
        {
            List<Variable> vars = RaptorParser.parseVariableSet(buf.toString()).getVariables();
            List<Variable> values = (varid == null) ? RaptorParser.parseVariableSet(plain.toString()).getVariables() : vars;
            for (int i = 0; i < vars.size(); i++)
                vars.get(i).setValue(values.get(i).getValue());
            return vars;
        }
        catch (ParserException e)
        {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static void result(StringBuilder buf, String op, String result, String varid, String slotid)
    {
        buf.append("<variable-write-result op=\"").append(op).append("\" result=\"").append(result).append('"');
        if (varid != null)
            buf.append(" varid=\"").append(XmlUtils.encodeToXml(varid)).append('"');
        if (slotid != null)
            buf.append(" slotid=\"").append(XmlUtils.encodeToXml(slotid)).append('"');
        buf.append("/>\n");
    }

    /** Takes in the data uploaded into a file object: its size, then the file store's totals. */
    public synchronized boolean updateFile(String varid, int size)
    {
        Variable file = _vars.get(varid);
        if (file == null || !file.isVariableClass("nbFileObj") || !(file.getValue() instanceof StructType))
            return false;
        ((StructType) file.getValue()).setUInt32("size", size);
        countFiles();
        return true;
    }

    /** The count and total size of the file objects, in nbFileObjCapabilities. */
    private void countFiles()
    {
        Variable caps = _vars.get("nbFileObjCapabilities");
        if (caps == null || !(caps.getValue() instanceof StructType))
            return;
        long total = 0;
        List<Variable> files = getVariables("nbFileObj");
        for (Variable file : files)
            total += (file.getValue() instanceof StructType) ? ((StructType) file.getValue()).getUInt32("size") : 0;
        ((StructType) caps.getValue()).setUInt32("curcount", files.size());
        ((StructType) caps.getValue()).setUInt32("curtotalsize", total);
    }

    // ----------------------------------------------------------------------------------------
    // Users and the event log

    /** The user with this user id and password, or null. */
    public synchronized NbUser authenticate(String userId, String password)
    {
        NbUser user = findUser(userId);
        char[] pw = (user != null) ? user.getPassword() : null;
        if (pw != null && password != null && Arrays.equals(pw, password.toCharArray()))
            return user;
        return null;
    }

    /** The privilege set of a user, by user id; null stands for the guest. */
    public synchronized String getPrivSetId(String userId)
    {
        NbUser user = (userId == null) ? (NbUser) _vars.get(GUEST) : findUser(userId);
        if (user == null)
            user = (NbUser) _vars.get(GUEST);
        return (user != null) ? user.getPrivSetId() : null;
    }

    private String adminPrivSetId()
    {
        Variable admin = _vars.get(ADMIN);
        return (admin instanceof NbUser) ? ((NbUser) admin).getPrivSetId() : null;
    }

    private NbUser findUser(String userId)
    {
        for (Variable var : _vars.values())
            if (var instanceof NbUser && userId.equals(((NbUser) var).getUserId()))
                return (NbUser) var;
        return null;
    }

    /** Adds a line of a write to the event log: "date time category severity : text". */
    private void logWrite(String userId, String what, String varid)
    {
        log("config", "info", (userId != null ? userId : "guest") + " " + what + " " + varid);
    }

    /** Adds a line to the appliance's event log, in the form the log viewer splits. */
    public synchronized void log(String category, String severity, String text)
    {
        _eventLog.add(String.format("%1$tm/%1$td/%1$tY %1$tT %2$s %3$s : %4$s", System.currentTimeMillis(),
            category, severity, text));
    }

    /** The event log, oldest line first. */
    public synchronized List<String> getEventLog()
    {
        return new ArrayList<String>(_eventLog);
    }

    public synchronized void clearEventLog()
    {
        _eventLog.clear();
    }

    /** Adds a variable the appliance makes itself, or replaces the one of its id. */
    public synchronized void put(Variable var)
    {
        _vars.put(var.getId(), var);
    }

    public synchronized void remove(String varid)
    {
        _vars.remove(varid);
    }

    /** The variable with this id, or null. */
    public synchronized Variable get(String varid)
    {
        return _vars.get(varid);
    }

    /** All variables of the class (as type-class-query selects them). */
    public synchronized List<Variable> getVariables(String cls)
    {
        List<Variable> list = new ArrayList<Variable>();
        for (Variable var : _vars.values())
            if (var.isVariableClass(cls))
                list.add(var);
        return list;
    }

    // ----------------------------------------------------------------------------------------
    // DOM helpers

    private static Element parse(String xml)
    {
        try
        {
            return XmlUtils.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        }
        catch (SAXException e)
        {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static List<Element> children(Element parent)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) n);
        return list;
    }

    private static String serialize(Element e)
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException ex)
        {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }
}
