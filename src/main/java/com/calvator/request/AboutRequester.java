/*
 * Queries a device's enclosure, licensing, upgrade, registration, alert, policy, sensor and port
 * classes, and turns the reply into the two version columns of an upgrade table. getModel prefers
 * the software-upgrade class's architecture id and falls back to the base enclosure's model
 * string. getCurrentAppVersion finds the base enclosure's app version. isRowSelectable compares
 * that version with the server version held as extraneous data and allows the row when the device
 * is older; getRowUnallowedReason supplies the refusal text.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.Variable;
import com.calvator.util.NBVersion;

import java.util.List;

public class AboutRequester extends MassConfigSetRequester
{

    public AboutRequester(Host host)
    {
        super(host);
        setIgnoreBadClassError(true);
    }

    protected String getXMLQuery()
    {
        return "<variable-query>"
            + "<result-filter incguid=\"yes\" inctypeflags=\"yes\">"
            + "<incmeta/>" + "</result-filter>"
            + "<type-class-query class=\"nbEnclosure\"/>"
            + "<type-class-query class=\"nbLicensableFunc\"/>"
            + "<type-class-query class=\"nbSoftUpgradeCls\"/>"
            + "<type-class-query class=\"nbRegistration\"/>"
            + "<type-class-query class=\"nbRmtLinkStatus\"/>"
            + "<type-class-query class=\"nbAlertAction\"/>"
            + "<type-class-query class=\"nbPolicyBlock\"/>"
            + "<type-class-query class=\"nbSimpleThreshPolicyClass\"/>"
            + "<type-class-query class=\"nbSensor\"/>"
            + "<type-class-query class=\"nbPort\"/>"
            + "</variable-query>";
    }

    /**
     * Returns the empty string when the reply has neither an upgrade class nor a base enclosure.
     */
    public String getModel()
    {
        String model = "";
        
        // Prefer the nbSoftUpgradeCls's architecture id as the product model.
        NbSoftUpgradeCls softUpgrade = 
            getVariableSet().getVariable(
                NbSoftUpgradeCls.class);

        if (softUpgrade == null)
        {
            // No nbSoftUpgradeCls; fall back to the base enclosure's
            // product model.
            NbEnclosure bot = null;
            List vars = getVariableSet().getVariables();
            // Linear scan that stops at the first enclosure flagged as base; non-base enclosures
            // are skipped.
            for (int cnt = 0; cnt < vars.size(); cnt++)
            {
                Variable var = (Variable) vars.get(cnt);
                if (var instanceof NbEnclosure)
                {
                    NbEnclosure enc = (NbEnclosure) var;
                    if (enc.isBaseEnclosure())
                    {
                        bot = enc;
                        break;
                    }
                }
            }

            if (bot != null)
            {
                model = bot.getProductString("model");
            }
        }
        else
        {
            model = softUpgrade.getArchitectureId();
        }
        return model;
    }

    @Override
    public Class getColumnClass(int column)
    {
        // Every column renders as a centered string, whatever index is asked for.
        return MassConfigSetRequester.CenteredString.class;
    }
    
    /**
     * Unlike getModel, this checks for a missing variable set, and it turns a missing base
     * enclosure or a missing appversion into the empty string instead of null.
     */
    protected String getCurrentAppVersion()
    {
        
        NbEnclosure bot = null;
        if (getVariableSet() != null)
        {
            List vars = getVariableSet().getVariables();
            for (int cnt = 0; cnt < vars.size(); cnt++)
            {
                Variable var = (Variable) vars.get(cnt);
                if (var instanceof NbEnclosure)
                {
                    NbEnclosure enc = (NbEnclosure) var;
                    if (enc.isBaseEnclosure())
                    {
                        bot = enc;
                        break;
                    }
                }
            }
        }
        if (bot == null)
            return "";
        String productString = bot.getProductString("appversion");
        if (productString == null)
            return "";
        return productString;
    }

    @Override
    public Object getColumnValue(int column, boolean success)
    {
        // A failed request shows blank text in every column.
        if (!success)
        {
            return "";
        }
        NBVersion productVers = null;
        String currentVersion = getCurrentAppVersion();
        // A blank version gives null rather than the empty string, so the version is never parsed
        // in that case.
        if (currentVersion == null || currentVersion.trim().length() <= 0)
            return null;
        
        // Parsed only to get column 0's display name; column 1 is the raw extraneous data, and any
        // other index falls through to null.
        productVers = NBVersion.buildNBVersion(currentVersion);
        switch (column)
        {
        case 0:
            return productVers.getDisplayName();
        case 1:
            return getExtraneousData();
        }
        return null;
    }

    @Override
    public int getVisibleColumnCount()
    {
        return 2;
    }
    
    public void run()
    {
        super.run();
        
        if(isSuccess())
        {
        }
    }
    
    @Override
    public String getRowUnallowedReason()
    {
        // A fixed message for a device that is already current, even though isRowSelectable also
        // refuses rows for failed requests or a missing server version.
        return NLS.getString("massconfig.upgrade.targetUpToDate");
    }
    
    @Override
    public boolean isRowSelectable()
    {
        if (isSuccess() == false)
            return false;

        // The server version comes in as extraneous data and must be a String, or this cast
        // throws.
        String serverVersion = (String) getExtraneousData();
        if (serverVersion == null)
            return false;
        
        // Splitting on whitespace: for example, "5.2.1 (build 314)" gives the three parts "5.2.1",
        // "(build" and "314)".
        String[] serverParts = serverVersion.split("\\s+");
        if (serverParts == null)
            return true;
        
        /*
         * A comparable server version is a 3-part, whitespace separated
         * string: a dotted version, then a parenthesized part whose last
         * word is the build number.
         */
        if (serverParts.length == 3)
        {
            // The first part is the dotted version, split into major, minor and patch.
            String fullVersion = serverParts[0];
            String[] fullVersParts = fullVersion.split("\\.");
            // Strips the closing parenthesis from the last word, so "314)" becomes the build
            // "314".
            String build = serverParts[2].replaceAll("\\)", "");
            
            // With the example above, this builds "V5_2_1_314", which puts the server version in
            // the same form as the device's app version string.
            NBVersion sVers = NBVersion.buildNBVersion("V" + fullVersParts[0]
                + "_" + fullVersParts[1] + "_" + fullVersParts[2] + "_" + build);
            
            // If the device's version compares below the server's, the row is selectable; an equal
            // or newer version falls through to false.
            NBVersion bVers = NBVersion.buildNBVersion(getCurrentAppVersion());
            
            // if the botz version is less than the server version, then allow
            // the panel to be selected
            if (bVers.compareTo(sVers, true) < 0)      
                return true;
        }

        // Otherwise both must be equal (or some other unexpected situation),
        // so do not allow the panel to be selected
        return false;
    }

}
