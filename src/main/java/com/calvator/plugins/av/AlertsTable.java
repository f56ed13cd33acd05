/*
 * Sortable Swing table of alert conditions from a bot's reply. setVariableSet sorts the reply's
 * variables into label maps, turns each error condition into an Error row holding preformatted
 * text, counts rows per severity, and restores the previous selection by id. ErrorTableModel
 * exposes five columns over those rows, and ErrorSortedTableModel puts unresolved rows ahead of
 * resolved ones. A single two-line ErrorRenderer draws every cell from the row's Error object
 * rather than from the cell value alone.
 */
package com.calvator.plugins.av;

import com.calvator.parser.Severity;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.NbErrorType;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.PanelTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Alerts table.
 */
class AlertsTable extends NBSortedTable
{

  // **********************************************************************
  // Private Data
  // **********************************************************************

  private HashMap _errorTypes;
  /**
   * Maps variable id to display label for devices and enclosures and is rebuilt on each load,
   * while _errorTypes above is only added to, so type labels persist across loads.
   */
  private HashMap _variables;
  /**
   * Taken from the last reply that carried locale settings; each Error formats its times with it.
   */
  private NbLocaleSettings _locale;

  /**
   * Per-severity row counts from the last setVariableSet; a severity outside these five is not
   * counted.
   */
  private int _info;
  private int _warn;
  private int _err;
  private int _crit;
  private int _fail;

  // **********************************************************************
  // Methods
  // **********************************************************************

  public AlertsTable()
  {
    super(new ErrorSortedTableModel(new ErrorTableModel()));

    _variables = new HashMap();
    _errorTypes = new HashMap();

    NBSortedTableModel model = getSortedModel();
    // Auto-sort is off because setVariableSet sorts once after adding all rows; the default order
    // is descending.
    model.setAutoSort(false);
    model.setAscending(false);

    ErrorRenderer renderer = new ErrorRenderer();
    // JTable looks up renderers by column class and then by superclass, so the Object entry also
    // covers the Severity column and this one renderer draws all five.
    setDefaultRenderer(Date.class, renderer);
    setDefaultRenderer(Object.class, renderer);

    setRowHeight(32);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  public boolean isErrorTypesEmpty()
  {
    return _errorTypes.isEmpty();
  }

  /**
   * Returns the id of the selected error, or null if there is no selection.
   */
  public String getSelectedErrorId()
  {
    int row = getSelectedRow();
    if (row != -1) {
      Error error = (Error)getSortedModel().get(row);
      return error.id;
    }

    return null;
  }

  /**
   * Replaces all rows with the conditions in set. Labels must be collected before any Error is
   * built, because createError looks them up. Example: a reply with two WARN and one CRITICAL
   * condition leaves getWarnCount() at 2, getCritCount() at 1, and the others at 0.
   */
  public void setVariableSet(VariableSet set, boolean resolved)
  {
    NBSortedTableModel model = getSortedModel();
    String selectedErrorId = null;

    _variables.clear();

    // The selected row is remembered by error id, because clearing and re-sorting change row
    // positions.
    int row = getSelectedRow();
    if (row != -1) {
      selectedErrorId = ((Error)model.get(row)).id;
    }

    model.clear();

    for (int i=0; i<set.getVariableSize(); ++i) {
      Variable var = set.getVariable(i);
      if (var instanceof NbErrorType) {
        _errorTypes.put(var.getId(), var.getDisplayLabel());
      } else if (var instanceof NbLocaleSettings) {
        _locale = (NbLocaleSettings)var;
      } else {
        _variables.put(var.getId(), var.getDisplayLabel());
      }
    }

    int info = 0;
    int warn = 0;
    int err = 0;
    int crit = 0;
    int fail = 0;

    List errors = set.getVariableList(NbErrorCond.class);

    for (int i=0; i<errors.size(); ++i) {
      NbErrorCond cond = (NbErrorCond)errors.get(i);
      // The list from getVariableList is reused: each condition is replaced in place by its Error
      // row before the list goes to the model.
      errors.set(i, createError(cond));
      
      if (cond.getSeverity().equals(Severity.INFO)) {
        info++;
      } else if (cond.getSeverity().equals(Severity.WARN)) {
        warn++;
      } else if (cond.getSeverity().equals(Severity.ERROR)) {
        err++;
      } else if (cond.getSeverity().equals(Severity.FAIL)) {
        fail++;
      } else if (cond.getSeverity().equals(Severity.CRITICAL)) {
        crit++;
      }
    }
    
    _info = info; _warn = warn; _err = err; _fail = fail; _crit = crit;

    model.addAll(errors);
    model.sort();

    if (selectedErrorId != null) {
      for (int i=0; i<model.size(); ++i) {
        String id = ((Error)model.get(i)).id;
        if (id.equals(selectedErrorId)) {
          setRowSelectionInterval(i, i);
          break;
        }
      }
    }
  }
  
  public int getInfoCount() {
    return _info;
  }
  
  public int getWarnCount() {
    return _warn;
  }
  
  public int getErrorCount() {
    return _err;
  }
  
  public int getCritCount() {
    return _crit;
  }
  
  public int getFailCount() {
    return _fail;
  }

  /**
   * Device and type fall back to their raw ids when the reply has no label for them. The enclosure
   * label stays null when the device is the enclosure itself.
   */
  private Error createError(NbErrorCond cond)
  {
    String id = cond.getDeviceId();
    String var = (String)_variables.get(id);

    String typeId = cond.getErrorTypeId();
    String type = (String)_errorTypes.get(typeId);

    Error error = new Error(cond,
      var != null ? var : id,
      type != null ? type : typeId, _locale);

    // Lookup the enclosure id.  We don't need to do this for enclosures
    // themselves.

    String encId = cond.getEnclosureId();
    if (!id.equals(encId)) {
      error.enc = (String)_variables.get(encId);
    }

    return error;
  }

  /**
   * Stores the display information for one error row, so the table model
   * does not have to do lookups for each cell.
   */
  private static class Error
  {
    public String id;
    public Severity severity;
    public Date startTime;
    public String start;
    public String resolved;
    public boolean isResolved;
    public String device;
    public String type;
    public String desc;
    public String enc;
    public NbLocaleSettings nblocale;

    public Error(NbErrorCond cond, String device, String type, NbLocaleSettings nblocale)
    {
      id = cond.getId();
      severity = cond.getSeverity();
      startTime = cond.getStartTime();
      this.nblocale = nblocale;

      // Short date with long time, in the bot's language and time zone rather than the client's;
      // the resolve time uses the same format.
      DateFormat df = DateFormat.getDateTimeInstance(
          DateFormat.SHORT,
          DateFormat.LONG,
          new Locale(nblocale.getLanguage()));
      df.setTimeZone(TimeZone.getTimeZone(this.nblocale.getTimeZone()));      
      start = df.format(startTime);

      this.device = device;
      this.type = type;
      String desc = cond.getDescription();
      if (desc != null) {
    	  this.desc = desc;
      } else {
    	  this.desc = cond.getLabel();
      }

      Date resolved = cond.getResolveTime();
      // isResolved, not the text, drives sorting, the italic font and the severity note;
      // unresolved rows get empty resolve text.
      if (resolved == null) {
        this.resolved = "";
        isResolved = false;
      } else {
        this.resolved = df.format(resolved);
        isResolved = true;
      }
    }
  }

  private static class ErrorTableModel extends NBTableModel
  {
    public ErrorTableModel()
    {
      super(new String [] {
        NLS.getString("plugin.alerts.time"),
        NLS.getString("plugin.alerts.severity"),
        NLS.getString("plugin.alerts.sensor"),
        NLS.getString("plugin.alerts.type"),
        NLS.getString("plugin.alerts.description")
      });
    }

    /**
     * Column 0 reports Date and column 1 reports Severity; given the renderer registrations in the
     * constructor, both still reach ErrorRenderer.
     */
    public Class getColumnClass(int col)
    {
      switch (col) {
        case 0: return Date.class;
        case 1: return Severity.class;
        default: return Object.class;
      }
    }

    public Object getValueAt(int row, int col)
    {
      Error error = (Error)get(row);

      switch (col) {
        // Raw values are returned here; the renderer shows the preformatted strings instead, such
        // as error.start in place of this Date.
        case 0: return error.startTime;
        case 1: return error.severity;
        case 2: return error.device;
        case 3: return error.type;
        case 4: return error.desc;
      }

      return null;
    }
  }

  private static class ErrorRenderer extends PanelTableCellRenderer
  {
    /**
     * _north holds the main text and _south a second line, such as the resolve time or the
     * enclosure.
     */
    private JLabel _north;
    private JLabel _south;
    private Font _resolvedFont;

    public ErrorRenderer()
    {
      super(new BorderLayout());
      _resolvedFont = GuiUtils.FONT_PLAIN.deriveFont(Font.ITALIC);

      _north = new JLabel();
      _south = new JLabel();

      _north.setVerticalAlignment(SwingConstants.TOP);

      // A null font and colour make the labels inherit from this panel, so setFont and
      // setForeground on the renderer reach both lines.
      _north.setForeground(null);
      _south.setForeground(null);
      _north.setFont(null);
      _south.setFont(null);

      add(_north, BorderLayout.NORTH);
      add(_south, BorderLayout.SOUTH);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int col)
    {
      NBSortedTableModel model = (NBSortedTableModel)table.getModel();
      Error error = (Error)model.get(row);

      col = table.convertColumnIndexToModel(col);

      setForeground(null);
      // Resolved rows are drawn in italic; the severity case below may override the font and
      // colour.
      setFont(error.isResolved ? _resolvedFont : GuiUtils.FONT_PLAIN);

      if (value == null) {
        value = new String();
      }

      _north.setText(value.toString());
      _south.setText("");

      // Switches on the model column, so reordered columns still render correctly. Column 3 (type)
      // has no case and shows only its value on the upper line.
      switch (col) {
        case 0: // Time
          _north.setText(error.start);
          _south.setText(error.resolved);
          break;

        case 1: // Severity
          // A resolved alert keeps the default colour and gets a resolved note under its severity.
          // Open warnings and worse are bold and coloured.
          if (error.isResolved) {

            _south.setText(
              NLS.getString("plugin.alerts.resolved"));

          } else if (error.severity.isWarn()) {
            setFont(GuiUtils.FONT_BOLD);
            setForeground(GuiUtils.COLOR_WARN);
          } else if (error.severity.isCritical() || 
                     error.severity.isFail() ||
                     error.severity.isError()) {
            setFont(GuiUtils.FONT_BOLD);
            setForeground(GuiUtils.COLOR_ERROR);
          } else {
            setFont(GuiUtils.FONT_PLAIN);
            setForeground(null);
          }
          break;

        case 2: // Sensor/Enc
          _south.setText(error.enc);
          break;

        // Descriptions are split at the first newline: a two-line description puts its first line
        // on the upper label and the rest on the lower one.
        case 4: // Description
          String desc = value.toString();
          int newline_idx = desc.indexOf('\n');

          if (newline_idx != -1) {
            _north.setText(desc.substring(0, newline_idx));
            _south.setText(desc.substring(newline_idx));
          } else {
            _north.setText(desc);
            _south.setText("");
          }

          break;
      }

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
        row, col);

      return this;
    }
  }

  private static class ErrorSortedTableModel extends NBSortedTableModel
  {
    public ErrorSortedTableModel(NBTableModel model)
    {
      super(model);
    }

    /**
     * Rows whose resolved state differs are ordered here, unresolved first, without consulting the
     * inherited comparison; ties fall through to super.compareRows.
     */
    protected int compareRows(int row1, int row2)
    {
      NBTableModel model = getWrappedModel();
      Error e1 = (Error)model.get(row1);
      Error e2 = (Error)model.get(row2);

      // Unresolved errors come first.

      if (!e1.isResolved && e2.isResolved) {
        return -1;
      } else if (e1.isResolved && !e2.isResolved) {
        return 1;
      }

      return super.compareRows(row1, row2);
    }
  }
}
