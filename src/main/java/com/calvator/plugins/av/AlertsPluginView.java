/*
 * Swing view that shows a bot's alerts and keeps them current through a chain of background
 * requests. willBecomeVisible builds the control panel, table, progress bar and a one-shot timer.
 * nbObjectsSelected then starts an error request for the chosen bot, and willBecomeInvisible stops
 * everything and nulls the fields. Each RequesterWorker reports to requestFinished, which routes
 * successes to handleErrorRequest or handleDockedRequest and rearms the timer. The timer fires
 * actionPerformed, and loadAlerts issues the next request; _worker holds the most recently started
 * request so it can be interrupted.
 */
package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginView;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbErrorCondSettings;
import com.calvator.request.DockedEnclosureRequester;
import com.calvator.request.ErrorRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBTable;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class AlertsPluginView
  extends AVPluginView
  implements ActionListener, RequesterWorker.Listener2
{

  // **********************************************************************
  // Private Data
  // **********************************************************************

  // Data

  private AlertsTable _table;
  /**
   * Non-repeating: it is restarted after each response, so the refresh interval is measured from
   * when the last reply arrived, not from when it was sent.
   */
  private Timer _timer;
  private JProgressBar _progress;

  private AlertsControlPanel _controlPanel;

  /**
   * True from a new selection until its first error response, which configures the control panel
   * instead of filling the table.
   */
  private boolean _initialLoad;

  private AVBotz _botz;

  private RequesterWorker _worker;

  // **********************************************************************
  // Methods
  // **********************************************************************

  public AlertsPluginView(Plugin plugin)
  {
    super(plugin);
    setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
  }

  /**
   * Stops any pending refresh, marks the next error response as the initial load, and replaces the
   * in-flight request with a plain error request for the new bot. willBecomeVisible must have
   * created _timer first.
   */
  public void nbObjectsSelected(SelectionEvent selEvent)
  {
    AVSelectionEvent ev = (AVSelectionEvent)selEvent;
    AVBotz botz = ev.getBotz();

    _timer.stop();

    _botz = botz;
    _initialLoad = true;

    if (_worker != null) {
      // An interrupted worker's requestFinished skips all UI work, so results for the previous bot
      // are not shown.
      _worker.interrupt();
    }

    ErrorRequester errorReq = new ErrorRequester(_botz.getHost());
    _worker = new RequesterWorker(errorReq, this);
    _worker.start();
  }

  public void willBecomeVisible()
  {
    JPanel status_panel;
    JPanel insetPanel;
    JPanel pane;

    _controlPanel = new AlertsControlPanel();
    _table = new AlertsTable();
    _progress = new JProgressBar();

    _table.setColumnWidthPercentages(new float[] {
      0.15f, 0.10f, 0.20f, 0.15f, 0.40f
    });
    _table.setSelectRowOnPopup(true);
    _controlPanel.setAlertTable(_table);

    _progress.setMaximumSize(new Dimension(130, 20));

    _timer = new Timer(_controlPanel.getInterval(), this);
    _timer.setRepeats(false);

    status_panel = new JPanel(new BorderLayout());
    status_panel.setBorder(BorderFactory.createEtchedBorder());

    insetPanel = new JPanel(new BorderLayout());
    insetPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    insetPanel.add(_progress, BorderLayout.BEFORE_LINE_BEGINS);
    status_panel.add(insetPanel, BorderLayout.CENTER);

    pane = new JPanel(new BorderLayout(0, 5));
    pane.setBorder(null);
    pane.add(_controlPanel, BorderLayout.NORTH);
    pane.add(new JScrollPane(_table), BorderLayout.CENTER);
    pane.add(status_panel, BorderLayout.SOUTH);
    add(pane);

    // Event wiring comes last, after _controlPanel and _table are assigned; the private handlers
    // named after those fields have no caller within this class.
    EventInitializer.addEventListeners(this);
  }

  /**
   * Nulls every component so that a late requestFinished sees _controlPanel null and returns
   * early. willBecomeVisible must run again before the view is reused.
   */
  public boolean willBecomeInvisible()
  {
    _timer.stop();

    if (_worker != null) {
      _worker.interrupt();
    }

    _controlPanel.dispose();
    removeAll();

    _botz = null;

    _controlPanel = null;
    _progress = null;
    _table = null;
    _timer = null;
    _worker = null;

    return super.willBecomeInvisible();
  }

  public void requestFinished(RequesterWorker.Event ev)
  {
    // A response can arrive after the view was hidden; with no bot or panel there is nothing to
    // update.
    if (_botz == null || _controlPanel == null) {
      return;
    }

    // Interrupted results are dropped entirely, including the timer restart, because whoever
    // interrupted them starts the replacement request.
    if (!ev.isInterrupted()) {

      Requester req = ev.getRequester();

      if (ev.isSuccess()) {
        if (req instanceof ErrorRequester) {
          handleErrorRequest((ErrorRequester)req);
        } else if (req instanceof DockedEnclosureRequester) {
          handleDockedRequest((DockedEnclosureRequester)req);
        }
      } else {

        // Only a timeout raises a dialog, and not while a bot reboot is being monitored. Other
        // failures are silent but still rearm the timer below.
        if (req.getHttpResult().isTimeout() &&
            !BotzRebootMonitor.getRebootInProgress()) {
          AlertDialog.error(this,
            NLS.getString("plugin.alerts.error.load.msg"),
            NLS.getString("plugin.alerts.error.load.info"));
        }

      }

      _progress.setIndeterminate(false);

      if (_controlPanel.getInterval() > 0) {
        _timer.restart();
      }
    }

    // When handleDockedRequest has just started a follow-up worker, _worker already points at that
    // new worker and is kept; only the worker that finished is cleared.
    if (ev.getWorker() == _worker) {
      _worker = null;
    }
  }

  /**
   * Handles the RequesterWorker.Event for the Requester that loads a list
   * of dock enclosures.
   */
  private void handleDockedRequest(DockedEnclosureRequester req)
  {
    // Second step for a base enclosure: the docked reply lists the stacked enclosures, and one
    // error request then covers the selected enclosure plus each enclosure in that reply.
    ErrorRequester errorReq = new ErrorRequester(_botz.getHost());
    NbEnclosure enc = _controlPanel.getEnclosure();

    // Add the current enclosure first.

    if (enc != null) {
      errorReq.addEnclosure(enc.getId());
    }

    // Then add all the stack enclosures.

    errorReq.addEnclosures(req.getVariableSet());
    // Error type labels are requested only while the table has none; AlertsTable never clears them
    // once stored.
    errorReq.setRequestErrorTypes(_table.isErrorTypesEmpty());
    errorReq.setResolveTimeHistory(_controlPanel.getResolveTime());

    _worker = new RequesterWorker(errorReq, this);
    _worker.start();
  }

  /**
   * Handles the RequesterWorker.Event for the Requester that loads errors.
   */
  private void handleErrorRequest(ErrorRequester req)
  {
    VariableSet set = req.getVariableSet();

    // loadAlerts() sets progress indeterminate to true, so we need to
    // undo it before we return.

    _progress.setIndeterminate(false);

    // On the initial load the reply only fills the control panel's enclosure list. Later loads
    // also refresh the table and the per-severity summary.
    if (_initialLoad) {
      // The first load uses the error condition settings to set up the
      // control panel.

      NbErrorCondSettings settings = req.getErrorCondSettings();
      _controlPanel.load(_botz, getEnclosureArray(set), getBotPreferences(_botz),
        settings);
      _initialLoad = false;
    } else {
      // The table is filled first because the summary counts read below are computed inside
      // setVariableSet.
      _table.setVariableSet(set, _controlPanel.getResolveTime() > 0);
      _controlPanel.load(getEnclosureArray(set), getBotPreferences(_botz),
                         _botz.getEnclosureArray());
      _controlPanel.setAlertSummary(_table.getInfoCount(), _table.getWarnCount(),
                                    _table.getErrorCount(), _table.getCritCount(),
                                    _table.getFailCount());
    }

    if (_controlPanel.getInterval() > 0) {
      _timer.restart();
    }
  }

  /**
   * Checks if we are requesting errors or an enclosure (for stack accounting)
   * and runs the appropriate RequesterWorker.
   */
  private void loadAlerts()
  {
    _progress.setIndeterminate(true);
    // Stopping the timer prevents a second fire while this request is in flight; requestFinished
    // restarts it.
    _timer.stop();

    NbEnclosure enc = _controlPanel.getEnclosure();

    // No enclosure selected means errors for the whole bot. A base enclosure first needs its
    // docked enclosures listed (see handleDockedRequest). Any other enclosure is queried directly.
    if (enc == null) {
      ErrorRequester req = new ErrorRequester(_botz.getHost());
      req.setResolveTimeHistory(_controlPanel.getResolveTime());
      req.setRequestErrorTypes(_table.isErrorTypesEmpty());
      _worker = new RequesterWorker(req, this);

    } else if (enc.isBaseEnclosure()) {
      DockedEnclosureRequester req = new DockedEnclosureRequester(
        _botz.getHost(), enc.getId());
      _worker = new RequesterWorker(req, this);

    } else {
      ErrorRequester req = new ErrorRequester(_botz.getHost());
      req.addEnclosure(enc.getId());
      req.setRequestErrorTypes(_table.isErrorTypesEmpty());
      req.setResolveTimeHistory(_controlPanel.getResolveTime());
      _worker = new RequesterWorker(req, this);
    }

    _worker.start();
  }

  public void actionPerformed(ActionEvent ev)
  {
    loadAlerts();
  }

  private void _controlPanel_alertsControlPanelEvent(AlertsControlPanel.Event ev)
  {
    // Timer.restart waits the initial delay, so updating only the initial delay is enough for this
    // non-repeating timer; an interval of zero or less turns refresh off.
    if (ev.isIntervalChanged() ) {
      int interval = _controlPanel.getInterval();
      if (interval > 0) {
        _timer.setInitialDelay(interval);
        _timer.restart();
      } else {
        _timer.stop();
      }
    } else {
      // Any other panel change invalidates the in-flight request, so it is interrupted and dropped
      // before reloading with the new settings.
      if (_worker != null) {
        _worker.interrupt();
        _worker = null;
      }

      loadAlerts();
    }
  }

  /**
   * OPEN views the alert with no triggering action. POPUP offers a single view-alert item at the
   * click point. Any other event enables viewing only when it is a SELECT.
   */
  private void _table_nbTableEvent(NBTable.Event ev)
  {
    int type = ev.getType();

    // Event types: 3 = click on empty area, 0 = popup request, 1 = row click.
    if (type == NBTable.Event.OPEN) {
      _controlPanel.viewAlert(null);
    } else if (type == NBTable.Event.POPUP)
    {
      NBPopupMenu popup = new NBPopupMenu();
      NBMenuItem item = new NBMenuItem(
          NLS.getString("plugin.alerts.viewAlert"), 0);
      item.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent ev)
            {
              _controlPanel.viewAlert(ev);
            }
          }
          );
      popup.add(item);
      _table.showPopupMenu(popup, ev.getX(), ev.getY());
    } else {
      _controlPanel.setViewAlertEnabled(type == NBTable.Event.SELECT);
    }
  }
}
