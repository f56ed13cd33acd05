package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Gets the time of the last backup (or lack thereof) of all the botzes
 * we're looking at.
 */
public class BotzBackupRequester extends MassConfigSetRequester
{

    private long timeLastBackup;

    public BotzBackupRequester(Host host)
    {
        super(host);
        // A value of 0 means no backup time has been set, and the row then shows the "none"
        // message.
        timeLastBackup = 0;
        // This date-only formatter is replaced only if it is null, so this instance never shows a
        // time of day, unlike BotzRestoreRequester.
        formatter = DateFormat.getDateInstance(DateFormat.LONG);
    }

    public void setTimeLastBackup(long timeLastBackup)
    {
        this.timeLastBackup = timeLastBackup;
    }

    @Override
    public Class getColumnClass(int column)
    {
        return MassConfigSetRequester.CenteredString.class;
    }

    private transient DateFormat formatter = null;

    @Override
    public Object getColumnValue(int column, boolean success)
    {
        if (!success)
        {
            return "";
        }
        if (timeLastBackup != 0)
        {
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(timeLastBackup);
            if (formatter == null)
                formatter = DateFormat.getDateTimeInstance(DateFormat.LONG,
                    DateFormat.LONG);
            // The leading spaces are part of the displayed text.
            return "    " + formatter.format(then.getTime());
        }
        return NLS.getString("massconfig.backup.none");
    }

    @Override
    public int getVisibleColumnCount()
    {
        return 1;
    }

    @Override
    protected String getXMLQuery()
    {
        // There is no specific query to get last backup time; run() uses
        // the "about" query instead of the normal XML query.
        return "";
    }

    @Override
    public void run()
    {
        // The about query checks that the unit can be reached; only its return code is kept.
        AboutRequester about = new AboutRequester(getHost());
        about.run();
        if (about.isSuccess())
        {
            setURLReturnCode(about.getURLReturnCode());
        }
        // An empty variable set is always installed, so no variables come back from this
        // requester.
        setVariableSet(new VariableSet());
    }

}
