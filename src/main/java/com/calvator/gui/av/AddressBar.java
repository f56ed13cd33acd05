/*
 * A Swing toolbar panel for choosing which appliance to show: a combo box of known appliances,
 * plus buttons to add one through a dialog, log on, or go back to a host visited before a jump.
 * Every load goes through start(), which cancels any running LoadBotzWorker, keeps the new one and
 * shows a spinner that loadBotzWorkerDone() hides only for that same worker. load() works out
 * whether the input is an IP address or a hostname and reuses a model entry with the same SSL
 * flag, address and port, or builds a worker from the raw values. addBotz() puts a loaded
 * appliance into the sorted model and selects it while combo events are suppressed. Reload events
 * from the EventChannel start a BotzRebootMonitor, and its completion callback loads the host
 * again.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.AddDeviceDialog;
import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBComboBoxModel;
import com.calvator.widgets.NBListModel;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AddressBar
    extends JPanel
    implements BotzRebootMonitor.Listener, EventChannelListener
{
    private NBComboBox      _comboBox;
    private NBComboBoxModel _model;
    private NBButton        _addButton;
    private NBButton        _logonButton;
    private NBButton        _returnButton;
    private JLabel          _processing;
    /**
     * Set only inside addBotz so that its own model edits and selection do not make
     * _comboBox_actionPerformed start another load.
     */
    private boolean         _ignoreActionEvent;
    /**
     * Monitor from the latest ReloadBotzEvent, or null before any; botzRebootComplete keeps its
     * host's port in step.
     */
    BotzRebootMonitor _monitor = null;

    /**
     * Last appliance passed to addBotz; jumpToBotz copies its host into _returnToHost, which the
     * return button loads again.
     */
    private AVBotz          _previousBotz;
    private Host            _returnToHost;

    /* Thread for loading bot */
    private LoadBotzWorker  _loadBotzWorker;


    public AddressBar(NBListModel botz)
    {
        // Starts with no layout manager; the FormLayout is set below.
        super(null);

        _addButton = new NBButton(NLS.getString("av.addAppliance"));
        _logonButton = new NBButton(NLS.getString("av.logon"));
        _returnButton = new NBButton("Return to 10.1.1.1");
        _model = new NBComboBoxModel(botz);
        _comboBox = new NBComboBox(_model);
        _processing = new JLabel(ImageMgr.getImage("/com/calvator/gui/images/processing.gif"));
        _processing.setVisible(false);

        this.setBorder(BorderFactory.createEmptyBorder(3, 5, 1, 5));
        // Ten columns: label, gap, combo of at least 150dlu, gap, add, gap, logon, gap, return
        // button in the growing column, and the spinner right-aligned in column 10.
        FormLayout  layout = new FormLayout(
            "l:p, 3dlu, f:max(150dlu;p), 5dlu, l:p, 10dlu, l:p, 10dlu, l:p:g, r:d",
            "max(18dlu;p)");
        CellConstraints cc = new CellConstraints();

        // Stays hidden until setShowReturn(true) is called once a return host is known.
        _returnButton.setVisible(false);
        this.setLayout(layout);
        this.add(new JLabel(NLS.getString("av.appliance")), cc.xy(1, 1));
        this.add(_comboBox, cc.xy(3, 1));
        this.add(_addButton, cc.xy(5, 1));
        this.add(_logonButton, cc.xy(7, 1));
        this.add(_returnButton, cc.xy(9, 1));
        this.add(_processing, cc.xy(10, 1));

        // Enabled later by a combo selection or by addBotz.
        _logonButton.setEnabled(false);

        // Register the event handlers
        EventInitializer.addEventListeners(this);
        EventChannel.getInstance().subscribe(this, true);
    }

    public int getSelectedIndex()
    {
        return (_comboBox.getSelectedIndex());
    }

    public void setSelectedIndex(int index)
    {
        _comboBox.setSelectedIndex(index);
    }

    public AVBotz getSelectedBotz()
    {
        AVBotz  selected_bot = (AVBotz)_comboBox.getSelectedItem();

        return (selected_bot);
    }

    public void addAppliance()
    {
        // The handler never reads its event argument, so null is accepted.
        _addButton_actionPerformed(null);
    }

    public void jumpToBotz(Host host)
    {
        if (host != null) {
            // Records the return host before loading; with no previous appliance, any older
            // _returnToHost is kept.
            if (_previousBotz != null)
                _returnToHost = _previousBotz.getHost();

            load(host.getHostString(), host.getPort(), host.isSSL());
        }
    }

    public void setShowReturn(boolean showReturn)
    {
        // Does nothing when no return host is known, so the button cannot appear without a target;
        // the label is refreshed only when showing.
        if (_returnToHost != null) {
            if (showReturn)
                _returnButton.setText(
                    NLS.getString("av.returnToBotz", _returnToHost.getHostString()));

            _returnButton.setVisible(showReturn);
        }
    }

    public void dispose()
    {
        // Stop getting event channel messages.
        EventChannel.getInstance().unsubscribe(this);
    }


    // Protected

    protected void addBotz(AVBotz botz)
    {
        Host    host;
        int     index;

        host = botz.getHost();
        // Looks up by SSL flag plus hostname or IP, depending on the host's contact mode; unlike
        // load(), the port is not compared.
        index = this.indexOf(
            host.getHostName(), host.getIpAddress().toString(), host.isSSL(), host.isContactAsHostName());
        // Suppresses combo action events through set/add, sort and selection, so the selection
        // below starts no worker.
        _ignoreActionEvent = true;
        if (index == 0)
            _model.set(0, botz);
        else if (index != -1)
            _model.set(index, botz);
        else
            _model.add(botz);
        // Sorting can move the entry, so the selection index is found again with _model.indexOf
        // rather than reusing index.
        _model.getWrappedModel().sort();
        _comboBox.setSelectedIndex(_model.indexOf(botz));
        _ignoreActionEvent = false;
        // Logon is offered only when the appliance's current user is a guest.
        _logonButton.setEnabled(botz.getUser().isGuest());
        _previousBotz = botz;
    }

    protected void revertToPreviousBotz()
    {
        // Re-adds and selects the previous appliance without starting a load, because addBotz
        // suppresses combo events.
        if (_previousBotz != null)
            this.addBotz(_previousBotz);
    }


    // Private

    private AVAppFrame getAVAppFrame()
    {
        // Needs the panel to sit inside an AVAppFrame; any other parent frame makes this cast
        // throw.
        return((AVAppFrame)GuiUtils.findParentFrame(this));
    }

    /**
     * Returns the first entry whose host has the same SSL flag and contact mode, compared by
     * hostname when isHostName and by IP string otherwise; -1 when nothing matches or the needed
     * key is null. For example, ("box", null, true, true) matches only an SSL entry contacted by
     * the hostname "box".
     */
    private int indexOf(String hostname, String ip, boolean ssl, boolean isHostName)
    {
        AVBotz  botz = null;
        Host    host = null;
        int     index = -1;
        
        for (int x = 0; x < _model.size(); x++) {
            botz = (AVBotz)_model.get(x);
            host = botz.getHost();
            if (ssl == host.isSSL()) {
                if (isHostName) {
                    if (host.isContactAsHostName()
                    && hostname != null 
                    && hostname.equals(host.getHostName())) {
                        return(x);
                    }
                } else {
                    if (!host.isContactAsHostName()
                    && ip != null
                    && ip.equals(host.getIpAddress().toString())) {
                        return(x);
                    }
                }
            }
        }

        return(-1);
    }

    private void load(String hostname, int port, boolean ssl)
    {
        // No timeout: inactive with a value of 0.
        load(hostname, port, ssl, false, 0);
    }

    /** Actually load a specified box. Called for _addButton */
    private void load(String hostname, int port, boolean ssl, boolean isTimeoutActive, int timeoutValue)
    {
        AVBotz  botz = null;
        LoadBotzWorker  worker = null;
        boolean isHostName = false;
        
        // A string that IPAddress rejects with IllegalArgumentException is treated as a hostname;
        // anything it accepts is treated as an address.
        try {
            new IPAddress(hostname);
        } catch (IllegalArgumentException e) {
            isHostName = true;
        }

        int     index = this.indexOf(
            hostname, isHostName ? null : new IPAddress(hostname).toString(), ssl, isHostName);
        if (index != -1) {
            botz = (AVBotz)_model.get(index);
            // An existing entry is reused only if the port matches too; the same host on another
            // port gets a fresh worker built from the raw values.
            if (botz.getHost().getPort() != port)
                botz = null;
        }

        if ((index != -1) && (botz != null))
            worker = new LoadBotzWorker(this.getAVAppFrame(), botz, false);
        else
            worker = new LoadBotzWorker(this.getAVAppFrame(), hostname, port, ssl, isHostName);
            
        worker.setTimeoutActive(isTimeoutActive);
        if (isTimeoutActive)
            worker.setTimeoutValue(timeoutValue*60*1000);
        else
            worker.setTimeoutValue(0);
        
        this.start(worker);
    }

   /* Cancel the previous worker if still running, and start the new one.
    * A reference to the new worker will be saved.
    */
    private void start(LoadBotzWorker worker) {
        // Shown before the worker starts; only loadBotzWorkerDone for this same worker hides it
        // again.
        _processing.setVisible(true);

        if (_loadBotzWorker != null)
            _loadBotzWorker.cancel();
        
        // Store the value first since some program might call
        // loadBotzWorkerDone() within start().
        _loadBotzWorker = worker;
        
        _loadBotzWorker.start();
    }

    /** Called from LoadBotzWorker to indicate that it is done. */
    public void loadBotzWorkerDone(LoadBotzWorker worker)
    {
        // The identity check stops a superseded worker finishing late from hiding the spinner or
        // dropping the reference to the newer worker.
        if (_loadBotzWorker == worker) {
            _processing.setVisible(false);
            _loadBotzWorker = null;
        }
    }

    /** Called from BotzRebootMonitor when a select box reboot completes. **/
    public void botzRebootComplete(Host host, boolean closed)
    {
        // A reboot reported with closed set to true triggers no reload; the host name is used when
        // present, otherwise the host string.
        if (!closed) {
            String hostname = host.getHostName();
            if (hostname == null || hostname.length() == 0) {
                hostname = host.getHostString();
            }

            load(hostname, host.getPort(), host.isSSL());
        }

        /* Update the port of the monitor to support callback on identity change */
        if (_monitor != null && _monitor.getHost().getPort() != host.getPort()) {
            _monitor.setHost(host);
        }
    }

    // Event handlers

    private void handleEventChannel(ReloadBotzEvent ev)
    {
        Host host = ev.getHost();

        /* Start the monitor */
        _monitor = new BotzRebootMonitor(this.getAVAppFrame(), host);
        _monitor.setListener(this);
        _monitor.setMessages(NLS.getString("av.reload.trying", host),
                             NLS.getString("av.reload.online", host));
        _monitor.start();
    }

    /**
     Reload the box when the user name is updated.
     */
    private void handleEventChannel(UserUpdateEvent ev)
    {
        // Acts only when the renamed user is the one logged in to the frame: it updates the
        // frame's username and reloads the selected appliance without logon.
        if (this.getAVAppFrame().getLoggedInUsername().equals(ev.getOldUsername())) {
            this.getAVAppFrame().setLoggedInUsername(ev.getNewUsername());
            AVBotz botz = (AVBotz)_comboBox.getSelectedItem();
            if (null != botz)
                this.start(new LoadBotzWorker(this.getAVAppFrame(), botz, false));
        }
    }

    // GUI event handlers

    private void _comboBox_actionPerformed(ActionEvent ev)
    {
        // Skipped while addBotz is editing the model; a user selection loads the appliance and
        // enables logon whenever something is selected.
        if (!_ignoreActionEvent) {
            AVBotz  botz = (AVBotz)_comboBox.getSelectedItem();

            if (botz != null)
                this.start(new LoadBotzWorker(this.getAVAppFrame(), botz, false));

            _logonButton.setEnabled(botz != null);
        }
    }

    private void _addButton_actionPerformed(ActionEvent ev)
    {
        AddDeviceDialog dialog = new AddDeviceDialog(GuiUtils.findParentFrame(this));
        dialog.setVisible(true);
        if (dialog.isOk()) {
            load(dialog.getHostName(), dialog.getPort(), dialog.isSSL(), dialog.isTimeoutActive(), dialog.getTimeoutValue());
        }
    }

    private void _logonButton_actionPerformed(ActionEvent ev)
    {
        AVBotz  selectedBotz = this.getSelectedBotz();

        AVAppFrame appFrame = this.getAVAppFrame();
        // While the return button shows, the selected host is handed to the frame as the jump
        // target before the logon worker (third argument true) starts.
        if (_returnButton.isVisible())
            appFrame.setJumpToHost(selectedBotz.getHost());

        this.start(new LoadBotzWorker(this.getAVAppFrame(), selectedBotz, true));
    }

    private void _returnButton_actionPerformed(ActionEvent ev)
    {
        // Does nothing until a jump has recorded a return host.
        if (_returnToHost != null)
            load(_returnToHost.getHostString(), _returnToHost.getPort(), _returnToHost.isSSL());
    }
}
