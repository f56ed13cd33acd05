/*
 * Shows sensor types grouped under filter nodes, for the user to pick from. The root's children
 * are either SensorFilter nodes or String nodes ("all sensors", "use default"), and each filter
 * node's children hold SensorType objects. Filter nodes are created by addFilter, by add from the
 * five built-in filters in _filters, or by addFilterMap from ready-made filter/type pairs.
 * getSelectedSensorTypes and setSelectedSensorTypes translate between tree selection and
 * SensorType lists. Choosing a String node selects every type in the tree.
 */
package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.calvator.gui.nbc.filters.CrawlersSensorFilter;
import com.calvator.gui.nbc.filters.DryContactSensorFilter;
import com.calvator.gui.nbc.filters.ExternalSensorFilter;
import com.calvator.gui.nbc.filters.InternalSensorFilter;
import com.calvator.gui.nbc.filters.MiscSensorFilter;
import com.calvator.gui.nbc.filters.SensorFilter;
import com.calvator.nls.NLS;
import com.calvator.util.Pair;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.NBTreeNode;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This tree panel displays sensor types grouped by sensor filter.
 */
public class SensorSelectionTree extends NBTree
{
  /**
   * The built-in filters in a fixed order. A filter node created in add receives 100 plus the
   * filter's position here as its third NBTreeNode argument.
   */
  private ArrayList<SensorFilter> _filters;

  /**
   * Construct a new sensor selection tree.
   */
  public SensorSelectionTree()
  {
    // A non-null tool tip registers the tree with Swing's tool tip manager, so
    // getToolTipText(MouseEvent) below is consulted for each node.
    setToolTipText("");

    _filters = new ArrayList<SensorFilter>();
    _filters.add(new InternalSensorFilter());
    _filters.add(new ExternalSensorFilter());
    _filters.add(new DryContactSensorFilter());
    _filters.add(new MiscSensorFilter());
    _filters.add(new CrawlersSensorFilter());

    reload();

    setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
  }

  /**
   * Clear the tree.
   */
  public void clear()
  {
    DefaultMutableTreeNode root = getRoot();
    root.removeAllChildren();
  }


  /**
   * Gets the expanded filters.
   */
  public Collection getExpandedFilters()
  {
    // Checks only the root's direct children, so the result holds the user objects, filters or
    // Strings, of expanded top-level nodes.
    DefaultMutableTreeNode root = getRoot();
    ArrayList list = new ArrayList(root.getChildCount());
    for(int i=0; i<root.getChildCount(); i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(i);
      if(isExpanded(child))
      {
        list.add(child.getUserObject());
      }
    }
    return list;
  }


  /**
   * Sets the expanded filters.
   */
  public void setExpandedFilters(Collection filters)
  {
    // Objects with no matching node in the tree are skipped.
    Iterator it = filters.iterator();
    while(it.hasNext())
    {
      DefaultMutableTreeNode node = findNode(it.next());
      if(node != null)
      {
        expand(node);
      }
    }
  }

  /**
   * Gets the selected sensor types.
   */
  public List<SensorType> getSelectedSensorTypes()
  {
    // Returns an empty list when nothing is selected.
    ArrayList list = new ArrayList();
    TreePath[] paths = getSelectionPaths();
    DefaultMutableTreeNode node = null;
    if(paths != null)
    {
      node = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
      // When the first selected node holds a String, every SensorType in the tree is returned in
      // breadth-first order, and any other selected paths are ignored. A type listed under two
      // filters then appears twice.
      if(node.getUserObject() instanceof String)
      {
        Enumeration nodes = getRoot().breadthFirstEnumeration();
        while(nodes.hasMoreElements())
        {
          node = (DefaultMutableTreeNode)nodes.nextElement();
          Object obj = node.getUserObject();
          if(obj instanceof SensorType)
          {
            list.add((SensorType)obj);
          }
        }
      }
      else
      {
        // Otherwise only the selected type nodes count; selected filter nodes add nothing.
        for(int i=0; i<paths.length; i++)
        {
          node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
          Object obj = node.getUserObject();
          if(obj instanceof SensorType)
          {
            list.add((SensorType)obj);
          }
        }
      }
    }
    return list;
  }

  /**
   * Sets the selected sensor types.
   */
  public void setSelectedSensorTypes(Collection<SensorType> types)
  {
    // The old selection is cleared first, so only the given types end up selected. A null
    // collection just clears it.
    clearSelection();
    if(types != null)
    {
      Iterator it = types.iterator();
      while(it.hasNext())
      {
        // Only the first matching node in breadth-first order is selected, even if the type also
        // sits under another filter.
        DefaultMutableTreeNode node = findSensorTypeNode((SensorType)it.next());
        if(node != null)
        {
          select(node, false);
        }
      }
    }
  }

  /**
   * Add a filter node to the tree.
   */
  public void addFilter(SensorFilter filter)
  {
    addNode(new NBTreeNode(filter, true, 0));
  }

  /**
   * Add the type of a sensor under each filter that accepts it.
   */
  public void add(Device device, Sensor sensor)
  {
    // First pass: each filter already in the tree that accepts the sensor gets its type, without
    // duplicates.
    DefaultMutableTreeNode root = getRoot();
    for(int i=0; i<root.getChildCount(); i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(i);
      if(child.getUserObject() instanceof SensorFilter)
      {
        SensorFilter filter = (SensorFilter)child.getUserObject();
        if(filter.accept(device, sensor))
        {
          addSensorType(child, device, sensor);
        }
      }
    }

    // Second pass: built-in filters that accept the sensor but are not yet in the tree get a new
    // node. count advances for every filter, accepted or not, so the DryContactSensorFilter at
    // position 2 gets 102.
    int count = 0;
    Iterator it = _filters.iterator();
    while(it.hasNext())
    {
      SensorFilter filter = (SensorFilter)it.next();
      if(filter.accept(device, sensor) && !isFilterInTree(filter))
      {
        DefaultMutableTreeNode child = new NBTreeNode(filter, true, 100+count);
        addNode(child);
        addSensorType(child, device, sensor);
      }
      count++;
    }
  }

  /**
   * Add the given sensor types under their filter nodes, creating
   * a filter node when none with the same name exists yet.
   */
  public void addFilterMap(List<Pair<SensorFilter, Collection<SensorType>>> sensorTypeFilters)
  {
    // Filter nodes are matched here by getName, not by equals as in isFilterInTree. The types are
    // appended without the duplicate check that addSensorType does.
    DefaultMutableTreeNode root = getRoot();
    Iterator it = sensorTypeFilters.iterator();

    int count = 0;
    while(it.hasNext())
    {
      Pair<SensorFilter, Collection<SensorType>> sensorTypeFilter =
                   (Pair<SensorFilter, Collection<SensorType>>)it.next();

      SensorFilter filter = sensorTypeFilter.first;
      Collection<SensorType> sensorTypes = sensorTypeFilter.second;
      boolean added = false;
      for(int i=0; i<root.getChildCount(); i++)
      {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(i);
        if(child.getUserObject() instanceof SensorFilter)
        {
          SensorFilter nodeFilter = (SensorFilter)child.getUserObject();
          if(nodeFilter.getName().equals(filter.getName()))
          {
            // A matching filter with an empty type collection still counts as added, so no second
            // node is created for it.
            if(sensorTypes.size() > 0)
            {
              Iterator it1 = sensorTypes.iterator();
              while(it1.hasNext())
                child.add(new NBTreeNode((SensorType)it1.next(), false));
            }
            added = true;
          }
        }
      }
      // An unmatched pair creates a node only when it has types. count counts every pair, so the
      // third pair gets 102.
      if(sensorTypes.size() > 0 && !added)
      {
        DefaultMutableTreeNode child = new NBTreeNode(filter, true, 100+count);
        addNode(child);
        Iterator it1 = sensorTypes.iterator();
        while(it1.hasNext())
          child.add(new NBTreeNode((SensorType)it1.next(), false));
      }
      count++;
    }
  }

  /**
   * Compares with equals against the root's direct children; String nodes never match.
   */
  private boolean isFilterInTree(SensorFilter filter)
  {
    DefaultMutableTreeNode root = getRoot();
    for(int i=0; i<root.getChildCount(); i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(i);
      if(filter.equals(child.getUserObject()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds a new SensorType for the sensor unless one of parent's children already reports isType
   * for it. Every child of parent is cast to SensorType, so parent must hold only type nodes.
   */
  private void addSensorType(DefaultMutableTreeNode parent, Device device, Sensor sensor)
  {
    boolean found = false;
    for(int i=0; i<parent.getChildCount(); i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
      SensorType type = (SensorType)child.getUserObject();
      if(type.isType(sensor))
      {
        found = true;
        break;
      }
    }
    if(!found)
    {
      SensorType type = new SensorType(sensor);
      parent.add(new NBTreeNode(type, false));
    }
  }

  /**
   * Get the tool tip text for the specified mouse event.
   */
  public String getToolTipText(MouseEvent ev)
  {
    // Shows the node's text for the row under the mouse, and no tip over empty space.
    TreePath path = getPathForLocation(ev.getX(), ev.getY());
    if(path != null)
    {
      return path.getLastPathComponent().toString();
    }
    return null;
  }

  /**
   * Returns the first node whose SensorType equals type in breadth-first order, or null.
   */
  private DefaultMutableTreeNode findSensorTypeNode(SensorType type)
  {
    Enumeration nodes = getRoot().breadthFirstEnumeration();
    while(nodes.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
      Object obj = node.getUserObject();
      if(obj instanceof SensorType)
      {
        if(((SensorType)obj).equals(type))
        {
          return node;
        }
      }
    }
    return null;
  }

    public void addAllSensorsNode()
    {
        addNode(new NBTreeNode(NLS.getString("plugin.report.all.sensors"), false));
    }

    public void addDefaultNode() {
        addNode(new NBTreeNode(NLS.getString("plugin.map.sensor.useDefault"), false));
    }

    /**
     * True when the first selected node holds any String. Both the all-sensors node and the
     * default node hold Strings, so isDefaultNodeSelected gives the same result.
     */
    public boolean isAllSensorNodeSelected()
    {
        boolean rc = false;
        TreePath[] paths = getSelectionPaths();
        if (paths != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
            rc = node.getUserObject() instanceof String;
        }
        return rc;
    }

    public boolean isDefaultNodeSelected()
    {
        boolean rc = false;
        TreePath[] paths = getSelectionPaths();
        if (paths != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
            rc =  node.getUserObject() instanceof String;
        }
        return rc;
    }

}
