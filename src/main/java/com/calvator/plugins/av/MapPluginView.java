package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.RequesterListWorker;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginView;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.image.ImageUtils;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbMap;
import com.calvator.parser.variable.NbMapLayout;
import com.calvator.request.MapLayoutRequester;
import com.calvator.request.RaptorMapRequester;
import com.calvator.widgets.GuiUtils;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Plugin view is a JComponent that contains
 * the GUI for display.  This plugin view contains
 * a map control panel and the map image.
 */
public class MapPluginView extends AVPluginView implements RequesterListWorker.Listener
{
  private AVBotz _botz;
  private JLabel _map;
  private JPanel _licensePanel;
  private RequesterListWorker _worker;
  private MapControlPanel _controlPanel;
  private NbMapLayout _mapLayout;
  private Timer _timer;

  public MapPluginView(Plugin plugin)
  {
    super(plugin);

    setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
  }

  public void nbObjectsSelected(SelectionEvent selEvent)
  {
    AVSelectionEvent ev = (AVSelectionEvent)selEvent;

    // set members
    _botz = ev.getBotz();
    if (_map != null)
    {
      _map.setIcon(null);
      _map.setText(null);
    }

    if (_controlPanel != null && _botz != null)
    {
      // fire up the control panel
      _controlPanel.load(_botz, getBotPreferences(_botz));

      // Only the first delay is changed; the periodic delay set in willBecomeVisible stays at 15
      // seconds.
      _timer.setInitialDelay(10 * 1000); // 10 seconds
    }
  }

  public void willBecomeVisible()
  {
    // Components are created here and released in willBecomeInvisible, so they exist only while
    // the view is shown.
    _map = GuiUtils.createBoldLabel("", JLabel.LEFT);
    _timer = new Timer(15 * 1000, new TimerHandler()); // 15 seconds
    _controlPanel = new MapControlPanel();
    // One-shot timer: requestListFinished restarts it after each successful load, so a failed load
    // stops refreshing.
    _timer.setRepeats(false);

    _map.setVerticalAlignment(JLabel.TOP);

    JScrollPane map_scroll = new JScrollPane(_map);
    map_scroll.setBorder(null);
    map_scroll.getVerticalScrollBar().setUnitIncrement(15);

    setLayout(new BorderLayout(0, 5));
    add(_controlPanel, BorderLayout.NORTH);
    add(map_scroll, BorderLayout.CENTER);

    // Register any listener methods (starting with "_") in this class
    EventInitializer.addEventListeners(this);
  }

  public boolean willBecomeInvisible()
  {
    _timer.stop();

    // get rid of the selection worker if there is one
    if (_worker != null)
      _worker.interrupt();

    // save preferences
    getPreferences();

    // remove the other panels
    _controlPanel.dispose();

    // remove all components
    removeAll();

    // set members to null
    _botz = null;
    _controlPanel = null;
    _map = null;
    _worker = null;
    _timer = null;
    _licensePanel = null;

    return super.willBecomeInvisible();
  }

  public void requestListFinished(RequesterListWorker.Event ev)
  {
    // if the thread's been interrupted or an error occurred
    // don't do anything
    if (!ev.isInterrupted())
    {
      List requesters = ev.getRequesters();
      Throwable exception = ev.getThrowable();
      BufferedImage image = null;
      Graphics2D g = null;
      // The user object is a Boolean telling a timer refresh from a full load; loadMap sets it
      // just before starting.
      Boolean isTimer = (Boolean)ev.getWorker().getUserObject();

      if (exception == null)
      {
        int size = requesters.size();

        // if it's not the timer, the last requester is map layout info
        if (!isTimer.booleanValue())
          size--;

        for (int i=0; i < size; i++)
        {
          RaptorMapRequester req = (RaptorMapRequester)requesters.get(i);
          ImageIcon icon = req.getImageIcon();
          if (icon != null)
          {
            if (image == null)
            {
              // The image is sized from the first layer that returned an icon, and later layers
              // are drawn over it at the origin.
              image = ImageUtils.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight());
              g = image.createGraphics();
            }

            g.drawImage(icon.getImage(), 0, 0, null);
          }
        }

        // clean up
        if (g != null)
        {
          g.dispose();

          // clear the text and set the icon
          _map.setText(null);

          if (image != null)
            _map.setIcon(new ImageIcon(image));
        }

        // update map layout
        if (!isTimer.booleanValue())
        {
          // Only a full load carries layout data, so a timer refresh keeps the previous layout for
          // hit testing.
          MapLayoutRequester req = (MapLayoutRequester)requesters.get(requesters.size() - 1);
          _mapLayout = req.getMapLayout();
        }

        _timer.start();
      }
    }
  }

  private void _map_mousePressed(MouseEvent ev)
  {
    // map layout exists
    if (_mapLayout != null)
    {
      // if a node is on top of where the mouse was pressed, selected it
      String objectId = _mapLayout.contains(ev.getX(), ev.getY());
      if (objectId != null)
      {
        AVAppFrame appFrame = (AVAppFrame)getAppFrame();
        appFrame.setSelectedNode(objectId);
      }
    }
  }

  private void _controlPanel_mapControlPanelEvent(MapControlPanel.Event ev)
  {
    // Every control panel event, including errors, triggers a full reload with layout.
    loadMap(false, ev.isError());
  }

  private class TimerHandler implements ActionListener
  {
    public void actionPerformed(ActionEvent ev)
    {
      loadMap(true, false);
    }
  }

  /**
   * Stops the timer and interrupts any running worker before starting a new one, so only one load
   * is in flight at a time.
   */
  private void loadMap(boolean isTimer, boolean isError)
  {
    // A null timer means the view is hidden, so nothing is loaded.
    if (_timer != null)
    {
      _timer.stop();

      // get rid of the worker if there is one
      if (_worker != null)
        _worker.interrupt();

      NbMap map = _controlPanel.getMap();
      if (map != null)
      {
        _worker = null;
        String[] layerFormats = map.getLayerFormats();

        if (layerFormats != null && map.getNumLayers() > 0)
        {
          for (int i=0; i < map.getNumLayers(); i++)
          {
            // The worker is created on the first layer only; this set user object is replaced
            // below.
            if (_worker == null)
            {
              _worker = new RequesterListWorker(this, this);
              _worker.setUserObject(map);
            }

            _worker.add(new RaptorMapRequester(_botz.getHost(), layerFormats[i], map.getId(), i));
          }

          // request the extra png layer
          _worker.add(new RaptorMapRequester(_botz.getHost(), "png", map.getId(), map.getNumLayers()));

          // get map layout info if it's not the timer
          if (!isTimer)
          {
            _worker.add(new MapLayoutRequester(_botz.getHost(), map.getId()));
          }

          _worker.setUserObject(isTimer ? Boolean.TRUE : Boolean.FALSE);
          _worker.start();
        }
      }
      else
      {
        _map.setIcon(null);

        if (AVApp.isFeatureEnabled("nbConsoleMapView_Feature"))
        {
          // map doesn't exist
          _map.setText(NLS.getString("plugin.map.none"));
        }
        else
        {
          // Swapped in only once; later calls leave the license panel in place.
          if (_licensePanel == null)
          {
            // the map label sits in a scroll pane, which gives way to the licence panel
            remove(_map.getParent().getParent());

            _licensePanel = GuiUtils.createLicensePanel();
            add(_licensePanel, BorderLayout.CENTER);
            revalidate();
          }
        }
      }
    }
  }
}
