/*
 * Shows a panel for picking one source card and one or more target cards from the rack access card
 * list. The constructor builds two sorted tables, fills the source table from the
 * NbRackAccessCards value and registers event listeners. Selecting a source row refills the target
 * table with every other card. The OK button of the enclosing VariableEditDialog is enabled only
 * while both tables have a selection. Callers read the choice through getSourceCardEntry,
 * getTargetCardIds and includeAdminSwipe.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbRackAccessCards;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class RackAccessCopyPermissionsPanel extends VariableEditPanel
{
    private static final long serialVersionUID = 7284389714910993142L;
    private NBSortedTable _sourceCardTable;
    private NBSortedTableModel _sourceCardTableModel;
    private NBSortedTable _targetCardTable;
    private NBSortedTableModel _targetCardTableModel;
    private NbRackAccessCards _rackAccessCards;
    /**
     * Holds every card entry read from the variable, in list order, or stays null when no cards
     * object was given. The target table is refilled from it on each source selection, so it holds
     * the same StructType instances as the source model, which lets the target model remove the
     * selected source entry.
     */
    private List<StructType> _cardList;

    private JLabel _requireSwipeLabel;
    private JCheckBox _includeSwipeAttribute;

    public RackAccessCopyPermissionsPanel(Host host, NbRackAccessCards rackAccessCards)
    {
        super(host,
            NLS.getString("config.rackaccess.permissions"),
            NLS.getString("config.rackaccess.permissions.help"),
            "/com/calvator/plugins/config/images/cardconfig.png");
        
        _rackAccessCards = rackAccessCards;

        // Card List, source
        _sourceCardTable = new NBSortedTable(
                new CardTableModel());
        // Only one source row can be chosen, while the target table below allows several ranges of
        // rows.
        _sourceCardTable.setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        _sourceCardTable.setVisibleRowCount(20);
        _sourceCardTable.setColumnWidthPercentages(
                new float[] {0.5f, 0.5f});
        // Rows are read back through this sorted model, so a selected view row index maps to the
        // entry displayed there.
        _sourceCardTableModel = _sourceCardTable.getSortedModel();

        JScrollPane sourceScrollPane = new JScrollPane(_sourceCardTable);
        sourceScrollPane.setBorder(BorderFactory.createEmptyBorder(8, 10, 0, 10));
        
        // A single space rather than an empty string keeps the label at text height even when no
        // message is shown.
        _requireSwipeLabel = new JLabel(" ");
        _requireSwipeLabel.setHorizontalAlignment(JLabel.CENTER);
        _requireSwipeLabel.setFont(GuiUtils.FONT_ITALIC);

        JPanel sourcePanel = new JPanel(new BorderLayout(3, 3));
        sourcePanel.setBorder(BorderFactory.createTitledBorder(
            NLS.getString("config.rackaccess.card.source.title")));
        sourcePanel.add(sourceScrollPane, BorderLayout.CENTER);
        sourcePanel.add(_requireSwipeLabel, BorderLayout.SOUTH);

        // Card List, target
        _targetCardTable = new NBSortedTable(
                new CardTableModel());
        _targetCardTable.setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _targetCardTable.setVisibleRowCount(20);
        _targetCardTable.setColumnWidthPercentages(
                new float[] {0.5f, 0.5f});
        _targetCardTableModel = _targetCardTable.getSortedModel();

        JScrollPane targetScrollPane = new JScrollPane(_targetCardTable);
        targetScrollPane.setBorder(BorderFactory.createEmptyBorder(8, 10, 0, 10));
        
        JPanel targetPanel = new JPanel(new BorderLayout(3, 3));
        targetPanel.setBorder(BorderFactory.createTitledBorder(
            NLS.getString("config.rackaccess.card.target.title")));
        targetPanel.add(targetScrollPane, BorderLayout.CENTER);
        // A blank label like the source panel's keeps the two tables the same height side by side.
        targetPanel.add(new JLabel(" "), BorderLayout.SOUTH);

        JPanel listsPanel = new JPanel();
        listsPanel.setLayout(
            new BoxLayout(listsPanel, BoxLayout.X_AXIS));
        listsPanel.setBorder(null);
        listsPanel.add(sourcePanel);
        listsPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        listsPanel.add(targetPanel);

        _includeSwipeAttribute = new JCheckBox(
            NLS.getString("config.rackaccess.permissions.adminswipe"));
        
        setLayout(new BorderLayout());
        add(listsPanel, BorderLayout.CENTER);
        add(_includeSwipeAttribute, BorderLayout.SOUTH);
        
        initCardList();
        // Registers this panel's listeners through EventInitializer; the handler methods at the
        // end of the class have no callers inside the class.
        EventInitializer.addEventListeners(this);
    }

    /**
     * With a null cards object both tables keep their contents and _cardList stays null; a value
     * that is not a StructListType gives an empty list and an empty source table.
     */
    private void initCardList()
    {
        if(_rackAccessCards != null)
        {
            _sourceCardTableModel.clear();
            _targetCardTableModel.clear();
            
            _cardList = new ArrayList<StructType>();
            Object val = _rackAccessCards.getValue();
            if(val instanceof StructListType)
            {
                StructListType structList = (StructListType) val;
                for(int i = 0; i < structList.size(); i++)
                {
                    StructType entry = structList.get(i);
                    _cardList.add(entry);
                }
            }
            _sourceCardTableModel.addAll(_cardList);
        }
    }

    /**
     * Returns the entry at the selected source row, or null when no row is selected.
     */
    public StructType getSourceCardEntry()
    {
        String source = null;
        StructType source_card = null;
        int row = _sourceCardTable.getSelectedRow();
        if(row >= 0)
        {
            source_card = (StructType)_sourceCardTableModel.get(row); 
        }
        return source_card; 
    }

    @Override
    public void load()
    {
        // Disabled first, so the button stays off when there are no cards and no selection event
        // follows.
        enableOkButton(false);
        // Selecting the first row fires the source table event, which fills the target list. With
        // no cards, nothing is selected.
        if(_sourceCardTable.getRowCount() > 0)
            _sourceCardTable.setRowSelectionInterval(0, 0);
        super.load();
    }

    /**
     * Has no effect unless the panel sits inside a VariableEditDialog, so calls made before the
     * panel is placed in one change nothing.
     */
    private void enableOkButton(boolean v)
    {
        Dialog dialog = GuiUtils.findParentDialog(this);
        if(dialog != null && dialog instanceof VariableEditDialog)
        {
            ((VariableEditDialog)dialog).setOkEnabled(v);
        }        
    }

    /**
     * Collects the entries of all selected target rows in selection order, skipping null entries;
     * returns an empty list when nothing is selected.
     */
    public List<StructType> getTargetCardIds()
    {
        List<StructType> targets = new ArrayList<StructType>();
        int[] rows = _targetCardTable.getSelectedRows();
        for(int i = 0; i < rows.length; i++)
        {
            StructType target_card = (StructType) _targetCardTableModel.get(rows[i]);
            if(target_card != null)
                targets.add(target_card);
        }
        
        return targets;
    }

    public boolean includeAdminSwipe()
    {
        return _includeSwipeAttribute.isSelected();
    }
    
    /**
     * Shows each card struct as two columns, the nbCardId string and the localized nbUsername
     * string.
     */
    private class CardTableModel extends NBTableModel
    {
        public CardTableModel()
        {
            super(new String[] {
                NLS.getString("config.rackaccess.card.info.id"),
                NLS.getString("config.rackaccess.user.info.name")
            });
        }
        
        @Override
        public Object getValueAt(int row, int col)
        {
            Object val = null;
            StructType cardEntry = (StructType) get(row);
            switch(col)
            {
                case 0: // Card id
                    val = cardEntry.getString("nbCardId");
                    break;
                    
                case 1: // User name
                    val = cardEntry.getNlsString("nbUsername");
                    break;
            }
            return val;
        }
    }

    /**
     * The target table is cleared for every event type, so it is filled again only for SELECT,
     * POPUP and OPEN.
     */
    private void _sourceCardTable_nbTableEvent(NBTable.Event ev)
    {
        _targetCardTableModel.clear();
        if(ev.getType() == NBTable.Event.SELECT
            || ev.getType() == NBTable.Event.POPUP
            || ev.getType() == NBTable.Event.OPEN)
        {
            enableOkButton(
                (_sourceCardTable.getSelectedRow() >= 0)
                && (_targetCardTable.getSelectedRow() >= 0)
                );
            
            StructType entry = (StructType) _sourceCardTableModel.get(_sourceCardTable.getSelectedRow());
            
            // A privilege value of 3000 shows the text of config.rackaccess.card.info.admin under
            // the source table; any other value blanks the label.
            if(entry.getUInt32("nbAccessPrivilege") == 3000L)
            {
                _requireSwipeLabel.setText(
                    NLS.getString("config.rackaccess.card.info.admin"));
            }
            else
            {
                _requireSwipeLabel.setText(" ");
            }
            
            // Adding all cards and then removing the source leaves every other card, for example
            // cards A, B and C with B selected gives targets A and C.
            _targetCardTableModel.addAll(_cardList);
            _targetCardTableModel.remove(entry);
        }
    }

    /**
     * Any target table event recomputes the OK button from both selections.
     */
    private void _targetCardTable_nbTableEvent(NBTable.Event ev)
    {
        enableOkButton(
            _sourceCardTable.getSelectedRow() >= 0
            && _targetCardTable.getSelectedRow() >= 0);        
    }
}
