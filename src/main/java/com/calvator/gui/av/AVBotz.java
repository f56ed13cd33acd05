/*
 * Holds one appliance connection: its host, the logged-in user, its version, and the latest state
 * taken from a VariableSet. setValues() is the update path. Each call clears the derived state,
 * rebuilds the children of a lazily created tree model, refreshes the enclosure list and the units
 * cache, and recomputes the alerting and map flags. Equality follows the host, while ordering and
 * display follow toString(). getPreferenceKey() supplies the key AVApp uses to save the host.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbErrorCondSettings;
import com.calvator.parser.variable.NbIconable;
import com.calvator.parser.variable.NbMapCapabilities;
import com.calvator.parser.variable.NbModbusMasterEnclosure;
import com.calvator.parser.variable.NbRegistration;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.NbUnits;
import com.calvator.util.NBVersion;
import com.calvator.widgets.ImageMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class AVBotz implements Comparable<Object>
{
	private Host _host;
	private DefaultTreeModel _treeModel;
	private AVUser _user;  // the user that is currently logged into the appliance
	private NBVersion _version;
	private NbErrorCondSettings _errorCondSettings; // current error cond settings
	private NbEnclosure _nbBaseEnc;
	private NbRegistration _regInfo;
	private boolean _doesAlerting;
	private boolean _supportsMaps;
	/**
	 * Every enclosure from the last setValues(), sorted and without duplicates, including any base
	 * or Modbus master enclosures in the set; it is filled only when a base enclosure was present.
	 */
	private ArrayList<NbEnclosure> _podsList;

	public AVBotz(Host host)
	{
		_host = host;
		_podsList = new ArrayList<NbEnclosure>();
	}
	
	public Host getHost()
	{
		return _host;
	}
	
	public String getHostName()
	{
		return _host.getHostName();
	}
	
	public NbRegistration getRegInfo()
	{
		return _regInfo;
	}
	
	public NbEnclosure getBaseEnclosure()
	{
		return _nbBaseEnc;
	}

	public boolean doesAlerting()
	{
		return _doesAlerting;
	}

	public boolean supportsMaps()
	{
		return _supportsMaps;
	}
	
	public void setSupportsMaps(boolean supportsMaps)
	{
		_supportsMaps = supportsMaps;
	}
		
	public String getIpAddr()
	{
		return _host.getIpAddress().toString();
	}

	public NbErrorCondSettings getErrorCondSettings()
	{
		return _errorCondSettings;
	}

	public ImageIcon getIcon(NbIconable nbIconable)
	{
		return ImageMgr.getImage(nbIconable.getIconName());
	}

	public Iterator<NbEnclosure> getEnclosures()
	{
		// Iterates the live list, which the next setValues() clears and refills.
		return _podsList.iterator();
	}

	public NbEnclosure[] getEnclosureArray()
	{
		return _podsList.toArray(new NbEnclosure[_podsList.size()]);
	}

	/**
	 * Reads the cache that setValues() fills through the static NbUnits methods, so it holds units
	 * from every update so far.
	 */
	public NbUnits getUnits(String id)
	{
		return NbUnits.getFromCache(id);
	}

	// ==========================================================================================
	public void setValues(VariableSet set)
	{
		// getTreeModel() creates the model on first use, so a root always exists here.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getTreeModel().getRoot();
		DefaultMutableTreeNode baseNode = null;

		// Set members that we want to clear upon each sensor update
		_nbBaseEnc = null;
		_doesAlerting = false;
		// These are reset first; if the set has no base enclosure, they stay empty and only the
		// sensor sets and outlet groups are added to the tree.
		_podsList.clear();


		// **************************************************************************************
		// Rebuild the children of the tree
		root.removeAllChildren();

		// **************************************************************************************
		// Add any alerting sensors
		NbSensorSet alerting_set = (NbSensorSet)set.getVariable("nbSensorSet_Alerting");
		// Root children come in a fixed order: the alerting set, the security set, the base
		// enclosure, undocked enclosures, then outlet groups. Nodes created with allowsChildren
		// false are leaves.
		if (alerting_set != null) 
			root.add(new DefaultMutableTreeNode(alerting_set, false));

		// Add any security sensors
		NbSensorSet security_set = (NbSensorSet)set.getVariable("nbSensorSet_Security");
		if (security_set != null)
			root.add(new DefaultMutableTreeNode(security_set, false));
				
		// **************************************************************************************
		// Add the base enclosure
		_nbBaseEnc = (NbEnclosure)set.getVariable("nbBaseEnclosure");
		if (_nbBaseEnc != null)
		{
			baseNode = new DefaultMutableTreeNode(_nbBaseEnc);
			root.add(baseNode);
		}

		// Add all non-base enclosures
		if (baseNode != null)
		{
			List<NbEnclosure> enclosure_list = set.getVariableList(NbEnclosure.class);
			// Sorted by the enclosures' natural order, so the tree and _podsList follow that order
			// rather than the set's.
			Collections.sort(enclosure_list);
			for (int i = 0; i < enclosure_list.size(); i++)
			{
				NbEnclosure enc = enclosure_list.get(i);

				// contains() relies on NbEnclosure.equals, so an enclosure listed twice is kept
				// once.
				if (!_podsList.contains(enc))
					_podsList.add(enc);

				// Base and Modbus master enclosures get no node here; the base already has one,
				// and Modbus masters appear only in _podsList.
				if (!enc.isBaseEnclosure() && !(enc instanceof NbModbusMasterEnclosure))
				{
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(enc, false);
					// Enclosures docked to the base go under the base node; all others sit
					// directly under the root.
					if (_nbBaseEnc.getId().equals(enc.getDockedToEnclosureId()))
						baseNode.add(node);
					else
						root.add(node);
				}
			}
		}

		NbSensorSet_Group[] outlet_set = set.getVariableArray(
			NbSensorSet_Group.class);
		if (outlet_set != null)
		{
			for (int i = 0; i < outlet_set.length; i++)
				root.add(new DefaultMutableTreeNode(outlet_set[i], false));
		}

		// **************************************************************************************
		// Update Units cache
		List<NbUnits> units_list = set.getVariableList(NbUnits.class);
		for (int i = 0; i < units_list.size(); i++)
			NbUnits.putInCache(units_list.get(i));

		// **************************************************************************************
		// Error cond settings
		NbErrorCondSettings error_settings = set.getVariable(
			NbErrorCondSettings.class);
		// Unlike the flags, these two keep their previous value when the set omits them.
		if (error_settings != null) 
			_errorCondSettings = error_settings;
		
		// **************************************************************************************
		// Store the registration info if present
		NbRegistration registration = set.getVariable(NbRegistration.class);
		if (registration != null)
			_regInfo = registration;

		// **************************************************************************************
		// Determine if this bot does alerting based on whether or not the default alert profile
		// sensor is found.
		NbAlertProfile default_profile = (NbAlertProfile)set.getVariable(
			"nbAlertProfile_default");
		// Recomputed on every update, so a later set without the default profile turns alerting
		// off.
		_doesAlerting = default_profile != null;
		
		// **************************************************************************************
		// Determine if this bot supports maps based on whether or not the map capablities var is found
		NbMapCapabilities map_capabilties = set.getVariable(
			NbMapCapabilities.class);
		// This also overwrites any value set earlier through setSupportsMaps().
		_supportsMaps = map_capabilties != null;
	}

	// ==========================================================================================
	public DefaultTreeModel getTreeModel()
	{
		if (_treeModel == null)
			_treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("root"));

		return _treeModel;
	}

	public AVUser getUser()
	{
		return _user;
	}
	
	public NBVersion getVersion()
	{
		return _version;
	}
	
	public String toString()
	{
		// The host name is shown only when the host is contacted by name and has one; otherwise
		// the host's own text is shown.
		if (_host.isContactAsHostName() && _host.getHostName() != null)
			return _host.getHostName();
		else
			return _host.toString();
	}

	// ==========================================================================================
	public boolean equals(Object obj)
	{
		// Requires exactly the same class, so a subclass instance never equals an AVBotz; equality
		// then rests on the host alone.
		if (obj != null && obj.getClass().equals(getClass()))
		{
			AVBotz other = (AVBotz)obj;
			
			return _host.equals(other._host);
		}
		else
			return false;
	}
	
	// ==========================================================================================
	public int compareTo(Object o)
	{
		// Orders by the display text from toString(), not by host, and accepts any object with a
		// toString().
		return toString().compareTo(o.toString());
	}
	
	// ==========================================================================================
	protected String getPreferenceKey()
	{
		String key = _host.isContactAsHostName() ? 
			_host.getHostName() : _host.getIpAddress().toString();
		
		if (_host.isSSL())
			return key + "|ssl";
		else
			return key;
	}

	protected void setHost(Host host)
	{
		_host = host;
	}

	protected void setUser(AVUser user)
	{
		_user = user;
	}
	
	protected void setVersion(NBVersion v)
	{
		_version = v;
	}
	
	private void getEnclosures(ArrayList<Object> list, DefaultMutableTreeNode parent)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i);
			if (node.getUserObject() instanceof NbEnclosure)
			{
				list.add(node.getUserObject());
				getEnclosures(list, node);
			}
		}
	}
	
// ==========================================================================================
}
