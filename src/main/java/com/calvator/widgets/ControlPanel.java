/*
 * A scroll pane that shows one set of named items in one of four views: large icons, small icons,
 * a wrapping list, or a sorted two-column details table. The icon list and the table share the
 * same NBListModel, so an item added or removed appears in both. The renderer's settings decide
 * between the large and small icon layouts. A popup menu holds the item's own menu entries and the
 * view-mode radio items. Choosing a radio item swaps the viewport view and fires a "mode" property
 * change. Opening an item and selecting it in one view are mirrored to action listeners and to the
 * other view.
 */
package com.calvator.widgets;

import com.calvator.nls.NLSComparator;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;

public class ControlPanel extends JScrollPane
{
  public static final String PROPERTY_MODE = "mode";

  public static final int MODE_LARGE_ICONS = 0;
  public static final int MODE_SMALL_ICONS = 1;
  public static final int MODE_LIST = 2;
  public static final int MODE_DETAILS = 3;

  /**
   * The last mode passed to fireModeChange; it is the old value reported in the next "mode" event,
   * while getMode derives the current mode from the visible components instead.
   */
  private int _mode;

  private IconList _list;
  private NBListModel _model;
  private ListRenderer _listRenderer = new ListRenderer();

  private NBSortedTable _table;

  private NBMenuItem _openMI;

  private NBRadioButtonMenuItem _largeMI,
                                _smallMI,
                                _listMI,
                                _detailsMI;

  /**
   * Builds both views over one model, sets the list as the initial view and puts the four view
   * items in one ButtonGroup so exactly one view mode is checked.
   */
  public ControlPanel()
  {
    _model = new NBListModel();

    // Create icon list
    _list = new IconList(_model);
    _table = new NBSortedTable(new DetailsTableModel(_model));

    _list.setCellRenderer(_listRenderer);
    _list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
    _list.setSelectionModel(new SingleListSelectionModel());
    // Set the visible row count to 0 - that will allow the list to compute
    // the minumum number of rows needed to display the items horizontally so
    // that the items exactly fit on a particular line
    _list.setVisibleRowCount(0);

    // Name column 150 and description column 450 wide; the 18-pixel row height leaves room for the
    // 16x16 icons drawn by DetailsTableRenderer.
    _table.getColumnModel().getColumn(0).setPreferredWidth(150);
    _table.getColumnModel().getColumn(1).setPreferredWidth(450);
    _table.setDefaultRenderer(Object.class, new DetailsTableRenderer());
    _table.setRowHeight(18);
    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    setViewportView(_list);

    _openMI = new NBMenuItem(NLS.getString("controlPanel.open"),
                             0);
    _openMI.setFont(GuiUtils.FONT_BOLD);

    _largeMI = new NBRadioButtonMenuItem(NLS.getString("controlPanel.large"),
                                         100);
    _smallMI = new NBRadioButtonMenuItem(NLS.getString("controlPanel.small"),
                                         101);
    _listMI = new NBRadioButtonMenuItem(NLS.getString("controlPanel.list"),
                                        102);
    _detailsMI = new NBRadioButtonMenuItem(NLS.getString("controlPanel.details"),
                                           103);

    ButtonGroup bg = new ButtonGroup();
    bg.add(_largeMI);
    bg.add(_smallMI);
    bg.add(_listMI);
    bg.add(_detailsMI);

    // Runs after every component and menu item the private handlers below refer to has been
    // created.
    EventInitializer.addEventListeners(this);

    // _mode is set directly and the large-icons item is checked so the menu agrees with the list
    // view installed above.
    _mode = MODE_LARGE_ICONS;
    _largeMI.setSelected(true);
  }

  /**
   * Listeners are told when an item is opened by double action, by the popup's open entry, or from
   * either view.
   */
  public void addActionListener(ActionListener l)
  {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l)
  {
    listenerList.remove(ActionListener.class, l);
  }

  public void addItem(String name,
                      String desc,
                      ImageIcon icon,
                      Object userObject,
                      NBMenuItem[] menuItems,
                      String[] subDesc)
  {
    addItem(name, desc, icon, userObject, menuItems, subDesc, true);
  }

  /**
   * Item names act as unique keys: an existing item with the same name is replaced in place rather
   * than duplicated, e.g. adding "Printers" twice leaves one entry holding the second call's data.
   * After each add or replace the list model is re-sorted with NLSComparator and the table's own
   * sorted model is re-sorted, so both views stay ordered.
   */
  public void addItem(String name,
                      String desc,
                      ImageIcon icon,
                      Object userObject,
                      NBMenuItem[] menuItems,
                      String[] subDesc,
                      boolean enabled)
  {
    Item item = new Item(name, desc, icon, userObject, menuItems, subDesc, enabled);

    boolean found = false;

    for (int i=0;i<_model.size();i++)
    {
      Item it = (Item)_model.get(i);
      if (it.getName().equals(name))
      {
        found = true;
        _model.set(i, item);
        break;
      }
    }

    if (!found) _model.add(item);

    _model.sort(NLSComparator.getInstance());
    _table.getSortedModel().sort();
  }

  /**
   * Removes only the first item whose name matches; a name with no match is ignored, and no
   * re-sort is needed because removal keeps the order.
   */
  public void removeItem(String name)
  {
    for (int i=0;i<_model.size();i++)
    {
      Item item = (Item)_model.get(i);
      if (item.getName().equals(name))
      {
        _model.remove(i);
        break;
      }
    }
  }

  /**
   * Reads the list selection even in details mode, because a table selection is copied into the
   * list by _table_nbTableEvent. Disabled items return null since Item stores no user object for
   * them.
   */
  public Object getSelectedUserObject()
  {
    Item item = (Item)_list.getSelectedValue();
    if (item != null) return item.getUserObject();
    return null;
  }

  public String getSelectedDescription()
  {
    Item item = (Item)_list.getSelectedValue();
    if (item != null) return item.getDescription();
    return null;
  }

  /**
   * Falls back to the item's main description when it has no sub-description at that index.
   */
  public String getSelectedSubDescription(int menuItem)
  {
    Item item = (Item)_list.getSelectedValue();
    if (item != null) return item.getSubDescription(menuItem);
    return null;
  }

  public ImageIcon getSelectedIcon()
  {
    Item item = (Item)_list.getSelectedValue();
    if (item != null) return item.getIcon();
    return null;
  }

  /**
   * Derived from what is showing, not from _mode: the table as viewport view means details, a
   * vertical-wrap list means list mode, and otherwise the renderer's icon size tells small from
   * large.
   */
  public int getMode()
  {
    if (getViewport().getView() instanceof NBSortedTable) return MODE_DETAILS;

    if (_list.getLayoutOrientation() == JList.VERTICAL_WRAP) return MODE_LIST;

    if (_listRenderer.isSmallIcons()) return MODE_SMALL_ICONS;

    return MODE_LARGE_ICONS;
  }

  /**
   * Only checks the matching radio item; the view switch and the "mode" event come from that
   * item's item-state handler. A value outside the four constants changes nothing.
   */
  public void setMode(int mode)
  {
    switch (mode)
    {
      case MODE_LARGE_ICONS:
        _largeMI.setSelected(true);
        break;
      case MODE_SMALL_ICONS:
        _smallMI.setSelected(true);
        break;
      case MODE_LIST:
        _listMI.setSelected(true);
        break;
      case MODE_DETAILS:
        _detailsMI.setSelected(true);
        break;
    }
  }

  /**
   * Returning null leaves the scroll pane without a painted border.
   */
  public Border getBorder() {return null;}

  // ======================================
  // UI helpers
  // ======================================

  private void showPopup(Component invoker, int x, int y)
  {
    NBPopupMenu popup = new NBPopupMenu();

    int index = -1;
    Item listItem = null;

    if (_mode == MODE_DETAILS)
    {
      index = _table.getPopupRow();
      if (index != -1)
      {
        _table.setRowSelectionInterval(index, index);
        listItem = (Item)_table.getSortedModel().get(index);
      }
    }
    else
    {
      index = _list.getPopupNodeIndex();
      if (index != -1)
      {
        _list.setSelectedIndex(index);
        listItem = (Item)_list.getSelectedValue();
      }
    }

    if (index != -1)
    {
      popup.add(_openMI);
      // The open entry's text is reset on every popup because an earlier item may have replaced
      // it.
      _openMI.setText(NLS.getString("controlPanel.open"));

      NBMenuItem[] menuItems = listItem.getMenuItems();

      // When the item has its own menu entries, the open entry is relabelled with the item's first
      // sub-description, or with its main description if it has none.
      if (menuItems != null && menuItems.length > 0)
      {
        String openDesc;
        for (int cnt=0;cnt<menuItems.length;cnt++)
        {
          popup.add(menuItems[cnt]);
          openDesc = listItem.getSubDescription(0);
          if (openDesc != null) _openMI.setText(openDesc);
        }
      }
    }

    popup.add(_largeMI);
    popup.add(_smallMI);
    popup.add(_listMI);
    popup.add(_detailsMI);

    popup.show(invoker, x, y);
  }

  /**
   * The old mode is captured before _mode is overwritten so the property change carries both
   * values; no event fires when old and new modes are equal.
   */
  private void fireModeChange(int newMode)
  {
    int oldMode = _mode;
    _mode = newMode;
    firePropertyChange(PROPERTY_MODE, oldMode, newMode);
  }

  // ======================================
  // Event handling
  // ======================================

  private void _list_nbListEvent(NBList.Event ev)
  {
    int type = ev.getType();

    switch (type)
    {
      case NBList.Event.OPEN:
        GuiUtils.fireActionPerformed(listenerList, this);
        return;
      case NBList.Event.POPUP:
        showPopup(_list, ev.getX(), ev.getY());
        return;
      // Mirrors the list selection into the table. Items are matched by identity because both
      // models hold the same Item objects. Table notifications are switched off around the change
      // so it does not come back as a table SELECT event and loop into the list again.
      case NBList.Event.SELECT:
        NBSortedTableModel tableModel = _table.getSortedModel();
        Object obj = _list.getSelectedValue();
        _table.setNotifyListeners(false);
        for (int i=0;i<tableModel.size();i++)
        {
          if (obj == tableModel.get(i))
          {
            _table.setRowSelectionInterval(i, i);
            break;
          }
        }
        _table.setNotifyListeners(true);
        return;
    }
  }

  private void _table_nbTableEvent(NBTable.Event ev)
  {
    int type = ev.getType();

    switch (type)
    {
      case NBTable.Event.OPEN:
        GuiUtils.fireActionPerformed(listenerList, this);
        break;
      case NBTable.Event.POPUP:
        showPopup(_table, ev.getX(), ev.getY());
        break;
      case NBTable.Event.SELECT:
        // The table row is in sorted order, so the item is fetched from the sorted model before
        // being looked up in the shared list model.
        int row = _table.getSelectedRow();
        Object obj = _table.getSortedModel().get(row);
        _list.setNotifyListeners(false);
        for (int i=0;i<_model.size();i++)
        {
          if (obj == _model.get(i))
          {
            _list.setSelectedIndex(i);
            break;
          }
        }
        _list.setNotifyListeners(true);
        break;
    }
  }

  private void _openMI_actionPerformed(ActionEvent ev)
  {
    GuiUtils.fireActionPerformed(listenerList, this);
  }

  /**
   * Switching to large icons changes the renderer, but the orientation may already be
   * HORIZONTAL_WRAP, for example when coming from small icons. In that case setLayoutOrientation
   * reports no change, so a layoutOrientation event with -1 as the old value is fired to make the
   * list lay out its cells again at the new size.
   */
  private void _largeMI_itemStateChanged(ItemEvent ev)
  {
    if (ev.getStateChange() == ItemEvent.SELECTED)
    {
      _listRenderer.setSmallIcons(false);
      _list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
      _list.firePropertyChange("layoutOrientation", -1, JList.HORIZONTAL_WRAP);

      setViewportView(_list);
    }

    // Called on deselection too, so every state change of this item reports the large-icons mode.
    fireModeChange(MODE_LARGE_ICONS);
  }

  private void _smallMI_itemStateChanged(ItemEvent ev)
  {
    if (ev.getStateChange() == ItemEvent.SELECTED)
    {
      // The forced layoutOrientation event has the same purpose as in the large-icons handler:
      // from large icons the orientation does not change, yet cell sizes do.
      _listRenderer.setSmallIcons(true);
      _list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
      _list.firePropertyChange("layoutOrientation", -1, JList.HORIZONTAL_WRAP);

      setViewportView(_list);
    }

    fireModeChange(MODE_SMALL_ICONS);
  }

  private void _listMI_itemStateChanged(ItemEvent ev)
  {
    if (ev.getStateChange() == ItemEvent.SELECTED)
    {
      // List mode uses small icons and vertical wrapping, so items fill columns top to bottom.
      _listRenderer.setSmallIcons(true);
      _list.setLayoutOrientation(JList.VERTICAL_WRAP);
      setViewportView(_list);
    }

    fireModeChange(MODE_LIST);
  }

  private void _detailsMI_itemStateChanged(ItemEvent ev)
  {
    if (ev.getStateChange() == ItemEvent.SELECTED)
    {
      // Only the viewport view changes; the list keeps its renderer and orientation for the next
      // switch back.
      setViewportView(_table);
    }

    fireModeChange(MODE_DETAILS);
  }

  /**
   * One entry shared by the list and the table; its name is the key used by addItem and removeItem
   * and also its toString text.
   */
  private static class Item
  {
    private String _name;
    private String _desc;
    private String[] _subDesc;

    private ImageIcon _icon;
    private ImageIcon _smallIcon;

    private Object _userObject;
    private NBMenuItem[] _menuItems;

    private boolean _enabled;

    public Item(String name,
                String desc,
                ImageIcon icon,
                Object userObject,
                NBMenuItem[] menuItems,
                String[] subDesc,
                boolean enabled)
    {
      _name = name;
      _desc = desc;
      _icon = icon;
      _menuItems = menuItems;
      _subDesc = subDesc;

      _enabled = enabled;

      // A disabled item keeps no user object, so getUserObject returns null for it.
      if (enabled)
        _userObject = userObject;
    }

    public String getName() {return _name;}
    /**
     * Returns _desc when there are no sub-descriptions or the index is past the end, e.g. index 2
     * with two sub-descriptions gives the main description.
     */
    public String getSubDescription(int item)
    {
      if (_subDesc == null || _subDesc.length == 0 || item >= _subDesc.length)
        return _desc;
      else
        return _subDesc[item];
    }
    public String getDescription() {return _desc;}
    public ImageIcon getIcon() {return _icon;}
    /**
     * The 18x18 copy is scaled from the large icon on first use and cached for later renders;
     * _icon must not be null here.
     */
    public ImageIcon getSmallIcon()
    {
      if (_smallIcon == null)
      {
        Image image = _icon.getImage().getScaledInstance(18, 18,Image.SCALE_SMOOTH);
        _smallIcon = new ImageIcon(image);
      }

      return _smallIcon;
    }
    public Object getUserObject() {return _userObject;}

    public String toString() {return _name;}
    public NBMenuItem[] getMenuItems() {return _menuItems;}

    public boolean getEnabled() {return _enabled;}
  }

  private static class IconList extends NBList
  {
    public IconList(NBListModel model)
    {
      super(model);

      ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * locationToIndex gives the nearest cell even when the pointer is past the last item, so the
     * cell bounds are checked before a tooltip is shown. The description is broken into HTML lines
     * of about 40 characters.
     */
    public String getToolTipText(MouseEvent e)
    {
      int x = e.getX();
      int y = e.getY();
      Point p = new Point(x, y);
      int index = locationToIndex(p);

      if (index != -1)
      {
        Rectangle rect = getCellBounds(index, index);
        if (rect.contains(x, y))
        {
          Item item = (Item)getModel().getElementAt(index);
          return "<html>"+GuiUtils.breakIntoHtmlLines(item.getDescription(), 40)+"</html>";
        }
      }

      return null;
    }
  }

  /**
   * A single panel is reused to paint every cell. setSmallIcons rebuilds its children: in small
   * mode the text label carries the icon itself, while in large mode a separate icon label sits
   * above centred text.
   */
  private static class ListRenderer extends JPanel implements ListCellRenderer
  {
    private JLabel _label = new JLabel();
    private JLabel _icon = new JLabel("", JLabel.CENTER);

    private boolean _smallIcons;

    public ListRenderer()
    {
      super(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(3, 5, 10, 5));
      setOpaque(false);
    }

    public boolean isSmallIcons() {return _smallIcons;}
    public void setSmallIcons(boolean smallIcons)
    {
      _smallIcons = smallIcons;

      removeAll();

      if (smallIcons)
      {
        _label.setHorizontalAlignment(JLabel.LEFT);
        add(_label, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 5));
      }
      else
      {
        _label.setHorizontalAlignment(JLabel.CENTER);
        // The label's icon is cleared because small mode left a small icon on it, which would
        // otherwise show beside the text.
        _label.setIcon(null);
        add(_icon, BorderLayout.NORTH);
        add(_label, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
      }
    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean hasFocus)
    {
      final int MAX_LINE_LENGTH = 12;

      Item item = (Item)value;

      _label.setEnabled(item._enabled);
      _icon.setEnabled(item._enabled);

      // In small mode the plain name is used; large mode replaces it below with centred HTML
      // wrapped at 12 characters per line.
      _label.setText(item.getName());

      if (_smallIcons)
      {
        _label.setIcon(item.getSmallIcon());
      }
      else
      {
        _label.setText("<html><center>"+GuiUtils.breakIntoHtmlLines(item.getName(), MAX_LINE_LENGTH)+"</center></html>");
        _icon.setIcon(item.getIcon());
      }

      // Only the label is painted in selection colours, not the panel, which stays transparent.
      if (isSelected)
      {
        _label.setBackground(list.getSelectionBackground());
        _label.setForeground(list.getSelectionForeground());
        _label.setOpaque(true);
      }
      else
      {
        _label.setBackground(list.getBackground());
        _label.setForeground(list.getForeground());
        _label.setOpaque(false);
      }

      return this;
    }
  }

  /**
   * Row indexes point into the table's sorted model, so the item is fetched from it rather than
   * from the list model. Only the model's first column, the name, gets a 16x16 icon, even when
   * columns are reordered; each paint scales the icon again.
   */
  private static class DetailsTableRenderer extends NBTableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col)
    {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      NBSortedTableModel model = (NBSortedTableModel)table.getModel();
      Item item = (Item)model.get(row);

      if (table.convertColumnIndexToModel(col) == 0)
      {
        Image image = item.getIcon().getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH);
        setIcon(new ImageIcon(image));
      }
      else
        setIcon(null);
      // Greys out the cell for disabled items to match the list view.
      setEnabled(item._enabled);
      return this;
    }
  }

  private static class DetailsTableModel extends NBTableModel
  {
    public DetailsTableModel(NBListModel objs)
    {
      super(new String[] {NLS.getString("controlPanel.name"), NLS.getString("controlPanel.desc")}, objs);
    }

    /**
     * Column 0 is the name and every other column the description.
     */
    public Object getValueAt(int row, int col)
    {
      Item item = (Item)get(row);
      if (col == 0)
        return item.getName();
      else
        return item.getDescription();
    }
  }
}
