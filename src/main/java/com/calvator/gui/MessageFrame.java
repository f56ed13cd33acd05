/*
 * Shows the shared log message table in a window, with an HTML details pane below it. Selecting a
 * row fills the pane from a localized template with the message's date, time, priority, logger
 * name, escaped text and, if present, escaped stack trace. Clearing the selection empties the
 * pane. Rows from ERROR events are drawn in red. Subclasses can pass another appender, add buttons
 * to the bottom bar and override cancel.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.widgets.Cancellable;
import com.calvator.widgets.EscapeAction;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class MessageFrame extends NBFrame implements Cancellable
{
  private NBMenuItem _closeMenuItem;
  private JEditorPane _details;
  private NBSortedTable _table;
  private Box _buttonBox;
  private MessageAppender _appender ;
  
  public MessageFrame() 
  {
    this(NLS.getString("messages.title"), MessageAppender.getInstance());
  }
  
  public MessageFrame(String title, MessageAppender appender) 
  {
    super(title);
    _appender = appender;
    _closeMenuItem = new NBMenuItem(NLS.getString("menu.file.close"), 100);
    
    _details = new JEditorPane();
    _details.setContentType("text/html");
    _details.setEditable(false);

    _table = new NBSortedTable(appender.getTableModel());
    // Time, priority and message columns get 30, 10 and 60 percent of the width.
    _table.setColumnWidthPercentages(new float[] { 0.3F, 0.1F, 0.6F });
    _table.setDefaultRenderer(Object.class, new MessageRenderer());
    // One row at a time, since the details pane describes a single message.
    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setIconImage(NBApp.getInstance().getIcon().getImage());
    initMenuBar();
    
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setOneTouchExpandable(true);
    splitPane.setTopComponent(new JScrollPane(_table));

    JScrollPane bottom = new JScrollPane(_details);
    bottom.setBorder(BorderFactory.createTitledBorder(NLS.getString("message.details")));
    splitPane.setBottomComponent(bottom);

    _buttonBox = Box.createHorizontalBox();
    // Glue added first pushes every button added by addButton to the right edge.
    _buttonBox.add(Box.createHorizontalGlue());
    
    JPanel totalPanel = new JPanel(new BorderLayout(0, 5));
    totalPanel.add(splitPane, BorderLayout.CENTER);
    totalPanel.add(_buttonBox, BorderLayout.SOUTH);
    
    getContentPane().add(totalPanel);

    // event listeners are attached last, because the event initializers
    // access fields of this class that are only initialized above
    EscapeAction.attach(getRootPane());
    // The two private handlers below carry tags naming the field and event they serve; nothing
    // else in this class calls them.
    EventInitializer.addEventListeners(this);
  }

  public void addButton(NBButton newButton)
  {
  	_buttonBox.add(newButton);
  	// A 5-pixel gap follows each added button.
  	_buttonBox.add(Box.createHorizontalStrut(5));
  }
  

  public void cancel()
  {
    // default implementation; override to implement different cancel behavior
    dispose();
  }

  protected MessageAppender getMessageAppender()
  {
    return _appender;
  }

  private void initMenuBar()
  {
    NBMenu file = new NBMenu(NLS.getString("menu.file"));
    NBMenu help = new NBMenu(NLS.getString("menu.help"));

    file.add(_closeMenuItem);
    NBApp.getInstance().addHelpMenuItems(help);

    JMenuBar bar = new JMenuBar();

    bar.add(file);
    bar.add(FrameManager.createWindowMenu());
    bar.add(help);

    setJMenuBar(bar);
  }
    
  /**
   *  <!-- @event-initializer event.actionPerformed(java.awt.event.ActionEvent) -->
   *  <!-- @event-handler _closeMenuItem "Close Menu Item" -->
   */
  private void _closeMenuItem_actionPerformed(ActionEvent ev)
  {
    dispose();
  }

  /**
   *  <!-- @event-initializer event.nbTableEvent(com.calvator.widgets.NBTable.Event) -->
   *  <!-- @event-handler _table "Table" -->
   */
  private void _table_nbTableEvent(NBTable.Event ev)
  {
    // type 1: a row was selected; type 2: the selection was cleared
    if (ev.getType() == NBTable.Event.SELECT) {
      NBSortedTableModel model = (NBSortedTableModel) _table.getModel();
      // The selected row index is passed directly to the sorted model's get.
      Message msg = (Message) model.get(_table.getSelectedRow());
      LoggingEvent logEvent = msg.getLoggingEvent();
      String throwable = getThrowableString(logEvent);
      
      
      // Escape the message so it is shown as text in the HTML details pane.
      String text = "";
      // A null message leaves the text empty.
      if (logEvent.getMessage() != null ) {
      	text = encodeToHtml(logEvent.getMessage().toString());
      }
      
      // Break the date-time string into date and time component.
      // msg.getTime() returns E M d HH:mm:ss z yyyy,
      // so the time is taken from the 4th and 5th tokens
      String [] timeArgs = msg.getTime().split(" ");
      // Tokens 0, 1, 2 and 5 (weekday, month, day-of-month, year) form the date; tokens 3 and 4
      // (clock time and zone) form the time.
      String date = timeArgs[0] + " " +  timeArgs[1] + " " +  timeArgs[2] + " " + timeArgs[5];
      String time = timeArgs[3] + " " + timeArgs[4];
      
      // Without a stack trace the five-argument template is used; otherwise a template taking the
      // escaped trace as a sixth argument is used.
      if (throwable == null)
        _details.setText(NLS.getString("message.msg.detailsNoThrowable",
                                       date, time,
                                       msg.getPriority(),
                                       logEvent.getLoggerName(),
                                       text));
      else
      {
        Object[] args = { date, 
                          time, 
                          msg.getPriority(), 
                          logEvent.getLoggerName(), 
                          text,
                          encodeToHtml(throwable) };

        _details.setText(NLS.getString("message.msg.details", args));
      }

      // Scroll the details back to the top for each new selection.
      _details.setCaretPosition(0);
    }else if (ev.getType() == NBTable.Event.NOSELECT) {
        _details.setText("");
    }	
  }

  private String getThrowableString(LoggingEvent logEvent)
  {
    String[] strs = logEvent.getThrowableStrRep();

    // No throwable on the event gives null, which selects the template without a trace.
    if (strs == null)
      return null;

    StringBuffer buf = new StringBuffer();

    // Each line, the last one included, is followed by a newline.
    for (int i = 0; i < strs.length; i++)
      buf.append(strs[i]).append('\n');

    return buf.toString();
  }


  /*
  Escapes characters for html and xml.
  Characters like " & < > should be escaped because log messages could 
  contain such characters.
 */
  private String encodeToHtml(String value) {
      // For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; single quotes and all other
      // characters are copied unchanged.
      int len = value.length();
      char ch = '\0';
      // Capacity leaves 16 spare characters for the longer entity forms.
      StringBuffer buf = new StringBuffer(len + 16);

      for (int i = 0; i < len; i++) {
          ch = value.charAt(i);

          switch (ch) {
          case '"':
              buf.append("&quot;");

              break;

          case '&':
              buf.append("&amp;");

              break;

          case '<':
              buf.append("&lt;");

              break;

          case '>':
              buf.append("&gt;");

              break;

          default:
              buf.append(ch);

              break;
          }
      }

      return buf.toString();
  }
  
  private static class MessageRenderer extends NBTableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col)
    {
      // The base renderer prepares the cell first; only the foreground is changed here.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                          row, col);

      NBSortedTableModel model = (NBSortedTableModel) table.getModel();
      Message msg = (Message) model.get(row);
 
      // Only ERROR rows are red, even when selected; FATAL and every other level use the table's
      // normal or selection colour.
      if (msg.getLoggingEvent().getLevel() == Level.ERROR) {
    	  setForeground(Color.RED);
      } else if (isSelected) {
    	  setForeground(table.getSelectionForeground());
      } else {
	      setForeground(table.getForeground());
      }

      return this;
    }
  }
}
