/*
 * Shows bots and their pods as a Swing tree, narrowed by a device filter chosen in a combo box.
 * Known bot families live in _botMap. add() replaces them and filterTree() rebuilds the whole tree
 * from that map through createBotNode, using _activeFilter. update() patches the map and the tree
 * for one device event instead of rebuilding. Filters come from a startup request and from filter
 * events. Choosing one in the combo box sets _activeFilter, rebuilds the tree and fires change
 * events, while tree events are passed on to selection and popup listeners kept in one listener
 * list.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Predicate;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.AbstractView;
import com.calvator.gui.NBApp;
import com.calvator.gui.RequestJob;
import com.calvator.image.ImageCacheEvent;
import com.calvator.image.ImageCacheListener;
import com.calvator.model.common.PersistentUtils;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.model.usergroup.DeviceFilterEvent;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.useradmin.GetFilterRequester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.PopupTriggerEvent;
import com.calvator.widgets.PopupTriggerListener;
import com.calvator.widgets.SelectionEvent;
import com.calvator.widgets.SelectionListener;
import com.calvator.widgets.TreeUtils;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;

/**
 * Besides being a view, it listens on the event channel, to the device image cache, and to the
 * "display.device" user preference.
 */
public class BotView extends AbstractView implements EventChannelListener, ImageCacheListener, PropertyChangeListener {

	/**
	 * Root component returned by getControl; the filter row sits on top only when filters are
	 * shown.
	 */
	private JPanel _panel;
	private FormPanel _filterPanel;
	private NBTree _tree;
	private NBComboBox _filterBox;

	/**
	 * One list holds popup, selection and change listeners, told apart by the class they were
	 * registered under.
	 */
	private EventListenerList _listeners;
    /**
     * Keyed by filter id, while the combo box holds only names, so FilterAction has to map a name
     * back by scanning the values.
     */
    private HashMap<String, DeviceFilter> _filterMap;
    /**
     * Relies on Bot equality; lookups by id go through PersistentUtils.getById over the key set.
     */
    private HashMap<Bot, BotFamily> _botMap;
    
    /**
     * Read by filterTree, createBotNode, update and getFilteredDevices to decide what appears in
     * the tree.
     */
    private DeviceFilter _activeFilter;

    private Logger log = Logger.getLogger(this.getClass());

    public BotView() {
    	this(true, true);
    }

	/**
	 * With showChildren false, a bots-only filter is added and selected instead of All, so pods
	 * are left out of the tree.
	 */
	public BotView(boolean showChildren, boolean showFilters) {
		super();
		
		_listeners = new EventListenerList();
		_filterPanel = new FormPanel();
		_panel = new JPanel(new BorderLayout());
		// The model asks nodes whether they allow children, so leaf versus folder display follows
		// each node's allowsChildren flag; the root allows them.
		_tree = new NBTree(new DefaultTreeModel(new DeviceTreeNode(null, true), true));
		_filterBox = new NBComboBox();
        _filterMap = new HashMap<String, DeviceFilter>();
		_botMap = new HashMap<Bot, BotFamily>();

		// Registered before the first addFilter, so any action event the combo box fires while
		// items are added or selected goes through FilterAction.
		_filterBox.addActionListener(new FilterAction());
		
        DeviceFilter all = new DeviceFilter();
        all.setName(NLS.tr("nbc.views.all"));
        all.setId("nbDeviceFilter_"+NLS.tr("nbc.views.all"));
        all.setAllowBots(true);
        all.setAllowPods(true);
        all.setMatchAll(false);
        addFilter(all);
        
        _filterPanel.addSeparator("");
		_filterPanel.addRow(NLS.tr("nbc.views.filters"), _filterBox, true);

        _tree.setCellRenderer(new DeviceTreeRenderer());
        
		if (showFilters) {
			_panel.add(_filterPanel, BorderLayout.NORTH);
		}
		_panel.add(new JScrollPane(_tree), BorderLayout.CENTER);
		
		EventInitializer.addEventListeners(this);
		
		if (showChildren) {
            // Selecting the item may already trigger FilterAction; _activeFilter is still set
            // directly so it never depends on that.
            _filterBox.setSelectedItem(NLS.tr("nbc.views.all"));
            _activeFilter = _filterMap.get("nbDeviceFilter_"+NLS.tr("nbc.views.all"));
		} else {
            DeviceFilter bots = new DeviceFilter();
            bots.setName(NLS.tr("nbc.views.bots"));
            bots.setId("nbDeviceFilter_"+NLS.tr("nbc.views.bots"));
            bots.setAllowBots(true);
            bots.setBotsOnly(true);
            addFilter(bots);
            _filterBox.setSelectedItem(NLS.tr("nbc.views.bots"));
            _activeFilter = _filterMap.get("nbDeviceFilter_"+NLS.tr("nbc.views.bots"));
		}
		
		// handleRequest takes the finished job and requester and adds every filter the server
		// returned to the combo box.
		GetFilterRequester req = new GetFilterRequester(((BCApp)NBApp.getInstance()).getCurrentServer());
		new RequestJob(req, null, this).start();
		
		UserPreferences prefs = UserPreferences.getInstance();
		prefs.addPropertyChangeListener("display.device", this);
	}
	
	private void handleRequest(RequestJob job, GetFilterRequester req) {
		addFilters(req.getDeviceFilters());
	}

	@Override
	protected void onViewOpen() {
		// Subscriptions last only while the view is open; onViewClose undoes both and always
		// allows the close.
		EventChannel.getInstance().subscribe(this, true);
		DeviceRendererUtils.addImageCacheListener(this);
	}

	@Override
	protected boolean onViewClose() {
		EventChannel.getInstance().unsubscribe(this);
		DeviceRendererUtils.removeImageCacheListener(this);
		return true;
	}
	
	@Override
	public void imageCacheEvent(ImageCacheEvent ev) {
		// Redrawing touches the tree model, so it is deferred to the Swing event thread.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				updateTreeNodeDisplay();
			}
		};
		SwingUtilities.invokeLater(r);
	}

	private void handleEventChannel(DeviceFilterEvent ev) {
		// addFilter ignores ids it already has, so a filter arriving again with the same id is
		// removed first; otherwise its new version would never replace the old one.
		if (ev.getType().equals(DeviceFilterEvent.Type.ADD)) {
            Collection<DeviceFilter> filters = ev.getDeviceFilters();
        
            // replacing an already existing filter, remove it first
            for (DeviceFilter filter : filters) {
                if (_filterMap.containsKey(filter.getId())) {
                    removeFilter(filter);
                }
            }
        
            addFilters(filters);
		} else if (ev.getType().equals(DeviceFilterEvent.Type.REMOVE)) {
            removeFilters(ev.getDeviceFilters());
		}
        // After any add or remove the combo box and _activeFilter are reset to the All filter.
        _filterBox.setSelectedItem(NLS.tr("nbc.views.all"));
        _activeFilter = _filterMap.get("nbDeviceFilter_"+NLS.tr("nbc.views.all"));
	}

	/**
	 * Listeners are kept until removed with the same instance.
	 */
	public void addPopupTriggerListener(PopupTriggerListener l) {
		_listeners.add(PopupTriggerListener.class, l);
	}
	
	public void removePopupTriggerListener(PopupTriggerListener l) {
		_listeners.remove(PopupTriggerListener.class, l);
	}
	
	public void addSelectionListener(SelectionListener<Device> l) {
		_listeners.add(SelectionListener.class, l);
	}
	
	public void removeSelectionListener(SelectionListener<Device> l) {
		_listeners.remove(SelectionListener.class, l);
	}

	public void addChangeListener(ChangeListener l) {
		_listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		_listeners.remove(ChangeListener.class, l);
	}

	/**
	 * Searches only the tree, so a device hidden by the active filter is not found even when it
	 * sits in _botMap.
	 */
	public Device findDeviceById(String id) {
	    Predicate<Device> predicate = PersistentUtils.predicateById(id);
	    return TreeUtils.findUserObject(_tree.getRoot(), predicate, Device.class);
	}
	
	/**
	 * Finds the pod's bot among the map keys by bot id; returns null when that family is not
	 * known.
	 */
	public Bot findBotByPod(Pod pod) {
	    Bot bot = null;
	    
	    bot = PersistentUtils.getById(_botMap.keySet(), pod.getBotId());
	    
	    return bot;
	}
	
	/**
	 * Any device that is not a Bot is cast to Pod, so callers must pass one of the two.
	 */
	public Bot getBot(Device device) {
	    if (device instanceof Bot)
	        return (Bot)device;
	        
	    return findBotByPod((Pod)device);
	}
	
	public void select(Predicate<Device> predicate) {
	    TreeUtils.selectNodes(_tree, _tree.getRoot(), predicate, Device.class);
	}
	
	public void select(DefaultMutableTreeNode device) {
	    _tree.select(device, false);
	}

    public void unselect(DefaultMutableTreeNode device)      { _tree.unselect(device);}
	/**
	 * Only the tree is emptied; _botMap keeps its families, which is what lets filterTree rebuild
	 * from it.
	 */
	public void clear() {
		_tree.removeAllNodes();
	}
	
	/** Replaces the families in this view and rebuilds the tree.
	 */
	public void add(Collection<BotFamily> families) {
	    // Clear the bot map first so that bots no longer
	    // present do not stay in the view.
        _botMap.clear();
	    
		// Families are keyed by their bot, so for two families with equal bots the later one wins.
		for (BotFamily family : families)
		    _botMap.put(family.getBot(), family);
		
		filterTree();		
	}
	
	/**
	 * Built from the map, so the result ignores the active filter.
	 */
	public Set<Device> getDevices(){
	    Set<Device> devices = new HashSet<Device>();
	    for (BotFamily family : _botMap.values()) {
	        if (family.getBot() != null)
	            devices.add(family.getBot());
	        
	        for (Pod pod : family.getPods())
	            devices.add(pod);
	    }
	    return devices;
	}
	
    public Set<Device> getSelectedDevices() {
        return TreeUtils.getSelectedUserObjects(_tree, Device.class);
    }
	
	/**
	 * When docked pods are hidden, each listed bot's family adds back its base, docked and
	 * integrated pods; a bot with three pods of which one is docked adds that one pod.
	 */
	public Set<Device> getFilteredDevices(){
	    Set<Device> devices = TreeUtils.getUserObjects(_tree.getRoot(), Device.class);
	    
        // When docked pods are not shown, add the base, docked and
        // integrated pods of the listed bots.
        if (!_activeFilter.getShowDocked()){
            Set<Device> pods = new HashSet<Device>(); 
            for (Device device : devices)
            if (device instanceof Bot){
                BotFamily family = _botMap.get((Bot)device);
                if (family != null){
                    for (Pod pod : family.getPods())
                    if (pod.isBase() || pod.isDocked() || pod.isIntegrated())
                        pods.add(pod);
                }
            }
            devices.addAll(pods);
        }
	    
	    return devices;
	}
	
    public DeviceFilter getCurrentDeviceFilter() {
        return _activeFilter;
    }
	
    public boolean contains(Bot bot) {
        return getBotNode(bot) != null;
    }
    
    /**
     * The map entry is dropped even when the bot has no node in the tree.
     */
    public void delete(Bot bot) {
        DefaultMutableTreeNode node = getBotNode(bot);
        if (node != null) {
            _tree.removeNode(node);
        }
        _botMap.remove(bot);
    }

    /**
     * Finds the top-level node holding the given bot.
     */
    private DefaultMutableTreeNode getBotNode(Bot bot) {
        DefaultMutableTreeNode root = _tree.getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
            if (bot.equals(node.getUserObject())) {
                return node;
            }
        }
        return null;
    }
    
    /**
     * Post-order walk: every descendant's device leaves the map before the node's own device.
     */
    private void recurseRemoveDevices(DefaultMutableTreeNode node) {
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            recurseRemoveDevices((DefaultMutableTreeNode)e.nextElement());
        }
        
        deleteFromBotMap((Device)node.getUserObject());
    }
	
	/**
	 * Deletes remove the device and its subtree from both map and tree; other events update the
	 * map first, then either refresh, move or drop an existing node, or insert a new one when the
	 * active filter lets it through.
	 */
	public void update(DeviceEvent ev) {
	    Device device = ev.getDevice();
	    Predicate<Device> predicate = PersistentUtils.predicateById(device.getId());
	    DefaultMutableTreeNode node = TreeUtils.findNode(_tree.getRoot(), predicate, Device.class);

	    if (ev.isDelete()) {
	        if (node != null) {
	            recurseRemoveDevices(node);
	            
	            // Remove the node from the tree.
	            _tree.removeNode(node);
	        } else {
	            deleteFromBotMap(device);
	        }
	    } else {
	        updateBotMap(device);
	        
	        if (node != null) {
                // Accessibility is read only from BotImpl instances; every other device counts as
                // accessible.
                boolean accessible = true;
                if (device instanceof BotImpl) {
                    accessible = ((Bot)device).isAccessible();
                }
                // A device that no longer passes the filter, or became inaccessible, loses its
                // node rather than being refreshed.
                if (accessible && _activeFilter.evaluate(device)) {
    	            // Existing device, needs to be updated.
    	            DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
    	            // The old parent id must be read before the user object is replaced, or the
    	            // move check below would compare the device with itself.
    	            String oldParentId = ((Device)node.getUserObject()).getParentId();
    	            node.setUserObject(device);
    	            model.nodeChanged(node);
    	            if (!oldParentId.equals(device.getParentId())) {
    	                // Parent changed
    	                DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode)node.getParent();
                        oldParent.remove(node);
                        model.nodeStructureChanged(oldParent);
                        // If the new parent is not in the tree, the node stays detached until the
                        // next full rebuild.
                        DefaultMutableTreeNode newParentNode = TreeUtils.findNode(_tree.getRoot(), findDeviceById(device.getParentId()));
                        if (newParentNode != null) {
                            newParentNode.add(node);
                            model.nodeStructureChanged(newParentNode);
                        }
    	            }
                } else {
                    _tree.removeNode(node);
                }
	        } else {
	            // New device, ok for a pod to come before a bot.
	        	DeviceTreeNode parent = (DeviceTreeNode)_tree.getRoot();
	            if (ev.isBot()) {
	            	BotFamily family = _botMap.get(device);
	                if (_activeFilter.getShowBots()) {
                        // evaluate gives back the part of the family the filter allows, or null
                        // when nothing passes.
                        BotFamily filteredFam = _activeFilter.evaluate(family);
                        if (null != filteredFam && null != filteredFam.getBot()) {
                            if (filteredFam.getBot().isAccessible()) {
	                            _tree.addNode(parent, new DeviceTreeNode(device, false), true);
	                            sort(parent);
	                            
	                            if (!_activeFilter.getBotsOnly()) {
                                    // The node just added is found again through getBotNode so its
                                    // pods can be attached beneath it.
                                    parent  = (DeviceTreeNode)getBotNode((Bot)device);
	                                for (Device pod : filteredFam.getPods()) {
	                                    _tree.addNode(parent, new DeviceTreeNode(pod, false), true);
	                                }
	                                if (filteredFam.getPods().size()>0)
	                                    sort(parent);
	                            }
                            }
	                    }
	                }
	            } else if (ev.isPod() && _activeFilter.evaluate(device)) {
	                // getParentNodeForDevice falls back to the root, so a pod whose parent is not
	                // shown appears at top level.
	                parent = (DeviceTreeNode)getParentNodeForDevice(device);
	                if (null != parent) { 
	                    _tree.addNode(parent, new DeviceTreeNode(device, false), true);
	                } else {
	                    _tree.addNode(_tree.getRoot(), new DeviceTreeNode(device, false), true);	                    
	                }
	                sort(parent);
	            }
	        }
	    }
	}
    
    /**
     * nodeStructureChanged tells the JTree to re-read the reordered children; sorting alone would
     * not redraw them.
     */
    private void sort(DeviceTreeNode node) {
        DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
        node.sort();
        model.nodeStructureChanged(node);
    }
  
	/**
	 * A known bot keeps its family with the new bot object set; a pod replaces the family entry
	 * with the same id, so repeated updates leave one copy. A pod whose bot is not in the map is
	 * not stored.
	 */
	public void updateBotMap(Device device) {
		if (device instanceof Bot) {
			Bot bot = (Bot) device;
			BotFamily family = _botMap.get(bot);
		    
			if (null != family) { 
		    	family.setBot(bot);
			}
		    else {
        		family = new BotFamily(bot);
		    }
		    
			_botMap.put(bot, family);
		}	else if (device instanceof Pod) {
		    Pod pod = (Pod) device;
		    String id = pod.getBotId();
		    Bot bot = PersistentUtils.getById(_botMap.keySet(), id);

		    BotFamily family = _botMap.get(bot);
		    if (family != null) {
		        family.remove(PersistentUtils.getById(family.getPods(), pod.getId()));
		        family.add(pod);
		        _botMap.put(bot, family);
		    }
		}
	}
    
    /**
     * Mirrors updateBotMap: a bot drops its whole family, a pod only its own entry in its bot's
     * family.
     */
    public void deleteFromBotMap(Device device) {
      if (device instanceof Bot) {
            _botMap.remove(device);
        } else if (device instanceof Pod) {
            Pod pod = (Pod) device;
            String id = pod.getBotId();
            Bot bot = PersistentUtils.getById(_botMap.keySet(), id);

            BotFamily family = _botMap.get(bot);
            if (family != null) {
                family.remove(PersistentUtils.getById(family.getPods(), pod.getId()));
            }
        }
    }
    
    /**
     * Bots always hang off the root; pods hang off their parent device's node, or the root when
     * that parent is not in the tree.
     */
    private DefaultMutableTreeNode getParentNodeForDevice(Device device) {
    	if (device instanceof Bot)
    		return _tree.getRoot();
		
		Device parent = findDeviceById(device.getParentId());
		DefaultMutableTreeNode node = TreeUtils.findNode(_tree.getRoot(), parent);
		
		if (node == null) 
            node = _tree.getRoot();
		
		return node;
    }
    
  
    /**
     * When bots are hidden or the bot is inaccessible, node stays the root and the family's pods
     * are added directly to it; the root is sorted later by filterTree.
     */
    private void createBotNode(BotFamily family) {
    	BotFamily filtered = _activeFilter.evaluate(family);
    	
        if (filtered != null) {
        	DeviceTreeNode node = null;
        	DeviceTreeNode root = (DeviceTreeNode)_tree.getRoot();
        	
        	if (_activeFilter.getShowBots() && filtered.getBot().isAccessible())
        		node = new DeviceTreeNode(filtered.getBot(), false);
        	else
        		node = root;
        	
        	if (!_activeFilter.getBotsOnly()) {
        		Collection<Pod> pods = filtered.getPods();
        		if (!pods.isEmpty()) {
        			// DefaultMutableTreeNode.add refuses children while allowsChildren is false,
        			// so it is switched on before pods are added.
        			node.setAllowsChildren(true);
        			for (Pod pod : pods) 
        				node.add(new DeviceTreeNode(pod, false));
        		}
        	}
        	
            if (!node.equals(root)) {
                node.sort();
                root.add(node);
            }
        }
    }
    

	/**
	 * Rebuilds from scratch: clears the tree, adds every family through the active filter, sorts
	 * the root, then reload makes the JTree re-read the whole model.
	 */
	protected void filterTree() {
		
		clear();
		
        for (BotFamily family : _botMap.values()) 
            createBotNode(family);
        
        DeviceTreeNode root = (DeviceTreeNode)_tree.getRoot();
        root.sort();
		((DefaultTreeModel)_tree.getModel()).reload();
		
	}
	
	// Searches the tree based on device information and selects the
	// nodes whose device matches the search string. If no result is
	// found, nothing is selected.
	//
	public boolean selectByDeviceProperties(DefaultMutableTreeNode node, String search) {
		boolean found = false;
		
		// Compile the search string to do a case-insensitive search
		//
		Pattern pattern = Pattern.compile(search, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
		
		if (node == null) {
			node = _tree.getRoot();
		}
		
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
			Device device = (Device)child.getUserObject();
			
			Bot bot = null;
			// Only bot children are tested or descended into; a bot matches on label or generic
			// location when that location exists, otherwise on host address or name, and finally
			// on MAC address.
			if (device instanceof Bot) {
				bot = (Bot)device;
				// found is reset for each bot so this bot's own result decides whether to search
				// its children; the earlier siblings' result is merged back at the end.
				boolean foundBefore = found;
				found = false;
				
				if ((bot.getLocation().getGenericLocation() != null) && 	// Do not evaluate empty generic location
					 (pattern.matcher(bot.getLocation().getGenericLocation()).find() || pattern.matcher(bot.getLabel()).find())) {
					select(child);
					found = true;
				} else if (bot.getHost() != null) {	// Search the IP Address.
					if (pattern.matcher(bot.getHost().getIpAddress().toString()).find()) {
						select(child);
						found = true;
					} else if (pattern.matcher(bot.getHost().getHostName()).find()) {	// Compare the hostname...
						select(child);
						found = true;
					}
				}
			
				if (!found) {
					if ((bot.getMacAddress() != null) && (pattern.matcher(bot.getMacAddress()).find())){	// Compare the MAC address
						select(child);
						found = true;
					}
				}
				
				// Recursively search child nodes if not found above and child nodes exist.
				if (!found && (child.getChildCount() > 0)) {
					// Only children of bot nodes are searched recursively; non-bot children at
					// this level are skipped. Earlier sibling matches are kept in foundBefore.
					found = selectByDeviceProperties(child, search);
				}
				found = found || foundBefore;
			}
		}
		
		return found;
	}
	
	@Override
	public JComponent getControl() {
		return _panel;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// Only "display.device" changes lead to a redraw, deferred to the Swing event thread.
		String propName = propertyChangeEvent.getPropertyName();
					
		if (propName.equals("display.device")){
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run(){
					updateTreeNodeDisplay();
				}
			});
		}
	}
	
    /**
     * Each node recomputes its cached display values, and only nodes reporting a change are sent
     * to the model, which limits repainting.
     */
    private void updateTreeNodeDisplay() {
        DeviceTreeNode root = (DeviceTreeNode)_tree.getRoot();
        DefaultTreeModel model = (DefaultTreeModel)_tree.getModel();
        Enumeration en = root.depthFirstEnumeration();
        while(en.hasMoreElements()) {
            DeviceTreeNode node = (DeviceTreeNode)en.nextElement();
            if (node.updateCachedValues()) {
                model.nodeChanged(node);
            }
        }
    }

	/**
	 * The listener list alternates class and listener, so it is walked backwards in steps of two;
	 * the event, and with it getSelectedDevices, is built only if a selection listener exists, and
	 * once for all of them.
	 */
	protected void fireSelectionEvent() {
	    SelectionEvent<Device> event = null;
		Object[] listeners = _listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SelectionListener.class) {
				if (event == null)
	    		    event = new SelectionEvent<Device>(this, getSelectedDevices());
				((SelectionListener)listeners[i+1]).selectionEvent(event);
			}
		}
	}
	
	/**
	 * Same walk as fireSelectionEvent, sharing one ChangeEvent among all change listeners.
	 */
	protected void fireChangeEvent() {
	    ChangeEvent event = null;
		Object[] listeners = _listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (event == null)
	    		    event = new ChangeEvent(this);
				((ChangeListener)listeners[i+1]).stateChanged(event);
			}
		}
	}

	@SuppressWarnings("unused")
	private void _tree_nbTreeEvent(NBTree.Event ev) {
		int type = ev.getType();
		
		if (type == NBTree.Event.SELECT || 
			type == NBTree.Event.NOSELECT) {
			fireSelectionEvent();
	    } else if (type == NBTree.Event.POPUP) {
	        // The selection is moved to the clicked point before the popup event, so popup
	        // listeners act on the node under the mouse.
	        TreeUtils.updateSelectionForPopupMenu(_tree, ev.getX(), ev.getY());
	        PopupTriggerEvent.firePopupTriggerEvent(_listeners, new PopupTriggerEvent(_tree, ev.getX(), ev.getY()));
	    }    
	}
	
	/**
	 * Duplicate ids are ignored; after each new name the combo box is sorted again.
	 */
	private void addFilter(DeviceFilter filter) {
	    if (!_filterMap.containsKey(filter.getId())) {
	        _filterMap.put(filter.getId(), filter);
	        _filterBox.addItem(filter.getName());
    		sortFilters();
        }
	}
	
	private void addFilters(Collection<DeviceFilter> filters) {
	    for (DeviceFilter filter : filters) 
	        addFilter(filter);
	}

	private void removeFilter(DeviceFilter filter) {
	    if (_filterMap.containsKey((filter.getId()))) {
	        // The name is taken from the stored filter, since the combo box holds names and the
	        // incoming filter may carry a new name under the same id.
	        String name = _filterMap.get(filter.getId()).getName();
	    	_filterMap.remove(filter.getId());
	    	_filterBox.removeItem(name);
	    }
	}

	private void removeFilters(Collection<DeviceFilter> filters) {
	    for (DeviceFilter filter : filters) 
	        removeFilter(filter);
	}
	
	/**
	 * Keeps All first and the other names sorted. Items [All, Zz, Aa] sort to [Aa, All, Zz];
	 * before All is reached names go in at index+1, after it at index: Aa goes to 1, giving [All,
	 * Aa, Zz], and Zz goes back to 2.
	 */
	private void sortFilters(){
        int count = _filterBox.getItemCount();
        String[] names = new String[count];

        for(int index=0; index<count; index++) {
            names[index] = (String)_filterBox.getItemAt(index);
        }
        Arrays.sort(names);

        // we want the combo box to look like:
        // All
        // {sorted list of filters}

        // since our filters are sorted, we'll adjust an index to make sure that all is always first
        Object selected = _filterBox.getSelectedItem();
        boolean add = true;
        for(int index=0; index<names.length; index++) {
            String name = names[index];
            if (!name.equals(NLS.tr("nbc.views.all"))) { //$NON-NLS-1$
                _filterBox.removeItem(name);
                if (add) {
                    _filterBox.insertItemAt(name, index +1);
                } else {
                    _filterBox.insertItemAt(name, index);
                }
            } else {
                add = false;
            }
        }
        _filterBox.setSelectedItem(selected);
    }
    
    /**
     * Maps the chosen name to a filter; if several share the name the last one seen wins, and if
     * none matches the active filter stays as it was.
     */
    private class FilterAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String name = _filterBox.getSelectedItem().toString();
			
            for (DeviceFilter filter : _filterMap.values()) { 
				if (name.equals(filter.getName())) {
				    _activeFilter = filter;	
				}
			}

            // Filter the tree based on the selected device filter.
			filterTree();

            // Notify the change listeners.
			fireChangeEvent();
		}
	}	
}
