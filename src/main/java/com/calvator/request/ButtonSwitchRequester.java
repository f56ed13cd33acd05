package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.List;

/**
 * Query an appliance to get the current state of buttons and switches in it
 */
public class ButtonSwitchRequester
	extends VariableSetRequester
{
	private String _encId;

	/**
	 * Public constructor
	 */
	public ButtonSwitchRequester(Host host, String encId)
	{
		super(host);
		_encId = encId;
	}

	/**
	 * Returns a list of buttons and switches
	 */
	public List<NbSensor> getSensors()
	{
		return getVariableList(NbSensor.class);
	}

	/**
	 * Returns the XML query to send to the appliance, provided by this class
	 */
	protected String getXMLQuery()
	{
		// The enclosure id is inserted into the XML unescaped, once for buttons and once for
		// switches; both queries filter on the same nbEncID slot.
		return
			"<variable-query><result-filter incguid=\"yes\" incvalue=\"yes\"><incmeta/></result-filter>" +
			"<type-class-query class=\"nbButton\"><metadata slotid=\"nbEncID\">" +
			"<varid-val>" + _encId + "</varid-val></metadata></type-class-query>" +
			"<type-class-query class=\"nbSwitch\"><metadata slotid=\"nbEncID\">" +
			"<varid-val>" + _encId + "</varid-val></metadata></type-class-query></variable-query>";
	}
}
