package com.calvator.widgets;

import com.calvator.nls.NLSComparator;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * This class is an enhancement to the Swing class JMenuItem. This enhanced
 * menu item provides the following features:
 *
 * <ul>
 * <li>A weight can be provided so that, when added to a sorting menu, the
 * menu item is auto positioned.
 * <li>A menu can be constructed by specifying the text such that a tilde
 * character designates the position of the menu item mnemonic. For example
 * the text "~File" paints the menu with the text "File" and the mnemonic
 * character 'F'.
 * </ul>
 */
public class NBMenuItem extends JMenuItem implements Sortable {

    /**
     * The weight associated with the location of this menu item.
     */
    private int _weight;

    /**
     * Default constructor.
     */
    public NBMenuItem() {
        // Passing a null text and a null icon creates an item with no label and weight 0.
        this(null, null, 0);
    }

    /**
     * Constructs this menu item from the specified action and weight.
     */
    public NBMenuItem(Action actMenu, int iWeight) {
        super(actMenu);
        _weight = iWeight;
    }

    /**
     * Constructs this menu item from the specified icon and weight.
     */
    public NBMenuItem(Icon ico, int iWeight) {
        super(ico);
        _weight = iWeight;
    }

    /**
     * Constructs a menu item from the specified text and weight.
     */
    public NBMenuItem(String sText, int iWeight) {
        this(sText, null, iWeight);
    }

    /**
     * Constructs a menu item from the specified text, icon and weight.
     */
    public NBMenuItem(String sText, Icon ico, int iWeight) {
        super(sText, ico);
        _weight = iWeight;
    }

    /**
     * Compare to menu items; return the results of that comparison. The
     * comparison is made on the text strings of both menu items. This is used
     * by both NBPopupMenu and NBMenu when adding menu items to properly
     * position them.
     *
     * @param o the other menu item
     * @return 0 if equal, positive if left is alphabetically after right,
     *         negative if left is alphabetically before right
     */
    public int compareTo(Object o) {
        // Compare language strings - if we do not have an Sortable item,
        // then we can only go by that criteria
        return NLSComparator.getInstance().compare(this.getText(), ((JMenuItem) o).getText());
    }

    /**
     * Return the assigned weight for this menu item. Weight is used to position
     * this menu item when inserting it into a menu.
     */
    public int getWeight() {
        return _weight;
    }

    /**
     * This method sets the text assigned to this menu item.
     * Unlike Swing, this method allows arbitrary placement of the mnemonic
     * by detecting and removing a single tilde character in the menu item text.
     * For example passing the text "A~bout" will place the mnemonic character
     * in the 'b' position of the menu text. Null is allowed when setting
     * the text of the menu.
     *
     * @param sText The text associated with the menu.
     */
    public void setText(String sText) {
        // Allow for null
        if (sText == null) {
            super.setText(null);
        }
        else {
            // Find the tilde if it exists - if it does not then just set
            // arbitrary text value
            int iTilde = sText.indexOf('~');
            if (iTilde == -1) {
                super.setText(sText);
            }
            else {
                // If the last character is a tilde then we have a problem,
                // we must have a character after the tilde
                if (iTilde == (sText.length() - 1)) {
                    throw new IllegalArgumentException("Mnemonic character, '~', cannot be last character in text");
                }

                // Strip the tilde
                super.setText(sText.substring(0, iTilde) + sText.substring(iTilde + 1));

                // The character following the tilde is the mnemonic character
                setMnemonic(sText.charAt(iTilde + 1));
                // The stripped tilde's index becomes the mnemonic's position; for example "~File"
                // shows "File" with 'F' underlined at index 0.
                setDisplayedMnemonicIndex(iTilde);
            }
        }
    }
}
