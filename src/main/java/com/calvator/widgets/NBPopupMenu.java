package com.calvator.widgets;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * An enhancement to the JPopupMenu Swing class. The enhancement this class
 * provides is that components added to this menu are sorted by the following
 * rules:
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
public class NBPopupMenu extends JPopupMenu {

    /**
     * This constant is used to provide a coarse sort by menu item weight. To
     * determine coarse sort value we divide the value assigned to weight by
     * this constant.
     */
    private static final int WEIGHT_INTERVAL = 100;

    /**
     * Set while an insert is in progress.
     */
    private boolean _inInsert;

    /**
     * Default constructor.
     */
    public NBPopupMenu() {
        super();
    }

    /**
     * Creates a popup menu with the specified name.
     */
    public NBPopupMenu(String sText) {
        super(sText);
    }

    /**
     * Sort and adds the specified menu item (NBMenu or NBMenuItem only).
     */
    public JMenuItem add(JMenuItem miItem) {
        if (!(miItem instanceof Sortable)) {
            throw new IllegalArgumentException("Can only add NBMenu or NBMenuItem components");
        }

        // Sort this component so that it is in the correct location for the
        // overall structure of the menu
        int iInsertAt = -1;
        Sortable aMenuItem = (Sortable) miItem;
        int iWeight = aMenuItem.getWeight();
        Component[] acomp = this.getComponents();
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
                // If we do not have sortable component then we simple
                // put this at the end of the current group. To do that
                // we look ahead to see if we are going to be inserting
                // before a basic weighted item or not.
                if ((c + 1) < iComponents) {
                    // The element after a non-sortable component is assumed to be sortable; two
                    // adjacent non-sortable components make this cast throw ClassCastException.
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
        this.insert(miItem, iInsertAt);

        // Add a separator before and after the menu item if the overall basic
        // weight of this menu item is more than one before and after it
        // (ie: do not put separator between items of the same basic weight)
        addSeparators(iInsertAt, iWeight / WEIGHT_INTERVAL);
        return miItem;
    }

    /**
     * Remove a component from menu structure and drop a separator that is
     * no longer needed.
     */
    public void remove(int i) {
        // The removal happens first; the cleanup below then looks at the menu as it is after the
        // removal.
        super.remove(i);

        // We must manually detect when we need to remove a separator because
        // it no longer separates anything
        if (!_inInsert) {
            int iComponents = this.getComponentCount();

            if (iComponents > 0) {
                // When the last component is a separator we simply remove it
                if (this.getComponent(iComponents - 1) instanceof JSeparator) {
                    super.remove(iComponents - 1);
                }
                else {
                    // Remove the first separator that directly follows
                    // another separator
                    boolean fFoundComponent = false;
                    for (int c = 0; c < iComponents; c++) {
                        Component compTemp = this.getComponent(c);
                        if (fFoundComponent && compTemp instanceof JSeparator) {
                            super.remove(c);
                            break;
                        }
                        fFoundComponent = compTemp instanceof JSeparator;
                    }
                }
            }
        }
    }

    /**
     * Supplemented version of JPopupMenu insert() to set the flag
     * indicating if we are inside an internal insert as we need allow
     * that implementation to properly function without us intervening.
     */
    public void insert(Component comp, int index) {
        _inInsert = true;
        super.insert(comp, index);
        _inInsert = false;
    }

    /**
     * (Re-)add separators to the menu by determining if a separator is needed in
     * a menu grouping.
     */
    private void addSeparators(int iMenuItemIndex, int iWeight) {
        // Look behind this item to see if it resides in a coarse sorted group
        // boundary and update status accordingly
        if ((iMenuItemIndex - 1) >= 0) {
            Component compTemp = this.getComponent(iMenuItemIndex - 1);
            if (compTemp instanceof Sortable) {
                int iWeightPrev = ((Sortable) compTemp).getWeight() / WEIGHT_INTERVAL;
                if (iWeightPrev < iWeight) {
                    // Inserting at the item's index shifts the item down by one; the look-ahead
                    // then checks what was its old position, which now holds the new item in the
                    // same group.
                    this.insert(new JPopupMenu.Separator(), iMenuItemIndex);
                }
            }
        }

        // Look ahead of this item to see if it resides in a coarse sorted
        // group boundary and update status accordingly
        if ((iMenuItemIndex + 1) < this.getComponentCount()) {
            Component compTemp = this.getComponent(iMenuItemIndex + 1);
            if (compTemp instanceof Sortable) {
                int iWeightNext = ((Sortable) compTemp).getWeight() / WEIGHT_INTERVAL;
                // A separator is added only when the following sortable item is in a higher group,
                // so items in the same group stay together.
                if (iWeight < iWeightNext) {
                    this.insert(new JPopupMenu.Separator(), iMenuItemIndex + 1);
                }
            }
        }
    }
}
