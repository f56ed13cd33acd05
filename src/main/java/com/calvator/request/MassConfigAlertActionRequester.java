/*
 * Builds one table row for an alert action of a given class: column 0 is the action's label, and
 * the remaining columns show the visible parameters of the class. The constructor decides those
 * columns once, skipping advanced, hidden and password-like parameters, and keeps their ids in
 * _actionIdList in column order. run first loads alert actions through the inherited request and,
 * if that succeeds, fetches the class's parameter variables so getColumnValue can turn ids into
 * labels. setActionId picks which action the row shows and also sets the request key.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;
import java.util.List;

public class MassConfigAlertActionRequester extends MassConfigSetRequester
{
	private NbAlertActionClass _alertClass;
	private int _tabNum;
	/**
	 * Index i holds the parameter id shown in column i+1, since column 0 is the alert name.
	 */
	private ArrayList _actionIdList;
	/**
	 * Counts the alert name plus each shown parameter; with three parameters of which one is
	 * hidden, it is 3.
	 */
	private int _columnNum;
	private String _myActionId;
	private List _actionParms;
	private String _serverId;
	private String _serverHost;
	private String _serverIP;

	public MassConfigAlertActionRequester(Host host, NbAlertActionClass alertClass, int tab)
	{
		super(host);
		_tabNum = tab;
		_alertClass = alertClass;
		_actionIdList = new ArrayList();
		int parmCount = _alertClass.getParameterSize();
		ArrayList names = new ArrayList();
		NbAlertActionClass.Parameter policyParm;

		names.add(NLS.getString("massconfig.alertName"));
		for (int parm=0; parm<parmCount; parm++)
		{
			policyParm = alertClass.getParameter(parm);

			if (policyParm.isAdvanced() || policyParm.isHidden() ||
				policyParm.getId().startsWith("password") ||
				policyParm.getId().startsWith("url_passwd") ||
				policyParm.getId().startsWith("authpwd"))
			{
				// don't show these in the table
				continue;
			}
			names.add(policyParm.getLabel());
			_actionIdList.add(policyParm.getId());
		}
		
		// If you add more columns to the end just add to this length getVisibleColumnCount
		_columnNum = names.size();
	}

	public Object getColumnValue(int column, boolean success)
	{
		if (!success)
			return "";

		NbAlertAction action = getAlertAction();
		if (action == null)
			return "";

		switch (column)
		{
			case 0:
				return action.getDisplayLabel();
			default:
				{
					String policyId = null;
					NbAlertActionClass.Parameter policyParm = null;
					try
					{
						if ((column-1<0)  || (column-1)>=_actionIdList.size())
							policyId = null;
						else
						{
							policyId = (String) _actionIdList.get(column-1);
	
							// NOTE: There is the slim chance here of getting the actual policy
							// object that would have slightly more info than the alert action class
							// but... that would require another request and I don't think it's important.
							int size = _alertClass.getParameterSize();
							for (int parm=0; parm<size; parm++)
							{
								if (policyId.equals(_alertClass.getParameter(parm).getId()))
								{
									policyParm = _alertClass.getParameter(parm);
									break;
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
		
					// On tab 0, column 2 shows as yes or no whether the action's HTTP host names
					// this server. It checks the server host, then the server IP, then whether the
					// server host starts with the host string; a missing host is compared as
					// INVALID.
					if (_tabNum==0 && column ==2)
					{
						Host actionHost = action.getHttpHost();
						String hostString = actionHost==null ? "INVALID" : actionHost.getHostString();
						if (hostString.equalsIgnoreCase(getServerHost()) ||
							hostString.equalsIgnoreCase(getServerIP()) ||
							//Matching IP against FQDN
							getServerHost().startsWith(hostString))
							return NLS.getString("generic.yes");
						else
							return NLS.getString("generic.no");
					}

					if (policyId != null)
					{
						NbAlertAction.Parameter parm = action.getParameter(policyId);
						if (parm == null)		// the action lacks this parameter
							return "";
		
						DataType setting =  parm.getSetting();
						// Boolean settings show as yes or no. Enum parameters show the enum entry
						// at the stored index, so a setting of "2" shows the class parameter's
						// third enum label.
						if (setting instanceof BoolType)
						{
							BoolType boolVal = (BoolType)setting;
							if (boolVal.getValue())
								return NLS.getString("generic.yes");
							else
								return NLS.getString("generic.no");
						}
						else if (policyParm.getEnum() != null)
						{
							// The setting holds the index into the enum
							return policyParm.getEnum()
								[java.lang.Integer.valueOf(parm.getSetting().getStringValue()).intValue()];
						}
						else
						{
							String parmValue = parm.getSetting().getStringValue();
							// A value matching the id of a parameter variable loaded by run is
							// shown by that variable's label; otherwise the raw value is shown.
							if (parmValue != null && _actionParms != null)
							{
								for (int pv=0; pv<_actionParms.size(); pv++)
								{
									Variable var = (Variable) _actionParms.get(pv);
									if (var.getId().equals(parmValue))
									{
										return var.getDisplayLabel();
									}
								}
							}
							// This may be just an ASCII string or an integer.
							return parm.getSetting().getStringValue();
						}
					}
					return null;
				}
		}
	}
	
	public NbAlertAction getAlertAction()
	{
		VariableSet vars = getVariableSet();
		
		if (vars == null)
			return null;
		
		for (int cnt=0; cnt<vars.getVariableSize(); cnt++)
		{
			Variable var = vars.getVariable(cnt);
			if (var instanceof NbAlertAction)
			{
				NbAlertAction action = (NbAlertAction) var;
				// An action matches only when it is an instance of this class and its id equals
				// the id from setActionId, so with no id set nothing matches.
				if (action.isInstanceOf(_alertClass) &&
					_myActionId!= null &&
					action.getId().equals(_myActionId))
					return action;
			}
		}
		
		return null;
	}

	/**
	 * Returns null instead of an empty list when there is no variable set yet.
	 */
	public ArrayList getAlertActions()
	{
		ArrayList retval = new ArrayList();
		VariableSet vars = getVariableSet();
		
		if (vars == null)
			return null;
		
		for (int cnt=0; cnt<vars.getVariableSize(); cnt++)
		{
			Variable var = vars.getVariable(cnt);
			if (var instanceof NbAlertAction)
			{
				NbAlertAction action = (NbAlertAction) var;
				if (action.isInstanceOf(_alertClass))
					retval.add(var);
			}
		}
		
		return retval;
	}

	public Class getColumnClass(int column)
	{	return MassConfigSetRequester.CenteredString.class;
	}

	public int getVisibleColumnCount()
	{	return _columnNum;
	}

	protected String getXMLQuery()
	{
		return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbAlertAction\"/>" +
			"<type-class-query class=\"nbClipExportFormat\"/></variable-query>";
	}

	public String getActionId()
	{	return _myActionId;
	}

	public void setActionId(String string)
	{
		_myActionId = string;
		// The action id doubles as the request key, so requesters for different actions carry
		// different keys.
		setRequestKey(_myActionId);
	}

	public int getTabNum()
	{	return _tabNum;
	}

	public void setServerId(String serverId)
	{	_serverId = serverId;
	}

	public String getServerId()
	{   return _serverId;
	}

	public void setServerHost(String hostname)
	{
		_serverHost = hostname;
	}

	/**
	 * A null host is returned as an empty string, so getColumnValue can call string methods on it
	 * without a null check.
	 */
	public String getServerHost()
	{
		return _serverHost == null ? "" : _serverHost;
	}

	public void setServerIP(String ip)
	{
		_serverIP = ip;
	}

	/**
	 * Unlike getServerHost, this may return null, which equalsIgnoreCase treats as no match.
	 */
	public String getServerIP()
	{
		return _serverIP;
	}
	
	public void run()
	{
		super.run();	// first gather up the data on the action settings so we have it.

		if (isSuccess())
		{
			ArrayList classes = new ArrayList();
			classes.add(_alertClass);

			// Next we need to get the parameters if any
			AlertParameterRequester innerJob = new AlertParameterRequester(getHost(), classes);
			innerJob.run();

			// _actionParms stays null when either request fails, and getColumnValue then shows raw
			// parameter values.
			if (innerJob.isSuccess())
			{	_actionParms = innerJob.getVariableSet().getVariables();
			}
		}
	}

	public List getActionParms()
	{	return _actionParms;
	}
}
