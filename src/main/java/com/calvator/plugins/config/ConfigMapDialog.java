package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.factories.Borders;
import com.calvator.dnd.NBDnDAdapter;
import com.calvator.dnd.NBDnDHandler;
import com.calvator.dnd.NBSelectedPanelData;
import com.calvator.gui.RequesterListWorker;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.image.ImageFormat;
import com.calvator.image.ImageInfo;
import com.calvator.image.ImageUtils;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.net.url.FileUploadJob;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.NumberListType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbFileObjCapabilities;
import com.calvator.parser.variable.NbIconable;
import com.calvator.parser.variable.NbLocatable;
import com.calvator.parser.variable.NbMap;
import com.calvator.parser.variable.NbMapCapabilities;
import com.calvator.parser.variable.NbMapImageFileObj;
import com.calvator.parser.variable.NbMapLayout;
import com.calvator.parser.variable.NbStaticMap;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.FileCreateRequester;
import com.calvator.request.LocationRequester;
import com.calvator.request.LocationWriteRequester;
import com.calvator.request.MapLayoutRequester;
import com.calvator.request.MapWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.RaptorMapRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.FileUtils;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.BackgroundPanel;
import com.calvator.widgets.CancelJobDialogListener;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.NBTreeCellRenderer;
import com.calvator.widgets.NBTreeNode;
import com.calvator.widgets.PictureChooser;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.ProgressMonitorJobListener;
import com.calvator.widgets.SwingJob;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Map editor dialog for adding or editing one map; it also serves as a mass-config panel. All
 * server work runs through requester workers whose user object ("startadd", "startedit",
 * "okpressed", "updateobjectmap", "createfile", "loadmap") selects the branch in
 * requestListFinished. Object edits are written to a temporary layout map rather than the real
 * map, and the real map is only rewritten when OK is pressed.
 */
public class ConfigMapDialog extends ConfigDialog implements RequesterWorker.Listener2, RequesterListWorker.Listener, MassConfigPanel {
   private static final String title = NLS.tr("config.map.title");
   private static final String[] columnNames = { NLS.tr("massconfig.map") };
   private AVBotz _botz;
   private NBTree _tree;
   private boolean _isAdd;  // True if we are adding a map and false if editing a map.
   private boolean _okPressed;
   private byte[] _rawImageData;  // New image to upload
   private String _fileObjId;  // ID of the map image file object
   private String _mapId;
   private String _imageFormat;  // What type of image has been selected (gif, png...)
   private Dimension _imageSize;
   private NbMap _currentMap;
   private NbMap _layoutMap;
   private NbMapCapabilities _mapCapabilities;
   private NbFileObjCapabilities _fileCapabilities;
   private NbMapImageFileObj _imageFile;

   // Parallel lists describing the objects on the map.
   private NumberListType _mapObjectX;     // Doubles (NumberListType)
   private NumberListType _mapObjectY;     // Doubles (NumberListType)
   private NlsStringListType _mapObjectLabels; // The labels for each map object (NlsStringListType)
   private VaridListType _mapObjectIds;    // The varids for each map object (VaridListType)
   /**
    * This list only grows in step with added objects; removals here never shrink it.
    */
   private ArrayList _idList = new ArrayList();  // An index for each map object
   private List _existingMapNames;
   private String _initialMapName;
   private boolean _isMassConfig = false;
   private int _numTargets;


   // ------ Widgets ------
   private NBTextField _mapName;
   private NBButton _addElement;
   private NBButton _background;
   private JLabel _imageLabel;
   private JScrollPane _scrollPane;
   private BackgroundPanel _bg;
   // NB DnD Uses
   private ArrayList _dndAdapters;

   private MapIconRenderer _selectedMir;
   private NBMenuItem _deleteMenuItem;
   private NBMenuItem _labelMenuItem;
   private JLabel _usedSpace; // hold total space used so far
   private JLabel _totalSpace; // hold total space available

   public ConfigMapDialog(Frame owner)
   {
      super(owner, title, 14);
      _isAdd = false;
      _numTargets = 1;
      _tree = new NBTree();
      _mapName = new NBTextField(25);
      _addElement = new NBButton(NLS.tr("config.map.addElement"));
      _background = new NBButton(NLS.tr("config.map.changeBackground"));
      _bg = new BackgroundPanel();

      JPanel client = new JPanel(new BorderLayout(5, 0));
      _bg.setBackgroundStyle(1);
      // With a null layout, the MapIconRenderer children keep the bounds set from the map layout
      // reply instead of being rearranged by a layout manager.
      _bg.setLayout(null);  // null layout to position icons anywhere you want, else they will get bumped down to fit a grid

      // FormPanel for the name at the top
      FormPanel north = new FormPanel();
      north.addRow(NLS.tr("plugin.map.name"), _mapName);

      _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      _tree.setCellRenderer(new EnclosureTreeRenderer());

      // Compose the pieces and build the dialog
      client.add(north, BorderLayout.NORTH);  // Map name

      JPanel west = new JPanel(new BorderLayout());
      west.add(GuiUtils.createTitleLabel(NLS.tr("config.location.pods")), BorderLayout.NORTH);
      west.add(new JScrollPane(_tree), BorderLayout.CENTER);
      west.add(_addElement, BorderLayout.SOUTH);
      client.add(west, BorderLayout.WEST);  // Tree and addElement button

      JPanel center = new JPanel(new BorderLayout());  // Panel to hold title and background panel
      _scrollPane = new JScrollPane(_bg);  // Fixed size and will scroll if necessary
      center.add(GuiUtils.createTitleLabel(NLS.tr("config.map.name")), BorderLayout.NORTH);
      center.add(_scrollPane, BorderLayout.CENTER);
      center.add(_background, BorderLayout.SOUTH);
      client.add(center, BorderLayout.CENTER);

      // Create JLabels for use in the File info section.
      _usedSpace = new JLabel();
      _totalSpace = new JLabel();
      
      FormPanel pane = new FormPanel();
      pane.addRow(createHelpLabel(NLS.tr("config.map.help"), "map"), true);
      pane.addRow(client, true);  // Contains tree, addElement, name, and background
      
      // File info section showing the used and the total file space
      pane.addSeparator(NLS.tr("config.file.info"));
      pane.addRow(NLS.tr("config.file.used"), _usedSpace);
      pane.addRow(NLS.tr("config.file.total"), _totalSpace);
      
      pane.setBorder(Borders.DIALOG_BORDER);
      setContentPane(pane);
      // Create the context menus.
      _labelMenuItem = new NBMenuItem(NLS.tr("config.map.changeLabel"), 1);
      _deleteMenuItem = new NBMenuItem(NLS.tr("config.map.remove"), 2);

      // Setup drag and drop
      _dndAdapters = new ArrayList();
      _dndAdapters.add(new NBDnDAdapter(_tree, new TreeDnDHandler(), DnDConstants.ACTION_COPY, NBSelectedPanelData.PANEL_SELECTION_FLAVOR, true, false));
      // The tree is registered as a drag source and the background as a drop target; both use a
      // TreeDnDHandler so drops land in addTransferredDragData.
      _dndAdapters.add(new NBDnDAdapter(_bg, new TreeDnDHandler(), DnDConstants.ACTION_COPY, NBSelectedPanelData.PANEL_SELECTION_FLAVOR, false, true));

      // Hook up the _field_event handler methods by name
      EventInitializer.addEventListeners(this);

      // Set focus
      addWindowListener(new WindowAdapter() {
         public void windowActivated(WindowEvent ev)
         {
            _mapName.requestFocus();
         }
      });

   }

   /**
    * Starts an add. One worker lists locations and maps, creates the default PNG file object, and
    * creates the temporary layout map. The "startadd" callback reads the replies by index (0
    * location, 1 file create, 2 layout map), so the order of the adds must stay as it is.
    */
   public void start(AVBotz botz)
   {
      _isAdd = true;
      _botz = botz;
      _initialMapName = "";
      _imageFormat = "png";

      _rawImageData = null;
      try {
         // This also sets _imageSize to 640x480 as a side effect of createInitializeMap.
         _bg.setBackgroundImage(ImageUtils.read(createInitializeMap()));
         _imageFile = new NbMapImageFileObj(_imageFormat, 0);
         // The 640x480 size matches the default image; zero layers means the layout map carries
         // objects only, with no picture.
         _layoutMap = new NbStaticMap("", null, null, 640, 480);
         _layoutMap.setNumLayers(0);
         // Upload default images, and get list of maps so we can see if there are duplicates
         RequesterListWorker worker = new RequesterListWorker(this, this);
         worker.setUserObject("startadd");
         LocationRequester loc = new LocationRequester(botz.getHost());
         loc.setGetMapInfo(true);  // all maps and their image ids
         worker.add(loc);
         worker.add(new FileCreateRequester(_botz.getHost(), _imageFile));  // Default png image
         worker.add(new MapWriteRequester(_botz.getHost(), _layoutMap));
         worker.start();
      }
      catch (Exception e) {
         // In this case, the _rawImageData == null will cause the default image to be created on "okPressed"
         _rawImageData = null;
      } 
   }

   /**
    * Starts an edit of an existing map. The object lists are deep-copied so that edits go only
    * into the layout map until OK. The "startedit" callback expects replies in this order:
    * location at index 0, layout map write at 1, then one RaptorMapRequester per layer from index
    * 2.
    */
   public void start(AVBotz botz, NbMap map)
   {
      _isAdd = false;
      _botz = botz;
      _currentMap = map;
      _mapId = map.getId();
      _mapName.setText(map.getLabel());
      _initialMapName = map.getLabel();
      _imageSize = new Dimension(map.getWidth(), map.getHeight());

      _layoutMap = new NbStaticMap("", null, null, map.getWidth(), map.getHeight());
      _layoutMap.setNumLayers(0);  // no images for objects layer
      _mapObjectX = new NumberListType(DoubleType.class);
      _mapObjectY = new NumberListType(DoubleType.class);
      _mapObjectLabels = new NlsStringListType();
      _mapObjectIds = new VaridListType();
      // Populate several lists with copies of the values from the current map.
      NumberListType temp = _currentMap.getMapObjectX();
      for (int i = 0; i < temp.size(); i++) {
         _mapObjectX.add(new DoubleType(((DoubleType)temp.get(i)).doubleValue()));
      }
      temp = _currentMap.getMapObjectY();
      for (int i = 0; i < temp.size(); i++) {
         _mapObjectY.add(new DoubleType(((DoubleType)temp.get(i)).doubleValue()));
      }
      NlsStringListType nlsList = _currentMap.getMapObjectLabels();
      for (int i = 0; i < nlsList.size(); i++) {
         _mapObjectLabels.add(new NlsStringType(nlsList.getStringValue(i)));  // Create a new item with the current string value
      }
      VaridListType varList = _currentMap.getMapObjects();
      for (int i = 0; i < varList.size(); i++) {
         _mapObjectIds.add(new VaridType(varList.get(i).getValue()));
         // _idList gets the next sequential index for each object, for example 0, 1, 2 for three
         // objects.
         _idList.add(new Integer(_idList.size()));
      }
      _layoutMap.setMapObjectX(_mapObjectX);
      _layoutMap.setMapObjectY(_mapObjectY);
      _layoutMap.setMapObjectLabels(_mapObjectLabels);
      _layoutMap.setMapObjects(_mapObjectIds);

      RequesterListWorker worker = new RequesterListWorker(this, this);
      worker.setUserObject("startedit");
      LocationRequester loc = new LocationRequester(botz.getHost());
      loc.setGetMapInfo(true);  // all maps and their image ids

      String[] layerImages = _currentMap.getLayerImages();
      if (layerImages != null && layerImages.length > 0) {
         // Element 0 of the list is the base image we're loading.
         loc.addFileObj(layerImages[0]);
      }
      worker.add(loc);  // Get the raw image and other variables we need
      worker.add(new MapWriteRequester(_botz.getHost(), _layoutMap));  // Create the new map for lines, objects and labels
      // Read every layer in the map, and then apply it
      String[] layerFormats = map.getLayerFormats();
      // This assumes layerFormats has at least getNumLayers() entries.
      for (int i = 0; i < _currentMap.getNumLayers(); i++) {
         worker.add(new RaptorMapRequester(_botz.getHost(), layerFormats[i], _currentMap.getId(), i));
      }
      worker.start();  // Kick off the set of functions

   }

   /**
    * Validates the name, then writes the real map and deletes the layout map in one worker.
    * Closing happens later, in the "okpressed" callback or after the image upload completes. If
    * _currentMap is still null (an add whose map was not created yet), pressing OK does nothing.
    */
   public void ok()
   {
      // Check the map name before saving
      String map_name = _mapName.getText().trim();
      if (map_name.length() == 0) {
         AlertDialog.warn(this, NLS.tr("plugin.map.name.warn"), null);
         _mapName.requestFocus();
         return;
      }
      // Renaming an edited map back to its own original name is allowed. _existingMapNames is null
      // until the location load finishes.
      if (_existingMapNames.contains(map_name) && !_initialMapName.equals(map_name)) {
         // There is already a map with this name, and it is not this map, if one is being edited.
         AlertDialog.warn(this, NLS.getString("plugin.map.name.duplicate"), null);
         _mapName.requestFocus();
         return;
      }

      if (_currentMap != null) {
         _okPressed = true;
         _currentMap.setLabel(_mapName.getText().trim());
         _currentMap.setWidth(_imageSize.width);
         _currentMap.setHeight(_imageSize.height);  // make sure its up to date.
         _currentMap.setMapObjectX(_mapObjectX);
         _currentMap.setMapObjectY(_mapObjectY);
         _currentMap.setMapObjectLabels(_mapObjectLabels);
         _currentMap.setMapObjects(_mapObjectIds);
         // Only layer 0 carries a picture, so exactly one format entry is written.
         StringListType layerFormats = new StringListType(1);  // Only the first layer on a map holds a picture
         layerFormats.add(new StringType(_imageFormat));
         _currentMap.setLayerFormats(layerFormats);

         MapWriteRequester mapWriter = new MapWriteRequester(_botz.getHost(), _currentMap);
         // On an add, the default image is regenerated if no image was chosen, so that the file
         // object size can be set before the map write links it.
         if (_isAdd || _rawImageData != null) {  // If we have uploaded an image, or are adding a map, tack on the file object ID so we can save it
            if (_rawImageData == null) {
               _rawImageData = createInitializeMap();
            }
            // The max size must equal the byte length of the upload that follows in "okpressed".
            _imageFile.setMaxSize(_rawImageData.length);  // Now that we have the raw image data we can make sure the size property is correct
            mapWriter.updateMapFileObject(_imageFile);
         }

         // Update the main map object that stores the map configuration, label, etc.
         // At the same time, get rid of the temporary layout map.
         RequesterListWorker worker = new RequesterListWorker(this, this);
         worker.setUserObject("okpressed");  // Used in callback to figure out what to do
         worker.add(mapWriter);
         if (_layoutMap != null) {
           DeleteRequester req = new DeleteRequester(_botz.getHost());
           req.add(_layoutMap.getId());
           worker.add(req);
         }
         worker.start();
      }
   }

   private void superOk()
   {
      // Once we have saved the file, do clean up code if we need it.  Then close dialog.
      cleanUp();
      super.ok();
   }

   /**
    * The dialog is not closed here when server objects exist. The DeleteRequester callback in
    * requestFinished calls cleanUp and super.cancel, so the dialog stays open until the delete
    * returns.
    */
   public void cancel()
   {
      // If we are adding, we need to undo the FileObj create,
      // so that orphaned files don't get added to the system
      // If we are editing, we need to get rid of the layoutMap
      if (_isAdd) {
         if (_fileObjId != null) {
            DeleteRequester req = new DeleteRequester(_botz.getHost());
            // On an add, the map ID is only set once the map write triggered in "startadd" has
            // returned.
            if (_mapId != null)
               req.add(_mapId);  // If the map has been created, add its ID
            req.add(_fileObjId);
            if (_layoutMap != null) {
               req.add(_layoutMap.getId());
            }
            new RequesterWorker(this, req, this).start();
         }
         else {
            cleanUp();
            super.cancel();
         }
      }
      else {
         // On an edit we just need to get rid of the temporary layout map.
         if (_layoutMap != null) {
            DeleteRequester req = new DeleteRequester(_botz.getHost());
            req.add(_layoutMap.getId());
            new RequesterWorker(this, req, this).start();
         }
         else {
            cleanUp();
            super.cancel();
         }
      }
   }

   /**
    * Releases every drag-and-drop adapter, including those added later for map icons; this must
    * run before the dialog closes.
    */
   private void cleanUp()
   {
      // Clean up the drag and drop adapters.
      if (_dndAdapters != null) {
         for (int i = 0; i < _dndAdapters.size(); i++) {
            ((NBDnDAdapter)_dndAdapters.get(i)).cleanUp();
         }
      }
   }

   // Creates a 640x480 tiled image to store in the default map.
   private byte[] createInitializeMap()
   {
      _imageSize = new Dimension(640, 480);
      BufferedImage image = ImageUtils.createCompatibleImage(_imageSize.width, _imageSize.height);
      Graphics2D g = image.createGraphics();
      ImageIcon tile = ImageMgr.getImage("/com/calvator/gui/images/tile32x32.gif");
      // Paint background
      g.setColor(Color.LIGHT_GRAY);
      g.fillRect(0, 0, _imageSize.width, _imageSize.height);  // Fill the image with the background color
      // Now paint on the tile pattern
      paintTiledImage(g, tile, _imageSize.width, _imageSize.height, tile.getIconWidth(), tile.getIconHeight());
      g.dispose();
      byte[] imageBytes = null;
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         ImageUtils.write(image, ImageFormat.PNG, bos);
         imageBytes = bos.toByteArray();
      }
      catch (Exception e) {
         // Just return null if we fail for some reason
      }
      return imageBytes;
   }

   /**
    * Draws the tile in rows from the top-left corner. The last column and row may overhang the
    * edge and get clipped; with a 32x32 tile on 640x480 that gives 20 columns by 15 rows.
    */
   private void paintTiledImage(Graphics2D g, ImageIcon image, int width, int height, int iconWidth, int iconHeight)
   {
      int x = 0;
      for (int y = 0; y < height; y += iconHeight) {
         for (; x < width; x += iconWidth) {
            g.drawImage(image.getImage(), x, y, null);
         }
         // x is reset here because it is declared outside the inner loop.
         x = 0;
      }
   }

   public void requestFinished(RequesterWorker.Event ev)
   {
      requestFinished(ev.getRequester(), ev.getThrowable(), true);
   }

   // ------ Private methods ------

   private void handleLoad(LocationRequester req, Throwable exception, boolean setVisible)
   {
      if (req.isSuccess()) {
         VariableSet set = req.getVariableSet();

         DefaultMutableTreeNode baseNode = null;
         for (int i = 0; i < set.getVariableSize(); i++) {
            Variable var = set.getVariable(i);
            if (var instanceof NbEnclosure) {
               NbEnclosure enc = (NbEnclosure)var;
               // Only the first base enclosure is used. If there is none, baseNode stays null and
               // the later loops fail on it.
               if (enc.isBaseEnclosure())
               {
                  baseNode = new NBTreeNode(var);  // Put all global coordinates in a single tree
                  if (_numTargets > 1) {
                     enc.setMassConfigLabel(NLS.tr("config.location.allBaseEncs"));
                     // Only add one Base enclosure to the list of devices that can be on a map.
                     break;  // Add the first node as the base for all locations.
                  }
                  else {
                     enc.setMassConfigLabel(null);  // Make sure it doesn't have a label from the last passthrough
                     break;  // We have what we need.
                  }
               }
            }
         }

         // Enclosures must be added before sensors, because addToTree for a sensor searches
         // baseNode's children for the sensor's enclosure.
         boolean owlAdded = false;
         boolean hawkAdded = false;
         for (int i = 0; i < set.getVariableSize(); i++) {  // Add all non-base enclosures to tree and DnD list
            Variable var = set.getVariable(i);
            if (var instanceof NbEnclosure) {
               NbEnclosure enc = (NbEnclosure)var;
               if (_numTargets > 1) {    // If this is a mass config variant, append a label to NbEnclosure.  It will show up in the tree.
                  if (enc.isOwl()) {
                     enc.setMassConfigLabel(NLS.tr("config.location.allOwls"));
                     if (!owlAdded) {
                        // Only one owl is shown in mass config mode.
                        addToTree(baseNode,(NbEnclosure) var);
                        owlAdded = true;
                     }
                  }
                  else if (enc.isHawk()) {
                     enc.setMassConfigLabel(NLS.tr("config.location.allHawks"));
                     if (!hawkAdded) {
                        // Only one hawk is shown in mass config mode.
                        addToTree(baseNode,(NbEnclosure) var);
                        hawkAdded = true;
                     }
                  }
                  if (owlAdded && hawkAdded) {
                     // We've added both types, so stop processing new ones.
                     break;
                  }
               }
               else {
                  enc.setMassConfigLabel(null);  // Make sure it doesn't have a label from the last passthrough
                  addToTree(baseNode,(NbEnclosure) var);
               }
            }
         }

         boolean sawAsensor = false;  // Used to log the mass config sensor advisory only once
         for (int i = 0; i < set.getVariableSize(); i++) {
            Variable var = set.getVariable(i);
            if (var instanceof NbSensor) {
               if (_numTargets > 1) {
                  // If this is a mass configuration, sensors should not be added to the tree/map
                  if (!sawAsensor) {  // Only send the log message once
                     Logger.getLogger(this.getClass()).info(NLS.tr("config.location.noMassConfSens"));
                     sawAsensor = true;
                  }
               }
               else {
                  addToTree(baseNode,(NbSensor)var);
               }
            }
         }

         // Enclosures that received no sensors are shown as leaves.
         for (int i = 0; i < baseNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)baseNode.getChildAt(i);
            node.setAllowsChildren(node.getChildCount() > 0);
         }

         _mapCapabilities = set.getVariable(NbMapCapabilities.class);
         _fileCapabilities = set.getVariable(NbFileObjCapabilities.class);
         _existingMapNames = new ArrayList();
         NbStaticMap[] maps = set.getVariableArray(NbStaticMap.class);
         if (maps != null) {
            for (int i = 0; i < maps.length; i++) {
               _existingMapNames.add(maps[i].getLabel());
            }
         }
         // Update labels showing displays of information from the file capabilities object.
         _usedSpace.setText(Integer.toString(_fileCapabilities.getCurrentTotalSize()) + " bytes");
         _totalSpace.setText(Integer.toString(_fileCapabilities.getMaxTotalSize()) + " bytes");
         _tree.getRoot().add(baseNode);
         _tree.reload();
         _tree.expand(baseNode);
         _tree.select(baseNode);
         // For an add, make it the size of the default map image we upload.
         // For an edit, use the size of the current map.
         if (_isAdd) {
            _bg.setPreferredSize(new Dimension(640, 480));
         }
         else {
            _bg.setPreferredSize(new Dimension(_currentMap.getWidth(), _currentMap.getHeight()));
         }
         pack();
         centerInFrame();
         setVisible(setVisible);
      }
      else {
         // Spawn error message, and dispose dialog
         error(NLS.tr("config.location.error.load"), exception);
         dispose();
      }
   }

   // Saves the map later on the event dispatch thread.
   private void saveObjectMap(NbMap map)
   {
      final NbMap tempMap = map;
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            new RequesterWorker(ConfigMapDialog.this, new MapWriteRequester(ConfigMapDialog.this._botz.getHost(), tempMap), ConfigMapDialog.this).start();
         }
      });
   }

   private void addToTree(DefaultMutableTreeNode baseNode, NbEnclosure enc)
   {
      // Only non-base enclosures that carry location data are added, and each is added directly
      // under the base node.
      if (!enc.isBaseEnclosure() && enc.isLocationData())
      {
         baseNode.add(new NBTreeNode(enc, true, 1));  // Must allow children.
      }
   }

   /**
    * A sensor goes under the base node if it belongs to the base enclosure, otherwise under the
    * matching child enclosure. A sensor whose enclosure is not in the tree, or that lacks location
    * data, is dropped.
    */
   private void addToTree(DefaultMutableTreeNode baseNode, NbSensor sensor)
   {
      // Add the sensor to the enclosure it is in, since that makes management easier.
      NbEnclosure baseEnc = null;
      if (sensor.isLocationData()) {
         baseEnc = (NbEnclosure)baseNode.getUserObject();
         if (baseEnc.getId().equals(sensor.getEnclosureId())) {
            baseNode.add(new NBTreeNode(sensor, false, 0));
         }
         else {
            for (int i = 0; i < baseNode.getChildCount(); i++) {
              DefaultMutableTreeNode node = (DefaultMutableTreeNode)baseNode.getChildAt(i);
              Object obj = node.getUserObject();
              NbEnclosure enc = null;
              if (obj instanceof NbEnclosure) {
                enc = (NbEnclosure)obj;
                if (enc.getId().equals(sensor.getEnclosureId())) {
                  node.add(new NBTreeNode(sensor, false, 0));
                  return;
                }
              }
            }
         }
      }
   }

   // ------ Event Handlers ------

   private void _tree_nbTreeEvent(NBTree.Event ev)
   {
      int type = ev.getType();
      if (type == NBTree.Event.SELECT) {
         Object obj = _tree.getSelectedUserObject();
         if (obj instanceof NbEnclosure) {
            NbEnclosure nbEnc = ((NbEnclosure)obj);
            if (nbEnc.isBaseEnclosure()) {
            }
         }
         else if (obj instanceof NbSensor) {
            // NOP
         }
      }
   }

   /**
    * Adds the selected tree item at the center of the map (0.5, 0.5) with an empty label. An item
    * already on the map is ignored, so IDs stay unique. Nothing is added before an edit or add has
    * set up the lists.
    */
   private void _addElement_actionPerformed(ActionEvent ev)
   {
      if (_tree.getSelectedNode() != null) {
        Object selObject = _tree.getSelectedNode().getUserObject();
        if (selObject != null) {
          String elementId = ((Variable)selObject).getId();
          if (_mapObjectIds.containsVarId(elementId)) {
            return;
          }
          // If the current object is not yet used, add it
          _mapObjectIds.add(new VaridType(elementId));
          _mapObjectLabels.add(new NlsStringType());  // An empty NlsString until the user formats one...
          _mapObjectX.add(new DoubleType(0.5));
          _mapObjectY.add(new DoubleType(0.5));

          // Save the layout map so the new object shows up.
          saveObjectMap(_layoutMap);
        }
      }
   }

   /**
    * Replaces the background with a user-chosen JPG, PNG or GIF. The image is rejected if it has
    * more pixels than the map capabilities allow, or if its bytes would push the file store past
    * its total limit. An accepted image is only kept in memory and shown; it is uploaded after OK.
    */
   private void _background_actionPerformed(ActionEvent ev)
   {
      PictureChooser pc = new PictureChooser(false);
      pc.showOpenDialog(this);
      File file = pc.getSelectedFile();
      if (!(pc.wasCanceled() || file == null)) {
         // Get image info
         ImageInfo imageInfo = new ImageInfo();
         // Variables needed in open block
         FileInputStream fis = null;
         try {
            fis = new FileInputStream(file);
            imageInfo.setInput(fis);
            if (imageInfo.check()) {
               // Figure out if this is an image format we support
               String imageFormat = null;
               if (imageInfo.getFormat() == 0) {
                  imageFormat = "jpg";
               }
               else if (imageInfo.getFormat() == 2) {
                  imageFormat = "png";
               }
               else if (imageInfo.getFormat() == 1) {
                  imageFormat = "gif";
               }
               if (imageFormat == null || _mapCapabilities == null) {  // Image is not a format that we support, or necessary objects are null
                  AlertDialog.warn(this, NLS.tr("plugin.map.image.invalid"), NLS.tr("plugin.map.image.valid"));
               }
               else {
                  boolean doFileCreate = true;
                  // For example, 1024x768 gives 786432 pixels, which is compared against
                  // getMaxPixels().
                  if (imageInfo.getWidth() * imageInfo.getHeight() > _mapCapabilities.getMaxPixels()) { // Image is too big
                     doFileCreate = false;
                     AlertDialog.warn(this,
                                      NLS.tr("plugin.map.image.toobig", new Integer(imageInfo.getWidth()), new Integer(imageInfo.getHeight())),
                                      NLS.tr("plugin.map.image.recommended", _mapCapabilities.getMaxSizeSample()));
                  }
                  byte[] rawImageData = null;
                  if (doFileCreate) {
                     rawImageData = FileUtils.readRawContents(file);
                     // A rejected image leaves the chosen image and format as they were.
                     if (rawImageData.length + _fileCapabilities.getCurrentTotalSize() > _fileCapabilities.getMaxTotalSize()) {
                        AlertDialog.warn(this, NLS.tr("plugin.map.error.toobig", new Integer(rawImageData.length)), null);
                        doFileCreate = false;
                     }
                  }
                  // ---- Update the map now that the image is ready
                  if (doFileCreate) {  // We have enough space, and an acceptable image (within size and format guidelines)
                     _rawImageData = rawImageData;
                     _imageFormat = imageFormat;
                     _imageSize = new Dimension(imageInfo.getWidth(), imageInfo.getHeight());
                     // The layout map takes the new size so icon positions, which are stored as
                     // fractions, scale to the new image.
                     _layoutMap.setWidth(imageInfo.getWidth());
                     _layoutMap.setHeight(imageInfo.getHeight());
                     _bg.setBackgroundImage(ImageUtils.read(_rawImageData));
                     _bg.setPreferredSize(_imageSize);
                     _scrollPane.doLayout();  // Force the scrollbars to update if image is bigger than panel region
                     saveObjectMap(_layoutMap);  // Write the layout map out
                  }
               }
            }
            else {  // Could not identify file
               AlertDialog.warn(this, NLS.tr("plugin.map.image.invalid"), NLS.tr("plugin.map.image.valid"));
            }
            fis.close();
         }
         catch (Exception e) {}
         finally {
            try {
               if (fis != null)
                  fis.close();
            }
            catch (Exception e) {}
         }
      }
   }

   /**
    * Asks for a new label for the selected icon. An existing label is overwritten in place;
    * otherwise one is appended. Appending only lines up with the index when the labels list is
    * exactly one short.
    */
   private void _labelMenuItem_actionPerformed(ActionEvent ev)
   {
      if (_selectedMir != null) {
         int cfgIndex = _selectedMir.getId();
         if (cfgIndex < _mapObjectIds.size()) {
            String newLabel = (String)JOptionPane.showInputDialog(GuiUtils.getActiveWindow(), NLS.tr("config.map.changeLabel.msg"), NLS.tr("config.map.changeLabel.title"), JOptionPane.QUESTION_MESSAGE, null, null, null);
            if (newLabel != null) {
               newLabel = newLabel.trim();
               NlsStringType label = null;
               // If the object already has a label, change it.
               // Otherwise, add a new one.
               if (cfgIndex < _mapObjectLabels.size()) {
                  label = _mapObjectLabels.get(cfgIndex);
                  label.setStringValue(newLabel);  // Overwrite current string
               }
               else {
                  label = new NlsStringType();
                  label.setStringValue(newLabel);
                  _mapObjectLabels.add(label);  // Always push to end of list
               }
               saveObjectMap(_layoutMap);
            }
         }
      }
      _selectedMir = null;
   }

   /**
    * Removes the selected object at the same index from all the parallel lists, so objects after
    * it shift down one index. The icon ids are then refreshed from the layout map save.
    */
   private void _deleteMenuItem_actionPerformed(ActionEvent ev)
   {
      if (_selectedMir != null) {
         int cfgIndex = _selectedMir.getId();
         if (cfgIndex < _mapObjectIds.size()) {
            // Remove the object from the lists and hence the map
            _mapObjectIds.remove(cfgIndex);
            if (cfgIndex < _mapObjectLabels.size()) {
               _mapObjectLabels.remove(cfgIndex);
            }
            _mapObjectX.remove(cfgIndex);
            _mapObjectY.remove(cfgIndex);
            saveObjectMap(_layoutMap);
          }
      }
      _selectedMir = null;  // The icons are refreshed once the layout map has been saved.
   }


   // ------ Implement abstract methods ------

   public void childIconSelected(MapIconRenderer mir)
   {
      // Display the appropriate context menu
      _selectedMir = mir;
      Component[] comps = _bg.getComponents();
      if (comps != null) {
         for (int i=0; i < comps.length; i++) {
            if (_selectedMir == comps[i]) {
               // Get coordinates for bottom right (x,y) of this component, and pop up the menu there
               Rectangle r = _selectedMir.getBounds();
               NBPopupMenu popup = new NBPopupMenu();
               popup.add(_labelMenuItem);
               popup.add(_deleteMenuItem);
               popup.show(_bg, r.x + r.width, r.y + r.height);
            }
         }
      }
   }

   // ------ Implement MassConfigPanel abstract methods ------

   public boolean canBeSetToServer(int tab)
   {
      return false;
   }

   /**
    * Removes the previous tree content so that a reload does not show duplicates.
    */
   public void clearData()
   {
      _tree.getRoot().removeAllChildren();
      _tree.getRoot().removeFromParent();
      _tree.removeAll();
   }

   public String getDialogTitle()
   {
      return title;
   }

   public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
   {
      return new LocationRequester(host);
   }

   public Class getSetRequester(int tab)
   {
         return LocationWriteRequester.class;
   }
 

   /**
    * Collects every tree node below the first child of the root whose location data changed, in
    * breadth-first order. This assumes the tree has been loaded.
    */
   public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
   {
      // send the variable write requester up with data (host and dest) 
      // and the list of changed variables
      LocationWriteRequester req = new LocationWriteRequester(data.getHost());
      req.setNumTargets(_numTargets);
      // Add the changed objects from the tree to the update request
      boolean hasChanged = false;
      Enumeration nodes = ((DefaultMutableTreeNode)_tree.getRoot().getChildAt(0)).breadthFirstEnumeration();
      while (nodes.hasMoreElements()) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
         NbLocatable nbLoc = (NbLocatable)node.getUserObject();  // All objects in the tree are NbLocatable
         // Load the request with objects that have been changed
         if (nbLoc.getLocationData().hasChanged()) {
            hasChanged = true;
            req.add(nbLoc);
         }

      }
      return req;
   }

   /**
    * Shared callback for single requests. A successful write of the layout map triggers a refresh
    * of the icons and overlay. Any other map write is the real map, whose ID is kept and whose
    * lists are resynced. A completed delete ends a cancel.
    */
   public void requestFinished(Requester req, Throwable exception, boolean setVisible)
   {
      if (req instanceof MapWriteRequester) {
         if (req.isSuccess()) {
            String temp = ((VariableWriteRequester)req).getVariableId();
            // If _layoutMap is null or its ID is not yet set, this comparison fails.
            if (temp.equals(_layoutMap.getId())) {
               RequesterListWorker worker = new RequesterListWorker(this, this);
               worker.setUserObject("updateobjectmap");  // For ordering multiple callbacks coming back
               worker.add(new RaptorMapRequester(_botz.getHost(), "png", _layoutMap.getId(), 1));  // Update the map UI
               worker.add(new MapLayoutRequester(_botz.getHost(), _layoutMap.getId()));
               worker.start();
            }
            else {
               // We are editing or saving a map.
               _mapId = temp;
               _currentMap.setId(_mapId);
               // Resync the lists after the save so if we go in
               // and re-edit this dialog, it is given good data.
               _mapObjectX = _currentMap.getMapObjectX();
               _mapObjectY = _currentMap.getMapObjectY();
               _mapObjectLabels = _currentMap.getMapObjectLabels();
               _mapObjectIds = _currentMap.getMapObjects();
               _layoutMap.setMapObjectX(_mapObjectX);
               _layoutMap.setMapObjectY(_mapObjectY);
               _layoutMap.setMapObjectLabels(_mapObjectLabels);
               _layoutMap.setMapObjects(_mapObjectIds);
            }
         }
         else {
            // Map write failed
            _okPressed = false;
            error(NLS.tr(("plugin.map.error.save")));
         }
      }
      else if (req instanceof DeleteRequester) {
         cleanUp();
         super.cancel();
      }
   }

   /**
    * Dispatches completed worker batches by their user object. Interrupted batches are ignored.
    * Each branch reads its replies by the index order in which they were added.
    */
   public void requestListFinished(RequesterListWorker.Event ev)
   {
      if (!ev.isInterrupted()) {
         String operation = (String)ev.getWorker().getUserObject();
         if (operation != null) {
            if ("loadmap".equals(operation)) {
               List requesters = ev.getRequesters();
               Throwable exception = ev.getThrowable();
               // Read the RequesterList in the callback to grab the icons and apply them to _bg
               // The last entry in the list is skipped.
               BufferedImage image = null;
               Graphics2D g = null;
               if (exception == null) {
                  // The last requester in the list is not a layer, so it is excluded from the
                  // composite.
                  for (int i = 0; i < requesters.size()-1; i++) {
                     RaptorMapRequester req = (RaptorMapRequester)requesters.get(i);
                     ImageIcon icon = req.getImageIcon();
                     if (icon != null) {
                        if (image == null) {
                           // This is the first layer to apply, so create the composite image.
                           image = ImageUtils.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight());
                           g = image.createGraphics();
                        }
                        g.drawImage(icon.getImage(), 0, 0, null);  // Draw the layer on top.
                     }
                  }
                  if (g != null) {  // Then we set the background image
                     g.dispose();
                     if (image != null) {
                        _bg.setBackgroundImage(image);
                     }
                  }
               }
            }
            else if ("createfile".equals(operation)) {
               List requesters = ev.getRequesters();
               Throwable exception = ev.getThrowable();
               if (exception == null) {
                  VariableWriteRequester varWrite = (VariableWriteRequester)requesters.get(0);
                  // Set the ID so we can figure out if we need to clean up after a new map is canceled
                  _fileObjId = varWrite.getVariableId();
                  _imageFile.setId(_fileObjId);
                  // If the rawImage data is null that means the user never changed the defaults.
                  // We must publish the new map object to the server, complete
                  // with size data, now that we have an ID to stick in the object.
                  if (_fileObjId != null && _rawImageData == null) {
                     _currentMap = new NbStaticMap(_mapName.getText(), _fileObjId, _imageFormat, (int)_imageSize.getWidth(), (int)_imageSize.getHeight());
                     new RequesterWorker(this, new MapWriteRequester(_botz.getHost(), _currentMap), this).start();
                  }
                  if (requesters.size() > 1) {
                     varWrite = (VariableWriteRequester)requesters.get(1);
                     // Remember the ID of the layout map.
                     _layoutMap.setId(varWrite.getVariableId());
                  }
               }
            }
            else if ("updateobjectmap".equals(operation)) {
               List requesters = ev.getRequesters();
               Throwable exception = ev.getThrowable();
               if (exception == null) {
                  // --- Apply image to bg ---
                  ImageIcon icon = ((RaptorMapRequester)requesters.get(0)).getImageIcon();
                  if (icon != null) {
                     _bg.setOverlayImage(icon);
                  }
                  // --- Refresh map objects ---
                  // Remove icons that don't belong to the current map
                  // Update any locations for icons that have been left alone
                  // Add icons that have been added.
                  MapLayoutRequester mlr = (MapLayoutRequester)requesters.get(1);
                  // Update the location list.
                  Component[] c = _bg.getComponents();
                  ArrayList comps = new ArrayList();
                  if (c != null) {
                     for (int i=0; i < c.length; i++) {
                        comps.add(c[i]);  // Holder for comps that need to be thrown out
                     } 
                     c = null;
                  }
                  // See if we have enough data to process
                  NbMapLayout mapLayout = mlr.getMapLayout();
                  if (mapLayout != null) {
                     for (int i = 0; i < mapLayout.getElementCount(); i++) {
                        boolean found = false;
                        Rectangle rect = mapLayout.getElementRect(i);
                        // The element's index in the _mapObjectIds list, which is also the icon renderer ID.
                        int index = mapLayout.getElementCfgIndex(i);
                        for (int j = 0; j < comps.size(); j++) {
                           MapIconRenderer mir = (MapIconRenderer)comps.get(j);
                           if (index == mir.getId()) {
                              // We have found the component we need, so move it to where it belongs
                              found = true;
                              comps.remove(j);
                              if (rect != null) {
                                 mir.setBounds(rect);
                              }
                              break;
                           }
                        }
                        if (!found) {
                           MapIconRenderer mir = new MapIconRenderer(this, index);
                           // Add to drag and drop list
                           _dndAdapters.add(new NBDnDAdapter(mir, new ElementDnDHandler(), DnDConstants.ACTION_COPY, NBSelectedPanelData.PANEL_SELECTION_FLAVOR, true, false));
                           if (rect != null) {
                              mir.setBounds(rect);
                           }
                           _bg.add(mir);
                        }
                     }
                     for (int i = 0; i < comps.size(); i++) {
                        _bg.remove((Component)comps.get(i));
                     }
                  }
                  else {
                     // Just remove everything.
                     _bg.removeAll();
                  }
                  _bg.doLayout();
                  _bg.repaint();  // Force a paint
               }
            }
            else if ("okpressed".equals(operation)) {
               // A failed map write keeps the dialog open with its edits
               if (ev.getThrowable() != null || !ev.getRequester(0).isSuccess()) {
                  _okPressed = false;
                  error(NLS.tr("plugin.map.error.save"));
               }
               // Upload the new image if there is one
               else if (_rawImageData != null) {
                  try {
                     // The upload overwrites the existing file object by ID. If _fileObjId is
                     // null, the path ends in "null".
                     URL url = _botz.getHost().createURL("/updatefile/" + _fileObjId);
                     FileUploadJob upload = new FileUploadJob(url);
                     SwingJob job = new SwingJob(upload, this);
                     upload.add("FILEOBJ", _rawImageData);  // Upload the changed image file
                     ProgressDialog progress = new ProgressDialog(this);
                     progress.addNBDialogListener(new CancelJobDialogListener(job));
                     progress.setMessage(NLS.tr("plugin.map.progress"));
                     job.addJobListener(new ProgressMonitorJobListener(progress));
                     job.addJobListener(new UploadJobListener());
                     job.start();
                  } catch (MalformedURLException e) {
                     error(NLS.tr("plugin.map.error.badRC"), e);
                  }

               }
               else {
                  cleanUp();
                  super.ok();
               }
            }
            else if ("startadd".equals(operation)) {
               // Maps are added on the first entry into the dialog
               List requesters = ev.getRequesters();
               Throwable exception = ev.getThrowable();
               if (exception == null) {
                  // --- Populate enclosure list ---
                  clearData();  // Get rid of any garbage that may be on the tree
                  LocationRequester loc = (LocationRequester)requesters.get(0);
                  handleLoad(loc, exception, true);
                  // --- Handle file create ---
                  VariableWriteRequester varWrite = (VariableWriteRequester)requesters.get(1);
                  // Set the ID so we can figure out if we need to clean up after a new map is canceled
                  _fileObjId = varWrite.getVariableId();
                  _imageFile.setId(_fileObjId);
                  // If the rawImage data is null that means the user never changed the defaults.
                  // We must publish the new map object to the server, complete
                  // with size data, now that we have an ID to stick in the object.
                  if (_fileObjId != null && _rawImageData == null) {
                     _currentMap = new NbStaticMap(_mapName.getText(), _fileObjId, _imageFormat, (int)_imageSize.getWidth(), (int)_imageSize.getHeight());
                     new RequesterWorker(this, new MapWriteRequester(_botz.getHost(), _currentMap), this).start();
                  }
                  if (requesters.size() > 2) {
                     varWrite = (VariableWriteRequester)requesters.get(2);
                     // Remember the ID of the layout map.
                     _layoutMap.setId(varWrite.getVariableId());
                  }
               }
            }
            else if ("startedit".equals(operation)) {
               // This is the case where an existing map is opened for edit.
               List requesters = ev.getRequesters();
               Throwable exception = ev.getThrowable();
               if (exception == null) {
                  // --- Populate enclosure list ---
                  clearData();  // Get rid of any garbage that may be on the tree
                  LocationRequester loc = (LocationRequester)requesters.get(0);
                  handleLoad(loc, exception, true);
                  // Take the image file object from the location call so its ID
                  // can be used to upload an updated image.
                  _imageFile = loc.getVariable(NbMapImageFileObj.class);
                  if (_imageFile != null) {
                     _fileObjId = _imageFile.getId();
                     _imageFormat = _imageFile.getFormat();
                  }

                  // --- Create new layout map for this dialog to prevent modification
                  //     of the existing map until we're finished. ---
                  VariableWriteRequester varWrite = (VariableWriteRequester)requesters.get(1);
                  _layoutMap.setId(varWrite.getVariableId());

                  // --- Handle map layer apply ---
                  BufferedImage image = null;
                  Graphics2D g = null;
                  // Layers are drawn in index order, starting at 2 because requesters 0 and 1 are
                  // the location and layout replies. Later layers are painted over earlier ones,
                  // and the composite takes the size of the first non-null layer.
                  for (int i = 2; i < requesters.size(); i++) {
                     RaptorMapRequester req = (RaptorMapRequester)requesters.get(i);
                     ImageIcon icon = req.getImageIcon();
                     if (icon != null) {
                        if (image == null) {
                           // This is the first layer to apply, so create the composite image.
                           image = ImageUtils.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight());
                           g = image.createGraphics();
                        }
                        g.drawImage(icon.getImage(), 0, 0, null);  // Draw the layer on top.
                     }
                  }
                  if (g != null) {  // Then we set the background image
                     g.dispose();
                     if (image != null) {
                        _bg.setBackgroundImage(image);
                     }
                  }
               }
               // Update the map objects
               RequesterListWorker worker = new RequesterListWorker(this, this);
               worker.setUserObject("updateobjectmap");
               worker.add(new RaptorMapRequester(_botz.getHost(), "png", _layoutMap.getId(), 1));  // Update the map UI
               worker.add(new MapLayoutRequester(_botz.getHost(), _layoutMap.getId()));
               worker.start();
            }
         }
      }
   }

   // -----------------------------------------------------------------------
   // UploadJobListener Inner Class
   // -----------------------------------------------------------------------

   private class UploadJobListener implements JobListener
   {
      /**
       * Only the final event matters. On success the dialog finishes closing; a failure is
       * reported unless the user cancelled; a cancel leaves the dialog open.
       */
      public void jobEvent(JobEvent ev)
      {
         FileUploadJob upload = (FileUploadJob)((SwingJob)ev.getJob()).getWrappedJob();
         if (ev.isDone()) {
            if (upload.isSuccess()) {
               superOk();
            }
            else if(!upload.isCancelled()) {
               error(NLS.tr("plugin.map.error.badRC"), upload.getThrowable());
            }
         }
      }
   }

   public void setIsMassConfig()
   {
      _isMassConfig = true;
   }

   public void setNumTargets(int count)
   {
      _numTargets = count;
   }

   public void setPanelEnabled(boolean enabled)
   {
   }

   public void setSampleHost(Host bot)
   {
      _botz = new AVBotz(bot);
   }

   public void setToServer(Host[] server, int httpPort, int httpsPort)
   {
      // No implementation necessary
   }

   public boolean supportsMassConfig()
   {
      return true;  // Map does support mass configuration
   }

   /**
    * Returns false only when a tree node's location data changed and the user declines in the
    * prompt.
    */
   public boolean willBecomeInvisible()
   {
      // Call this method to find out if the tree has anything that is changed

      boolean hasChanged = false;
      // If there are no nodes, just dispose.
      DefaultMutableTreeNode rootNode = _tree.getRoot();
      if (!rootNode.children().hasMoreElements()) {
         return true;  // We have no children, so we never changed the tree nodes.
      }
      Enumeration nodes = ((DefaultMutableTreeNode)_tree.getRoot().getChildAt(0)).breadthFirstEnumeration();
      while (nodes.hasMoreElements()) {  // Iterate through the nodes to find out which ones changed...
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
         NbLocatable nbLoc = (NbLocatable)node.getUserObject();  // All objects in the tree are NbLocatable
         if (nbLoc.getLocationData().hasChanged()) {
            hasChanged = true;  // We must ask the user before we can be dismissed.
         }
      }
      if (hasChanged) {
         int rc = AlertDialog.ask(this, NLS.tr("config.location.notSaved"));
         // A return code of 1 is treated as consent to leave without saving.
         if (rc == AlertDialog.YES_OPTION) {
            return true;
         }
         else {
            return false;
         }
      }
      return true;  // The user has not changed anything in the tree, and can move on to another dialog.

   }

   // ------ Implement MassConfigPanel methods ------

   public int getNumPanels()
   {
      return 1;
   }

   public JPanel getPanelForTab(int tab)
   {
      return (JPanel)this.getContentPane();  // We are self contained
   }

   public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
   {
      parent.panelSetupComplete(parent.getSelectedDevices(this, selectedDevices, true, false), true);
   }

   public ArrayList getTabTitles()
   {
      // Return empty tabs collection.
      return new ArrayList();
   }

   public boolean canAdd()
   {
      return false;
   }

   public boolean canTest()
   {
      return false;
   }

   public boolean canDelete()
   {
      return false;
   }

   public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
   {
      // Not possible to add a location set.
      return null;
   }

   public boolean deleteAction(int tab, Object target)
   {
      // Not possible to remove a location set.
      return false;
   }

   public void testAction(int tab, Object target)
   {
      // Not a testable set.
   }

   public String[] getColumnNamesForTab(int tab)
   {
      return columnNames;
   }

   public boolean isPanelOk()
   {
      // There are no setup values for this panel, so it should be OK.
      return true;
   }

   public void setMassConfigDialog(MassConfigDialog dialog)
   {
   }

   public boolean tabSupportsMassConfig(int tab)
   {
      // No tabs, and that is OK.
      return supportsMassConfig();
   }

   public boolean supportsServerBot()
   {
      // The map dialog does not support this.
      return false;
   }

   public void setPostOnlyMode(boolean postOnly) {
   }

   // ----- NLS Section -----
   public String getPanelKey() {
      return "nbc.config.map";
   }

   // ---- Drag and Drop ----

   // NBDnDHandler implementation
   class TreeDnDHandler implements NBDnDHandler
   {
      public Transferable getTransferableDragData(Component c)
      {
         NBTree tree = (NBTree)c;
         Object selObject = tree.getSelectedNode().getUserObject();
         if (selObject != null) {
            Object[] item = new Object[1];  // This will always be one object
            item[0] = ((Variable)selObject).getId();
            return new NBSelectedPanelData(item);
         }
         return null;
      }

      public void addTransferredDragData(Component c, Object obj, Point dropPoint)
      {
         JScrollPane scrollPane = _scrollPane;
         int x = (int)dropPoint.getX();
         int y = (int)dropPoint.getY();
         // Drops outside the image are ignored. Accepted points are clamped 10 pixels inside every
         // edge so the icon stays visible, then stored as fractions. For example, x=5 on a
         // 640-wide image becomes 10/640 = 0.015625.
         if (x >= 0 && y >= 0 && x <= _imageSize.width && y <= _imageSize.height) {
            if (obj instanceof NBSelectedPanelData) {
               Object[] objs = ((NBSelectedPanelData)obj).getPanelData();
               if (objs != null) {
                  String varId = (String)objs[0];
                  // "objectmove" marks a drag from an existing icon, and the Integer after it is
                  // that icon's index. Any other first element is taken as the variable ID of a
                  // new object.
                  if (varId.equals("objectmove")) {
                     // This is a move, and the index is element 1
                     int cfgIndex = ((Integer)objs[1]).intValue();
                     // Moves change the existing DoubleType values in place, so the layout map,
                     // which shares these lists, sees the change.
                     if (cfgIndex < _mapObjectIds.size()) {  // Only move elements that are already on the map
                        if (x < 10) x = 10;  // Make sure the image will be visible
                        else if (x > (_imageSize.width - 10)) x = _imageSize.width - 10;
                        if (y < 10) y = 10;  // Make sure the image will be visible
                        else if (y > (_imageSize.height - 10)) y = _imageSize.height - 10;
                        DoubleType val = (DoubleType)_mapObjectX.get(cfgIndex);
                        val.setValue((double)x / (double)_imageSize.width);  // % of image_width
                        val = (DoubleType)_mapObjectY.get(cfgIndex);
                        val.setValue((double)y / (double)_imageSize.height);  // % of image_height
                     }
                  }
                  else {
                     // New additions do not have labels.
                     if (_mapObjectIds.containsVarId(varId)) return;  // Object is already on the map, so we're done
                     // If the current object is not yet used, add it
                     if (x < 10) x = 10;  // Make sure the image will be visible
                     else if (x > (_imageSize.width - 10)) x = _imageSize.width - 10;
                     if (y < 10) y = 10;  // Make sure the image will be visible
                     else if (y > (_imageSize.height - 10)) y = _imageSize.height - 10;
                     _mapObjectIds.add(new VaridType(varId));
                     _mapObjectLabels.add(new NlsStringType());
                     _mapObjectX.add(new DoubleType((double)x / (double)_imageSize.width));  // % of image_width
                     _mapObjectY.add(new DoubleType((double)y / (double)_imageSize.height));  // % of image_height
                     _idList.add(new Integer(_idList.size()));
                  }
                  // This runs for both moves and new additions, but not when an already-placed ID
                  // is dropped again.
                  saveObjectMap(_layoutMap);
               }
            }
         }
      }

      public void dragDataTransferred(Component c)
      {
      }

   }

   class ElementDnDHandler implements NBDnDHandler
   {
      public Transferable getTransferableDragData(Component c)
      {
         MapIconRenderer mir = (MapIconRenderer)c;
         if (mir != null) {
            // The payload layout here must match what TreeDnDHandler.addTransferredDragData reads:
            // the "objectmove" marker followed by the icon's index.
            Object[] item = new Object[2];  // A flag marking an element move, followed by an Integer with the mir ID
            item[0] = "objectmove";
            item[1] = new Integer(mir.getId());
            return new NBSelectedPanelData(item);
         }
         return null;
      }

      public void addTransferredDragData(Component c, Object obj, Point dropPoint)
      {
         // Drops onto an element are ignored.
      }

      public void dragDataTransferred(Component c)
      {
      }

   }

   /**
    * Fields are cleared after the window is disposed. Worker callbacks that arrive later will find
    * null fields.
    */
   public synchronized void dispose() {
      super.dispose();
       _botz = null;
       _tree = null;
       _rawImageData = null;
       _fileObjId = null;
       _mapId = null;
       _imageFormat = null;
       _imageSize = null;
       _currentMap = null;
       _layoutMap = null;
       _mapCapabilities = null;
       _fileCapabilities = null;
       _imageFile = null;
       _mapObjectX = null;
       _mapObjectY = null;
       _mapObjectLabels = null;
       _mapObjectIds = null;
       _idList = null;
       _mapName = null;
       _addElement = null;
       _background = null;
       _imageLabel = null;
       _scrollPane = null;
       _bg = null;
       _dndAdapters = null;
       _selectedMir = null;
       _deleteMenuItem = null;
       _labelMenuItem = null;
       _usedSpace = null;
       _totalSpace = null;
   }

   /**
    * Draws each tree node with its variable's display label and a shrunken icon fetched from the
    * host. Shrunk icons are cached in ImageMgr under a "_small_" key.
    */
   private class EnclosureTreeRenderer extends NBTreeCellRenderer {
      // The following override also handles displaying icons for
      // each tree cell, where appropriate.
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
         super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

         DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

         Object obj = node.getUserObject();

         setIcon(null);
         // Display the appropriate icon.
         if (obj instanceof NbIconable) {
            NbIconable iconObj = (NbIconable)obj;
            String label = ((Variable)iconObj).getDisplayLabel();
            if (iconObj.getWebClientIconName() != null) {
               ImageIcon icon = ImageMgr.loadIcon(_botz.getHost(), iconObj.getWebClientIconName());
         		if(icon != null) {
         	         ImageIcon small_icon = ImageMgr.getImage("_small_"+icon.getDescription());
         	         if (small_icon == null) { 
         	            small_icon = GuiUtils.shrinkIcon(icon);
         	            ImageMgr.put("_small_"+icon.getDescription(), small_icon);
         	         }
         	         setIcon(small_icon);
         		}
            }
            setText(label);
         }
        // Hand back a reference to self.
        return this;
      }
   }

}
