package com.calvator.device.model.snmp;

import com.calvator.device.ConfigDeviceUtils;
import com.calvator.nls.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This is a POJO that represents a user option that may be available in an SNMP configuration dialog.
 */
public class SnmpUserOption
{
	private String _id;
	private String _label;
	private String _prereq;
	
	/**
	 * @param allowSupplOIDS
	 * When true, the advanced crawlers option is included.
	 * @return
	 * The list of default SNMP crawler options, all unchecked.
	 */
	public static List< SnmpUserOption > getPreBotzWare27Options( boolean allowSupplOIDS )
	{
		ResourceBundle bundle = ConfigDeviceUtils.getBundle();
		// Capacity 2 is only an initial size; the list grows to 3 or 4 entries.
		List< SnmpUserOption > opts = 
				new ArrayList< SnmpUserOption >( 2 );
		// Order is fixed: crawl_interfaces, then adv_crawlers when allowed, then the two offline
		// options. With allowSupplOIDS true the list holds 4 options, otherwise 3.
		opts.add( new SnmpUserOption (
				"crawl_interfaces", //$NON-NLS-1$
				NLS.tr(bundle, "snmp.opt.crawl_interfaces"), //$NON-NLS-1$
				false, 
				null ) );
		if ( allowSupplOIDS )
		{
			opts.add( new SnmpUserOption(
				"adv_crawlers", //$NON-NLS-1$
				NLS.tr(bundle, "snmp.opt.adv_crawlers"), //$NON-NLS-1$
				false, 
				null ) );
		}
		opts.add( new SnmpUserOption (
				"nbOfflinePingFail", //$NON-NLS-1$
				NLS.tr(bundle, "snmp.opt.nbOfflinePingFail"), //$NON-NLS-1$
				false, 
				null ) );
		opts.add( new SnmpUserOption (
				"nbOfflineScanFail", //$NON-NLS-1$
				NLS.tr(bundle, "snmp.opt.nbOfflineScanFail"), //$NON-NLS-1$
				false, 
				null ) );
		return opts;
	}


	public static List< SnmpUserOption > getPreBotzWare27Options()
	{
		// Leaves out adv_crawlers, giving 3 options.
		return getPreBotzWare27Options( false );
	}

	
	public SnmpUserOption( String id, String label, boolean value ) 
	{
		this( id, label, value, null ); 
	}

	
	/**
	 * Constructor.
	 * @param id The user option's ID.
	 * @param label The user configurable event property's caption.
	 * @param value The user configurable event property's value
	 * @param prereq Another user option that is the prerequisite of this option.
	 */
	public SnmpUserOption(
		String id, 
		String label,
		boolean value,
		String prereq
	) {
		this._id = id;
		this._label = label;
		this._value = value;
		this._prereq = prereq;
	}
	
	/**
	 * Get the user option's ID.
	 * @return The user option's ID.
	 */
	public String getId(){return this._id;}
	
	/**
	 * Get the user configurable event property's label.
	 * @return The name of the event property.
	 */
	public String getLabel(){return this._label;}
	
	/**
	 * Get the user configurable event's property's value.
	 * @return The value of the event property.
	 */
	public boolean getValue(){return this._value;}
	
	/**
	 * Get the user option ID that must be checked before this user Option
	 * can be checked.  When null is returned, it means this user Option
	 * may be checked without a prerequisite.
	 */
	public String getPrerequisiteId(){return _prereq;}
	
	/**
	 * True iff another SnmpUserOption of the same class has the same ID and value.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Compares exact classes, so a subclass instance never equals a base instance.
		if (obj == null || !(obj.getClass().equals(this.getClass())) )
			return false;
		SnmpUserOption userOption = (SnmpUserOption)obj;
		// Two options with the same ID but different values are unequal, yet share a hash code,
		// which hashCode permits.
		return (
			this.getId().equals(userOption.getId()) 
			&& this.getValue() == userOption.getValue()
		);
	}
	
	/**
	 * Based on the ID only, so that equal options have equal hash codes.
	 */
	@Override
	public int hashCode()
	{
		// Throws NullPointerException when the ID is null.
		return this._id.hashCode();
	}

	
	@Override
	public String toString()
	{
		return this.getId() + ": " + this.getValue(); //$NON-NLS-1$
	}

	/**
	 * Value is fixed at construction; no setter exists, so changing a choice means building a new
	 * option.
	 */
	private boolean _value;
}
