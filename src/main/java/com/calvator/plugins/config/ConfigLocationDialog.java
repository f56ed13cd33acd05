/*
 * Shows and edits the location data of a base enclosure, its other enclosures and their sensors,
 * as a stand-alone dialog or as a mass-config panel. start() runs a LocationRequester on a
 * RequesterWorker, and requestFinished clears the tree and passes the result to handleLoad.
 * handleLoad builds the tree: the base enclosure first, then enclosures, then sensors placed under
 * the enclosure whose id they carry. Selecting a tree node puts that node's LocationData into the
 * table model, and editing a row writes back into the same object. ok(), getWriteRequester and
 * willBecomeInvisible each walk the tree breadth-first and act only on entries whose LocationData
 * reports a change.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.LocationData;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbLocatable;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.LocationRequester;
import com.calvator.request.LocationWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.NBTreeNode;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

//--------------------------------------------------------------------------
// CLASS: ConfigLocationDialog
//--------------------------------------------------------------------------
public class ConfigLocationDialog extends ConfigDialog implements RequesterWorker.Listener, MassConfigPanel
{
    /**
     * Shared by the constructor and getDialogTitle; columnNames is what getColumnNamesForTab
     * returns, whatever tab is asked for.
     */
    private static final String title           = NLS.getString("config.location.title");
    private static final String[] columnNames   = {NLS.getString("massconfig.location.base")};

    private AVBotz _botz;

    private NBButton _editButton;
    private NBTree _tree;
    private NBSortedTable _table;
    private NBSortedTableModel _model;

    /**
     * Set only by setIsMassConfig; when true, ok() never sends a write itself and the changes are
     * instead gathered by getWriteRequester.
     */
    private boolean _isMassConfig = false;
    /**
     * Values above 1 switch handleLoad to the mass-config layout: one Owl, one Hawk and no
     * sensors.
     */
    private int _numTargets = 1;    // Only used in mass config

    public ConfigLocationDialog(Frame owner)
    {
        super(owner, title, 14);

        _editButton = new NBButton(NLS.getString("config.location.edit"));
        // _model is the sorted view; doEdit and the tree handler reach the LocationTableModel
        // underneath through getWrappedModel().
        _table = new NBSortedTable(new LocationSortedTableModel(new LocationTableModel()));
        _model = _table.getSortedModel();
        _tree = new NBTree();

        // Initialize widgets
        _editButton.setEnabled(false);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.setDefaultRenderer(Object.class, new LocationTableCellRenderer());
        _table.setShowGrid(true);
        // The model always has one row per LocationData field, so the table is sized to that same
        // count.
        _table.setVisibleRowCount(LocationData.getFields().length);
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Column widths
        TableColumnModel colModel = _table.getColumnModel();
        // Index 0 is the field-type column and index 1 the value column, as declared by
        // LocationTableModel.
        colModel.getColumn(0).setPreferredWidth(200);
        colModel.getColumn(1).setPreferredWidth(200);

        JPanel west = new JPanel(new BorderLayout());
        west.add(GuiUtils.createTitleLabel(NLS.getString("config.location.pods")), BorderLayout.NORTH);
        west.add(new JScrollPane(_tree), BorderLayout.CENTER);

        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pane.add(GuiUtils.createTitleLabel(NLS.getString("config.location.data")), gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        pane.add(new JScrollPane(_table), gbc);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(3, 0, 0, 0);
        gbc.weighty = 0;
        pane.add(_editButton, gbc);

        getContentPane().setLayout(new BorderLayout(5, 0));
        getContentPane().add(west, BorderLayout.WEST);
        getContentPane().add(pane, BorderLayout.CENTER);

        // Registers this dialog's listeners; within this class, _tree_nbTreeEvent,
        // _table_nbTableEvent and _editButton_actionPerformed have no other callers, except that
        // the table handler calls the button handler.
        EventInitializer.addEventListeners(this);

        addWindowListener(new WindowAdapter()
        {
            public void windowActivated(WindowEvent ev)
            {
                // Gives the table focus each time the window activates, so the Enter binding below
                // applies without a click.
                _table.requestFocus();
            }
        });

        // Handle ENTER on table
        {
            // Binds Enter on the focused table to EnterAction, which runs doEdit, the same path as
            // the edit button.
            KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
            _table.getInputMap().put(enter, "my-enter");
            _table.getActionMap().put("my-enter", new EnterAction());
        }
    }

    public void start(AVBotz botz)
    {
        // Kept for ok(), which builds its write request from this botz's host.
        _botz = botz;

        Requester req = new LocationRequester(botz.getHost());
        // The dialog is not shown here; it becomes visible only if the load succeeds, through
        // requestFinished with setVisible true.
        new RequesterWorker(this, req, this).start();
    }

    /**
     * Collects the changed entries into one write request. It requires a loaded tree, because it
     * starts from the root's first child, which is the base enclosure node.
     */
    public void ok()
    {
        LocationWriteRequester req = new LocationWriteRequester(_botz.getHost());
        boolean hasChanged = false;

        // Only save changed entries
        Enumeration nodes = ((DefaultMutableTreeNode) _tree.getRoot().getChildAt(0)).breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            NbLocatable nbLoc = (NbLocatable) node.getUserObject();
            if (nbLoc.getLocationData().hasChanged())
            {
                hasChanged = true;
                req.add(nbLoc);
            }
        }

        // A standalone change closes the dialog only after handleSave sees success. With no
        // change, or in mass config, the dialog closes immediately and any write is left to
        // getWriteRequester.
        if(hasChanged && !_isMassConfig)
            new RequesterWorker(this, req, this).start();
        else
            super.ok();
    }

    public void requestFinished(Requester req, Throwable exception)
    {
        // The RequesterWorker callback always asks for the dialog to be shown after a load.
        requestFinished(req, exception, true);
    }

    //------------------------------------------------------------------------
    // HELPER METHODS
    //------------------------------------------------------------------------
    private void handleLoad(LocationRequester req, Throwable exception, boolean setVisible)
    {
        // On failure the error is reported and the dialog is disposed without being shown.
        if (req.isSuccess())
        {
            VariableSet set = req.getVariableSet();
            // The later loops add every node under this base node, so the loaded set needs a base
            // enclosure.
            DefaultMutableTreeNode baseNode = null;

            // Add base enclosure to tree first
            for (int i = 0; i < set.getVariableSize(); i++)
            {
                Variable var = set.getVariable(i);

                if (var instanceof NbEnclosure)
                {
                    NbEnclosure enc = (NbEnclosure) var;

                    if (enc.isBaseEnclosure())
                    {
                        baseNode = new NBTreeNode(var);
                        // The label is set with more than one target and cleared otherwise. For
                        // example, with 3 targets the base shows the all-base-enclosures text;
                        // with 1 it shows its normal name.
                        if(_numTargets > 1)
                            enc.setMassConfigLabel(NLS.getString("config.location.allBaseEncs"));
                        else
                            enc.setMassConfigLabel(null);
                        break;
                    }
                }
            }

            // Find all enclosures (one Owl and one Hawk in mass config mode)
            boolean owlAdded = false;
            boolean hawkAdded = false;
            for (int i = 0; i < set.getVariableSize(); i++)
            {
                Variable var = set.getVariable(i);

                if (var instanceof NbEnclosure)
                {
                    NbEnclosure enc = (NbEnclosure) var;

                    if (_numTargets > 1)
                    {
                        if (enc.isOwl())
                        {
                            enc.setMassConfigLabel(NLS.getString("config.location.allOwls"));
                            if (!owlAdded)
                            {
                                addToTree(baseNode, (NbEnclosure) var);
                                owlAdded = true;
                            }
                        }
                        else if (enc.isHawk())
                        {
                            enc.setMassConfigLabel(NLS.getString("config.location.allHawks"));
                            if (!hawkAdded)
                            {
                                addToTree(baseNode, (NbEnclosure) var);
                                hawkAdded = true;
                            }
                        }

                        // Stops scanning once both kinds are handled. Owls or Hawks later in the
                        // set keep whatever label they had before.
                        if (owlAdded && hawkAdded)
                            break;
                    }
                    else
                    {
                        enc.setMassConfigLabel(null);
                        addToTree(baseNode, (NbEnclosure) var);
                    }
                }
            }

            // Sensors are not mass-configurable, so with several targets they are left out and a
            // single info line is logged, however many sensors there are.
            boolean sawAsensor = false;

            // Find all sensors with location info
            for (int i = 0; i < set.getVariableSize(); i++)
            {
                Variable var = set.getVariable(i);

                if (var instanceof NbSensor)
                {
                    if (_numTargets > 1)
                    {
                        if (!sawAsensor)
                        {
                            Logger.getLogger(getClass()).info(NLS.getString(
                              "config.location.noMassConfSens"));
                            sawAsensor = true;
                        }
                    }
                    else
                        addToTree(baseNode, (NbSensor) var);
                }
            }

            // Don't allow nodes without children to have them
            for(int i = 0; i < baseNode.getChildCount(); i++)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)baseNode.getChildAt(i);
                node.setAllowsChildren(node.getChildCount() > 0);
            }
            // clearData emptied the root just before this call, so the root ends up holding
            // exactly one base node.
            _tree.getRoot().add(baseNode);
            _tree.reload();

            // Always expand the base enclosure
            _tree.expand(baseNode);
            // Selecting the base node fires the tree SELECT event, which loads its LocationData
            // into the table.
            _tree.select(baseNode);

            // Set initial selection in table
            _table.setRowSelectionInterval(0, 0);

            // Sizes and centers the window first; setVisible follows the caller's flag, so a
            // mass-config refresh can reload without showing the dialog.
            pack();
            centerInFrame();
            setVisible(setVisible);
        }
        else
        {
            error(NLS.getString("config.location.error.load"), exception);
            dispose();
        }
    }

    private void handleSave(LocationWriteRequester req, Throwable exception)
    {
        // Only a successful save closes the dialog; on failure it stays open with its edits, so
        // the user can retry.
        if (req.isSuccess())
            super.ok();
        else
            error(NLS.getString("config.location.error.save"), exception);
    }

    /**
     * The base enclosure is left out because it is already the parent node, and enclosures without
     * location data get no node.
     */
    private void addToTree(DefaultMutableTreeNode baseNode, NbEnclosure enc)
    {
        if (!enc.isBaseEnclosure() && enc.isLocationData())
            baseNode.add(new NBTreeNode(enc, true, 1));
    }

    /**
     * Attaches a sensor that has location data either to the base node, when its enclosure id
     * matches the base id, or to the first child enclosure with a matching id. If no node matches,
     * the sensor gets no node.
     */
    private void addToTree(DefaultMutableTreeNode baseNode, NbSensor sensor)
    {
        NbEnclosure baseEnc = null;

        if (sensor.isLocationData())
        {
            // Try to find the attached enclosure
            baseEnc = (NbEnclosure) baseNode.getUserObject();
            if (baseEnc.getId().equals(sensor.getEnclosureId()))
                baseNode.add(new NBTreeNode(sensor, false, 0));
            else
            {
                for (int i = 0; i < baseNode.getChildCount(); i++)
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) baseNode.getChildAt(i);
                    Object obj = node.getUserObject();
                    NbEnclosure enc = null;

                    if (obj instanceof NbEnclosure)
                    {
                        enc = (NbEnclosure) obj;
                        if (enc.getId().equals(sensor.getEnclosureId()))
                        {
                            node.add(new NBTreeNode(sensor, false, 0));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Edits the selected row's field. The row index is a view row, so the field is read through
     * the sorted model, while the value is read and written in the shown LocationData.
     */
    private void doEdit()
    {
        LocationTableModel model = (LocationTableModel) _model.getWrappedModel();
        LocationData data = model.getLocationData();
        int row = _table.getSelectedRow();
        LocationData.Field field = (LocationData.Field) _model.getValueAt(row, 0);
        Object[] choices = null;
        String none = null;

        // An enum field gets a choice list of the none label followed by every enclosure position.
        // For example, 4 positions give 5 choices, with the none label at index 0. Other fields
        // get null choices, which makes JOptionPane show a free-text field.
        if (field.isEnum())
        {
            String[] pos = LocationData.getEnclosurePositions();

            switch (model.getType())
            {
                case LocationTableModel.TYPE_BASE_ENCLOSURE:
                    none = NLS.getString("config.location.none");
                    break;

                case LocationTableModel.TYPE_SENSOR:
                    // This mirrors LocationTableModel.getValueAt, so the none choice matches the
                    // text shown for an unset value: same bot for a sensor on the base enclosure,
                    // same pod for one on another enclosure.
                    if (model.getEncId().equals("nbBaseEnclosure"))
                        none = NLS.getString("config.location.sameBot");
                    else
                        none = NLS.getString("config.location.samePod");
                    break;

                case LocationTableModel.TYPE_ENCLOSURE:
                    none = NLS.getString("config.location.sameBot");
                    break;
            }

            choices = new String[pos.length + 1];
            choices[0] = none;
            System.arraycopy(pos, 0, choices, 1, pos.length);
        }

        // Starts from the stored value. For an unset enum field that is null, so no choice is
        // preselected.
        String value = (String) JOptionPane.showInputDialog(this,
                                field.toString(),
                                NLS.getString("config.location.edit.title"),
                                JOptionPane.PLAIN_MESSAGE,
                                null,
                                choices,
                                data.getValue(field.getId()));
        // A null result means the user cancelled, and nothing changes.
        if (value != null)
        {
            // An empty entry, or picking the none label, removes the value, so the row falls back
            // to its default text; any other entry is stored as given.
            if (value.length() == 0 || (field.isEnum() && value.equals(none)))
                data.removeValue(field.getId());
            else
                data.setValue(field.getId(), value);

            // Update row that was just edited
            model.fireTableRowsUpdated(row, row);

            // Advance selection to next row (wrap to first)
            if (row < _table.getRowCount() - 1)
                _table.setRowSelectionInterval(row + 1, row + 1);
            else
                _table.setRowSelectionInterval(0, 0);
        }
    }

    private void _editButton_actionPerformed(ActionEvent ev)
    {
        doEdit();
    }

    /**
     * SELECT and NOSELECT switch the edit button to match whether a row is selected. OPEN starts
     * an edit only when a row is selected.
     */
    private void _table_nbTableEvent(NBTable.Event ev)
    {
        int type = ev.getType();
        boolean enable = (_table.getSelectedRow() != -1);

        if (type == NBTable.Event.SELECT || type == NBTable.Event.NOSELECT)
            _editButton.setEnabled(enable);
        else if (type == NBTable.Event.OPEN && enable)
            _editButton_actionPerformed(null);
    }

    /**
     * Only SELECT events matter. The type passed on decides the default text for unset values, and
     * only a sensor carries an enclosure id.
     */
    private void _tree_nbTreeEvent(NBTree.Event ev)
    {
        int type = ev.getType();

        if (type == NBTree.Event.SELECT)
        {
            LocationTableModel model = (LocationTableModel) _model.getWrappedModel();
            Object obj = _tree.getSelectedUserObject();

            if (obj instanceof NbEnclosure)
            {
                NbEnclosure nbEnc = (NbEnclosure) obj;

                if (nbEnc.isBaseEnclosure())
                    model.setLocationData(nbEnc.getLocationData(), LocationTableModel.TYPE_BASE_ENCLOSURE, null);
                else
                    model.setLocationData(nbEnc.getLocationData(), LocationTableModel.TYPE_ENCLOSURE, null);
            }
            else if (obj instanceof NbSensor)
            {
                NbSensor nbSensor = (NbSensor) obj;

                model.setLocationData(nbSensor.getLocationData(), LocationTableModel.TYPE_SENSOR, nbSensor.getEnclosureId());
            }
        }
    }

    //------------------------------------------------------------------------
    // Actions
    //------------------------------------------------------------------------
    private class EnterAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent ev)
        {
            doEdit();
        }
    }


    //------------------------------------------------------------------------
    // INNER CLASS: LocationTableModel
    //------------------------------------------------------------------------
    private static class LocationTableModel extends NBTableModel
    {
        /**
         * These type codes choose the text shown for an unset value in getValueAt and the none
         * label in doEdit.
         */
        public static final int TYPE_ENCLOSURE = 0;
        public static final int TYPE_SENSOR = 1;
        public static final int TYPE_BASE_ENCLOSURE = 2;

        /**
         * Fixed when the model is built, so getRowCount stays constant whichever LocationData is
         * shown.
         */
        private LocationData.Field[] _fields = LocationData.getFields();
        private LocationData _data;
        private int _type;
        private String _nbEncId;

        public LocationTableModel()
        {
            // Two columns, field and value. The cast picks the superclass constructor that takes a
            // List, passing no row list because rows come from _fields.
            super(new String[] {NLS.getString("config.location.type"),
                                NLS.getString("config.location.value")},
                  (List) null);
        }

        public LocationData getLocationData()
        {
            return _data;
        }

        public int getType()
        {
            return _type;
        }

        public String getEncId()
        {
            return _nbEncId;
        }

        public void setLocationData(LocationData data, int type, String nbEncId)
        {
            _data = data;
            _type = type;
            _nbEncId = nbEncId;
            fireTableRowsUpdated(0, _fields.length - 1);
        }

        public int getRowCount()
        {
            return _fields.length;
        }

        /**
         * Column 0 returns the Field object itself, which the renderer and the sorted model
         * inspect. Column 1 returns the stored value or a default. For example, an unset field on
         * a sensor with enclosure id nbBaseEnclosure shows the same-bot text.
         */
        public Object getValueAt(int row, int col)
        {
            if (col == 0)
                return _fields[row];
            else
            {
                if (_data != null)
                {
                    String value = _data.getValue(_fields[row].getId());

                    if (value == null)
                    {
                        switch (_type)
                        {
                            case TYPE_ENCLOSURE:
                                return NLS.getString("config.location.sameBot");

                            case TYPE_SENSOR:
                                if (_nbEncId.equals("nbBaseEnclosure"))
                                    return NLS.getString("config.location.sameBot");
                                return NLS.getString("config.location.samePod");

                            case TYPE_BASE_ENCLOSURE:
                                // A base enclosure has no parent to inherit from, so an unset
                                // value shows as an empty cell.
                                return null;
                        }
                    }

                    return value;
                }
                else
                    return null;
            }
        }
    }


    //------------------------------------------------------------------------
    // INNER CLASS: LocationSortedTableModel
    //------------------------------------------------------------------------
    private static class LocationSortedTableModel extends NBSortedTableModel
    {
        public LocationSortedTableModel(LocationTableModel model)
        {
            super(model);
        }

        /**
         * Puts location fields ahead of all others by checking f1 first; pairs of non-location
         * fields fall back to the superclass ordering.
         */
        protected int compareRows(int row1, int row2)
        {
            LocationData.Field f1 = (LocationData.Field) getWrappedModel().getValueAt(row1, 0);
            LocationData.Field f2 = (LocationData.Field) getWrappedModel().getValueAt(row2, 0);

            // Forced sort order
            if (f1.isLocation())
                return -1;
            else if (f2.isLocation())
                return 1;

            return super.compareRows(row1, row2);
        }
    }


    //------------------------------------------------------------------------
    // INNER CLASS: LocationTableCellRenderer
    //------------------------------------------------------------------------
    private static class LocationTableCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int col)
        {
            // Resets the font to plain before the bold check, because the renderer component is
            // reused for every cell.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            setFont(GuiUtils.FONT_PLAIN);

            if (value instanceof LocationData.Field)
            {
                LocationData.Field field = (LocationData.Field) value;

                // Location fields appear only in column 0, as Field objects, so only that cell of
                // the row is bold.
                if (field.isLocation())
                    setFont(GuiUtils.FONT_BOLD);
            }

            return this;
        }
    }

   @Override
    public boolean canBeSetToServer(int tab)
    {
        return false;
    }
   /**
    * Empties the tree before each load so a refresh does not stack a second base node under the
    * root.
    */
   @Override
    public void clearData()
    {
        DefaultMutableTreeNode rootNode = _tree.getRoot();

        rootNode.removeAllChildren();
        rootNode.removeFromParent();
        _tree.removeAll();
    }
   @Override
    public String getDialogTitle()
    {
        return title;
    }
   /**
    * The attribute and tab are not used; every target is read with a plain LocationRequester for
    * the given host.
    */
   @Override
    public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
    {
        return new LocationRequester(host);
    }
   @Override
    public Class getSetRequester(int tab)
    {
        return LocationWriteRequester.class;
    }
   /**
    * Builds the mass-config write from the same breadth-first walk as ok(), carrying _numTargets
    * so the request knows how many targets it serves. It returns a request even when nothing
    * changed.
    */
   @Override
    public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
    {
        LocationWriteRequester req = new LocationWriteRequester(data.getHost());
        req.setNumTargets(_numTargets);
        
        boolean hasChanged = false;

        // Add only the changed nodes
        Enumeration nodes = ((DefaultMutableTreeNode) _tree.getRoot().getChildAt(0)).breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            NbLocatable nbLoc = (NbLocatable) node.getUserObject();
            if (nbLoc.getLocationData().hasChanged())
            {
                hasChanged = true;
                req.add(nbLoc);
            }
        }

        return req;
    }
   /**
    * Dispatches on the request type. Loads always clear the tree first, so both the first load and
    * later refreshes rebuild it from scratch.
    */
   @Override
    public void requestFinished(Requester req, Throwable exception, boolean setVisible)
    {
        // If we have a refresh request, clear location data manually
        if (req instanceof LocationRequester)
        {
            clearData();
            handleLoad((LocationRequester) req, exception, setVisible);
        }
        else if (req instanceof LocationWriteRequester)
            handleSave((LocationWriteRequester) req, exception);
    }
   @Override
    public void setIsMassConfig()
    {
        this._isMassConfig = true;
    }
   @Override
    public void setNumTargets(int count)
    {
        this._numTargets = count;
    }
    @Override
    public void setPanelEnabled(boolean enabled)
    {
        
    }
    @Override
    public void setSampleHost(Host bot)
    {
        // Wraps the sample host so that ok() has a host to build its write request from.
        _botz = new AVBotz(bot);
    }
    @Override
    public void setToServer(Host[] server, int httpPort, int httpsPort)
    {
    }
    @Override
    public boolean supportsMassConfig()
    {
        return true;
    }
    /**
     * Returns true when hiding may go ahead. An unloaded, empty tree always allows it. If any
     * entry changed, the user is asked, and only a yes answer, which drops the edits, allows
     * hiding.
     */
    @Override
    public boolean willBecomeInvisible()
    {
        boolean hasChanged = false;

        DefaultMutableTreeNode rootNode = _tree.getRoot();
        // Guards the getChildAt(0) below, which needs a base node under the root.
        if(!rootNode.children().hasMoreElements())
            return true;
        
        // Check for unsaved changes
        Enumeration nodes = ((DefaultMutableTreeNode) _tree.getRoot().getChildAt(0)).breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            NbLocatable nbLoc = (NbLocatable) node.getUserObject();
            if (nbLoc.getLocationData().hasChanged())
                hasChanged = true;
        }

        if(hasChanged)
        {
            int rc = AlertDialog.ask(this, NLS.getString("config.location.notSaved"));
            
            if(rc == AlertDialog.YES_OPTION)
                return true;
            return false;
        }
        
        return true;
    }
    @Override
    public int getNumPanels()
    {
        return 1;
    }
    @Override
    public JPanel getPanelForTab(int tab)
    {
        return (JPanel)getContentPane();
    }
    /**
     * Drops every selected device that is not a Bot, then lets the parent pick from the rest and
     * reports setup as done.
     */
    @Override
    public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
    {
        // Only Bots support this mass config interface
        ArrayList<Device> eligibleDevices = new ArrayList<Device>();
        
        for (Device d : selectedDevices)
        {
            if (d instanceof Bot)
                eligibleDevices.add(d);
        }

        parent.panelSetupComplete(parent.getSelectedDevices(this, eligibleDevices, false, false), true);
    }
    @Override
    public ArrayList getTabTitles()
    {
        // This panel has no tabs, so the title list is empty; getNumPanels reports its single
        // panel.
        return new ArrayList();
    }
    @Override
    public boolean canAdd()
    {
        return false;
    }
    @Override
    public boolean canTest()
    {
        return false;
    }
    @Override
    public boolean canDelete()
    {
        return false;
    }
    @Override
    public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
    {
        return null;
    }
    @Override
    public boolean deleteAction(int tab, Object target)
    {
        return false;
    }
    @Override
    public void testAction(int tab, Object target)
    {
    }
    @Override
    public String[] getColumnNamesForTab(int tab)
    {
        return columnNames;
    }
    @Override
    public boolean isPanelOk()
    {
        return true;
    }
    @Override
    public void setMassConfigDialog(MassConfigDialog dialog)
    {
    }
    @Override
    public boolean tabSupportsMassConfig(int tab)
    {
        // Delegates to supportsMassConfig, so every tab index reports true.
        return supportsMassConfig();
    }
    @Override
    public boolean supportsServerBot()
    {
        return true;
    }
    @Override
    public void setPostOnlyMode(boolean postOnly)
    {
    }
    @Override
    public String getPanelKey()
    {
        return "nbc.config.location";
    }
}
