package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbNTPSettings;
import com.calvator.parser.variable.Variable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles communication with the unit to get a NbNTPSettings and NbLocaleSettings.
 */
public class NtpRequester extends MassConfigSetRequester
{
    /**
     * Constructor
     */
    public NtpRequester( Host host )
    {
        super( host );
    }

    /**
     * Retrieves the NbNTPSettings item out of the VariableSet.
     * 
     * @return The NbNTPSettings from the set.
     */
    public NbNTPSettings getNbNTPSettings()
    {
        NbNTPSettings ntpsettings = null;
        VariableSet varset = getVariableSet();
        // Returns the first NTP settings found in the set, or null if there are none.
        for( int i = 0; i < varset.getVariableSize(); i++ )
        {
            Variable var = varset.getVariable( i );
            if( var instanceof NbNTPSettings )
            {
                ntpsettings = (NbNTPSettings)var;
                break;
            }
        }
        return ntpsettings;
    }

    /**
     * Retrieves the NbLocaleSettings item out of the VariableSet.
     * 
     * @return The NbLocaleSettings from the set.
     */
    public NbLocaleSettings getNbLocaleSettings()
    {
        NbLocaleSettings locale = null;
        VariableSet varset = getVariableSet();
        for( int i = 0; i < varset.getVariableSize(); i++ )
        {
            Variable var = varset.getVariable( i );
            if( var instanceof NbLocaleSettings )
            {
                locale = (NbLocaleSettings)var;
                break;
            }
        }
        return locale;
    }

    /**
     * Runs the request. On a server, a post-only host also gets the bot
     * configuration time as time stamp; other hosts are tried directly first.
     * 
     * @see com.calvator.request.MassConfigSetRequester#run()
     */
    public void run()
    {
        // Only servers have the choice of route; other clients always run the request the normal
        // way.
        if ( isServer() )
        {
            if ( getHost().isPostOnly() )
            {
                super.run();
                if ( isSuccess() )
                {
                    // For post-only hosts the unit cannot be reached directly, so the set's time
                    // stamp comes from the bot config time; -1 means that time was unknown and the
                    // time stamp is left as it was.
                    RequestTransport transport = getBotServiceRequestTransport();
                    long time = transport.getBotConfigTime( this );
                    if ( time != -1 )
                        getVariableSet().setTimeStamp( time );
                }
            }
            else
            {
                // Other hosts are tried directly first and, on failure, once more through the
                // normal route.
                setRunDirect( true );
                super.run();
                if ( !isSuccess() )
                {
                    setRunDirect( false );
                    super.run();
                }
            }
        }
        else
            super.run();
    }

    /**
     * @see com.calvator.request.VariableSetRequester#getXMLQuery()
     */
    protected String getXMLQuery()
    {
        return "<variable-query>" +
                 "<result-filter><incmeta/></result-filter>" +
                 "<type-class-query class=\"nbNTPSettings\"/>" +
                 "<type-class-query class=\"nbLocaleSettings\"/>" +
               "</variable-query>";
    }

    /**
     * Retrieves the value for the specified column.
     * 
     * @param column
     *            The column for which the value is wanted.
     * @param complete
     *            Whether the request succeeded.
     * @return The value in the column, an empty string if there is no data,
     *         or null if invalid column.
     */
    public Object getColumnValue( int column, boolean complete )
    {
        if( !complete )
            return "";

        VariableSet vars = getVariableSet();
        if( vars == null )
            return "";

        // Assumes NTP settings are the first variable in the set; getNbNTPSettings searches by
        // type instead, and a locale variable in slot 0 would fail this cast.
        NbNTPSettings settings = (NbNTPSettings)getVariableSet()
                .getVariable( 0 );
        if( settings == null )
            return "";

        // Column 0 shows whether NTP is on; column 1 shows the set's time stamp in the default
        // locale format.
        switch( column )
        {
            case 0 :
                return getBoolDisplay( settings.isEnabled() );
            case 1 :
            {
                // Always true here, as incomplete requests returned earlier.
                if( complete )
                    return new SimpleDateFormat().format( new Date( getVariableSet()
                                                                            .getTimeStamp() ) );
                else
                    return "";
            }
            default :
                return null;
        }
    }

    public Class getColumnClass( int col )
    {
        return MassConfigSetRequester.CenteredString.class;
    }

    public int getVisibleColumnCount()
    {
        return 2;
    }
}
