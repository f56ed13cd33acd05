package com.calvator.widgets;

import com.calvator.nls.NLSComparator;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * An enhancement to the JMenu Swing class. The enhancement this class provides
 * is that components added to this menu are sorted by the following rules:
 *
 * 1. The specified weight is used when displaying the item in the menu. If
 *    2 or more items have the same weight, then the items are then sorted by
 *    their text.
 * 2. Using the weight, menu items that fall into the same BASIC category
 *    (weight / 100) will be drawn together. If 2 or more items have the same
 *    weight, then the items are sorted as described in rule 1.
 *
 * When adding menu items to this menu, they are positioned so that the menu
 * is sorted as described above. This menu automatically adds separators
 * between menu items of different basic categories.
 */
public class NBMenu extends JMenu implements Sortable {

    /**
     * This constant is used to provide a coarse sort by menu item weight. To
     * determine coarse sort value we divide the value assigned to weight by
     * this constant.
     */
    private static final int WEIGHT_INTERVAL = 100;

    /**
     * The weight assigned to this menu item.
     */
    private int _weight;

    /**
     * Set while an insert is in progress.
     */
    private boolean _inInsert;

    /**
     * Creates this menu item with no text and weight 0.
     */
    public NBMenu() {
        super();
    }

    /**
     * Creates this menu item with the specified text and weight 0.
     */
    public NBMenu(String sText) {
        this(sText, 0);
    }

    /**
     * Creates this menu item with the specified action and weight.
     */
    public NBMenu(Action actMenu, int iWeight) {
        super(actMenu);
        _weight = iWeight;
    }

    /**
     * Creates this menu item with the specified text and weight.
     */
    public NBMenu(String sText, int iWeight) {
        super(sText);
        _weight = iWeight;
    }

    /**
     * Returns the weight assigned to this menu.
     */
    public int getWeight() {
        return _weight;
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
     * This method sets the text assigned to this menu item.
     * Unlike Swing, this method allows arbitrary placement of the mnemonic
     * by detecting and removing a single tilde character in the menu text.
     * For example passing the text "A~bout" will place the mnemonic character
     * in the 'b' position of the menu text. Null is allowed when setting
     * the text of the menu.
     *
     * @param sMenuText The text associated with the menu.
     */
    public void setText(String sMenuText) {
        // Allow for null
        if (sMenuText == null) {
            super.setText(null);
        }
        else {
            // Find the tilde if it exists - if it does not then just set
            // arbitrary text value
            int iTilde = sMenuText.indexOf('~');
            if (iTilde == -1) {
                super.setText(sMenuText);
            }
            else {
                // If the last character is a tilde then we have a problem,
                // we must have a character after the tilde
                if (iTilde == (sMenuText.length() - 1)) {
                    throw new IllegalArgumentException("Mnemonic character, '~', cannot be last character in text");
                }

                // Strip the tilde
                super.setText(sMenuText.substring(0, iTilde) + sMenuText.substring(iTilde + 1));

                // The character following the tilde is the mnemonic character
                setMnemonic(sMenuText.charAt(iTilde + 1));
                // After the tilde is stripped, the mnemonic character sits at the tilde's old
                // index; in "A~bout", 'b' ends up at index 1 of "About".
                setDisplayedMnemonicIndex(iTilde);
            }
        }
    }

    /**
     * Sort and adds the specified menu item (NBMenu or NBMenuItem only).
     */
    public JMenuItem add(JMenuItem miItem) {
        // Only Sortable items are accepted because placement depends on getWeight() and
        // compareTo().
        if (!(miItem instanceof Sortable)) {
            throw new IllegalArgumentException("Can only add NBMenu or NBMenuItem components");
        }

        // Sort this item so that it is in the correct location for the
        // overall structure of the menu
        int iInsertAt = -1;
        Sortable aMenuItem = (Sortable) miItem;
        int iWeight = aMenuItem.getWeight();
        Component[] acomp = this.getMenuComponents();
        int iComponents = acomp.length;
        for (int c = 0; c < iComponents; c++) {
            // If we have a menu item, get its weight and see if it sorts
            // before this weight
            if (acomp[c] instanceof Sortable) {
                Sortable aMenuItemExisting = (Sortable) acomp[c];
                int iWeightExisting = aMenuItemExisting.getWeight();

                // If weight sorts before then insert here
                if (iWeight < iWeightExisting) {
                    iInsertAt = c;
                    break;
                }
                else {
                    // If the weight is the same then rely on a text based
                    // sort to insert this item into its proper location
                    if (iWeight == iWeightExisting) {
                        // If the menu item sorts before then insert here
                        // NOTE: NBMenu knows how to sort properly against
                        // NBMenuItems and vice-versa
                        if (aMenuItem.compareTo(aMenuItemExisting) < 0) {
                            iInsertAt = c;
                            break;
                        }
                    }
                }
            }
            else {
                // If we do not have sortable menu item then we simple
                // put this at the end of the current group. To do that
                // we look ahead to see if we are going to be inserting
                // before a basic weighted item or not.
                if ((c + 1) < iComponents) {
                    // The element after a non-sortable component is assumed to be sortable, so two
                    // adjacent non-sortable components would make this cast throw
                    // ClassCastException.
                    Sortable aMenuItemExisting = (Sortable) acomp[c + 1];

                    // If looking forward a coarse sort tells us this item
                    // sorts before future item then we found the insert point
                    if ((aMenuItem.getWeight() / WEIGHT_INTERVAL) <
                            (aMenuItemExisting.getWeight() / WEIGHT_INTERVAL)) {
                        iInsertAt = c;
                        break;
                    }
                }
            }
        }

        // If insert location not found then is to be inserted at the end
        // of the current component list
        if (iInsertAt == -1) {
            iInsertAt = iComponents;
        }

        // Slide this menu item into its place in the menu structure
        super.insert(miItem, iInsertAt);

        // Add a separator before and after the menu item if the overall basic
        // weight of this menu item is more than one before and after it
        // (ie: do not put separator between items of the same basic weight).
        addSeparators(iInsertAt, iWeight / WEIGHT_INTERVAL);

        return miItem;
    }

    /**
     * Method overridden to remove JMenuItem component.
     */
    public void remove(JMenuItem comp) {
        this.remove((Component) comp);
    }

    /**
     * Method overridden to correctly remove a separator as well when a menu
     * items is removed.
     */
    public void remove(Component compRemove) {
        int iComponents = this.getMenuComponentCount();
        if (iComponents > 0) {
            Component[] acomp = this.getMenuComponents();

            // Detect case where we are removing the last component
            if (compRemove == acomp[iComponents - 1]) {
                // Setting last element to null will force physical removal
                // when the list of components is re-added in the end
                acomp[iComponents - 1] = null;

                // Remove the previous separator too if that is the actual
                // case prior to removal
                if ((iComponents > 1) && (acomp[iComponents - 2] instanceof JSeparator)) {
                    acomp[iComponents - 2] = null;
                }

            }
            // Normal remove logic
            else {
                // The last slot is excluded because it was handled above, so acomp[c + 1] is
                // always in range.
                for (int c = 0; c < (iComponents - 1); c++) {
                    Component compTemp = acomp[c];

                    // When we find the component to be removed set the
                    // element to null
                    if (compTemp == compRemove) {
                        acomp[c] = null;

                        // Remove an adjacent separator
                        if ((c > 0) && (acomp[c - 1] instanceof JSeparator) &&
                                (acomp[c + 1] instanceof JSeparator)) {
                            acomp[c + 1] = null;
                        }
                        break;
                    }
                }
            }

            // Remove each physical element and re-add the array of components
            // back into the menu
            this.removeAll();
            for (int c = 0; c < iComponents; c++) {
                if (acomp[c] != null) {
                    super.add(acomp[c]);
                }
            }
        }
    }

    /**
     * Method overridden to remove component by index and render any previously
     * existing separators that span the range.
     */
    public void remove(int i) {
        // While insert() is running, the JMenu removal call passes straight through, so the
        // separator cleanup does not disturb an insertion in progress.
        if (_inInsert) {
            // No processing is required on a regular remove
            super.remove(i);
        }
        else {
            int iComponents = this.getMenuComponentCount();
            if (iComponents > 0) {
                Component[] acomp = this.getMenuComponents();

                // Set the array element at the index to be removed to null
                acomp[i] = null;

                // Detect case where we are removing the last component
                if (i == (iComponents - 1)) {
                    // Remove the previous separator too if that is the actual
                    // case prior to removal
                    if ((iComponents > 1) && (acomp[iComponents - 2]
                            instanceof JSeparator)) {
                        acomp[iComponents - 2] = null;
                    }

                }
                // Normal remove logic
                else {
                    // Starting at 1 keeps c - 1 in range; index 0 never has a separator before it,
                    // so it needs no cleanup.
                    for (int c = 1; c < (iComponents - 1); c++) {
                        // When we find the component to be removed set the
                        // element to null
                        if (c == i) {
                            // Remove an adjacent separator
                            if ((acomp[c - 1] instanceof JSeparator) &&
                                    (acomp[c + 1] instanceof JSeparator)) {
                                acomp[c + 1] = null;
                            }
                            break;
                        }
                    }
                }

                // Remove each physical element and re-add the array of
                // components back into the menu
                this.removeAll();
                for (int c = 0; c < iComponents; c++) {
                    if (acomp[c] != null) {
                        super.add(acomp[c]);
                    }
                }
            }
        }
    }

    /**
     * Supplemented version of JMenu insert() to set the flag
     * indicating if we are inside an internal insert as we need allow
     * that implementation to properly function without us intervening.
     */
    public JMenuItem insert(JMenuItem miItem, int iIndex) {
        // The flag stays set only for the duration of the superclass insert, so remove(int) calls
        // made during it skip the separator cleanup.
        _inInsert = true;
        super.insert(miItem, iIndex);
        _inInsert = false;
        return miItem;
    }

    /**
     * (Re-)add separators to the menu by determining if a separator is needed in
     * a menu grouping.
     */
    private void addSeparators(int iMenuItemIndex, int iWeight) {
        // Look behind this item to see if it resides in a coarse sorted group
        // boundary and update status accordingly
        if ((iMenuItemIndex - 1) >= 0) {
            Component compTemp = this.getMenuComponent(iMenuItemIndex - 1);
            if (compTemp instanceof Sortable) {
                int iWeightPrev = ((Sortable) compTemp).getWeight() / WEIGHT_INTERVAL;
                if (iWeightPrev < iWeight) {
                    // The separator goes in at the item's own index and pushes the item down by
                    // one, but the look-ahead below still uses the old index; it then finds the
                    // new item, which is in the same group, so it adds nothing.
                    super.insertSeparator(iMenuItemIndex);
                }
            }
        }

        // Look ahead of this item to see if it resides in a coarse sorted group
        // boundary.
        if ((iMenuItemIndex + 1) < this.getMenuComponentCount()) {
            Component compTemp = this.getMenuComponent(iMenuItemIndex + 1);
            if (compTemp instanceof Sortable) {
                int iWeightNext = ((Sortable) compTemp).getWeight() / WEIGHT_INTERVAL;
                if (iWeight < iWeightNext) {
                    super.insertSeparator(iMenuItemIndex + 1);
                }
            }
        }
    }
}
