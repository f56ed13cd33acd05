/*
 * Combines a device-group tree on top and a device list below in one vertical split pane, and
 * turns their activity into DeviceSelectionEvents for registered listeners. Selecting groups sends
 * one BotFamilyRequester job; when it completes, its families replace the device list and an event
 * is fired. While the view is open, device and group events from the EventChannel refresh both
 * child views. Right-click menus are permission filtered per view type. The split pane divider
 * position is saved to and restored from preferences. None of the private handlers is called
 * inside this class; EventInitializer, RequestJob and the EventChannel are each handed this
 * object.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.AbstractView;
import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.RequestJob;
import com.calvator.gui.ViewHelpAction;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.inventory.BotFamilyRequester;
import com.calvator.util.Preferences;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.PopupTriggerEvent;
import com.calvator.widgets.SelectionEvent;
import com.calvator.xfer.events.DeviceGroupEvent;
import com.zookitec.event.EventInitializer;

import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

public class NavigationView
extends      AbstractView
implements    EventChannelListener {

   /**
    * Suffix of the preference key; with prefix "main" the full key is
    * "main.navigationView.divider".
    */
   private static final String PREF_DIVIDER_LOCATION = "navigationView.divider";
   
   private JSplitPane                     _splitPane;
   private BotView                        _botView;
   private DeviceGroupView                _deviceGroupView;
   private SimpleInternalFrame            _botFrame;
   /**
    * Holds only DeviceSelectionListener entries, notified by fireDeviceSelectionEvent.
    */
   private EventListenerList              _listeners;
   
   /**
    * When false, showPopupMenu does nothing for either view.
    */
   private boolean                        _showPopupMenu = true;


   public
   NavigationView() {

      // By default the device view shows children and filters.
      this(true, true);
      
   } // constructor
   
   
   
   public
   NavigationView(boolean showChildren,
                  boolean showFilters) {
     
      super();

      _listeners = new EventListenerList();
      
      _botView         = new BotView(showChildren, showFilters);
      _deviceGroupView = new DeviceGroupView();     
      
      _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      _splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      _splitPane.setBorder(null);
      _splitPane.setOneTouchExpandable(true);
      // The top group tree gets 55 percent of any extra height when the pane is resized.
      _splitPane.setResizeWeight(.55);
      _splitPane.setBottomComponent(_botView.getControl());

      SimpleInternalFrame top = 
              new SimpleInternalFrame(NLS.tr("nbc.navigation.groups")); //$NON-NLS-1$
      top.add(_deviceGroupView.getControl());
      _splitPane.setTopComponent(top);

      _botFrame = 
              new SimpleInternalFrame(NLS.tr("nbc.navigation.devices", "")); //$NON-NLS-1$
      _botFrame.add(_botView.getControl());
      // This replaces the bottom component set earlier, so the device control ends up inside the
      // titled frame.
      _splitPane.setBottomComponent(_botFrame);

      addView(_botView);
      addView(_deviceGroupView);
      
      // Hands this object to EventInitializer, the only place here that can reach the private
      // handlers named after a field and an event.
      EventInitializer.addEventListeners(this);
      
   } // constructor



   public void
   setShowPopupMenu(boolean showPopupMenu) {

      _showPopupMenu = showPopupMenu;

   } // setShowPopupMenu
   
  
   
   protected void
   onViewOpen() {

      // Subscribing on open and unsubscribing on close limits channel events to the time the view
      // is shown.
      EventChannel.getInstance().subscribe(this, true);

   } // onViewOpen



   protected boolean
   onViewClose() {

      EventChannel.getInstance().unsubscribe(this);
      return true;
      
   } // onViewClose
   
   
   
   public void
   addDeviceSelectionListener(DeviceSelectionListener l) {

      _listeners.add(DeviceSelectionListener.class, l);

   } // addDeviceSelectionListener



   public void
   removeDeviceSelectionListener(DeviceSelectionListener l) {

      _listeners.remove(DeviceSelectionListener.class, l);

   } // removeDeviceSelectionListener
   
   

   public BotView
   getBotView() {

      return _botView;

   } // getBotView



   public DeviceGroupView
   getDeviceGroupView() {

      return _deviceGroupView;

   } // getDeviceGroupView
   
   
   
   /**
    * Only the group tree is reloaded; the device list fills once a group selection triggers a
    * family request.
    */
   public void
   load(Host host) {
    
      _deviceGroupView.load(host);
      
   } // load
   
   

   public JComponent
   getControl() {

      return _splitPane;

   } // getControl



   public void
   load(Preferences prefs,
        String prefix) {

      // -1 marks a missing value; only non-negative locations are applied, so otherwise the split
      // pane keeps its own divider position.
      int location = prefs.getInt(prefix + "." + PREF_DIVIDER_LOCATION, -1); //$NON-NLS-1$
      if (location > -1) {
         _splitPane.setDividerLocation(location);
      } // if

   } // load



   public void
   store(Preferences prefs,
         String prefix) {

      // The location is stored as a string, and load reads it back with getInt.
      prefs.put(prefix + "." + PREF_DIVIDER_LOCATION, _splitPane.getDividerLocation() + ""); //$NON-NLS-1$ //$NON-NLS-2$

   } // store



   /**
    * Uses the group view's current lead selection and that group's host.
    */
   public DeviceSelectionEvent
   createDeviceSelectionEvent() {
      
      Host host = _deviceGroupView.getHostBySelectedDeviceGroup();
      DeviceGroup devGrp = _deviceGroupView.getSelectedDeviceGroup();
      return createDeviceSelectionEvent(host, devGrp);
      
   } // createDeviceSelectionEvent
   
   
   
   protected void
   fireDeviceSelectionEvent(DeviceSelectionEvent ev) {

      Object[] listeners = _listeners.getListenerList();
      
      // EventListenerList keeps class and listener pairs in one flat array. Stepping back two at a
      // time notifies the newest listener first: with two listeners the length is 4, so i is 2 and
      // then 0.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[ i ] == DeviceSelectionListener.class) {
            ((DeviceSelectionListener)listeners[ i + 1 ]).deviceSelectionEvent(ev);
         } // if
      } // for
      
   } // fireDeviceSelectionEvent



   protected DeviceSelectionEvent
   createDeviceSelectionEvent(Host host,
                              DeviceGroup devGrp) {
      
      Set<Device> devices  = _botView.getDevices();
      Set<Device> selected = _botView.getSelectedDevices();
      Set<Device> filtered = _botView.getFilteredDevices();

      // The final flag is true when the device view has no selection, either null or empty.
      return new DeviceSelectionEvent(getControl(), host, devGrp, devices, selected, filtered, (selected == null || selected.size() == 0));

   } // createDeviceSelectionEvent

   

   protected DeviceSelectionEvent
   createDeviceSelectionEvent(Host host,
                              DeviceGroup devGrp,
                              int origin) {
      
      Set<Device> devices  = _botView.getDevices();
      Set<Device> selected = _botView.getSelectedDevices();
      Set<Device> filtered = _botView.getFilteredDevices();   
      
      // Unlike the two-argument variant, the final flag is always false here, whatever the
      // selection.
      return new DeviceSelectionEvent(getControl(), host, devGrp, devices, selected, filtered,false);
      
   } // createDeviceSelectionEvent



   private void
   handleEventChannel(DeviceGroupEvent ev) {

      _deviceGroupView.load(ev.getHost());

   } // handleEventChannel



   private void 
   handleEventChannel(DeviceEvent ev) {
      
      // The device list is updated only when the changed device belongs to the selected group. A
      // pod is checked through its parent bot, found by id among the loaded devices, so a pod
      // whose bot is not loaded never counts as in the group.
      DeviceGroup devGrp = _deviceGroupView.getSelectedDeviceGroup();
      Device device  = ev.getDevice();
      boolean isDeviceInGrp = false;
      
      if (device instanceof Pod) {
          Pod pod = (Pod)device;
          Bot host = DeviceUtils.findBotById(_botView.getDevices(),pod.getBotId());
          if(devGrp!=null && null != host){
            isDeviceInGrp = devGrp.contains(pod,host);
          }
      }else if (device instanceof Bot) {
    	  if(devGrp!=null){
    		  Bot host = (Bot) device;
    		  // A bot is passed as both the device and its own host.
    		  isDeviceInGrp = devGrp.contains(host,(Bot)device);
    	  }
      }
         
      
      if ( devGrp != null && isDeviceInGrp){
         _botView.update(ev);
      }
      
      // The group tree gets every device event, whether or not the device is in the selected
      // group.
      _deviceGroupView.update(ev);
      
   } // handleEventChannel
   
   
   
   private void
   _botView_popupTriggerEvent(PopupTriggerEvent ev) {
      
      showPopupMenu(ev,
                    "device");
      
   } // _botView_popupTriggerEvent
   
   
   
   private void
   _deviceGroupView_popupTriggerEvent(PopupTriggerEvent ev) {
      
      showPopupMenu(ev,
                    "deviceGroup");

   } // _deviceGroupView_popupTriggerEvent
   
   
   
   /**
    * Items are matched to filters by exact menu text. Items named in a filter appear only when the
    * user holds one of its permissions; items in no filter are added unchanged.
    */
   private void showPopupMenu(PopupTriggerEvent ev, String type) {
      if(_showPopupMenu){
         Host host            = _deviceGroupView.getHostBySelectedDeviceGroup();
         DeviceGroup devGrp    = _deviceGroupView.getSelectedDeviceGroup();
         // The current selection event and the parent frame are passed on for the plugins that add
         // items to this menu.
         Object[] parms = {createDeviceSelectionEvent(host, devGrp),
                           GuiUtils.findParentFrame(getControl())};
         NBPopupMenu menu = null;
         if("deviceGroup".equals(type)){
            String [] filter = new String [] {
                  "New",
                  "Edit",
                  "Delete..."
            };
            menu = new NavViewPopupMenu(filter, Permission.PERM_NBC_DEVICEGROUP_ADMIN);
         } else if ("device".equals(type)) {
              String [] filter = new String [] {
                 NLS.tr("nbc.action.filters"),
                 NLS.tr("plugin.map.add_bot.noAccel"),
                 NLS.tr("plugin.map.del_bot.noAccel"),
                 NLS.tr("plugin.map.del_pod")
              };
              menu = new NavViewPopupMenu(filter, Permission.PERM_NBC_DEVICEGROUP_ADMIN);
              
              String [] viewItems   =  new String [] {
                 NLS.tr("plugin.map.menu.viewSensors"),
                 NLS.tr("plugin.launchDeviceBrowser")
              };
              
              // Holding either of these two permissions admits both view items.
              Permission [] viewPerms = new Permission[] {
                 Permission.PERM_BOT_VIEW_SENSORS,
                 Permission.PERM_BOT_VIEW_CAMERAS
              };
              ((NavViewPopupMenu)menu).addFilter(viewItems, viewPerms);
           }else{
              menu = new NBPopupMenu();
           }
         // The help item is named in no filter, so it passes the permission check.
         menu.add(new NBMenuItem(new ViewHelpAction(menu), 10001));
         BCApp.showPluginPopupMenu(menu,
                                   type,
                                   parms,
                                   ev.getPopupInvoker(),
                                   ev.getX(),
                                   ev.getY());
                     
      }
   } // showPopupMenu
   
   
   
   private void
   _botView_selectionEvent(SelectionEvent<Device> ev) {
      
      Host host      = _deviceGroupView.getHostBySelectedDeviceGroup();
      DeviceGroup devGrp = _deviceGroupView.getSelectedDeviceGroup();
      // Device selection uses the origin variant, so the fired event never carries the
      // no-selection flag.
      fireDeviceSelectionEvent(createDeviceSelectionEvent(host, devGrp, 1));

   } // _botView_selectionEvent
   
   

   private void
   _deviceGroupView_selectionEvent(SelectionEvent<DeviceGroup> ev) {
    // Show the selected plugin view only if the user has its minimum access for the lead group.
    BCAppFrame appFrame = ((BCApp)BCApp.getInstance()).getAppFrame();
    // Visibility is changed only for plugins that require minimum access, and is checked against
    // the lead group alone.
    PluginView pv = appFrame.getSelectedPluginView();
    if (pv != null){
       Plugin p = pv.getPlugin();
       if (p != null && p.requiresMinAccess()){
          if(p.hasMinAccessPermission(ev.getLeadSelection())){
              pv.setVisible(true);
          }else{
              pv.setVisible(false);
          }
       }
    }
    retrieveBotFamilyData(ev);
   } // _deviceGroupView_selectionEvent
   
   /**
    * This method will perform a single request for all selected device groups.
    * @param ev
    *           the selection event.
    */
   private void retrieveBotFamilyData(SelectionEvent<DeviceGroup> ev) {
       // All selected groups go into one requester, but the host and frame title come from the
       // first group only. With no groups selected, no request is made; the device list is cleared
       // and an event is fired at once.
       BotFamilyRequester req = null;
       
       //If multiple device groups are selected, the selection event will contain them all.
       for (DeviceGroup group : ev.getValues()) {
           if(req == null) {
               req = new BotFamilyRequester(_deviceGroupView.getHost(group));
               _botFrame.setTitle(NLS.tr("nbc.navigation.devices", group.getLabel()));
           }
           req.addDeviceGroup(group);
       }
       
       if(req != null) {
           RequestJob job = new RequestJob(req, getControl(), this);
           // handleRequest reads the lead group back from here to build its selection event.
           job.setUserObject(ev.getLeadSelection());
           job.start();
       } else {
           _botView.clear();
           fireDeviceSelectionEvent(createDeviceSelectionEvent());
       }
   } // retrieveBotFamilyData
   
   
   
   private void
   _botView_stateChanged(ChangeEvent ev) {
      
      Host host      = _deviceGroupView.getHostBySelectedDeviceGroup();
      DeviceGroup devGrp = _deviceGroupView.getSelectedDeviceGroup();
      // Uses the two-argument variant, so the no-selection flag follows the device view's current
      // selection.
      fireDeviceSelectionEvent(createDeviceSelectionEvent(host, devGrp));

   } // _botView_stateChanged



   private void
   handleRequest(RequestJob job,
                 BotFamilyRequester req) {
        
      // The lead group stored when the job started; the host comes from the requester.
      DeviceGroup devGrp = (DeviceGroup)job.getUserObject();
      // The list is cleared first, so the returned families replace the previous group's devices
      // instead of adding to them.
      _botView.clear();
      _botView.add(req.getFamilies());
      
      //Pass the lead selected device group.
      DeviceSelectionEvent ev = createDeviceSelectionEvent(req.getHost(), devGrp);
      fireDeviceSelectionEvent(ev);

   } // handleRequest
   
   /**
    * Wraps a single permission in the array form that PermFilterPopupMenu takes.
    */
   private class NavViewPopupMenu extends PermFilterPopupMenu{
      public NavViewPopupMenu(String [] filterItems, Permission p){
         super(filterItems,new Permission[]{p});
      }
   }
   
} // NavigationView
