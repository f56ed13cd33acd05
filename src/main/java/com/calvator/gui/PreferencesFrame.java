/*
 * Builds a preferences window with appearance, general, network and movie player categories, and
 * copies values between its controls and the application's Preferences. Values are read into the
 * controls in addNotify, when the window is first realized, and written back by ok(), which then
 * closes it; cancel() closes without saving. loadPreferences and savePreferences are protected, so
 * subclasses can extend them alongside extra categories added through addPreferencePanel. The
 * proxy panel exists only when the constructor asks for it, and each later use checks it for null.
 * Small listeners keep dependent controls enabled or disabled to match the boxes they hang off.
 */
package com.calvator.gui;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.av.AVApp;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.util.Preferences;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.Cancellable;
import com.calvator.widgets.CategoryPanel;
import com.calvator.widgets.EscapeAction;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Abstract class implementing the preferences dialog.
 */
public abstract class PreferencesFrame extends NBFrame
    implements Cancellable, NBAppConstants {
    private Logger log = Logger.getLogger(getClass());

    ///////////////////////////////////////////////////////////////
    // VARIABLES
    ///////////////////////////////////////////////////////////////

    protected NBTextField _browser;
    /**
     * Its file event writes the chosen file's absolute path into _browser.
     */
    protected FileBrowseButton _browserButton;
    /**
     * Its default on load depends on the running application; see loadPreferences.
     */
    protected JCheckBox _restoreOnAlert;

    /**
     * Holds LookAndFeelItem entries, one per installed look and feel, each showing its display
     * name through toString.
     */
    private JComboBox _lafs;
    /**
     * Connection timeout; savePreferences also passes it to Http multiplied by 1000.
     */
    private JSpinner _connTimeout;
    private JCheckBox _cameraDirect;
    private JCheckBox _toolBarText;
    private JCheckBox _toolBarIcons;
    /**
     * _toolBarSmallIcons and _toolBarLargeIcons share a ButtonGroup and both follow the single
     * toolBar.small-icons flag.
     */
    private JRadioButton _toolBarSmallIcons;
    private JRadioButton _toolBarLargeIcons;
    /**
     * Null unless the constructor was given isProxy true.
     */
    private PrefProxyPanel _proxyPanel;
    private NBSpinner _movieSpaceAllowed;

    /**
     * Class name of the look and feel last loaded or picked, used to warn only when the selection
     * actually changes.
     */
    private String lafClassname;

    private NBButton _okButton;
    private NBButton _cancelButton;
    private NBButton _helpButton;
    private CategoryPanel _categoryPanel;

    /**
     * Hours override components
     */
    private JCheckBox _hourCb;
    /**
     * The two radios are usable only while _hourCb is ticked; together they map to the stored
     * hourDisplayOverride value of 0, 12 or 24.
     */
    private JRadioButton _hour12button;
    private JRadioButton _hour24button;

    ///////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////////////////////////////

    protected PreferencesFrame(boolean isProxy) {
        // Every control is created before the addPreferencePanel calls below, because the panel
        // builders place these fields and loadPreferences later fills them.
        super(NLS.getString("prefs"));

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImage(NBApp.getInstance().getIcon().getImage());

        _categoryPanel = new CategoryPanel();
        _okButton = new NBButton(NLS.getString("nbDialog.ok"));
        _cancelButton = new NBButton(NLS.getString("nbDialog.cancel"));
        _helpButton = new NBButton(NLS.getString("nbDialog.help"));

        // Making OK the default button lets Enter trigger it.
        getRootPane().setDefaultButton(_okButton);
        EscapeAction.attach(getRootPane());

        JPanel pane = (JPanel)getContentPane();
        pane.setBorder(Borders.DIALOG_BORDER);
        pane.add(_categoryPanel, BorderLayout.CENTER);
        pane.add(createButtonPanel(), BorderLayout.SOUTH);
        _categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        _lafs = new JComboBox();
        _browser = new NBTextField(20);
        _browserButton = new FileBrowseButton(true);
        _restoreOnAlert = new JCheckBox(NLS.getString("prefs.restoreOnAlert"));

        if (isProxy)
            _proxyPanel = new PrefProxyPanel();

        _hourCb = new JCheckBox(NLS.getString("prefs.override24hour"));
        _hour12button = new JRadioButton(NLS.getString("prefs.12hour"));
        _hour24button = new JRadioButton(NLS.getString("prefs.24hour"));
        ButtonGroup bg3 = new ButtonGroup();
        bg3.add(_hour12button);
        bg3.add(_hour24button);
        // Keeps the 12/24 radios enabled only while the override box is ticked; loadPreferences
        // sets the same state directly, since setSelected fires no action event.
        _hourCb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _hour12button.setEnabled(_hourCb.isSelected());
                _hour24button.setEnabled(_hourCb.isSelected());
            }
        });
        // Starts with no override and both radios disabled until preferences are loaded.
        _hourCb.setSelected(false);
        _hour12button.setEnabled(false);
        _hour24button.setEnabled(false);

        // Starts at 40 within 5 to 120 in steps of 1; loadPreferences then replaces it with the
        // stored value, defaulting to 30.
        _connTimeout = new JSpinner(new SpinnerNumberModel(40, 5, 120, 1));
        _cameraDirect = new JCheckBox();
        _toolBarIcons = new JCheckBox(NLS.getString("nbToolBar.icons"));
        _toolBarText = new JCheckBox(NLS.getString("nbToolBar.text"));
        _toolBarSmallIcons =
            new JRadioButton(NLS.getString("nbToolBar.smallIcons"));
        _toolBarLargeIcons =
            new JRadioButton(NLS.getString("nbToolBar.largeIcons"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(_toolBarSmallIcons);
        bg.add(_toolBarLargeIcons);
        _movieSpaceAllowed = new NBSpinner(20,1,1073741824,1);

        // Category order sets the indices: addNotify selects index 0, which is this appearance
        // panel.
        addPreferencePanel(NLS.getString("prefs.appearance"),
                           createLookAndFeelPanel());
        addPreferencePanel(NLS.getString("prefs.general"),
                           createGeneralPanel());
        addPreferencePanel(NLS.getString("prefs.network"),
                           createNetworkPanel());
        addPreferencePanel(NLS.getString("prefs.moviePlayer"),
                           createMoviePlayerPanel());

        // Called last, once every component exists.
        EventInitializer.addEventListeners(this);
    }

    ///////////////////////////////////////////////////////////////
    // APIs
    ///////////////////////////////////////////////////////////////

    public void addNotify() {
        // Loading here rather than in the constructor means an overriding loadPreferences runs
        // after the subclass's own fields are initialized, since the peer is only created when the
        // finished frame is packed or shown.
        super.addNotify();

        loadPreferences(NBApp.getPreferences());
        // Opens on the first category added.
        _categoryPanel.setSelectedCategory(0);
    }

    public void cancel() {
        // Discards edits; nothing is written back.
        dispose();
    }

    public void ok() {
        // Writes every control back before closing; savePreferences also pushes the timeout to
        // Http and refreshes date and time formats.
        savePreferences(NBApp.getPreferences());
        dispose();
    }

    /**
     * Returns a fixed size until the preferences have been loaded,
     * otherwise the computed preferred size.
     */
    public Dimension getPreferredSize() {
        if (!isPreferencesLoaded()) {
            return new Dimension(650, 500);
        }
        else
            return super.getPreferredSize();
    }

    protected void setOkAction(ActionListener listener) {
        // The given listener ends up the only action listener on OK, so only it runs when OK is
        // clicked or Enter triggers the default button.
        for (ActionListener l : _okButton.getActionListeners())
            _okButton.removeActionListener(l);
        _okButton.addActionListener(listener);
    }

    protected void setOkButtonEnabled(boolean v)
    {
        _okButton.setEnabled(v);
    }

    ///////////////////////////////////////////////////////////////
    // PROTECTED APIs
    ///////////////////////////////////////////////////////////////

    protected void addPreferencePanel(String name, JComponent component) {
        // Categories appear in the order added; subclasses can call this after the base
        // constructor to append their own.
        _categoryPanel.addCategory(name, component);
    }

    protected void loadPreferences(Preferences prefs) {
        /* Look 'n Feel. */
        String laf = prefs.get("lookAndFeel",
                               UIManager.getLookAndFeel().getClass().getName());

        // Recorded before the combo is selected below, so the change check in
        // _lafs_actionPerformed treats the loaded class as current and shows no warning for it. If
        // no item has this class name, the combo keeps its current selection.
        lafClassname = laf;

        for(int i = 0; i < _lafs.getItemCount(); i++) {
            LookAndFeelItem item = (LookAndFeelItem)_lafs.getItemAt(i);
            if(item.getClassName().equals(laf)) {
                _lafs.setSelectedIndex(i);
                break;
            }
        }

        /* Toolbar. */
        _toolBarText.setSelected(prefs.getBoolean("toolBar.text", true));
        _toolBarIcons.setSelected(prefs.getBoolean("toolBar.icons", true));
        // Both radios read the same key, so exactly one ends up selected: false selects large,
        // true selects small.
        _toolBarSmallIcons.setSelected(prefs.getBoolean("toolBar.small-icons",
                                                        false));
        _toolBarLargeIcons.setSelected(!prefs.getBoolean("toolBar.small-icons",
                                                         false));

        // The default here is 30, not the spinner's initial 40.
        _connTimeout.setValue(new Integer(prefs.getInt("connTimeout", 30)));
        _cameraDirect.setSelected(prefs.getBoolean("cameraDirect", true));

        /* Proxy. */
        if(_proxyPanel != null) {
            _proxyPanel.load();
        }

        /* Browser. */
        _browser.setText(prefs.get("browser", BrowserLauncher.getDefaultBrowser()));

        // Default for restoreOnAlert: true only when the running app is an AVApp whose
        // RESTORE_ON_ALERT value equals YES ignoring case; a stored preference still takes
        // precedence.
        boolean defaultRestoreVal = false;
        if ( NBApp.getInstance() instanceof com.calvator.gui.av.AVApp )
        {
            String val = ((com.calvator.gui.av.AVApp)NBApp.getInstance()).get("RESTORE_ON_ALERT");
            if ( val != null )
                if ( val.equalsIgnoreCase("YES") )
                    defaultRestoreVal = true;
        }
        _restoreOnAlert.setSelected(prefs.getBoolean("restoreOnAlert",
                                                defaultRestoreVal));

        // Default 100, shown next to a megabytes label.
        _movieSpaceAllowed.setIntValue(prefs.getInt("moviepanel.cachesize", 100));

        // Called with null to bring enabled states in line with the boxes just set, since
        // setSelected fires no action events.
        _toolBarIcons_actionPerformed(null);
        _toolBarText_actionPerformed(null);

        // Any stored value other than 12 or 24 counts as no override. Example: 13 becomes 0, so
        // the box is unticked, both radios are disabled and the 12 radio is selected; 24 ticks the
        // box and selects the 24 radio.
        int houroverride = prefs.getInt("hourDisplayOverride", 0);
        if ( (houroverride != 12) && (houroverride != 24) ) { houroverride = 0; }
        _hour12button.setEnabled(houroverride != 0);
        _hour24button.setEnabled(houroverride != 0);
        _hourCb.setSelected(houroverride != 0);
        _hour24button.setSelected(houroverride == 24);
        _hour12button.setSelected(houroverride != 24);
    }

    /**
     * Mirrors loadPreferences key by key; only the small-icons radio is stored, and on load the
     * large radio is set to its negation.
     */
    protected void savePreferences(Preferences prefs) {
        /* Look 'n Feel. */
        prefs.put("lookAndFeel", getLookAndFeelClassName());

        /* Toolbar. */
        prefs.putBoolean("toolBar.text", _toolBarText.isSelected());
        prefs.putBoolean("toolBar.icons", _toolBarIcons.isSelected());
        prefs.putBoolean("toolBar.small-icons", _toolBarSmallIcons.isSelected());

        /* Browser. */
        prefs.put("browser", _browser.getText());
        prefs.putBoolean("restoreOnAlert", _restoreOnAlert.isSelected());

        // Stored as the spinner value's text, while loadPreferences reads it back through getInt.
        prefs.put("connTimeout", _connTimeout.getValue().toString());
        prefs.putBoolean("cameraDirect", _cameraDirect.isSelected());

        /* Proxy. */
        if (_proxyPanel != null)
            _proxyPanel.save();

        prefs.putInt("moviepanel.cachesize", _movieSpaceAllowed.getIntValue());

        // Applies the timeout at once as well as storing it; for example, a spinner value of 40 is
        // passed as 40000.
        Http.setDefaultTimeout(((Integer)_connTimeout.getValue()).intValue()
                               * 1000);

        // Reverse of the load mapping: unticked stores 0, ticked stores 24 or 12 depending on the
        // selected radio.
        int houroverride = 0;
        if (_hourCb.isSelected())
        {
            houroverride = _hour24button.isSelected() ? 24 : 12;
        }
        prefs.putInt("hourDisplayOverride", houroverride);
        // Refreshes the app's date and time formats from prefs, so it must come after the override
        // is stored.
        NBApp.getInstance().updateDateTimeFormats(prefs);
    }


    //////////////////////////////////////////////////////////////
    // PRIVATE FUNCTIONS
    //////////////////////////////////////////////////////////////

    private JPanel createButtonPanel() {
        // Leading glue pushes OK, Cancel and Help to the right; addGridded gives them equal
        // widths.
        ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.addGlue();
        builder.addGridded(_okButton);
        builder.addRelatedGap();
        builder.addGridded(_cancelButton);
        builder.addRelatedGap();
        builder.addGridded(_helpButton);

        JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        pane.add(builder.getPanel(), BorderLayout.CENTER);

        return pane;
    }

    private String getLookAndFeelClassName() {
        LookAndFeelItem item = (LookAndFeelItem)_lafs.getSelectedItem();
        return item.getClassName();
    }

    /**
     * Pairs a look and feel's display name, which toString returns for the combo to show, with the
     * class name stored in preferences.
     */
    private static class LookAndFeelItem {
        private String _name;
        private String _className;

        public LookAndFeelItem(String name, String className) {
            _name = name;
            _className = className;
        }

        public String getClassName() {
            return _className;
        }

        public String toString() {
            return _name;
        }
    }

    private JComponent createLookAndFeelPanel() {
        // Fills the combo before layout, one item per installed look and feel, in the order
        // GuiUtils returns them.
        UIManager.LookAndFeelInfo[] lafs = GuiUtils.getInstalledLookAndFeels();

        for(int i = 0; i < lafs.length; i++)
            _lafs.addItem(new LookAndFeelItem(lafs[i].getName(),
                                              lafs[i].getClassName()));

        // Two columns: an 8dlu indent and a growing content column.
        FormLayout layout = new FormLayout("8dlu, p:g", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        ButtonBarBuilder top = new ButtonBarBuilder();
        top.addFixed(new JLabel(NLS.getString("prefs.lookAndFeel")));
        top.addRelatedGap();
        top.addFixed(_lafs);

        // The look-and-feel row spans both columns; the offset set next makes each later row start
        // in the content column, indented by 8dlu.
        builder.append(top.getPanel(), builder.getColumnCount());

        builder.setLeadingColumnOffset(1);
        builder.appendSeparator(NLS.getString("prefs.toolBar"));
        builder.append(_toolBarText);
        builder.append(_toolBarIcons);
        JPanel icons = new JPanel(new BorderLayout());
        // Indents the size radios 20 pixels under the icons checkbox they depend on.
        icons.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        icons.add(_toolBarSmallIcons, BorderLayout.NORTH);
        icons.add(_toolBarLargeIcons, BorderLayout.SOUTH);
        builder.append(icons);

        return builder.getPanel();
    }

    /**
     * The fields placed here are created in the constructor either way, so load and save still
     * work if a subclass override leaves some of them out.
     */
    protected JComponent createGeneralPanel() {
        FormPanel form = new FormPanel();

        JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        pane.add(new JLabel(NLS.getString("prefs.browserLocation")));
        pane.add(_browser);
        pane.add(_browserButton);
        form.addRow(pane, true);

        form.addRow(_restoreOnAlert, true);

        // Puts the hour override box and its two radios in one horizontal row.
        pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));

        pane.add(_hourCb);
        pane.add(_hour12button);
        pane.add(_hour24button);

        form.addRow(pane, true);

        return form;
    }

    /**
     * Returns the settings form alone, or, when a proxy panel exists, the form and the proxy panel
     * stacked in a GridBagLayout.
     */
    private JComponent createNetworkPanel() {
        JComponent result = null;

        FormPanel settings = new FormPanel();
        settings.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        settings.addRow(NLS.getString("prefs.connTimeout"), _connTimeout,
                        false);
        settings.addRow(NLS.getString("prefs.cameraDirect"), _cameraDirect,
                        false);

        if(_proxyPanel != null) {
            JPanel pane = new JPanel(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            // Settings stay at the top at their natural height and stretch only across.
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            pane.add(settings, gbc);

            // The proxy panel below takes all extra height and width, 10 pixels under the
            // settings.
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(10, 0, 0, 0);
            gbc.weighty = 1.0;
            pane.add(_proxyPanel, gbc);

            result = pane;
        } else
            result = settings;

        return result;
    }

    private JComponent createMoviePlayerPanel() {
        // One row holds the label, the spinner and the megabytes label, with trailing glue keeping
        // them at the left.
        ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));

        builder.addFixed(new JLabel(NLS.getString("prefs.moviePlayer.spaceReserved")));
        builder.addRelatedGap();
        builder.addFixed(_movieSpaceAllowed);
        builder.addRelatedGap();
        builder.addFixed(new JLabel(NLS.getString("generic.megabytes")));
        builder.addGlue();

        return builder.getPanel();
    }

    ///////////////////////////////////////////////////////////////
    // GUI LISTENERS
    ///////////////////////////////////////////////////////////////

    private void _toolBarIcons_actionPerformed(ActionEvent ev) {
        // Size radios are usable only with icons on. The text box is disabled while it is ticked
        // and icons are off, so the user cannot turn both off; e.g. text on with icons off leaves
        // text locked on.
        boolean enabled = _toolBarIcons.isSelected();
        _toolBarSmallIcons.setEnabled(enabled);
        _toolBarLargeIcons.setEnabled(enabled);
        _toolBarText.setEnabled(!_toolBarText.isSelected() || enabled);
    }

    private void _toolBarText_actionPerformed(ActionEvent ev) {
        // Mirror rule: the icons box is locked while ticked if text is off.
        _toolBarIcons.setEnabled(!_toolBarIcons.isSelected() ||
                                 _toolBarText.isSelected());
    }

    private void _lafs_actionPerformed(ActionEvent ev) {
        LookAndFeelItem item = (LookAndFeelItem)_lafs.getSelectedItem();
        // Warns only on a real change, then records the new class so choosing it again gives no
        // second warning.
        if(!item.getClassName().equals(lafClassname)) {
            /* class name changed */
            lafClassname = item.getClassName();
            AlertDialog.warn(this, NLS.getString("lafChangedNextRun"));
        }
    }

    private void _tableStyleModern_actionPerformed(ActionEvent ev) {
        AlertDialog.warn(this, NLS.getString("tableStyleChangedNextRun"));
    }

    private void _tableStyleClassic_actionPerformed(ActionEvent ev) {
        AlertDialog.warn(this, NLS.getString("tableStyleChangedNextRun"));
    }

    private void _helpButton_actionPerformed(ActionEvent ev) {
        HelpLauncher.showHelp(this);
    }

    private void _okButton_actionPerformed(ActionEvent ev) {
        ok();
    }

    private void _cancelButton_actionPerformed(ActionEvent ev) {
        cancel();
    }

    private void _browserButton_fileBrowseButtonEvent(FileBrowseButton.Event ev) {
        // Replaces the browser field with the absolute path of the chosen file.
        _browser.setText(ev.getFile().getAbsolutePath());
    }

}
