package com.calvator.widgets;

import com.calvator.nls.NLSComparator;
import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.calvator.nls.NLS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A component for grouping generic widgets into a set of catagorized. The left
 * side contains a list of catagory labels and the right contains the display
 * of the selected <code>Category</code>'s widget. 
 *
 */
public class CategoryPanel extends JPanel {

    private NBList _list;

    private NBListModel _model;

    private ListHandler _listHandler;

    private JPanel _contentPane;

    private SimpleInternalFrame _categoryLabel;

    /**
     * Set last in the constructor so the internal add() calls it makes still succeed.
     */
    private boolean _isAddCheckingEnabled;

    /**
     * Index of the category on show, or -1 for none; used to veto selection changes.
     */
    private int _selectedIndex;

    public CategoryPanel() {
        super(new BorderLayout());
        _selectedIndex = -1;
        _model = new NBListModel();
        _list = new NBList(_model);
        _listHandler = new ListHandler();
        _contentPane = new JPanel(new BorderLayout());
        _list.addNBListListener(_listHandler);
        _list.setCellRenderer(new Renderer());
        _categoryLabel = new SimpleInternalFrame("");
        _categoryLabel.setFont(GuiUtils.FONT_BOLD);
        // One category at a time.
        _list.setSelectionModel(new SingleListSelectionModel());
        add(createNavigationPanel(), BorderLayout.WEST);
        add(createCenterPanel(), BorderLayout.CENTER);
        _isAddCheckingEnabled = true;
    }

    /**
     * Add an ActionListener that will be notified when a category is selected.
     * @param listener The ActionListener.
     */
    public void addActionListener(final ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    /**
     * Remove an ActionListener from receiving notifications.
     * @param listener The ActionListener to remove.
     */
    public void removeActionListener(final ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    /**
     * Add a Category to the panel.
     * @param category The Category to add.
     */
    public void addCategory(final Category category) {
        add(category);
    }

    /**
     * Add a component as a category.
     * @param name The name to show in display area.
     * @param component The component to add.
     */
    public void addCategory(final String name, final JComponent component) {
        add(new DefaultCategory(name, component));
    }

    /**
     * Return the number of categories.
     */
    public int getCategoryCount() {
        return _model.size();
    }

    /**
     * Get the selected category.
     * @return The selected category or null if no category is selected.
     */
    public Category getSelectedCategory() {
        return (Category)_list.getSelectedValue();
    }

    /**
     * Get the catagory for a specified index.
     * 
     * @param index Index for category to retrieve.
     * @return The category.
     */
    public Category getCategory(final int index) {
        return (Category)_model.get(index);
    }

    /**
     * Set the selected category.
     * @param index
     */
    public void setSelectedCategory(final int index) {
        _list.setSelectedIndex(index);
    }

    /**
     * Set the selected category.
     */
    public void setSelectedCategory(final Category cat) {
        _list.setSelectedValue(cat, true);
    }

    /**
     * The add method has been overriden to prevent components from being added
     * without the appropriate category wrappers.
     * @param comp
     * @param constraints
     * @param index
     */
    protected void addImpl(final Component comp, final Object constraints, final int index) {
        // Every later add() throws, which forces all content through addCategory.
        if(_isAddCheckingEnabled)
            throw new Error("Do not use add() use addCategory() instead");
        super.addImpl(comp, constraints, index);
    }

    /**
     * Add a catagory to the panel.
     * 
     * @param cat <code>Category</code> to be added.
     */
    private void add(final Category cat) {
        // Remembers the selection, because inserting shifts indices.
        final Object value = _list.getSelectedValue();
        // Keeps the model sorted by name; a category whose name is already present is silently
        // dropped.
        final int index = Collections.binarySearch(_model, cat, new CategoryComparator());
        if(index < 0) {
            // binarySearch returns -(insertion point) - 1 when not found; for example -3 inserts
            // at 2.
            _model.add(-(index + 1), cat);
        }
        if(value != null) {
            _list.setSelectedValue(value, true);
        }
    }

    /**
     * @return The panel to contain the selected component.
     */
    private JPanel createCenterPanel() {
        final JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.add(_contentPane, BorderLayout.CENTER);
        pane.add(_categoryLabel, BorderLayout.NORTH);
        pane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        return pane;
    }

    /**
     * Creates a panel to contain the <code>NBList<code> which controls the
     * displayed component.
     * 
     * @return The panel containing the list to select categories.
     */
    private JComponent createNavigationPanel() {
        final JPanel pane = new JPanel(new BorderLayout(0, 5));
        pane.add(new SimpleInternalFrame(NLS.tr("categoryPanel")), BorderLayout.NORTH);
        pane.add(new JScrollPane(_list), BorderLayout.CENTER);
        return pane;
    }

    /**
     * Catagories must implement the editable interface to give them a chance
     * to do error checking when switching between categories.
     * 
     */
    public interface Category extends NBEditable {

        /**
         * Contents shown in the right-hand pane while this category is selected.
         */
        public JComponent getComponent();

        public String getName();

        public void willBecomeVisible();
    }

    private static class Renderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(final JList list, final Object value,
            final int index, final boolean isSel, final boolean hasFocus) {
            super.getListCellRendererComponent(list, value, index, isSel, hasFocus);
            if(value instanceof Category) {
                final Category cat = (Category)value;
                setText(cat.getName());
                setToolTipText(cat.getName());
            }
            return this;
        }
    }

    /**
     * The private listener for handling changes when selections are made and
     * when the list changes.
     */
    private class ListHandler implements NBList.Listener {

        public void nbListEvent(final NBList.Event ev) {
            final int type = ev.getType();
            // 1: selection changed, 2: list contents changed
            if(type == NBList.Event.SELECT) {
                // The outgoing category can veto the change. The listener is detached while the
                // old index is restored so the restore does not recurse.
                if(_selectedIndex > -1) {
                    final Category old = (Category)_model.get(_selectedIndex);
                    if(!old.willBecomeInvisible()) {
                        _list.removeNBListListener(this);
                        _list.setSelectedIndex(_selectedIndex);
                        _list.addNBListListener(this);
                        return;
                    }
                }

                final Category cat = (Category)_list.getSelectedValue();                
                _contentPane.removeAll();
                if(cat != null) {
                    _categoryLabel.setTitle(cat.getName());
                    _contentPane.add(cat.getComponent());
                    cat.willBecomeVisible();
                }
                _contentPane.revalidate();
                _contentPane.repaint();
                // Recorded after the new component is installed, for the next veto check.
                _selectedIndex = _list.getSelectedIndex();
                
                GuiUtils.fireActionPerformed(listenerList, this);
                
            } else if(type == NBList.Event.NOSELECT) {
                // Indices are stale after a content change, so the display is cleared and no veto
                // applies.
                _selectedIndex = -1;
                _contentPane.removeAll();
                _contentPane.revalidate();
                _contentPane.repaint();
            }
        }
    }

    /**
     * Catagory comparator used to sort the catagory list.
     */
    private static class CategoryComparator extends NLSComparator {

        /**
         * Orders by localized name comparison and assumes both arguments are Categories.
         */
        public int compare(final Object o1, final Object o2) {
            final Category c1 = (Category)o1;
            final Category c2 = (Category)o2;
            return super.compare(c1.getName(), c2.getName());
        }
    }

    private static class DefaultCategory implements Category {

        private String _name;

        private JComponent _component;

        /**
         * @param name The display name.
         * @param component THe component associated with this category.
         */
        public DefaultCategory(final String name, final JComponent component) {
            super();
            _name = name;
            _component = component;
        }

        public JComponent getComponent() {
            return _component;
        }

        public void willBecomeVisible() { }

        /**
         * A plain component never blocks leaving its category.
         */
        public boolean willBecomeInvisible() {
            return true;
        }

        public String getName() {
            return _name;
        }
    }
}
