// Stand-in for the central server's data, which the console commands appliances through (the server
// is not rebuilt): its users, roles, device groups, appliances with their enclosures and sensors,
// alerts, maps, reports and settings, held in memory. Seeded from the XML of these objects
// (standin/central.xml), an appliance's enclosures and sensors from what its store holds
// (readAppliance); the servlets of CentralServer read and change it.
package standin.central;

import com.apc.botzware.interfaces.nbVarString;
import com.apc.varlib.Persistent;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;
import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.alert.AlertMap;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.DeviceImageSet;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.devices.Status;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.apc.varlib.model.devices.impl.DeviceImpl;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.security.Role;
import com.apc.varlib.model.sensors.NumberSensor;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorHistory;
import com.apc.varlib.model.sensors.SensorSet;
import com.apc.varlib.model.sensors.StateSensor;
import com.apc.varlib.model.sensors.StringSensor;
import com.apc.varlib.model.sensors.SwitchSensor;
import com.apc.varlib.model.sensors.TwoStateOutputSensor;
import com.apc.varlib.model.sensors.Units;
import com.apc.varlib.model.usergroup.Group;
import com.apc.varlib.model.usergroup.User;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.model.export.ExportConfig;
import com.calvator.model.image.NbImage;
import com.calvator.model.map.CustomMap;
import com.calvator.model.map.MapThreshold;
import com.calvator.model.remoteresource.RemoteResourceConfig;
import com.calvator.model.report.ReportEntry;
import com.calvator.model.serveradmin.PrivateNetworkSettings;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.NbSNMPEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.xfer.settings.IfConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The central server's model. Ids ending in "_*" are new: the server gives them a number.
 */
public class CentralModel
{
    /** "Central" or "SiteManager" */
    String product;
    boolean hasRaid;
    /** the disk array (when hasRaid): its state, and each disk's by disk name */
    String diskArrayState;
    LinkedHashMap<String, String> disks = new LinkedHashMap<String, String>();
    /** the packages installed on the server */
    List<com.calvator.upgrade.model.Package> packages = new ArrayList<com.calvator.upgrade.model.Package>();
    String serverVersion;
    String serverBuild;
    String minClientVersion;
    String macAddress;
    String model;
    int sslPort;
    String hostname;
    String gateway;
    String domain;
    String dns1;
    String dns2;
    String dns3;
    Hashtable<String, IfConfig> interfaces = new Hashtable<String, IfConfig>();
    PrivateNetworkSettings privateNetwork;

    /** the users, with their passwords */
    List<User> users = new ArrayList<User>();
    List<Group> groups = new ArrayList<Group>();
    /** every role the server knows; only the licensed ones are in force */
    List<Role> roles = new ArrayList<Role>();
    List<DeviceGroup> deviceGroups = new ArrayList<DeviceGroup>();
    /** the appliances (Bot) and their enclosures (Pod) */
    List<Device> devices = new ArrayList<Device>();
    /** the server's settings for its appliances: the jobs it runs on them, its timeouts, its
     *  discovery of devices, and the credentials it logs in to them with */
    int jobRetryMinutes;
    int jobExpireHours;
    int applianceTimeout;
    int offlineMinutes;
    boolean discoveryEnabled;
    String discoveryRange;
    int discoveryHours;
    List<BotAuthentication> botAuthentications = new ArrayList<BotAuthentication>();
    List<Sensor> sensors = new ArrayList<Sensor>();
    List<SensorSet> sensorSets = new ArrayList<SensorSet>();
    List<SensorHistory> histories = new ArrayList<SensorHistory>();
    List<Units> units = new ArrayList<Units>();
    List<Alert> alerts = new ArrayList<Alert>();
    /** the map images of the alerts, by alert guid */
    Map<String, List<AlertMap>> alertMaps = new HashMap<String, List<AlertMap>>();
    List<CustomMap> maps = new ArrayList<CustomMap>();
    List<MapThreshold> mapThresholds = new ArrayList<MapThreshold>();
    List<DeviceImageSet> deviceImageSets = new ArrayList<DeviceImageSet>();
    /** the images (map backgrounds, status and logon images) and their files, by image id */
    List<NbImage> images = new ArrayList<NbImage>();
    Map<String, byte[]> imageFiles = new HashMap<String, byte[]>();
    List<ReportEntry> reports = new ArrayList<ReportEntry>();
    List<ExportConfig> exports = new ArrayList<ExportConfig>();
    /** the repository, where the server keeps what it collects: its network share (null: the
     *  server's own disk), its size and its free space in bytes */
    RemoteResourceConfig repository;
    long repositorySize;
    long repositoryFree;
    List<DeviceFilter> filters = new ArrayList<DeviceFilter>();
    /** the client properties of each user, by user name */
    Map<String, Properties> clientProps = new HashMap<String, Properties>();

    private int nextId;

    /** @return the new id for an id ending in "_*", else the id */
    synchronized String assignId(String id)
    {
        return id != null && id.endsWith("_*") ? id.substring(0, id.length() - 1) + (++nextId) : id;
    }

    /** @return the enabled user of that name and password, or null */
    synchronized User authenticate(String username, String password)
    {
        User user = findUser(username);
        return user != null && user.isEnabled() && password.equals(user.getPassword()) ? user : null;
    }

    synchronized User findUser(String username)
    {
        for (User u : users)
        {
            if (u.getUsername().equals(username))
            {
                return u;
            }
        }
        return null;
    }

    /** @return the roles the licence enables */
    synchronized Set<Role> getLicensedRoles()
    {
        Set<Role> licensed = new LinkedHashSet<Role>();
        for (Role r : roles)
        {
            if (r.isLicensed())
            {
                licensed.add(r);
            }
        }
        return licensed;
    }

    synchronized Set<Permission> getPermissions(Collection<Role> roles)
    {
        Set<Permission> perms = new LinkedHashSet<Permission>();
        for (Role r : roles)
        {
            perms.addAll(r.getPermissions());
        }
        return perms;
    }

    /** Withdraws the licence of the role; @return true if it was licensed */
    synchronized boolean withdrawLicence(String roleName)
    {
        for (Role r : roles)
        {
            if (r.getName().equals(roleName) && r.isLicensed())
            {
                r.setLicensed(false);
                Role.replicateRole(r);
                return true;
            }
        }
        return false;
    }

    /**
     * Makes each role of the set the model's role of that name, with its licence and permissions;
     * a role the model does not know is licensed to none.
     */
    synchronized void holdOwnRoles(Set<Role> held)
    {
        List<Role> given = new ArrayList<Role>(held);
        held.clear();
        for (Role role : given)
        {
            int i = roles.indexOf(role);
            if (i < 0)
            {
                role.setLicensed(false);
            }
            held.add(i < 0 ? role : roles.get(i));
        }
    }

    synchronized Device findDevice(String id)
    {
        for (Device d : devices)
        {
            if (d.getId().equals(id))
            {
                return d;
            }
        }
        return null;
    }

    synchronized DeviceGroup findDeviceGroup(String id)
    {
        for (DeviceGroup g : deviceGroups)
        {
            if (g.getId().equals(id))
            {
                return g;
            }
        }
        return null;
    }

    /** @return the appliances with their enclosures, in the order of the model */
    synchronized List<BotFamily> getFamilies()
    {
        Map<String, BotFamily> families = new LinkedHashMap<String, BotFamily>();
        for (Device d : devices)
        {
            if (d instanceof Bot)
            {
                families.put(d.getId(), new BotFamily((Bot)d));
            }
        }
        for (Device d : devices)
        {
            if (d instanceof Pod && families.containsKey(d.getBotId()))
            {
                families.get(d.getBotId()).add((Pod)d);
            }
        }
        return new ArrayList<BotFamily>(families.values());
    }

    /**
     * @return the appliances the groups hold, each with the enclosures the groups hold (all of
     *         them when a group holds the appliance itself); every appliance for no groups
     */
    synchronized List<BotFamily> getFamilies(Collection<DeviceGroup> groups)
    {
        List<BotFamily> result = new ArrayList<BotFamily>();
        for (BotFamily family : getFamilies())
        {
            Bot bot = family.getBot();
            BotFamily held = new BotFamily(bot);
            boolean holdsBot = groups.isEmpty();
            for (DeviceGroup g : groups)
            {
                holdsBot |= g.getDevicePredicate().evaluate(bot);
            }
            for (Pod pod : family.getPods())
            {
                boolean holdsPod = holdsBot;
                for (DeviceGroup g : groups)
                {
                    holdsPod |= g.contains(pod, bot);
                }
                if (holdsPod)
                {
                    held.add(pod);
                }
            }
            if (holdsBot || !held.getPods().isEmpty())
            {
                result.add(held);
            }
        }
        return result;
    }

    /** @return the ids of the devices and, for each appliance among them, of its enclosures */
    synchronized Set<String> expandDeviceIds(Collection<String> ids)
    {
        Set<String> all = new LinkedHashSet<String>(ids);
        for (Device d : devices)
        {
            if (d instanceof Pod && ids.contains(d.getBotId()))
            {
                all.add(d.getId());
            }
        }
        return all;
    }

    /** @return the sensors of the devices (an appliance's are those of its enclosures) */
    synchronized List<Sensor> getSensors(Collection<String> deviceIds)
    {
        Set<String> ids = expandDeviceIds(deviceIds);
        List<Sensor> result = new ArrayList<Sensor>();
        for (Sensor s : sensors)
        {
            if (ids.contains(s.getPodId()))
            {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Takes in the enclosures and sensors an appliance holds, as the server reads them from it:
     * each enclosure becomes a pod of the appliance ("encid@botid"), each sensor of an enclosure
     * a sensor of that pod ("varid@botid"), in place of the appliance's pods and sensors so far.
     * An SNMP device the appliance crawls is an IP appliance pod at the crawled host.
     * The time is noted as the appliance's last data collection.
     *
     * @return the new pods
     */
    synchronized List<PodImpl> readAppliance(Bot bot, VariableSet set)
    {
        String at = VarUtils.GUID_SEPARATOR + bot.getId();
        ((DeviceImpl)bot).put(BotImpl.SLOT_SERVER_LAST_COLLECT, VarUtils.makeInt64(System.currentTimeMillis()));
        devices.removeIf(d -> d instanceof Pod && bot.getId().equals(d.getBotId()));
        sensors.removeIf(s -> s.getPodId().endsWith(at));
        List<PodImpl> pods = new ArrayList<PodImpl>();
        for (Variable v : set)
        {
            if (v instanceof NbEnclosure)
            {
                NbEnclosure enc = (NbEnclosure)v;
                PodImpl pod = new PodImpl();
                pod.setId(enc.getId() + at);
                pod.setClassPath("/nbPod");
                pod.setLabel(enc.getLabel());
                pod.putString(PodImpl.SLOT_BOT_ID, bot.getId());
                pod.putString(PodImpl.SLOT_VAR_ID, enc.getId());
                putString(pod, DeviceImpl.SLOT_MODEL, enc.getProductString(NbEnclosure.MODEL_KEY));
                putString(pod, DeviceImpl.SLOT_TYPE, enc.getClassLabel() != null ? enc.getClassLabel() : enc.getProductString(NbEnclosure.TYPE_KEY));
                pod.putBool(PodImpl.SLOT_IS_BASE, enc.isBaseEnclosure());
                pod.putBool(PodImpl.SLOT_IS_DOCKED, enc.isDocked());
                pod.putBool(PodImpl.SLOT_HAS_CAMERA, enc.hasCamera(set));
                pod.putBool(PodImpl.SLOT_HAS_PORTS, Arrays.stream(set.getVariableArray(NbPort.class)).anyMatch(enc::contains));
                pod.putBool(PodImpl.SLOT_IS_REMOTE, enc.isRemote());
                putString(pod, PodImpl.SLOT_REMOTE_MAC_ADDRESS, enc.getRmtMacAddress());
                Variable crawled = enc.getConfigObjectVarId() == null ? null : set.getVariable(enc.getConfigObjectVarId());
                pod.putBool(PodImpl.SLOT_IS_IP_APPLIANCE, enc instanceof NbSNMPEnclosure);
                putString(pod, PodImpl.SLOT_IP_ADDRESS, crawled instanceof NbCrawledObject ? ((NbCrawledObject)crawled).getHost() : null);
                pod.putInt32(PodImpl.SLOT_SORT_PRIORITY, pods.size());
                pod.setStatus(new Status(!enc.isDisconnected(), ""));
                pods.add(pod);
            }
        }
        devices.addAll(pods);
        for (Variable v : set)
        {
            String encId = v instanceof NbSensor ? ((NbSensor)v).getEnclosureId() : null;
            if (encId != null && findDevice(encId + at) != null && v.getValue() != null)
            {
                NbSensor s = (NbSensor)v;
                DataType value = s.getValue();
                Sensor sensor = s.isVariableClass("nbNumSensor") ? new NumberSensor()
                    : s.isRelayOutSwitch() ? new SwitchSensor() : s.isRelayOutSensor() ? new TwoStateOutputSensor()
                    : value instanceof NumberType ? new StateSensor() : new StringSensor();
                sensor.setId(s.getId() + at);
                sensor.setClassPath(s.getClassPath());
                sensor.setLabel(s.getLabel());
                sensor.setValue(sensor instanceof NumberSensor ? VarUtils.makeDouble(((NumberType)value).doubleValue())
                    : sensor instanceof StateSensor ? VarUtils.makeInt32(((NumberType)value).intValue()) : VarUtils.makeString(value.getStringValue()));
                sensor.putString(Sensor.SLOT_POD_ID, encId + at);
                putString(sensor, Sensor.SLOT_UNITS_ID, s.getUnitsId());
                putString(sensor, Sensor.SLOT_PRINTF_FORMAT, s.getPrintfFormat());
                if (sensor instanceof TwoStateOutputSensor)
                {
                    // a relay output: whether a switch is confirmed, and the port it is wired to
                    Variable port = s.getPortId() == null ? null : set.getVariable(s.getPortId());
                    sensor.putBool(TwoStateOutputSensor.SLOT_PROMPT_ON_CHANGE, s.isPromptOnValSet());
                    putString(sensor, TwoStateOutputSensor.SLOT_PORT_LABEL, port == null ? null : port.getLabel());
                }
                if (s.get(NbSensor.SLOT_ENUM) instanceof ListType)
                {
                    List<nbVarString> states = new ArrayList<nbVarString>();
                    for (Object state : ((ListType)s.get(NbSensor.SLOT_ENUM)).getList())
                    {
                        states.add(VarUtils.makeString(((DataType)state).getStringValue()));
                    }
                    sensor.put(StateSensor.SLOT_ENUM, VarUtils.makeStringList(states));
                }
                sensors.add(sensor);
            }
        }
        return pods;
    }

    /** Sets the slot to the string, if there is one */
    private static void putString(PersistentImpl<?> p, String slot, String value)
    {
        if (value != null)
        {
            p.putString(slot, value);
        }
    }

    synchronized Alert findAlert(String guid)
    {
        for (Alert a : alerts)
        {
            if (a.getGuid().equals(guid))
            {
                return a;
            }
        }
        return null;
    }

    /** @return the alerts of the devices (an appliance's include its enclosures') that start in the span */
    synchronized List<Alert> getAlerts(Collection<String> deviceIds, long start, long stop)
    {
        Set<String> ids = expandDeviceIds(deviceIds);
        List<Alert> result = new ArrayList<Alert>();
        for (Alert a : alerts)
        {
            if (ids.contains(a.getDeviceId()) && a.getStartTimeInMillis() >= start && a.getStartTimeInMillis() <= stop)
            {
                result.add(a);
            }
        }
        return result;
    }

    /** Removes the persistent object of that id, whatever kind it is, and its file */
    synchronized void deleteObject(String id)
    {
        for (List<? extends Persistent> list : Arrays.asList(maps, images, reports, filters, deviceImageSets, mapThresholds, exports, deviceGroups))
        {
            list.removeIf(p -> id.equals(p.getId()));
        }
        imageFiles.remove(id);
    }
}
