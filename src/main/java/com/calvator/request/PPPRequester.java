/*
 * Queries a host for its PPP interface, its interface status and its modem settings, and shows the
 * outcome as one centered text column in a mass-configuration table. The row is selectable only
 * when the query succeeded and both the interface and the modem settings came back. Without them,
 * the cell shows a localized "no PPP interfaces" message, and getRowUnallowedReason returns the
 * same text.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbModemSettings;
import com.calvator.parser.variable.NbPPPInterface;
import com.calvator.parser.variable.NbPPPInterfaceStatus;

public class PPPRequester
    extends MassConfigSetRequester
{
    public PPPRequester( Host target )
    {
        super( target );
    }

    public NbPPPInterface getPPP() {
        return( getVariable( NbPPPInterface.class ));
    }

    public NbPPPInterfaceStatus getPPPStatus() {
        return( getVariable( NbPPPInterfaceStatus.class ));
    }

    public NbModemSettings getSettings() {
        return( getVariable( NbModemSettings.class ));
    }

    /**
     * Reports the host as unplugged exactly when the base class flags a bad variable.
     */
    public boolean isUnplugged() {
        return( isBadVariable() );
    }

    protected String getXMLQuery()
    {
        // Only the two PPP classes are requested by type; the nbModemID metadata slot is followed
        // and GUIDs are included in the result.
        return( "<variable-query><result-filter incguid=\"yes\"><incmeta slotid=\"nbModemID\" follow-slot=\"yes\"/><incmeta/></result-filter><type-class-query class=\"nbPPPInterface\"/><type-class-query class=\"nbPPPInterfaceStatus\"/></variable-query>" );
    }

    public Class getColumnClass( int column ) {
        return( CenteredString.class);
    }

    public Object getColumnValue( int column, boolean success )
    {
        // A failed request shows an empty cell.
        if ( ! success)
        {
            return( "" );
        }

        NbPPPInterface iface = getVariable( NbPPPInterface.class );
        NbModemSettings modem = getVariable( NbModemSettings.class );
        if ( iface == null || modem == null)
        {
            return( NLS.getString( "config.ppp.noPPPIfs" ));
        }

        // The status is read only after both the interface and the modem settings are known to
        // exist.
        NbPPPInterfaceStatus ifStatus = getVariable( NbPPPInterfaceStatus.class );
        return( ifStatus.getModemStatus() );
    }

    public int getVisibleColumnCount() {
        return( 1 );
    }

    public boolean isRowSelectable()
    {
        return( isSuccess() && getVariable( NbPPPInterface.class ) != null && getVariable( NbModemSettings.class ) != null );
    }

    public boolean doesRowExist() {
        return( isSuccess() );
    }

    public String getRowUnallowedReason() {
        return( NLS.getString( "config.ppp.noPPPIfs" ) );
    }
}
