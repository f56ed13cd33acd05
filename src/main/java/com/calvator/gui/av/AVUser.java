/*
 * Logged-in appliance user whose role checks compare the privilege-set id with fixed strings; a
 * null name is stored as "", which isGuest() counts as a guest.
 */
package com.calvator.gui.av;

public class AVUser
{
	private String _name;
	private String _privSetId;
	
	public AVUser(String name, String privSetId)
	{
		_name = name != null ? name : "";
		_privSetId = privSetId;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public boolean isGuest()
	{
		return _name.length() == 0;
	}
	
	public boolean isAdmin()
	{
		return _privSetId.equals("nbPrivSet_admin");
	}
	
	public boolean isApplication()
	{
		return _privSetId.equals("nbPrivSet_application") ||
			_privSetId.equals("nbPrivSet_application_alert");
	}
	
	public boolean isSensor()
	{
		return _privSetId.equals("nbPrivSet_sensor");
	}

	public boolean isSensorNoCamera()
	{
		return _privSetId.equals("nbPrivSet_sensornocamera");
	}
}
