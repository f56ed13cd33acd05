package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Gets the time of the last backup (or lack thereof) of all the botzes
 * we're looking at.  Only botzes with a valid backup can be restored.
 */
public class BotzRestoreRequester extends MassConfigSetRequester
{

    /**
     * Left at 0 until it is set, and 0 or less means the unit has no valid backup to restore.
     */
    private long timeLastBackup;

    public BotzRestoreRequester(Host host)
    {
        super(host);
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

    // Created lazily and reused
    private transient DateFormat formatter;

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
            return "    " + formatter.format(then.getTime());
        }

        return NLS.getString("massconfig.backup.none");
    }

    @Override
    public String getRowUnallowedReason()
    {
        // Uses the same test as isRowSelectable, so a reason is shown only for rows that cannot be
        // picked.
        if (timeLastBackup <= 0)
        {
            return NLS.getString("massconfig.restore.noValidBackup");
        }
        // Gives an empty reason when the row can be picked.
        return "";
    }

    @Override
    public int getVisibleColumnCount()
    {
        return 1;
    }

    @Override
    public boolean isRowSelectable()
    {
        if (timeLastBackup > 0)
            return true;

        return false;
    }

    @Override
    protected String getXMLQuery()
    {
        // There is no specific query to get last backup time; run() uses
        // the "about" query instead of the normal XML query.
        return "";
    }

    @Override
    public boolean isSuccess()
    {
        return super.isSuccess();
    }

    public void run()
    {
        AboutRequester about = new AboutRequester(getHost());
        about.run();
        if (about.isSuccess())
        {
            setURLReturnCode(about.getURLReturnCode());
        }
        // Clears the variables; only the about query's return code counts toward success.
        setVariableSet(new VariableSet());
    }

}
