/*
 * A panel listing registered rack access cards in a sortable single-selection table. Below the
 * table are a read-only detail form and add, update and remove buttons. loadRackAccessCards fills
 * the table from an NbRackAccessCards value and restores the previous selection by card id.
 * Selecting a row refreshes the detail form and asks the owning dialog to show the assigned doors.
 * Add and update open a RackAccessCardEditPanel whose OK action writes to both the card set and
 * the table model and then reports the change to the owning dialog. After changes, the count label
 * is refreshed, and the add button is disabled with a limit warning once the row count reaches the
 * set's maximum.
 */
package com.calvator.plugins.config;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbRackAccessCards;
import com.calvator.parser.variable.NbRackAccessUnregisteredCard;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class RackAccessCardTablePanel extends JPanel
{
    ConfigRackAccessDialog _configDialog;
    /**
     * Null until loadRackAccessCards receives a non-null set or the first confirmed add creates
     * one. The edit and remove handlers dereference it without a check.
     */
    private NbRackAccessCards _rackAccessCards;
    /**
     * Ids of cards that are not registered. addNewCard adds them to the duplicate list given to
     * the edit panel, so a new card whose id matches one of them fails verify.
     */
    private List<String> _unregisteredCardsList;

    private NBSortedTable _cardTable;
    /**
     * Row reads, inserts, removals and row translation all go through this sorted model taken from
     * the table, not through the CardTableModel instance passed in.
     */
    private NBSortedTableModel _cardTableModel;
    private NBButton _addCardButton;
    private NBButton _editCardButton;
    private NBButton _removeCardButton;

    private JLabel _cardCountLabel;
    private JLabel _cardLimitLabel;

    /**
     * The detail fields and the checkbox are never made editable or enabled in this class. They
     * only mirror the selected card, and changes are made through the edit dialog.
     */
    private NBTextField _cardIdText;
    private NBTextField _userNameText;
    private NBTextField _descText;
    private JCheckBox _adminSwipeCheckbox;

    /**
     * The private button and table handler methods further down are not called anywhere in this
     * class. They are reached through the listeners registered at the end of this constructor.
     */
    public RackAccessCardTablePanel(ConfigRackAccessDialog configDialog)
    {
        setLayout(new BorderLayout());
        _configDialog = configDialog;
        _unregisteredCardsList = new ArrayList<String>();

        _cardTable = new NBSortedTable(new CardTableModel());
        _cardTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _cardTable.setVisibleRowCount(10);
        // Percentages for the two columns, card id and user name.
        _cardTable.setColumnWidthPercentages(new float [] { 0.15f, 0.25f });

        _cardTableModel = _cardTable.getSortedModel();

        _cardCountLabel = new JLabel();
        _cardLimitLabel = GuiUtils.createBoldLabel(NLS.getString("config.rackaccess.card.limit"));
        _cardLimitLabel.setForeground(Color.RED);
        _cardLimitLabel.setVisible(false);

        _userNameText = new NBTextField();
        _descText = new NBTextField();
        // Only the width is fixed at 210. The field keeps its own preferred height.
        _descText.setPreferredSize(new Dimension(210, _descText.getPreferredSize().height));

        _cardIdText = new NBTextField();
        _adminSwipeCheckbox = new JCheckBox(NLS.getString("config.rackaccess.card.info.admin"));

        // Card/user info panel
        FormPanel cardFieldsPanel = new FormPanel();
        cardFieldsPanel.setBorder(BorderFactory.createTitledBorder(NLS.getString("config.rackaccess.card.info.title")));

        cardFieldsPanel.addRow(NLS.getString("config.rackaccess.card.info.id"), _cardIdText, true);
        cardFieldsPanel.addRow(NLS.getString("config.rackaccess.user.info.name"), _userNameText, true);
        cardFieldsPanel.addRow(NLS.getString("config.rackaccess.user.info.desc"), _descText, true);
        cardFieldsPanel.addRow("", _adminSwipeCheckbox, false);

        // Buttons panel
        _addCardButton = new NBButton(NLS.getString("config.rackaccess.addCard"));
        // Add starts disabled. Only a later card count check against the set's maximum enables it.
        _addCardButton.setEnabled(false);
        _editCardButton = new NBButton(NLS.getString("config.rackaccess.updateCard"));
        _removeCardButton = new NBButton(NLS.getString("config.rackaccess.removeCard"));
        GuiUtils.setButtonsToSameWidth(new NBButton[] {_addCardButton, _editCardButton, _removeCardButton});

        JPanel cardButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cardButtonsPanel.setBorder(null);
        cardButtonsPanel.add(_addCardButton);
        cardButtonsPanel.add(_editCardButton);
        cardButtonsPanel.add(_removeCardButton);

        cardFieldsPanel.addSeparator("");
        cardFieldsPanel.addRow(cardButtonsPanel, true);

        FormPanel cardInfoPanel = new FormPanel();
        cardInfoPanel.setBorder(null);
        // Count row. The limit label sits at the end of it and stays hidden until the maximum is
        // reached.
        cardInfoPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("config.rackaccess.card.count")), _cardCountLabel, new JLabel(), _cardLimitLabel);
        cardInfoPanel.addRow(cardFieldsPanel, true);

        add(new JScrollPane(_cardTable), BorderLayout.CENTER);
        add(cardInfoPanel, BorderLayout.SOUTH);

        // Initialize edit panel
        initCardInfoFields();

        // Register added listeners
        EventInitializer.addEventListeners(this);
    }

    public void dispose()
    {
        removeAll();
        super.removeAll();
    }

    @SuppressWarnings("unchecked")
    protected void loadRackAccessCards(NbRackAccessCards cards)
    {
        // The selection is read before the model is cleared, so that the same card can be found
        // again by id afterwards. Because the table is sorted, that card may end up on a different
        // row.
        StructType card = getSelectedCard();
        // A null argument keeps the current rows and set, but the count and the add button state
        // are still refreshed below.
        if (cards != null)
        {
            _cardTableModel.clear();

            _rackAccessCards = cards;

            Object val = cards.getValue();
            // Only a StructListType value adds rows. Any other value leaves the table empty after
            // the clear.
            if (val instanceof StructListType)
            {
                 StructListType structList = (StructListType)val;
                 _cardTableModel.addAll(structList.getList());
            }
        }

        // update card count
        _cardCountLabel.setText(_cardTableModel.getRowCount() + "");

        // Skipped while no set has ever been loaded. For example, with a maximum of 50, 49 rows
        // keep add enabled, while 50 rows disable it and show the limit label.
        if (_rackAccessCards != null)
        {
            // enable/disable the add card button based on the card count
            _addCardButton.setEnabled(_cardTableModel.getRowCount() < _rackAccessCards.getMaxCards());

            // display a message when the card limit is reached
            _cardLimitLabel.setVisible(!_addCardButton.isEnabled());
        }

        if (card != null)
        {
            String cardId = card.getString("nbCardId");
            for (int i=0; i<_cardTableModel.getRowCount(); i++)
            {
                StructType current_row = (StructType)_cardTableModel.get(i);
                // Matches on card id rather than object identity, because the reloaded set holds
                // new struct objects.
                if (current_row.getString("nbCardId").equals(cardId))
                {
                    _cardTable.setRowSelectionInterval(i, i);
                    break;
                }
            }
        }
    }

    /**
     * Replaces the stored ids rather than appending to them, and keeps only each card's id.
     */
    protected void loadUnregisteredCards(List<NbRackAccessUnregisteredCard> cardList)
    {
        _unregisteredCardsList.clear();

        for (int i=0; i<cardList.size(); i++)
        {
            NbRackAccessUnregisteredCard card = cardList.get(i);
            _unregisteredCardsList.add(card.getCardId());
        }
    }

    /**
     * Blanks and locks the detail form and disables update and remove, which is the state for no
     * selection. The add button is left as it was.
     */
    private void initCardInfoFields()
    {
        _cardIdText.setText("");
        _cardIdText.setEditable(false);

        _userNameText.setText("");
        _userNameText.setEditable(false);

        _descText.setText("");
        _descText.setEditable(false);

        _adminSwipeCheckbox.setSelected(false);
        _adminSwipeCheckbox.setEnabled(false);

        _editCardButton.setEnabled(false);
        _removeCardButton.setEnabled(false);
    }

    protected NbRackAccessCards getRackAccessCards()
    {
        return _rackAccessCards;
    }

    /**
     * Returns null when nothing is selected, because getSelectedRow gives -1 in that case.
     */
    protected StructType getSelectedCard()
    {
        StructType card = null;
        int row = _cardTable.getSelectedRow();

        if (row >= 0)
        {
            card = (StructType)_cardTableModel.get(row);
        }

        return card;
    }

    /**
     * Selects the first card in the list (if there is one)
     */
    protected void selectFirstCard()
    {
        if (_cardTableModel.getRowCount() > 0)
        {
            _cardTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Opens the edit panel against the registered ids plus the unregistered ones, so a new id
     * matching either list fails verify. A non-null cardEntry opens the panel in edit mode
     * instead, which locks the id and skips that check. The return value is whatever panel.isOk
     * reports once showDialog returns.
     */
    protected boolean addNewCard(StructType cardEntry)
    {
        List<String> existing_card_list = new ArrayList<String>();
        if (_rackAccessCards != null)
        {
            existing_card_list = _rackAccessCards.getCardIdList();
        }

        existing_card_list.addAll(_unregisteredCardsList);

        final RackAccessCardEditPanel panel = new RackAccessCardEditPanel(cardEntry, existing_card_list, _configDialog.getCardMask());
        Runnable okRunnner = new Runnable()
        {
            @Override
            public void run()
            {
                // A fresh struct is built from the panel getters, so the stored id is upper-cased
                // and trimmed, and the privilege is 1000 or 3000.
                StructType newStructEntry = new StructType();
                newStructEntry.putString("nbCardId", panel.getCardId());
                newStructEntry.putNlsString("nbUsername", panel.getUsername());
                newStructEntry.putString("nbDesc", panel.getDescription());
                newStructEntry.putUInt32("nbAccessPrivilege", panel.getAccessValue());

                // Covers an add made before any card set was loaded.
                if (_rackAccessCards == null)
                {
                    _rackAccessCards = new NbRackAccessCards();
                }

                // The row is captured before the insert. After a successful add, that index is
                // passed through getTranslatedRow to choose the row to select. With nothing
                // selected, row 0 is chosen instead.
                int row = _cardTable.getSelectedRow();

                // When the set refuses the card, the table is left unchanged and nothing is
                // logged, but the count and limit state are still refreshed.
                if (_rackAccessCards.addCard(newStructEntry))
                {
                    _cardTableModel.add(newStructEntry);

                    // select the added card
                    if (row >= 0)
                    {
                        row = _cardTableModel.getTranslatedRow(row);
                    }
                    else
                    {
                        row = 0;
                    }

                    _cardTable.setRowSelectionInterval(row, row);

                    // Update and log changes made to card list
                    _configDialog.updateChangesMade(null, panel.getCardId(), "CARD-ADD",
                        NLS.getString("config.rackaccess.elog.registercard", panel.getCardId(), panel.getUsername()));
                }

                // update card count
                _cardCountLabel.setText(_cardTableModel.getRowCount() + "");

                // update add card button status
                _addCardButton.setEnabled(_cardTableModel.getRowCount() < _rackAccessCards.getMaxCards());

                // enable/disable the message based on the add card status
                _cardLimitLabel.setVisible(!_addCardButton.isEnabled());

            }
        };

        panel.showDialog(RackAccessCardTablePanel.this, okRunnner);
        return panel.isOk();
    }

    private void _addCardButton_actionPerformed(ActionEvent ev)
    {
        addNewCard(null);
    }

    private void _editCardButton_actionPerformed(ActionEvent ev)
    {
        // The update button is enabled only by reloadCardInfo after it finds a selection, so the
        // card here comes from a selected row. The panel skips the duplicate check in edit mode,
        // so the id list has no effect.
        final StructType card = getSelectedCard();

        final RackAccessCardEditPanel panel = new RackAccessCardEditPanel(card, _rackAccessCards.getCardIdList(), _configDialog.getCardMask());
        Runnable okRunnner = new Runnable()
        {
            @Override
            public void run()
            {
                // The id field is locked, so only the name, description or privilege can differ.
                // If none differ, nothing is written or logged. The privilege comparison is long
                // against int: for example, 3000 stored and 1000 chosen marks a change.
                boolean hasChanged = false;

                // check if the name/description/access has changed
                String orig_user = card.getString("nbUsername");
                String orig_desc = card.getString("nbDesc");
                long orig_access = card.getUInt32("nbAccessPrivilege");

                if (!orig_user.equals(panel.getUsername()) || !orig_desc.equals(panel.getDescription())
                    || orig_access != panel.getAccessValue())
                {
                    hasChanged = true;
                }

                if (hasChanged)
                {
                    // card is the object held in the table model, and getValueAt reads it, so the
                    // row shows the new name. setInfoByCardId applies the same values to the set
                    // by id.
                    card.putNlsString("nbUsername", panel.getUsername());
                    card.putString("nbDesc", panel.getDescription());
                    card.putUInt32("nbAccessPrivilege", panel.getAccessValue());

                     _rackAccessCards.setInfoByCardId(card.getString("nbCardId"), panel.getUsername(),
                        panel.getDescription(), panel.getAccessValue());

                    // update the edit panel
                    _userNameText.setText(card.getNlsString("nbUsername"));
                    _descText.setText(card.getString("nbDesc"));
                     _adminSwipeCheckbox.setSelected(card.getUInt32("nbAccessPrivilege") == 3000L);

                     // Log changes made to card info
                    _configDialog.updateChangesMade(null, panel.getCardId(), "CARD-EDIT",
                        NLS.getString("config.rackaccess.elog.editcard", panel.getCardId(), panel.getUsername()));
                }
            }
        };

        panel.showDialog(this, okRunnner);
    }

    private void _removeCardButton_actionPerformed(ActionEvent ev)
    {
        // 2 marks that no answer has been collected yet. The plain confirmation below is shown
        // only while rc still holds it.
        int rc = 2;

        StructType card = getSelectedCard();
        if (card != null)
        {
            String cardId = card.getString("nbCardId");

            NbSensor lock = _configDialog.checkCardInUse(cardId);
            if (lock != null)
            {
                NbEnclosure enclosure = _configDialog.findEnclosureFromSensor(lock);
                rc = AlertDialog.remove(this, NLS.getString("config.rackaccess.alert.error.removeCardInUse",
                    lock.getLabel(), enclosure.getLabel()));

                // Any answer to the in-use prompt other than YES_OPTION returns before anything is
                // removed, counted or logged.
                if (rc != AlertDialog.YES_OPTION)
                {
                    return; // cancel remove card action because of card in use
                }
            }

            if (rc == 2)    // card not in use, confirm the removal
            {
                rc = AlertDialog.remove(this, NLS.getString("config.rackaccess.alert.removeCard"));
            }

            // The row and the owning dialog's record are removed only when the user confirms and
            // the set actually removes the id.
            if (rc == AlertDialog.YES_OPTION && _rackAccessCards.removeCard(cardId))
            {
                _cardTableModel.remove(card);
                _configDialog.removeCard(cardId);

                // select another card in the list
                if (_cardTableModel.getRowCount() > 0)
                {
                    // With rows left, the first row is selected. When the table is empty, the form
                    // is cleared and the door display is refreshed here instead.
                    _cardTable.setRowSelectionInterval(0, 0);
                }
                else
                {
                    initCardInfoFields();

                    _configDialog.displayAssignedDoors();
                }

                // Log changes made to card info
                _configDialog.updateChangesMade(null, cardId, "CARD-REMOVE",
                    NLS.getString("config.rackaccess.elog.removecard", cardId, card.getNlsString("nbUsername")));
            }

            // update card count
            _cardCountLabel.setText(_cardTableModel.getRowCount() + "");

            // enable/disable the add card button based on the card count
            _addCardButton.setEnabled(_cardTableModel.getRowCount() < _rackAccessCards.getMaxCards());

             // display a message when the card limit is reached
            _cardLimitLabel.setVisible(!_addCardButton.isEnabled());
        }
    }

    /**
     * Copies the selected card into the read-only form and enables update and remove. With no
     * selection nothing changes, so the callers clear the form first.
     */
    protected void reloadCardInfo()
    {
        StructType card = getSelectedCard();
        if (card != null)
        {
            _cardIdText.setText(card.getString("nbCardId"));
            _userNameText.setText(card.getNlsString("nbUsername"));
            _descText.setText(card.getString("nbDesc"));
            // A privilege of 3000 is shown as admin, matching the value that
            // RackAccessCardEditPanel.getAccessValue writes.
            _adminSwipeCheckbox.setSelected(card.getUInt32("nbAccessPrivilege") == 3000L);

            _editCardButton.setEnabled(true);
            _removeCardButton.setEnabled(true);
        }
    }

    private void _cardTable_nbTableEvent(NBTable.Event ev)
    {
        // Select and deselect events both clear the form first, so a deselect leaves it blank with
        // update and remove disabled. Other event types are ignored.
        if (ev.getType() == NBTable.Event.SELECT || ev.getType() == NBTable.Event.NOSELECT)
        {
            initCardInfoFields();

            reloadCardInfo();
            _configDialog.displayAssignedDoors();
        }
    }

    /**
     * Rows are StructType cards. Column 0 shows the card id, column 1 the user name, and any other
     * column an empty string.
     */
    private class CardTableModel extends NBTableModel
    {
        public CardTableModel()
        {
            super(new String [] {
                NLS.getString("config.rackaccess.card.info.id"),
                NLS.getString("config.rackaccess.user.info.name"),
            });
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            String val = "";
            StructType entry = (StructType)get(row);

            switch (col)
            {
                case 0:
                    val = entry.getString("nbCardId");
                    break;

                case 1:
                    val = entry.getNlsString("nbUsername");
                    break;

                default:
                    break;
            }

            return val;
        }
    }
}
