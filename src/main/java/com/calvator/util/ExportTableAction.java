/*
 * Exports the rows of a sorted table to a delimited text file chosen by the user. execute asks for
 * the file and confirms an overwrite. It then hands the model, the file and the chooser's
 * separator to an ExportWorker. The worker writes a header row of column names, then one line per
 * row, and updates a progress dialog as it goes. Cancelling that dialog clears a flag that the row
 * loop checks, so the export stops after the current row.
 */
package com.calvator.util;

import com.calvator.gui.av.AVApp;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ExportChooser;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.SwingWorker;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;

public class ExportTableAction {

  private NBSortedTable _table;

  private ActionEvent _action;

  public ExportTableAction(ActionEvent ev, NBSortedTable table) {
    _action = ev;
    _table = table;
  }

  public void execute() {
    ExportChooser chooser = new ExportChooser();
    Frame parent_frame = GuiUtils.findParentFrame((Component)_action.getSource());
    // With no frame above the event source, the application frame owns the dialogs.
    if (parent_frame == null) {
      parent_frame = ((AVApp)AVApp.getInstance()).getAppFrame();
    }

    int option = chooser.showSaveDialog(parent_frame);
    File file = chooser.getSelectedFile();
    if (option == ExportChooser.APPROVE_OPTION && file != null) {
      if (file.exists()) {
        int rc = AlertDialog.save(chooser, NLS.getString("alertDialog.save.fileExists"),
            NLS.getString("alertDialog.save.fileAnyway"));
        // Any answer but yes leaves the existing file untouched and exports nothing.
        if (rc != AlertDialog.YES_OPTION) {
          return;
        }
      }
      NBSortedTableModel model = _table.getSortedModel();
      ProgressDialog progress = new ProgressDialog(parent_frame, NLS
          .getString("plugin.report.export.title"));
      progress.setMessage(NLS.getString("plugin.report.export.message", file));
      ExportWorker worker = new ExportWorker(progress, file, model, chooser
          .getSeparatorChar());
      worker.start();
    }
  }

  private class ExportWorker extends SwingWorker implements NBDialog.Listener {
    private File _file;

    private NBSortedTableModel _model;

    private ProgressDialog _progress;

    private char _separator;

    /**
     * Highest percentage reported so far; the dialog is updated only when it rises.
     */
    private int _percent;

    /**
     * Cleared by the dialog listener on cancel and read by the row loop in construct.
     */
    private boolean _isRunning;

    public ExportWorker(ProgressDialog progress, File file,
        NBSortedTableModel model, char separator) {
      super(progress.getParent());
      _progress = progress;
      _file = file;
      _model = model;
      _separator = separator;
      _isRunning = true;
      progress.addNBDialogListener(this);
    }

    // Implementation of NBDialog.Listener
    public void nbDialogEvent(NBDialog.Event ev) {
      if (!_progress.isOk()) {
        _isRunning = false;
      }
    }

    protected Object construct() {
      BufferedWriter out = null;
      try {
        // Priority is lowered for the export and set back to normal in the finally block.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        out = new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(_file), "UTF-8"));

        _progress.start();

        boolean isLast;
        Object obj;

        // Header names are written unquoted, with the separator after every column but the last.
        for (int i = 0; i < _model.getColumnCount(); i++) {
          isLast = (i == _model.getColumnCount() - 1);
          write(out, _model.getColumnName(i), isLast);
        }

        out.write(NBConstants.LINE_SEPARATOR);

        for (int i = 0; i < _model.size() && _isRunning; i++) {
          for (int j = 0; j < _model.getColumnCount(); j++) {
            isLast = (j == _model.getColumnCount() - 1);
            obj = null;
            obj = _model.getValueAt(i, j);

            if (obj == null) {
              // replace nulls with empty string.
              obj = new String();
            }

            // Doubles in column index 3 are formatted with at least two fraction digits and a
            // decimal point always shown.
            if (obj instanceof Double && j == 3) {
              DecimalFormat df = new DecimalFormat();
              df.setMinimumFractionDigits(2);
              df.setDecimalSeparatorAlwaysShown(true);
              obj = df.format(obj);
            }
            // Every cell is wrapped in double quotes; a null cell becomes an empty quoted value.
            write(out, "\"" + obj.toString() + "\"", isLast);
          }
          out.write(NBConstants.LINE_SEPARATOR);
          setProgress(i, _model.size());
        }
      }
      catch (IOException e) {
        // On a write failure the dialog is cancelled and the error logged; the finally block still
        // closes the file and stops the dialog.
        _progress.cancel();
        Log.error(this, NLS.getString("plugin.table.error.export"), e);
      }
      finally {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        try {
          if (out != null) {
            out.close();
          }
        }
        catch (IOException e) {
          // do nothing.
        }

        _progress.stopMe();
      }

      return null;
    }

    private void setProgress(int row, int size) {
      // The percentage is based on the zero-based row index: row 50 of 200 gives 25, so the last
      // row of 200 reports 99.
      int percent = (int)(100.0 * (double)row / (double)size);
      if (percent > _percent) {
        _percent = percent;
        _progress.setProgress(_percent);
      }
    }

    protected void finished() {
      // get() is called only to log an interruption or invocation failure from the work.
      try {
        get();
      }
      catch (InterruptedException e) {
        Log.error(this, NLS.getString("plugin.table.error.export"), e);
      }
      catch (InvocationTargetException e) {
        Log.error(this, NLS.getString("plugin.table.error.export"), e);
      }
    }

    private void write(BufferedWriter out, String value, boolean isLast)
        throws IOException {
      out.write(value);
      if (!isLast) {
        out.write(_separator);
      }
    }
  }
}
