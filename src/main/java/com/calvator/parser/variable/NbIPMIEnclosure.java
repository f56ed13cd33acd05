package com.calvator.parser.variable;

import com.apc.isxc.util.IPAddress;
import com.calvator.parser.datatype.VaridType;

//-----------------------------------------------------------------------------
// NbIPMIEnclosure
//-----------------------------------------------------------------------------

/**
 * An NbIPMIEnclosure represents a IPMI device (BMC).
 */

public class NbIPMIEnclosure extends NbEnclosure
{
	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------

	private static final String SLOT_IPMICFG_ID = "nbIPMICfgID";

	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------

	private IPAddress _ipAddress;

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------

	protected NbIPMIEnclosure()
	{
		super();
	}

	/**
	 * True only when this enclosure's IPMI configuration slot holds the given configuration's id.
	 */
	public boolean contains( NbIPMICfg ipmiCfg )
	{
		boolean rc = false;

		VaridType varid = (VaridType)this.get( SLOT_IPMICFG_ID );
		if ( varid != null )
			rc = varid.getValue().equals( ipmiCfg.getId() );

		return rc;
	}

	@Override
	public int compareTo( Object obj )
	{

		// sorts BMC labels (which are IP addresses)
		// numerically instead of alphanumerically

		if ( 	_ipAddress != null &&
		obj instanceof NbIPMIEnclosure ) {
			NbIPMIEnclosure other = (NbIPMIEnclosure)obj;
			if ( other._ipAddress != null ) {
				return _ipAddress.compareTo( other._ipAddress );
			}
		}

		// else defer to super (compare obj labels)
		return super.compareTo( obj );
	}

	/**
	 * The parsed address is taken from the label after parsing ends. It stays null when the label
	 * is missing or is not a valid address.
	 */
	@Override
	public void finishParse()
	{
		super.finishParse();

		if ( getLabel() != null ) {
			// A label that is not an address is ignored; compareTo then falls back to comparing
			// labels.
			try {
				_ipAddress = new IPAddress( getLabel() );
			} catch ( IllegalArgumentException ignore ) {}
		}
	}

	// Returns the IPMI config object var id from an enclosure associated with an IPMI config object.
	@Override
	public String getConfigObjectVarId() {
		// Returns null for an enclosure with no linked IPMI configuration.
		final VaridType varid = (VaridType) this.get(SLOT_IPMICFG_ID);
		return (null != varid)? varid.getValue() : null;
	}

}
