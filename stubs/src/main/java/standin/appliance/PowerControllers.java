// Stand-in for what the sensor appliance does with a power controller written to it (a device, not
// rebuilt here): from the product configuration the client adds (nbPowerCtlProdCfg) it makes the
// controller's enclosure and, for each outlet of the product (the count the store's product list
// gives), a relay output port and its switch, as the appliance does once it has found them on the
// PDU.
package standin.appliance;

import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.Variable;

/**
 * Makes the power controllers the client adds.
 */
final class PowerControllers
{
    /** The fields of a configuration that are the controller's connection data. */
    private static final String[] CONNECTION = { "targetip", "targetname", "snmpportnum", "snmpretry", "snmptimeout",
        "snmpversion", "snmpv1rocommunity", "snmpv1rwcommunity", "snmpv3user", "snmpv3authkey", "snmpv3authtype",
        "snmpv3encrtype", "snmpv3encrkey" };
    private static final String[] ICONS = { "menu_link_pwrsw_disc.gif", "menu_link_pwrsw_error.gif",
        "menu_link_pwrsw.gif", "menu_link_pwrsw_upgrade.gif" };

    private PowerControllers()
    {
    }

    /** Takes in the configuration: the controller and its outlets replace it in the store. */
    static void add(ApplianceStore store, Variable config)
    {
        StructType cfg = (StructType) config.getValue();
        StructType connection = new StructType(), id = new StructType(), params = new StructType();
        for (String field : CONNECTION)
            if (cfg.get(field) != null)
                connection.put(field, cfg.get(field));
        id.put("vendor", cfg.get("vendor"));
        id.put("model", cfg.get("model"));
        params.put("multiswitchdelay", cfg.get("multiswitchdelay"));
        params.put("typeid", new VaridType(cfg.getStringValue("typeid")));

        Variable enc = new Variable("nbPowerCtlEnc_*", "/nbEnclosure/nbPowerCtlEnclosure", new UInt32Type(2));
        enc.generateVarid();
        String name = cfg.getStringValue("targetname");
        enc.put("nbLabel", new NlsStringType((name != null && name.length() > 0) ? name : cfg.getStringValue("targetip")));
        StringListType icons = new StringListType();
        for (String icon : ICONS)
            icons.add(new StringType(icon));
        enc.put("nbEncMenuIcons", icons);
        enc.put("nbEncFolderID", new VaridType("nbEncFolder_SensorPod"));
        enc.put("nbEncConnectionData", connection);
        enc.put("nbIdComponents", id);
        enc.put("nbOutletParams", params);
        StringBuilder xml = new StringBuilder("<variable-set>").append(enc.toXml());

        // the outlets switch as their type says: its labels, and on or off at first
        Variable type = store.get(cfg.getStringValue("typeid"));
        StructType parms = (type != null && type.getValue() instanceof StructType)
            ? (StructType) ((StructType) type.getValue()).get("parms") : null;
        boolean on = parms != null && parms.getBool("init_on");
        NlsStringListType states = new NlsStringListType();
        states.add(new NlsStringType((parms != null) ? parms.getStringValue("off_label") : "Off"));
        states.add(new NlsStringType((parms != null) ? parms.getStringValue("on_label") : "On"));
        String suffix = enc.getId().substring("nbPowerCtlEnc".length());
        for (int i = 1; i <= outlets(store, cfg); i++)
        {
            Variable port = new Variable("nbRelayOutPort" + suffix + "_" + i, "/nbPort/nbRelayOutPort");
            port.put("nbLabel", new NlsStringType("Outlet " + i));
            port.put("nbEncID", new VaridType(enc.getId()));
            StructType def = new StructType();
            def.setString("typeid", cfg.getStringValue("typeid"));
            port.put("nbRelayOutDef", def);
            Variable outlet = new Variable("nbOutlet" + suffix + "_" + i, "/nbSensor/nbStateSensor/nbRelayOutSwitch",
                new UInt32Type(on ? 1 : 0));
            outlet.put("nbLabel", new NlsStringType("Outlet " + i));
            outlet.put("nbEncID", new VaridType(enc.getId()));
            outlet.put("nbPortID", new VaridType(port.getId()));
            outlet.put("nbEnum", states);
            outlet.put("nbSwitchValSet", BoolType.valueOf(on));
            outlet.put("nbSensorMonitored", BoolType.TRUE);
            xml.append(port.toXml()).append(outlet.toXml());
        }
        try
        {
            // read back with the client's parser, so that each is of its own class
            for (Variable var : RaptorParser.parseVariableSet(xml.append("</variable-set>").toString()))
                store.put(var);
        }
        catch (ParserException e)
        {
            throw new IllegalStateException(e);
        }
        store.remove(config.getId());
    }

    /** The outlets of the configuration's product, as the product list gives them. */
    private static int outlets(ApplianceStore store, StructType cfg)
    {
        Variable list = store.get("nbPowerCtlProductList");
        if (list == null || !(list.getValue() instanceof StructType))
            return 0;
        StructType products = (StructType) list.getValue();
        for (String field : products.keySet())
        {
            DataType product = products.get(field);
            if (product instanceof StructType && ((StructType) product).get("outlets") != null
                && ((StructType) product).getStringValue("vendor").equals(cfg.getStringValue("vendor"))
                && ((StructType) product).getStringValue("model").equals(cfg.getStringValue("model")))
                return ((StructType) product).getInt("outlets");
        }
        return 0;
    }
}
