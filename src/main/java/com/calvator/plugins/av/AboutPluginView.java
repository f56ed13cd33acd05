/*
 * Shows about information for the selected appliance, optionally narrowed to one enclosure, and
 * exports the fetched variables as XML. willBecomeVisible builds the widgets and subscribes to
 * events. nbObjectsSelected fills the enclosure list and restores the saved choice. Each new
 * selection starts an AboutRequester, and requestFinished fills the scroll pane with the result
 * and keeps its variable set for export. willBecomeInvisible saves the choice for each appliance
 * and drops the widgets, so willBecomeVisible must run again before the view is reused.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.Plugin;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginView;
import com.calvator.gui.av.AVSelectionEvent;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.gui.av.EnclosureListRenderer;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.common.AboutRaptorPanel;
import com.calvator.plugins.common.AboutSummaryPanel;
import com.calvator.request.AboutRequester;
import com.calvator.request.RegistrationRequester;
import com.calvator.request.Requester;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.URLLabel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AboutPluginView extends AVPluginView implements
                                                 EventChannelListener,
                                                 RequesterWorker.Listener
{
    /**
     * Preference key holding the id of the last chosen enclosure for each appliance; when the key
     * is absent, the all entry is used.
     */
    private static final String PREF_SELECTED_ENC = "about.selected";

    private     AVBotz                  _botz;
    private     FileBrowseButton        _export;
    private     URLLabel                _register;
    private     NBComboBox              _pods;
    /**
     * True while nbObjectsSelected rebuilds the list, so item events fired during the rebuild do
     * not start requests.
     */
    private     boolean                 _ignorePodEvents;
    private     JScrollPane             _scrollPane;
    private     URLLabel                _supportLabel;
    private     URLLabel                _suggestionLabel;
    /**
     * Variable set from the last successful request; it stays null until one finishes, and the
     * export handler checks for that.
     */
    private     VariableSet             _variableSet;

    public AboutPluginView(Plugin plugin)
    {
        super(plugin, new GridBagLayout());
    }


// AVPluginView implementation
    public void nbObjectsSelected(SelectionEvent selEvent)
    {
        AVSelectionEvent ev = (AVSelectionEvent) selEvent;
        _botz = ev.getBotz();

        _scrollPane.setViewportView(null);
        // Set before clearing and refilling, so the selection changes caused by removeAllItems and
        // addItem are ignored.
        _ignorePodEvents = true;

        _pods.removeAllItems();
        // After the rebuild, index 0 holds the all string and the non-integrated enclosures take
        // index 1 onward.
        _pods.addItem(NLS.getString("plugin.about.all"));

        Iterator it = _botz.getEnclosures();
        while (it.hasNext())
        {
            NbEnclosure enc = (NbEnclosure) it.next();
            if (!enc.isIntegrated())
                _pods.addItem(enc);
        }

        // Clearing the selection while events are still ignored makes the selection below a real
        // change, which fires SELECTED and so starts the request.
        _pods.setSelectedItem(null);
        _ignorePodEvents = false;

        // Set pod selection
        PreferencesMap botPrefs = getBotPreferences(_botz);
        String encId = botPrefs.get(PREF_SELECTED_ENC, null);
        // Starts at 1 because index 0 is a String, not an NbEnclosure. If no id was saved (null)
        // or the saved enclosure is no longer listed, nothing matches and the all entry is
        // selected below.
        for (int i = 1; i < _pods.getItemCount(); i++)
        {
            NbEnclosure enc = (NbEnclosure) _pods.getItemAt(i);
            if (enc.getId().equals(encId))
            {
                _pods.setSelectedIndex(i);
                break;
            }
        }
        if (_pods.getSelectedItem() == null)
            _pods.setSelectedIndex(0);
    }

    public void willBecomeVisible()
    {
        AVApp app = (AVApp) AVApp.getInstance();
        String suppUrl = app.get("AV_SUPPORT_URL");

        // The widgets are rebuilt on every showing because willBecomeInvisible sets them to null.
        _export = new FileBrowseButton(false,
                                       NLS.getString("plugin.about.export"));
        _register = new URLLabel(NLS.getString("av.register.button"), app.get("REGISTRATION_URL")); 
        _pods = new NBComboBox();
        _supportLabel = new URLLabel (NLS.getString("plugin.about.support"),
                                      suppUrl);
        _scrollPane = new JScrollPane();
        _scrollPane.setBorder(null);
        _scrollPane.getVerticalScrollBar().setUnitIncrement(15);

        _export.addExtension("xml", NLS.getString("plugin.about.xmlFiles"));
        _pods.setRenderer(new EnclosureListRenderer());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 3, 3, 5);
        add(_export, gbc);
        // The pod list sits in the second column of the first row.
        gbc.gridx = 1;
        add(_pods, gbc);
        // Row 2 spans the remaining columns and takes all extra space, so the scroll pane grows
        // with the view while the controls keep their natural size.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(_scrollPane, gbc);

        requestFocus();

        EventInitializer.addEventListeners(this);
        EventChannel.getInstance().subscribe(this, true);
    }

    public boolean willBecomeInvisible()
    {
        // Unsubscribing first means no enclosure event reaches handleEventChannel after _pods is
        // set to null below.
        EventChannel.getInstance().unsubscribe(this);

        PreferencesMap botPrefs = getBotPreferences(_botz);
        // "all" is stored as an absent key, matching the fallback in nbObjectsSelected; nothing is
        // stored while no appliance is loaded.
        if (botPrefs != null && _pods.getSelectedIndex() <= 0)
            botPrefs.remove(PREF_SELECTED_ENC);
        else if (botPrefs != null)
        {
            NbEnclosure enc = (NbEnclosure) _pods.getSelectedItem();
            botPrefs.put(PREF_SELECTED_ENC, enc.getId());
        }

        // Once the widgets are dropped, requestFinished can tell from a null _pods that a request
        // finished after the view was hidden.
        removeAll();
        _botz = null;
        _export = null;
        _pods = null;
        _scrollPane = null;
        _supportLabel = null;
        _suggestionLabel = null;
        _variableSet = null;

        return true;
    }


// RequesterWorker.Listener implementation
    public void requestFinished(Requester req, Throwable exception)
    {
        // A true result from RequesterErrorHandler.error skips the update, so panels are built
        // only for a successful request and only while the view is still shown.
        if (!RequesterErrorHandler.error(req, exception) && _pods != null)
        {
            AboutRequester aboutReq = (AboutRequester) req;
            AVApp app = (AVApp) AVApp.getInstance();
            String encId = null;
            // The enclosure is read from the current selection when the request finishes, not when
            // it started; null means all enclosures.
            if (_pods.getSelectedIndex() > 0)
                encId = ((NbEnclosure) _pods.getSelectedItem()).getId();

            JPanel viewPane = new JPanel(new BorderLayout(0, 10));
            viewPane.setBorder(
                BorderFactory.createEmptyBorder(3, 3, 5, 3));
            viewPane.add(new AboutRaptorPanel(aboutReq, encId, _supportLabel,
                                              _register), BorderLayout.NORTH);
            viewPane.add(new AboutSummaryPanel(aboutReq, encId),
                                               BorderLayout.CENTER);
            viewPane.add(new JLabel(app.get("AV_COPYRIGHT")),
                                    BorderLayout.SOUTH);
            _scrollPane.setViewportView(viewPane);

            _variableSet = aboutReq.getVariableSet();
        }
    }


// EventChannel implementation
    private void handleEventChannel(EnclosureEvent ev)
    {
        // type 0: enclosure removed
        if (ev.getType() == EnclosureEvent.TYPE_DELETE
            && ev.getSource() instanceof NbEnclosure)
            _pods.removeItem(ev.getSource());
    }

    private void _export_fileBrowseButtonEvent(FileBrowseButton.Event ev)
    {
        // With no finished request there is nothing to write, so an error is shown and no file is
        // created.
        if (_variableSet == null)
        {
            AlertDialog.error(this,
                              NLS.getString("plugin.about.error.noData"));

            return;
        }

        File file = ev.getFile();
        // The check is case sensitive: report becomes report.xml, report.xml stays as it is, and
        // report.XML becomes report.XML.xml.
        if (!file.getName().endsWith(".xml"))
            file = new File(file.getAbsolutePath() + ".xml");

        BufferedWriter out = null;
        try
        {
            // The output is an XML declaration, then a variable-set element holding one line per
            // variable from toXml(true).
            out = new BufferedWriter(new FileWriter(file));
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            out.write("<variable-set>\n");

            for (int i = 0; i < _variableSet.getVariableSize(); i++)
            {
                Variable var = _variableSet.getVariable(i);
                out.write(var.toXml(true));
                out.write('\n');
            }

            out.write("</variable-set>\n");
        }
        catch (IOException e)
        {
            error(NLS.getString("plugin.about.error.writeData",
                                ev.getFile()), e);
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    private void _pods_itemStateChanged(ItemEvent ev)
    {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one; only
        // SELECTED starts a request, so each change sends one request.
        if (!_ignorePodEvents && ev.getStateChange() == ItemEvent.SELECTED)
        {
            // The request covers the whole appliance host; requestFinished applies the enclosure
            // filter.
            AboutRequester req = new AboutRequester(_botz.getHost());
            new RequesterWorker(this, req, this).start();
        }
    }
    private void _register_actionPerformed(ActionEvent ev)
    {
    	 	AVAppFrame avFrame = (AVAppFrame) getAppFrame();
    	 	AVApp app = (AVApp) AVApp.getInstance();
    	 	String registrationUrl = app.get("REGISTRATION_URL");
  	 	
    	 	// Uses the frame's selected appliance and its base enclosure, not the enclosure chosen
    	 	// in this view.
    	 	AVBotz botz = avFrame.getSelectedBotz();
         Host host = null;
         
           // resolved stays false when resolve returns null or throws, and both cases show the
           // communication error instead of starting a request.
           boolean resolved = false;
           try    
           {
           	host = HostUtils.resolve("registration.example", false);
           	if (host != null) {
           		resolved = true;
           	}
           } catch (Exception e) {
           		resolved = false;
           }
           if (resolved) {    	
        	Requester requester =  new RegistrationRequester(host, registrationUrl, botz.getBaseEnclosure());
        	   // The frame, not this view, is passed as the listener, so the frame handles the
        	   // result.
        	   new RequesterWorker(avFrame, requester, avFrame).start();
           } else {
        	   AlertDialog.error(avFrame, NLS.getString("av.register.comm.error"));
           }
          
     }
}
