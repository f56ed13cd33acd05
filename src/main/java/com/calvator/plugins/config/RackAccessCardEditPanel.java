/*
 * A form for adding or editing one rack access card, with a card id field that can be limited by
 * an input mask, a user name, a description and an admin swipe checkbox. When it is given an
 * existing card, the constructor fills the fields from that card and locks the id. When it is
 * given null, the fields start empty. verify checks the entries and reports every problem in a
 * single error dialog. The getters then return trimmed values, from which the caller builds or
 * updates the card.
 */
package com.calvator.plugins.config;

import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructType;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBFormattedTextField;
import com.calvator.widgets.NBTextField;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.text.MaskFormatter;

public class RackAccessCardEditPanel extends VariableEditPanel
{
    private static final long serialVersionUID = 9174002441995249940L;

    private NBFormattedTextField _cardIdText;
    private NBTextField _userNameText;
    private NBTextField _descText;
    private JCheckBox _adminSwipeCheckbox;
    /**
     * Card being edited, or null when adding. This choice sets the dialog title, whether the id
     * field is locked, and whether verify looks for duplicates.
     */
    private StructType _editCard;
    /**
     * Ids that a new card must not match. They are compared with the upper-cased, trimmed form
     * from getCardId, so an entry stored in lower case would never count as a duplicate.
     */
    private List<String> _existingCardList;

    public RackAccessCardEditPanel(StructType card, List<String> existingCards, String cardMask)
    {
        super(null,
            (card != null) ? NLS.getString("config.rackaccess.card.edit") : NLS.getString("config.rackaccess.card.add"),
            NLS.getString("config.rackaccess.card.help"), "/com/calvator/plugins/config/images/cardconfig.png");

        // A null or empty mask leaves the id field free-form.
        if (cardMask != null && !cardMask.isEmpty())
        {
            MaskFormatter mask_formatter = new MaskFormatter();
            try
            {
                mask_formatter.setMask(cardMask);
                // Unfilled mask positions show as blanks, which getCardId trims away.
                mask_formatter.setPlaceholderCharacter(' ');
            }
            catch (Exception ex)
            {
                // an invalid mask is ignored
            }

            // The formatter is attached even when setMask threw, in which case it carries no mask.
            _cardIdText = new NBFormattedTextField(mask_formatter);
        }
        else
        {
            _cardIdText = new NBFormattedTextField();
        }

        // The name cap of 32 characters matches the length limit the file importer applies to
        // names.
        _userNameText = NBTextField.createMaxLengthTextField(32);
        _descText = NBTextField.createMaxLengthTextField(64);
        _adminSwipeCheckbox = new JCheckBox(NLS.getString("config.rackaccess.card.info.admin"));

        // A null list becomes an empty one, so the duplicate loop in verify needs no null check.
        if (existingCards != null)
        {
            _existingCardList = existingCards;
        }
        else
        {
            _existingCardList = new ArrayList<String>();
        }

        _editCard = card;

        FormPanel cardUserInfoPanel = new FormPanel();
        cardUserInfoPanel.setBorder(BorderFactory.createTitledBorder(NLS.getString("config.rackaccess.card.info.title")));

        cardUserInfoPanel.addRow(NLS.getString("config.rackaccess.card.info.id"), _cardIdText, true);
        cardUserInfoPanel.addRow(NLS.getString("config.rackaccess.user.info.name"), _userNameText, true);
        cardUserInfoPanel.addRow(NLS.getString("config.rackaccess.user.info.desc"), _descText, true);
        cardUserInfoPanel.addRow("", _adminSwipeCheckbox, false);

        add(cardUserInfoPanel);

        // Must run after _editCard and all fields are assigned, because it reads both.
        initCardInfo();
    }

    /**
     * Fills the fields only for an existing card. The id is made read-only so that an edit cannot
     * change which card it targets. The checkbox is ticked when the stored privilege is 3000, the
     * same value that getAccessValue produces for admin.
     */
    private void initCardInfo()
    {
        if (_editCard != null)
        {
            _cardIdText.setEditable(false);
            _cardIdText.setText(_editCard.getString("nbCardId"));
            _userNameText.setText(_editCard.getNlsString("nbUsername"));
            _descText.setText(_editCard.getString("nbDesc"));
            _adminSwipeCheckbox.setSelected(_editCard.getUInt32("nbAccessPrivilege") == 3000L);
        }
    }

    @Override
    public boolean verify()
    {
        // Every failing check appends one line to error_list before a single dialog is shown. For
        // example, an empty id and an empty name give a two-line alert.
        boolean success = true;
        String error_list = "";

        // An unfilled masked field holds only placeholder blanks, which trim to empty, so it also
        // counts as a missing id.
        if (getCardId().isEmpty())
        {
            error_list += NLS.getString("config.rackaccess.alert.error.invalidCardId") + "\n";
            success = false;
        }
        else if (_editCard == null)  // don't need to check for duplicate card on edit
        {
            // check existing card for duplicates
            for (int i=0; i<_existingCardList.size(); i++)
            {
                // The comparison uses the id as getCardId stores it, upper-cased and trimmed.
                if (getCardId().equals(_existingCardList.get(i)))
                {
                    // The message quotes the raw field text, not the upper-cased id that was
                    // compared.
                    error_list += NLS.getString("config.rackaccess.alert.error.duplicateCard", _cardIdText.getText()) + "\n";
                    success = false;
                    break;
                }
            }
        }

        if (_userNameText.getText().isEmpty())
        {
            error_list += NLS.getString("config.rackaccess.alert.error.invalidUserName") + "\n";
            success = false;
        }

        if (!success)
        {
            AlertDialog.error(this, NLS.getString("config.rackaccess.alert.error.cardEntryErrors", error_list));
        }

        return success;
    }

    /**
     * The text is upper-cased and then trimmed, so " ab12 " becomes "AB12". Duplicate checks and
     * the new card struct both use this form.
     */
    public String getCardId()
    {
        return _cardIdText.getText().toUpperCase().trim();
    }

    public String getUsername()
    {
        return _userNameText.getText().trim();
    }

    public String getDescription()
    {
        return _descText.getText().trim();
    }

    /**
     * Maps the checkbox to 3000 for admin and 1000 otherwise. These are the same two values that
     * initCardInfo and the importer use.
     */
    public int getAccessValue()
    {
        int result = 0;

        if (_adminSwipeCheckbox.isSelected())
        {
            result = 3000;
        }
        else
        {
            result = 1000;
        }

        return result;
    }
}
