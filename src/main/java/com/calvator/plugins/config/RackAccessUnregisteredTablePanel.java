/*
 * Lists cards reported as unregistered and lets the user register one, remove one or remove all.
 * loadUnregisteredCards merges a new card list into the sorted table while keeping the selection,
 * and refreshTable sets the buttons and the card limit label. Three id lists are shared:
 * _unregisteredCardsList holds ids already added to the table, _removedCardsList holds ids
 * registered or marked removed, and _invalidCardsList holds ids whose card id does not fit the
 * dialog's card mask. The cell renderer reads the last two to show status text, and the dialog
 * reads the removed list through getRemovedCardsList and then calls resetRemovedCards.
 */
package com.calvator.plugins.config;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbRackAccessCards;
import com.calvator.parser.variable.NbRackAccessUnregisteredCard;
import com.calvator.util.NBConstants;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

public class RackAccessUnregisteredTablePanel extends JPanel
{
    /**
     * Supplies the registered card list, the card mask and the card limit, and handles adding
     * cards and recording changes.
     */
    ConfigRackAccessDialog _configDialog;

    private NBSortedTable _cardTable;
    private NBSortedTableModel _cardTableModel;
    private JLabel _cardLimitLabel;

    private NBButton _registerButton;
    private NBButton _removeButton;
    private NBButton _removeAllButton;
    
    /**
     * Ids already put in the table, so a later load does not add the same card again.
     */
    private List<String> _unregisteredCardsList;
    /**
     * Ids that were registered or marked removed; their rows stay visible with a removed status
     * until resetRemovedCards drops them.
     */
    private List<String> _removedCardsList;
    /**
     * Ids whose card id failed the mask check; nothing in this class removes entries from it.
     */
    private List<String> _invalidCardsList;
    
    /**
     * Stays null until setLocaleSettings is called, and timestamps then use the default format.
     */
    private NbLocaleSettings _locale;
    
    public RackAccessUnregisteredTablePanel(ConfigRackAccessDialog configDialog)
    {
        setLayout(new BorderLayout());
        _configDialog = configDialog;
        _unregisteredCardsList = new ArrayList<String>();
        _removedCardsList = new ArrayList<String>();
        _invalidCardsList = new ArrayList<String>();
        
        _cardTable = new NBSortedTable(
                new UnregisteredTableModel());
        _cardTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _cardTable.setVisibleRowCount(10);
        _cardTable.setColumnWidthPercentages(
            new float[] {0.15f, 0.25f});
        _cardTable.setDefaultRenderer(Object.class,
                new UnregisteredTableCellRenderer());
        _cardTableModel = _cardTable.getSortedModel();
        
        // card buttons
        _registerButton = new NBButton(
            NLS.getString("config.rackaccess.registerCard"));
        _registerButton.setEnabled(false);
        _removeButton = new NBButton(
            NLS.getString("config.rackaccess.removeCard"));
        _removeButton.setEnabled(false);
        _removeAllButton = new NBButton(
            NLS.getString("config.rackaccess.removeAllCards"));
        _removeAllButton.setEnabled(false);
        GuiUtils.setButtonsToSameWidth(new NBButton[] {_registerButton, _removeButton,
            _removeAllButton});
        JPanel cardButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        cardButtonsPanel.setBorder(null);
        cardButtonsPanel.add(_registerButton);
        cardButtonsPanel.add(_removeButton);
        cardButtonsPanel.add(_removeAllButton);
        
        // add error label for reaching card limit
        _cardLimitLabel = GuiUtils.createBoldLabel("");
        _cardLimitLabel.setForeground(Color.RED);
        _cardLimitLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        // lay out buttons
        FormPanel button_panel = new FormPanel();
        button_panel.setBorder(null);
        button_panel.addRow(cardButtonsPanel, true);
        button_panel.addRow(_cardLimitLabel, true);
        
        // lay out components
        add(new JScrollPane(_cardTable), BorderLayout.CENTER);
        add(button_panel, BorderLayout.SOUTH);
        
        EventInitializer.addEventListeners(this);
    }
    
    public void dispose()
    {
        removeAll();
        super.removeAll();
    }
    
    /**
     * Stores the localized timestamp setting for
     * use when displaying the timestamp in the 
     * table.
     * 
     * @param locale the NbLocaleSettings object
     */
    protected void setLocaleSettings(NbLocaleSettings locale)
    {
        _locale = locale;
    }
    
    /**
     * Loads the list of unregistered cards 
     * 
     * @param cardList the list of unregistered cards
     */
    protected void loadUnregisteredCards(List<NbRackAccessUnregisteredCard> cardList)
    {
        NbRackAccessUnregisteredCard selected_card = null;
        
        // The selected card is remembered so its row can be selected again after the table
        // contents change.
        int selected_row = _cardTable.getSelectedRow();
        if(selected_row >= 0)
            selected_card = (NbRackAccessUnregisteredCard) _cardTableModel.get(selected_row);
            
        for(int i = 0; i < cardList.size(); i++)
        {
            NbRackAccessUnregisteredCard unregistered_card = cardList.get(i);
            
            List<String> registered_cards_list = _configDialog.getRackAccessCards().getCardIdList();
            // A card id that is now registered is recorded as removed and its row is dropped.
            if(registered_cards_list.contains(unregistered_card.getCardId()))
            {
                _removedCardsList.add(unregistered_card.getId());
                _cardTableModel.remove(unregistered_card);
            }
            else
            {
                // Ids seen before or already marked removed are not added again, so a removed card
                // stays out until resetRemovedCards clears the list.
                if(!_unregisteredCardsList.contains(unregistered_card.getId())
                        && !_removedCardsList.contains(unregistered_card.getId()))
                {
                    _unregisteredCardsList.add(unregistered_card.getId());
                    
                    if(!_cardTableModel.contains(unregistered_card))
                        _cardTableModel.add(unregistered_card);
                }
                
                // Any exception from setting the mask is ignored; the check below runs only when a
                // mask ended up set, with '0' as the placeholder.
                MaskFormatter mask_formatter = new MaskFormatter();
                try
                {
                    mask_formatter.setMask(_configDialog.getCardMask());
                    mask_formatter.setPlaceholderCharacter('0');
                }
                catch(Exception ex)
                {
                }
                
                if(mask_formatter.getMask() != null)
                {
                    try
                    {
                        // valueToString throws ParseException when the card id does not fit the
                        // mask; such ids are recorded once as invalid, which keeps the register
                        // button disabled for that row.
                        mask_formatter.valueToString(unregistered_card.getCardId());
                    }
                    catch(ParseException ex)
                    {
                        if(!_invalidCardsList.contains(unregistered_card.getId()))
                            _invalidCardsList.add(unregistered_card.getId());
                    }
                }
            }
        }
        
        if(selected_card != null)
        {
            // The saved card is found again with equals, since sorting or removals may have moved
            // it to another row.
            for(int i = 0; i < _cardTableModel.getRowCount(); i++)
            {
                if(selected_card.equals(_cardTableModel.get(i)))
                {
                    _cardTable.setRowSelectionInterval(i, i);
                    break;    
                }
            }
        }
        
        refreshTable();
    }
    
    /**
     * Returns the list of removed cards.
     * 
     * @return the list of removed cards
     */
    protected List<String> getRemovedCardsList()
    {
        return _removedCardsList;
    }
    
    /**
     * Reset the list of removed Cards. 
     */
    protected void resetRemovedCards()
    {
        // Clearing the seen ids lets the next load add the remaining cards again, while the
        // contains check there keeps rows from doubling.
        _unregisteredCardsList.clear();

        for(int i = 0; i < _cardTableModel.size(); i++)
        {
            NbRackAccessUnregisteredCard unregistered_card = 
                (NbRackAccessUnregisteredCard) _cardTableModel.get(i);
            
            if(_removedCardsList.contains(unregistered_card.getId()))
            {
                _removedCardsList.remove(unregistered_card.getId());
                _cardTableModel.remove(i);
                // Stepping back one index checks the row that moved into this slot; for rows X
                // (removed) and Y, X is removed at index 0 and Y is then checked at index 0.
                i--;
            }
        }
        _removedCardsList.clear();
    }

    /**
     * Updates the state of the edit buttons and card limit 
     * label.
     */
    private void refreshTable()
    {
        // Check to see if the current card can be registered
        int row = _cardTable.getSelectedRow();
        // Register needs a selected row whose card is not invalid, and the registered cards must
        // be below their limit.
        boolean enable_register = true;
        if(row >= 0)
        {
            NbRackAccessUnregisteredCard card = 
                (NbRackAccessUnregisteredCard) _cardTableModel.get(row);
            if(card == null || _invalidCardsList.contains(card.getId()))
            enable_register = false;
        }
        else
        {
            enable_register = false;
        }
        
        // Check to see if the card limit has been reached
        NbRackAccessCards registered_cards = _configDialog.getRackAccessCards();
        // When the count reaches the maximum, for example 10 of 10, the limit message is shown and
        // register stays disabled even with a valid selection.
        if(registered_cards.getCardCount() >= registered_cards.getMaxCards())
        {
            _cardLimitLabel.setText(NLS.getString("config.rackaccess.card.limit"));
            enable_register = false;
        }
        else
        {
            _cardLimitLabel.setText("");
        }
        
        // Enable/Disable buttons
        _registerButton.setEnabled(enable_register);
        // Remove needs a selected row, and remove all needs at least one row.
        _removeButton.setEnabled(row >= 0);
        _removeAllButton.setEnabled(_cardTableModel.getRowCount() > 0);
    }

    /**
     * Shows each unregistered card as its card id and its last update time.
     */
    private class UnregisteredTableModel extends NBTableModel
    {
        public UnregisteredTableModel()
        {
            super(new String[] {
                NLS.getString("config.rackaccess.card.info.id"),
                NLS.getString("config.rackaccess.timestamp")
            });
        }

        public Object getValueAt(int row, int col)
        {
            String val = "";
            // A row index past the end gives an empty string instead of reading a missing entry.
            if(row < getRowCount())
            {
                NbRackAccessUnregisteredCard card = (NbRackAccessUnregisteredCard) get(row);
                switch(col)
                {
                    case 0: // Card id
                        String id = card.getId();
                        // The id prefix is cut off by its length without checking that it matches,
                        // so an id such as nbRackAccessUnregisteredCard_1234 shows as 1234.
                        String card_id = id.substring(
                                "nbRackAccessUnregisteredCard_".length(), id.length());
                        val = card_id;
                        break;
                    case 1: // Activity timestamp
                        long time = card.getUpdateTimestamp();
                        
                        if(_locale != null)
                        {
                            // Formats the time with a short date and long time in the locale's
                            // language and time zone.
                            DateFormat df = DateFormat.getDateTimeInstance(
                                DateFormat.SHORT, DateFormat.LONG,
                                new Locale(_locale.getLanguage()));
                            df.setTimeZone(TimeZone.getTimeZone(_locale.getTimeZone()));
                            
                            val = df.format(time);
                        }
                        else    // just use the default
                        {
                            val = NBConstants.DATE_TIME_FORMAT.format(new Date(time));
                        }
                        break;
                }
            }
            return val;
        }
    }

    /**
     * Draws removed and invalid cards in italic error color and shows their status in the
     * timestamp column.
     */
    private class UnregisteredTableCellRenderer extends NBTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected, boolean hasFocus, int row, int col)
        {
            super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, col);
    
            // Font and color are reset on every call because the renderer component is reused for
            // all cells.
            setFont(GuiUtils.FONT_PLAIN);
            setForeground(Color.BLACK);
    
            NbRackAccessUnregisteredCard card = 
                (NbRackAccessUnregisteredCard) _cardTableModel.get(row);
    
            if(card != null)
            {
                // A removed status takes precedence over an invalid one when an id is in both
                // lists.
                if(_removedCardsList.contains(card.getId()))
                {
                    setFont(GuiUtils.FONT_ITALIC);
                    setForeground(GuiUtils.COLOR_ERROR);
                    if(col == 1)
                    {
                        setText(NLS.getString("config.rackaccess.card.unregistered.removed"));
                    }
                }
                else if(_invalidCardsList.contains(card.getId()))
                {
                    setFont(GuiUtils.FONT_ITALIC);
                    setForeground(GuiUtils.COLOR_ERROR);
                    if(col == 1)
                    {
                        setText(NLS.getString(
                            "config.rackaccess.card.unregistered.invalid"));
                    }
                }
            }
    
            return this;
        }
    }       


    private void _cardTable_nbTableEvent(NBTable.Event ev)
    {
        // Selection changes recompute the button states and the card limit label.
        if(ev.getType() == NBTable.Event.SELECT || ev.getType() == NBTable.Event.NOSELECT)
            refreshTable();
    }

    private void _registerButton_actionPerformed(ActionEvent ev)
    {
        Object row_obj = _cardTableModel.get(_cardTable.getSelectedRow());
        if(row_obj != null && row_obj instanceof NbRackAccessUnregisteredCard)
        {
            NbRackAccessUnregisteredCard unregistered_card = 
                (NbRackAccessUnregisteredCard) row_obj;

            List<String> registered_cards_list = _configDialog.getRackAccessCards().getCardIdList();
            // When the card id is already registered, an error is shown and the row is still
            // marked removed; when addNewCard returns false the row stays unchanged.
            if(registered_cards_list.contains(unregistered_card.getCardId()))
                AlertDialog.error(
                    _configDialog,
                    NLS.getString("config.rackaccess.alert.error.registered",
                        unregistered_card.getCardId()),
                    NLS.getString("config.rackaccess.alert.error.registered.info"));
            else if(!_configDialog.addNewCard(unregistered_card.getCardId()))
                return;

            _removedCardsList.add(unregistered_card.getId());
            _cardTableModel.remove(unregistered_card);
            refreshTable();
        }
    }

    private void _removeButton_actionPerformed(ActionEvent ev)
    {
        Object row_obj = _cardTableModel.get(_cardTable.getSelectedRow());
        if(row_obj != null && row_obj instanceof NbRackAccessUnregisteredCard)
        {
            NbRackAccessUnregisteredCard card = (NbRackAccessUnregisteredCard) row_obj;
            int rc = AlertDialog.remove(this,
                    NLS.getString("config.rackaccess.alert.unregistered.remove",
                            card.getCardId()));

            if(rc == AlertDialog.YES_OPTION)
            {
                // The row is only marked removed and stays in the table with a removed status
                // until resetRemovedCards drops it.
                _configDialog.updateChangesMade(null, null, null, null);
                _removedCardsList.add(card.getId());
            }
        }
    }

    private void _removeAllButton_actionPerformed(ActionEvent ev)
    {
        if(_cardTableModel.getRowCount() > 0)
        {
            int rc = AlertDialog.remove(this, NLS.getString("config.rackaccess.alert.unregistered.removeAll"));
            
            if(rc == AlertDialog.YES_OPTION)
            {
                _configDialog.updateChangesMade(null, null, null, null);
                // Every row's id is added to the removed list, and the rows remain visible with a
                // removed status.
                for(int i = 0; i < _cardTableModel.getRowCount(); i++)
                {
                    NbRackAccessUnregisteredCard card = (NbRackAccessUnregisteredCard) _cardTableModel.get(i);
                    _removedCardsList.add(card.getId());     
                }
            }
        }
    }  
}
