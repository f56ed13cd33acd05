package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceImageSet;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.DeviceListCellRenderer;
import com.calvator.image.ImageCache;
import com.calvator.image.ImageCacheEvent;
import com.calvator.image.ImageCacheListener;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringType;
import com.calvator.request.nbc.image.ImageCallable;
import com.calvator.request.nbc.map.DeviceImageSetRequester;
import com.calvator.request.nbc.map.SetDeviceImageSetRequester;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.EmptyListSelectionModel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBListModel;
import com.zookitec.event.EventInitializer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * A modal dialog for choosing default or custom icon sets. It is shown only after the sets and
 * their thumbnails have loaded, so setVisible(true) starts that loading instead of showing the
 * dialog.
 */
public class ChangeIconDialog extends NBDialog implements ImageCacheListener
{
   /** The map view. */
   private MapPluginView _view;
   
   /** The host which is managing the destination devices */
   private Host _host;
   
   /** The devices whose icons are affected. */
   private Collection<Device> _devices;
   
   /** The map image cache. */
   private ImageCache _mapImageCache;
   
   /** List of imagesets. */
   private JList _imageSetList;
   
   /** Use default device icon radio button. */
   private JRadioButton _useDefault;
   
   /** Use custom device icon radio button. */
   private JRadioButton _useCustom;
   
   /** ListModel used to populate the _imageSetList. Only DeviceImageSet objects will be populated. */
   private NBListModel _listModel;
   
   /* The number of NBC images being loaded to populate _imageSetList. */
   private AtomicInteger _iconLoadCount;
   
   /* The collection of icon sets that are being loaded to populate _imageSetList. (May be null)*/
   private Collection<DeviceImageSet> _sets;
   
   /* The distinct icon names still awaited from the image cache. */
   private Set<String> _pendingIcons;
   
   /**
    * Consturctor.
    * @param frame Parent.
    * @param host The host that provides the DeviceImageSets.
    * @param view The map view.
    * @param devices The Devices to which changes will be applied.
    */
   public ChangeIconDialog(Frame frame, Host host, MapPluginView view, Collection<Device> devices)
   {
      super(frame, NLS.tr("plugin.map.changeIcon.title"), true);

      MapPlugin plugin = (MapPlugin)view.getPlugin();
      
      _host = host;
      _view = view;
      _devices = devices;
      // The image cache must be set here because dispose and the renderer use it, even if loading
      // never starts.
      _mapImageCache = ((MapPlugin)_view.getPlugin()).getImageCache();
      
      // Build User Interface
      JPanel pane = (JPanel)getContentPane();
      pane.add(buildClient());

      // Connects the itemStateChanged handlers and the handleRequest methods by name, so renaming
      // them breaks the wiring.
      EventInitializer.addEventListeners(this);
   }
   
   /**
    *The client has a bit of work to do before being shown. Send a request to get the Icon Sets. Once Icon Sets have been requested the
    *thumbnails must be loaded. Once thumbnails are loaded the pack() and show() on this dialog must be called. Setting visible
    *to true will temporarily be intercepted and as such the normal rules of DialogListener no longer apply.
    *@see NBDialog
    */
   public void setVisible(boolean v)
   {
      // Showing the dialog is deferred: the request's handler shows it once loading finishes, and
      // showing is not done here.
      if (v)
         new RequestJob(new DeviceImageSetRequester(_host), this, this).start();
      else
         super.setVisible(v);
   }
   
   /** Called from RequestJob after a DeviceImageSetRequester is made. 
    * This method will load the image data for all the DeviceImageSets. 
    * @param job The RequestJob.
    * @param req The resultant DeviceImageSetRequester.
    */
   private void handleRequest(RequestJob job,  DeviceImageSetRequester req)
   {
      _sets = req.getDeviceImageSets();
      // With no icon sets, the custom option is disabled and the dialog is shown at once, because
      // no cache events will arrive to trigger it.
      if (_sets == null || _sets.isEmpty())
      {
         _useCustom.setEnabled(false);
         packAndSetVisible();
      }
      else
      {
         // The countdown starts at the number of distinct icons, and each awaited icon's event
         // reduces it by one; when it reaches zero the dialog is shown.
         _pendingIcons = Collections.synchronizedSet(new HashSet<String>());
         for (DeviceImageSet imageSet : _sets)
            _pendingIcons.add(imageSet.getNBCIcon());
         _iconLoadCount = new AtomicInteger(_pendingIcons.size());
         // The listener is registered before any load starts so that no completion event is
         // missed.
         _mapImageCache.addImageCacheListener(this);
         
         for (DeviceImageSet imageSet : _sets)
         {
            ImageCallable callable = new ImageCallable(_host, "name", new StringType(imageSet.getNBCIcon()));
            // Loads are keyed by icon name in "map-icons", which is the same key the cell renderer
            // reads back.
            _mapImageCache.load("map-icons", imageSet.getNBCIcon(), callable);
         }
      }
   }
   
   /** Called from RequestJob if an error occurs in DeviceImageSetRequester.
    * @param job
    * @param req
    */
   private void handleRequestError(RequestJob job,  DeviceImageSetRequester req)
   {
      // On a request failure the dialog is never shown; it is only torn down.
      setVisible(false);
      dispose();
   }


   
   /**
    * (non-Javadoc)
    * @see com.calvator.image.ImageCacheListener#imageCacheEvent(com.calvator.image.ImageCacheEvent)
    */
   public void imageCacheEvent(ImageCacheEvent event)
   {
      //NOTE: This method may be called by a non-EDT thread

      if (!_pendingIcons.remove(event.getName()))
         return;
      int count = _iconLoadCount.decrementAndGet();
      
      //Also on non-EDT
      event.getName();
      
      //Send the matching image sets to _listModel on the EDT so that UI can change.
      SwingUtilities.invokeLater(new Runnable(){
         // Any set whose icon matches the event name is added, so sets that share one icon are all
         // added on that single event.
         public void run()
         {
            for (DeviceImageSet set : _sets)
               if (set.getNBCIcon().equals(event.getName()))
                  _listModel.add(set);
         }
      });
      
      // Only the event that brings the count to zero shows the dialog. Events for icons not
      // awaited, or already received, are ignored above.
      if (count == 0)
      {
         _mapImageCache.removeImageCacheListener(this);
         //Once the final image is received, pack and show the dialog on the EDT
         Runnable runnable = new Runnable(){
            public void run()
            {
               packAndSetVisible();
            }
         };
         // Queued after the list-model update above, so on the EDT the last set is added before
         // the dialog is packed.
         SwingUtilities.invokeLater(runnable);
      }
   }

   /** Call pack on the dialog then make it visible.*/
   private void packAndSetVisible()
   {
      pack();
      centerInFrame();
      super.setVisible(true);
   }

   /*(non-Javadoc)
    * @see javax.swing.JDialog#dispose()
    * Need to unregister from the image cache.
    */
   public void dispose()
   {
      super.dispose();
      // Removing the listener again is harmless here, and it covers a dialog closed while loads
      // are still pending.
      _mapImageCache.removeImageCacheListener(this);
   }
   
   /** Apply the request to update the devices with a new set of icons. */
   public void ok()
   {
      // The dialog closes only when the update request succeeds, through handleRequest.
      new RequestJob(new SetDeviceImageSetRequester(_host, _devices, getDeviceImageSet()), this, this).start();
   }
   
   /** Called after the devices have been updated; closes the dialog. */
   private void handleRequest(RequestJob job,  SetDeviceImageSetRequester req)
   {
      super.ok();
   }
   
   /*
    * Build the User Interface.
    * @return JComponent The constructed interface.
    */
   private JComponent buildClient()
   {
      //The device list displays all the devices that are used in the custom map table cells.
      NBListModel model = new NBListModel();
      for (Device d : _devices)
         model.add(d);
      
      //Create UI
      ComponentFactory factory = ComponentFactory.getInstance();
      
      // Build left panel.
      JList deviceList = new JList(model);
      deviceList.setCellRenderer(new DeviceListCellRenderer());
      // The device list is only for display; the empty selection model stops any selection in it.
      deviceList.setSelectionModel(new EmptyListSelectionModel());
      SimpleInternalFrame left = new SimpleInternalFrame(NLS.tr("plugin.map.changeIcon.Devices"));
      left.add(factory.createBorderlessScrollPane(deviceList), "Center");
      
      //Build right panel
      FormPanel pane = new FormPanel();
      pane.setBorder(Borders.DIALOG_BORDER);
      
      _useDefault = new JRadioButton(NLS.tr("plugin.map.changeIcon.useDefault"));
      _useCustom = new JRadioButton(NLS.tr("plugin.map.changeIcon.useCustom"));
      
      ButtonGroup bg = new ButtonGroup();
      bg.add(_useDefault);
      bg.add(_useCustom);
      _useDefault.setSelected(true);
      
      _listModel = new NBListModel();
      _imageSetList = new JList(_listModel);
      _imageSetList.setCellRenderer(new DeviceImageSetCellRenderer());
      _imageSetList.setVisibleRowCount(3);
      // The list stays disabled until "use custom" is picked; both radio handlers update it from
      // that one button.
      _imageSetList.setEnabled(false);
      
      pane.addRow(_useDefault, true);
      pane.addRow(_useCustom, true);
      pane.addSeparator(NLS.tr("plugin.map.changeIcon.customIcons"));
      pane.addRow(new JScrollPane(_imageSetList), true);
      
      //Build right panel
      SimpleInternalFrame right = new SimpleInternalFrame(NLS.tr("plugin.map.changeIcon.Type"));
      right.add(pane);

      //Create Split Pane
      JSplitPane splitPane = factory.createSplitPane();
      splitPane.add(left, "left");
      splitPane.add(right, "right");
      splitPane.setResizeWeight(0.3);
      
      return splitPane;
   }
    
   private void _useCustom_itemStateChanged(ItemEvent ev)
   {
      _imageSetList.setEnabled(_useCustom.isSelected());
    }
    
   private void _useDefault_itemStateChanged(ItemEvent ev)
   {
      _imageSetList.setEnabled(_useCustom.isSelected());
    }
    
    /** Return the device image set that has been selected or null*/
    public DeviceImageSet getDeviceImageSet()
    {
       DeviceImageSet is = null;
       
       // If custom is selected with no row chosen, the selected value is null.
       if (_useCustom.isSelected())
       {
          is = (DeviceImageSet)_imageSetList.getSelectedValue();
       }

       return is;
    }

   
   /*(non-Javadoc)
    * @see javax.swing.JDialog#getPrefferedSize()
    * Make the dialog a little wider than the default.
    */
   public Dimension getPreferredSize()
   {
      Dimension d = super.getPreferredSize();
      // Widens the preferred size by half, so 400 px becomes 600 px; the height is unchanged.
      d.width = (int)(d.width * 1.5);
      return d;
   }
   
   /**
    * Renders the image with the name label.
    **/
   private class DeviceImageSetCellRenderer extends DefaultListCellRenderer
   {
      public Component getListCellRendererComponent(
         JList list, 
         Object value, 
         int index, 
         boolean isSelected, 
         boolean cellHasFocus)
      {
         Component retValue = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         
         if (value instanceof DeviceImageSet)
         {
            DeviceImageSet is = (DeviceImageSet)value;
            // The icon may not be in the cache yet; the renderer shows whatever get returns at
            // that moment.
            setIcon(_mapImageCache.get("map-icons",is.getNBCIcon()));
            setText(is.getLabel());
         }
         return retValue;
      }
   }
}
