/*
 * Shows the host's maps in a combo box with add, edit and delete buttons, and tells registered
 * listeners when the chosen map or the load outcome changes. load stores the bot and its
 * preferences and starts a maps request. requestFinished then refills the combo, sets the button
 * states from the license and file capabilities, selects the remembered map again by id and fires
 * one Event. The add and edit dialogs reload the list when closed with OK, and a finished delete
 * request reloads it too. The chosen map id is kept in _mapToSelect and in the bot preferences, so
 * each reload selects it again.
 */
package com.calvator.plugins.av;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbFileObjCapabilities;
import com.calvator.parser.variable.NbMap;
import com.calvator.parser.variable.NbMapCapabilities;
import com.calvator.parser.variable.NbStaticMap;
import com.calvator.plugins.config.ConfigMapDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MapsRequester;
import com.calvator.request.Requester;
import com.calvator.util.Disposable;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Map selection combo box with add, edit and delete buttons.
 */
class MapControlPanel extends JPanel implements Disposable, NBDialog.Listener, EventChannelListener, RequesterWorker.Listener2
{
  public interface Listener extends EventListener
  {
    public void mapControlPanelEvent(Event ev);
  }

  /**
   * Carries whether loading the maps failed and the license flag last read from the host.
   */
  public static class Event extends EventObject
  {
    private boolean _isError;
    private boolean _isLicensed;

    public Event(Object src, boolean isError, boolean isLicensed)
    {
      super(src);

      _isError = isError;
      _isLicensed = isLicensed;
    }

    public boolean isError()
    {
      return _isError;
    }

    public boolean isLicensed()
    {
      return _isLicensed;
    }
  }

  private static final String PREF_MAP = "map.selected";

  private AVBotz _botz;
  private NBComboBox _maps = new NBComboBox();
  private NBButton _addMap = new NBButton(NLS.getString("plugin.map.add"));
  private NBButton _editMap = new NBButton(NLS.getString("plugin.map.edit"));
  private NBButton _deleteMap = new NBButton(NLS.getString("plugin.map.delete"));
  private PreferencesMap _botPrefs;
  /**
   * Set by runRequest and cleared at the start of requestFinished; the clean-up delete of
   * unlabeled maps is started without runRequest, so it never sets this flag.
   */
  private boolean _isRunningReq;
  private String _mapToSelect;
  /**
   * True while requestFinished refills the combo, so selections made by the code are neither saved
   * as the user's choice nor fired as events.
   */
  private boolean _ignoreSelection;
  /**
   * Stays false until a maps reply carries map capabilities; a reply without them keeps the
   * previous value.
   */
  private boolean _isLicensed;

  public MapControlPanel()
  {
    super(null);

    _addMap.setEnabled(false);
    _editMap.setEnabled(false);
    _deleteMap.setEnabled(false);
    _ignoreSelection = false;
    _isLicensed = false;

    buildPanel();

    // start listening to events
    EventInitializer.addEventListeners(this);
    EventChannel.getInstance().subscribe(this, true);
  }

  /**
   * Adds an MapControlPanelListener
   */
  public void addMapControlPanelListener(Listener l)
  {
    listenerList.add(Listener.class, l);
  }

  /**
   * Removes an MapControlPanelListener
   */
  public void removeMapControlPanelListener(Listener l)
  {
    listenerList.remove(Listener.class, l);
  }

  /**
   * Returns true if a request is running, false otherwise
   */
  public boolean isRunningRequest()
  {
    return _isRunningReq;
  }

  /**
   * Executes the display.
   */
  public void load(final AVBotz botz, final PreferencesMap botPrefs)
  {
    _botz = botz;
    _botPrefs = botPrefs;

    // A null id means no map is preselected after the first load.
    _mapToSelect = _botPrefs.get(PREF_MAP, null);

    runRequest(new MapsRequester(_botz.getHost()));
  }

  public void dispose()
  {
    // After this, a maps reply that arrives late is dropped by the null check on _maps in
    // requestFinished.
    EventChannel.getInstance().unsubscribe(this);

    _botz = null;
    _maps = null;
    _addMap = null;
    _editMap = null;
    _deleteMap = null;
    _botPrefs = null;
    _mapToSelect = null;
  }

  private void handleMapEvent()
  {
    notifyListeners(new Event(
      this, // source
      false, // is_error
      _isLicensed // is_licensed
    ));
  }

  /**
   *  Builds the panel.
   */
  private void buildPanel()
  {
    // already built
    if(_maps.getParent() != null)
      return;

    // Reached only on the first call: once the combo has a parent, the guard above returns early,
    // so the error path in requestFinished can call this again without rebuilding the layout.
    removeAll();

    // Create a new panel to insert a margin around the contents of this panel.
    FormPanel insetPanel = new FormPanel();
    insetPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // create the button bar
    ButtonBarBuilder buttons = new ButtonBarBuilder();
    buttons.addGlue();
    buttons.addGridded(_addMap);

    buttons.addRelatedGap();
    buttons.addGridded(_editMap);

    buttons.addRelatedGap();
    buttons.addGridded(_deleteMap);

    // disable buttons
    _addMap.setEnabled(false);
    _editMap.setEnabled(false);
    _deleteMap.setEnabled(false);

    // add the selection and buttons to insetPanel
    insetPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.map.maps")), _maps, true);
    insetPanel.addRow("", buttons.getPanel(), false);

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEtchedBorder());
    add(insetPanel, BorderLayout.WEST);

    revalidate();
  }

  public NbMap getMap()
  {
    return (NbMap)_maps.getSelectedItem();
  }

  private void runRequest(Requester req)
  {
    _isRunningReq = true;
    // The worker reports back through requestFinished, because this panel is its listener.
    new RequesterWorker(this, req, this).start();
  }

  private void notifyListeners(Event ev)
  {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();

    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      // The listener list holds pairs of class and listener, so even indices hold the classes;
      // with 4 entries, i takes the values 2 and then 0.
      if (listeners[i] == Listener.class)
      {
        ((Listener)listeners[i + 1]).mapControlPanelEvent(ev);
      }
    }
  }

  private void handleEventChannel(EnclosureEvent ev)
  {
    if (ev.getSource() instanceof NbEnclosure)
    {
      ev.getType();
    }
  }

  public void requestFinished(RequesterWorker.Event ev)
  {
    _isRunningReq = false;

    // A failed or interrupted load still notifies listeners, with isError true, so the view can
    // react even though no maps were read.
    if (ev.isInterrupted() || RequesterErrorHandler.error(ev, "plugin.map.error.load"))
    {
      buildPanel();
      notifyListeners(new Event(this, true, _isLicensed));
      return;
    }

    Requester req = ev.getRequester();

    if (req instanceof MapsRequester)
    {
      // The panel was disposed while the request was running.
      if (_maps == null )
        return;

      _ignoreSelection = true;

      _maps.removeAllItems();
      /* Determine whether maps are licensed */
      NbMapCapabilities mapCapabilities = ((MapsRequester) req).getVariable(NbMapCapabilities.class);

      if (mapCapabilities != null) {
        _isLicensed = mapCapabilities.isLicensed();
      }
      NbFileObjCapabilities fileObjCapabilities = ((MapsRequester) req).getVariable(NbFileObjCapabilities.class);

      // Add is enabled only when licensed and the file capabilities allow writing with room left:
      // 3 of 5 enables it, 5 of 5 disables it. A licensed reply that is read-only or has no file
      // capabilities leaves the button as it was.
      if (_isLicensed) {
        /* If we aren't read only, and the number of items on
         * the console is below the Maximum possibility, allow
         * the user to add
         */
        if ((fileObjCapabilities != null) && (!fileObjCapabilities.isReadOnly()))
          _addMap.setEnabled(fileObjCapabilities.getCurrentCount() < fileObjCapabilities.getMaxCount());
      } else {
        _addMap.setEnabled(false);
      }

      ArrayList mapsToDelete = null;
      NbStaticMap maps[] = (NbStaticMap[])((MapsRequester)req).getVariableArray(NbStaticMap.class);

      if (maps != null)
      {
        if (maps.length > 0)
        {
          // Sorting uses the natural order of NbStaticMap, so the combo lists the maps in that
          // order.
          Arrays.sort(maps);

          for (int i=0; i < maps.length; i++)
          {
            // only maps with a label are listed
            if (maps[i].getLabel().length() > 0)
            {
              _maps.addItem(maps[i]);

              // Edit and delete become available once at least one labeled map is listed and the
              // store accepts writes.
              if (!fileObjCapabilities.isReadOnly()) {
                _editMap.setEnabled(true);
                _deleteMap.setEnabled(true);
              }
            }
            else
            {
              // On a writable store, maps with an empty label are queued for deletion instead of
              // being listed.
              if (!fileObjCapabilities.isReadOnly()) {
                // delete empty maps
                if (mapsToDelete == null)
                  mapsToDelete = new ArrayList();

                mapsToDelete.add(maps[i]);
              }
            }
          }
        }

        // set the selected item to _mapToSelect
        if (_mapToSelect != null)
        {
          // If the remembered id is no longer present, the combo keeps the selection that addItem
          // gave it.
          for (int i=0; i < _maps.getItemCount(); i++)
          {
            NbMap map = (NbMap)_maps.getItemAt(i);
            if (map.getId().equals(_mapToSelect))
            {
              _maps.setSelectedIndex(i);
              break;
            }
          }
        }
      }

      // Listeners are notified once, after the refill and the restored selection, with the license
      // flag just read.
      _ignoreSelection = false;

      handleMapEvent();

      // delete "empty" maps
      if (mapsToDelete != null)
      {
        // This request is started without runRequest. When it finishes, the DeleteRequester branch
        // below reloads the list without the removed maps.
        DeleteRequester delReq = new DeleteRequester(_botz.getHost());
        for (int i=0; i < mapsToDelete.size(); i++)
          delReq.add(((NbStaticMap)mapsToDelete.get(i)).getId());

        new RequesterWorker(this, delReq, this).start();
      }
    }

    // handle a delete request
    else if (req instanceof DeleteRequester)
    {
      // reload maps
      runRequest(new MapsRequester(_botz.getHost()));
    }
  }

  public void nbDialogEvent(NBDialog.Event ev)
  {
    // The panel stops listening on any event except HELP, so each registration covers one dialog
    // session. OK reloads the list to show what the dialog changed.
    if (ev.getType() != NBDialog.Event.HELP)
      ev.getDialog().removeNBDialogListener(this);

    if (ev.getType() == NBDialog.Event.OK)
    {
      // reload maps
      runRequest(new MapsRequester(_botz.getHost()));
    }
  }

  private void _maps_itemStateChanged(ItemEvent ev)
  {
    // Deselect events, and the events raised while requestFinished refills the combo, are ignored.
    if (!_ignoreSelection && ev.getStateChange() == ItemEvent.SELECTED)
    {
      NbMap selectedMap = getMap();

      if (selectedMap != null)
      {
        // store the id of the map just chosen
        _mapToSelect = selectedMap.getId();
        // Saved so that the next load, even in a later session using the same preferences, selects
        // this map again.
        _botPrefs.put(PREF_MAP, _mapToSelect);
      }

      handleMapEvent();
    }
  }

  private void _addMap_actionPerformed(ActionEvent ev)
  {
    ConfigMapDialog cmd = new ConfigMapDialog(GuiUtils.findParentFrame(this));
    cmd.addNBDialogListener(this);
    cmd.start(_botz);
  }


  private void _editMap_actionPerformed(ActionEvent ev)
  {
    NbMap map = getMap();
    if (map != null)
    {
      ConfigMapDialog cmd = new ConfigMapDialog(GuiUtils.findParentFrame(this));
      cmd.addNBDialogListener(this);
      cmd.start(_botz, map);
    }
  }

  private void _deleteMap_actionPerformed(ActionEvent ev)
  {
    NbMap selMap = getMap();

    if (selMap != null)
    {
      int rc = AlertDialog.ask(this, NLS.getString("plugin.map.delete.ask", selMap.getLabel()));
      if (rc == AlertDialog.YES_OPTION)
      {
        // disable the buttons
        _editMap.setEnabled(false);
        // These stay disabled until the reload that follows the delete enables them again.
        _deleteMap.setEnabled(false);

        // The map and its layer images are removed in one request.
        DeleteRequester req = new DeleteRequester(_botz.getHost());

        // delete map and layer images
        req.add(selMap.getId());

        String[] layerIds = selMap.getLayerImages();
        if (layerIds != null)
        {
          for (int i=0; i < layerIds.length; i++)
            req.add(layerIds[i]);
        }

        // Going through runRequest marks a request as running; when it finishes, the maps are
        // reloaded.
        runRequest(req);
      }
    }
  }
}
