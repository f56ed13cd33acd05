package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.datatype.UtcType;
import com.calvator.parser.variable.Variable;

/**
 * ConfigTimeRequester is a class that subclasses VariableSetRequester. It allows
 * the developer to get the configuration time of an appliance.
 */
public class ConfigTimeRequester extends VariableSetRequester
{
	/**
	 * Public constructor that instantiates this class.
	 * 
	 * @param host the Host object.
	 */
	public ConfigTimeRequester(Host host)
	{
		super(host);
	}
	
	/**
	 * Returns the configuration time based the request for the <code>NbConfigUpdTime</code>
	 * variable.
	 * 
	 * @return the configuration time; -1 if not successful.
	 */
	public long getConfigTime()
	{
	  // -1 marks failure or a missing nbConfigUpdTime variable.
	  long cfgTime = -1;
		if( isSuccess() )
		{
			Variable var = getVariableSet().getVariable( "nbConfigUpdTime" );
			if( var != null )
			{
				// Assumes the variable value is a UtcType; another type would throw
				// ClassCastException.
				cfgTime = ((UtcType)var.getValue()).getValue();
			}
		}
		
		return cfgTime;
	}
	
	/**
	 * Returns the XML query needed to get the configuration time.
	 * 
	 * @return the XML query.
	 */
	protected String getXMLQuery()
	{
		return	"<variable-query><type-class-query class=\"nbConfigUpdTimeCls\"/></variable-query>";
	}
}
