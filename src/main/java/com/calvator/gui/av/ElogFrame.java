/*
 * Shows a host's event log in a window as a paged, sortable table of date, category, severity and
 * description. Construction sends an info request and then a configuration request. When
 * handleRequest gets the configuration reply, the page count from NbEventLogSettings sets the
 * Previous/Next buttons and the page label, and a background LoadElog job fetches the current page
 * of /elog.txt over HTTP. LoadElog decodes the reply line by line, turns each line into an entry
 * and hands the list to the event thread, which replaces the table rows. Previous, Next, Refresh
 * and Clear change the shared _page field and repeat this chain, and Clear also adds the clear-all
 * action to its request.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.RequestJob;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEventLogSettings;
import com.calvator.plugins.av.ConfigRequester;
import com.calvator.widgets.Cancellable;
import com.calvator.widgets.EscapeAction;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBFrame;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.SwingJob;
import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ElogFrame extends NBFrame
    implements Cancellable
{

    // Events Log Frame Title

    private static final String title =
        NLS.getString("config.elog.title");
    private static final String[] columnNames = {
        NLS.getString("massconfig.elog.date"),
        NLS.getString("massconfig.elog.time"),
        NLS.getString("massconfig.elog.category"),
        NLS.getString("massconfig.elog.severity"),
        NLS.getString("massconfig.elog.desc") };

    private Host _host;
    private NBMenuItem _closeMenuItem;
    private NBMenuItem _helpMenuItem;
    private NBButton _refresh;
    private NBButton _clear;
    private NBButton _previous;
    private NBButton _next;
    private NBTextArea _textArea;
    private JScrollPane _scrollPane;
    /**
     * Last settings taken from a configuration reply; null until handleRequest receives one, and
     * read by the Next handler for the page count and the file limit.
     */
    private NbEventLogSettings _nbEventLogSettings;
    /**
     * Rows are written into _elements, while _elementModel wraps it for sorting and is the model
     * the table actually displays.
     */
    private ElementTableModel _elements;
    private NBSortedTableModel _elementModel;
    private NBSortedTable _elementTable;
    /**
     * Zero-based current page, shared by the navigation handlers and handleRequest; the label
     * shows it plus one, so page 0 appears as page 1.
     */
    private int _page;
    private JLabel _pageLabel;

    public ElogFrame(AVBotz botz) {
        super(NLS.getString("av.elog.title", botz.toString()));

        _host = botz.getHost();
        _refresh = new NBButton(NLS.getString("av.syslog.refresh"));
        _clear = new NBButton(NLS.getString("nbDialog.clear"));
        _next = new NBButton(NLS.getString("nbDialog.next"));
        _previous = new NBButton(NLS.getString("nbDialog.prev"));
        _closeMenuItem = new NBMenuItem(NLS.getString("menu.file.close"), 100);
        _helpMenuItem = new NBMenuItem(NLS.getString("av.elog.help"), 0);
        _textArea = new NBTextArea(40, 60);
        _elements = new ElementTableModel();
        _elementModel = new NBSortedTableModel(_elements);
        _elementTable = new NBSortedTable(_elementModel);
        // Column 0 holds date and time text, so it sorts by DateComparator's rebuilt year-first
        // keys instead of plain string order.
        _elementModel.setComparator(0, new DateComparator());
        // Widths for the date, category, severity and description columns; together they add up to
        // 1.0.
        float[] percents = {0.16f, 0.08f, 0.08f, 0.68f};
        _elementTable.setColumnWidthPercentages(percents);
        _elementTable.setVisibleRowCount(25);
        _scrollPane = new JScrollPane(_elementTable);
        _page = 0;
        _nbEventLogSettings = null;
        _textArea.setEditable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(AVApp.getInstance().getIcon().getImage());

        // Both navigation buttons stay disabled until a configuration reply supplies the page
        // count.
        _previous.setEnabled(false);
        _next.setEnabled(false);;

        initMenuBar();

        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        pane.setPreferredSize(new Dimension(960, 480));

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 3, 5, 2);
        
        pane.add(_refresh, gbc);
        gbc.gridx = 1;
        pane.add(_clear, gbc);
        gbc.gridx = 2;
        pane.add(_previous, gbc);
        gbc.gridx = 3;
        pane.add(_next, gbc);

        // Shows page 1 of 1 until handleRequest replaces the text with the count from the reply.
        gbc.gridx = 4;
        gbc.gridy = 0;
        _pageLabel = new JLabel(NLS.getString("config.elog.eventspages",
                new Integer(1), new Integer(1)));
        pane.add(_pageLabel, gbc);
        
        // Row 1 holds the table's scroll pane, which spans every column and takes all extra space
        // in both directions.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;

        pane.add(_scrollPane, gbc);

        setContentPane(pane);

        EscapeAction.attach(getRootPane());

        // Runs after every button and menu item field is assigned; the private handlers below are
        // named after those fields plus _actionPerformed and are not called directly anywhere in
        // this class.
        EventInitializer.addEventListeners(this);

        // The info request goes out first and the configuration request second; it is the
        // configuration reply that leads to the page reload.
        getInfo();
        start(_host); 
    }

    public void setVisible(boolean v) {
        super.setVisible(v);
    }

    /**
     * Sends a configuration request for the host as a background RequestJob with this frame passed
     * in; a null host makes this a no-op.
     */
    public void start(Host host) {
        RequestJob job;

        if (host != null) {
          job = new RequestJob(new ConfigRequester(host), null, this);
          job.start();
        }
    }

    /**
     * On success, Next is enabled only when there is a page after _page, Previous only when _page
     * is above 0, and the label shows the page with or without a total; a null requester reports a
     * load error instead.
     */
    private void handleRequest(RequestJob job, ConfigRequester req) {
        Object o;

        if (req != null) {
            if (req.isSuccess()) {
                o = req.getVariable(NbEventLogSettings.class);
                if (o != null) {
                    _nbEventLogSettings = (NbEventLogSettings) o;
                    // With 3 pages, Next is enabled on pages 0 and 1 and disabled on page 2; with
                    // 1 or 0 pages it stays disabled.
                    if (_nbEventLogSettings.getPages() > 1 &&
                            _page < (_nbEventLogSettings.getPages() - 1)) {
                        _next.setEnabled(true);
                    } else {
                        _next.setEnabled(false);
                    }
                    if (_page == 0) {
                        _previous.setEnabled(false);
                    } else {
                        _previous.setEnabled(true);
                    }
                    // A page count of zero uses the label form that shows only the current page,
                    // without a total.
                    if (_nbEventLogSettings.getPages() > 0) {
                        _pageLabel.setText(NLS.getString("config.elog.eventspages",
                                    new Integer(_page + 1), 
                                    new Integer(_nbEventLogSettings.getPages())));
                    } else {
                        _pageLabel.setText(NLS.getString("config.elog.eventspage",
                                    new Integer(_page + 1)));
                    }
                }
                // Runs on every successful reply, even when no settings variable came back, so the
                // current _page is reloaded and the frame shown; an unsuccessful reply does
                // neither.
                reload(_page, false); 
                setVisible(true);
            }
        } else {
          error(NLS.getString("config.log.error.load"));
        }
    }

    /**
     * Reached through Cancellable; closing the window is the whole response.
     */
    public void cancel() {
        dispose();
    }

    // sends the "info" request for the event log
    private void getInfo() {
        // Command 1 builds the info URL, and LoadElog reads a reply body only for command 0, so
        // this reply is closed without being parsed.
        SwingJob job = new SwingJob(new LoadElog( 0, false, 1 ));
        // The job is tied to this frame only once it is on screen; the first requests sent from
        // the constructor run unattached.
        if (isVisible()) {
            job.setComponent(this);
        }
        job.start();
    }

    private void reload(int page, boolean reset) {
        // Command 0 fetches and parses a page body; reset adds the clear-all action to the URL.
        SwingJob job = new SwingJob(new LoadElog(page, reset, 0));
        if (isVisible()) {
            job.setComponent(this);
        }
        job.start();
    }

    /**
     * The menu bar order is File, Window, Help, and the application's shared help items are added
     * after this frame's own help item.
     */
    private void initMenuBar() {
        NBMenu file = new NBMenu(NLS.getString("menu.file"));
        NBMenu help = new NBMenu(NLS.getString("menu.help"));

        file.add(_closeMenuItem);
        help.add(_helpMenuItem);

        AVApp.getInstance().addHelpMenuItems(help);

        JMenuBar bar = new JMenuBar();

        bar.add(file);
        bar.add(FrameManager.createWindowMenu());
        bar.add(help);

        setJMenuBar(bar);
    }

    private void _closeMenuItem_actionPerformed(ActionEvent ev) {
        dispose();
    }

    private void _helpMenuItem_actionPerformed(ActionEvent ev) {
        HelpLauncher.showHelp(this);
    }

    // clear the log and the buttons - must reload the page 0
    private void _clear_actionPerformed(ActionEvent ev) {
        _page = 0;
        _next.setEnabled(false);
        _previous.setEnabled(false);
        _pageLabel.setText(NLS.getString("config.elog.eventspage",
                    new Integer(_page + 1)));
        // With page 0 and reset this requests /elog.txt?action=clearall and loads whatever body
        // the host returns.
        reload(_page, true);
    }

    /**
     * Only the page number moves here; the page itself is reloaded after the configuration reply
     * arrives in handleRequest.
     */
    private void _previous_actionPerformed(ActionEvent ev) {
        if (_page > 0) {
            _page--;
            start(_host); 
        }
    }

    private void _next_actionPerformed(ActionEvent ev) {
        // max falls back to 10 when no settings are held.
        int max = 10, pages = 1;

        // get the max from reply - page starts at 0 so page range starts at 0 too
        if (_nbEventLogSettings != null) {
            max = _nbEventLogSettings.getMaxFiles();
        }
        pages = _nbEventLogSettings.getPages();
        // The page advances only while it is below both the file limit and the page count, and the
        // new page is fetched once the configuration reply comes back.
        if ((_page < max) && (_page < pages)) {
            _page++;
            start(_host); 
        }
    }

    /**
     * Repeats the constructor's sequence: an info request, then a configuration request whose
     * reply reloads the current page.
     */
    private void _refresh_actionPerformed(ActionEvent ev) {
        getInfo();
        start(_host); 
    }

    /**
     * Plain holder for one parsed log line; the table reads its date, category, severity and
     * description.
     */
    private static class ElementEntry {
        private String _date;
        private String _time;
        private String _category;
        private String _severity;
        private String _description;

        public ElementEntry(){
        }
        
        public ElementEntry(String date, 
               String time, String category, 
               String severity, String description) {
            this();
            _date = date;
            _time = time;
            _category = category;
            _severity = severity;
            _description = description;
        }

        public String getDate() { return _date; }
        public String getTime() { return _time; }
        public String getCategory() { return _category; }
        public String getSeverity() { return _severity; }
        public String getDescription() { return _description; }

        public void setDate(String date) { _date = date; }
        public void setTime(String time) { _time = time; }
        public void setCategory(String category) { _category = category; }
        public void setSeverity(String severity) { _severity = severity; }
        public void setDescription(String description) { _description = description; }

    }

    /**
     * Orders column-0 values by rebuilding each into a year, month, day key and comparing those
     * keys as strings; if either value is not a String, the pair compares as equal.
     */
    public class DateComparator implements Comparator{
        public int compare(Object o1, Object o2) {
            String date1, date2;
            int result = 0;

            if (o1 instanceof String && o2 instanceof String
                    && o1 != null && o2 != null ) {
                date1 = convertDateFromString( ((String)o1).toString());
                date2 = convertDateFromString( ((String)o2).toString());
                result = date1.compareTo(date2);
            }

            return result;
        }
        public boolean equals(Object obj) {
            return this == obj;
        }

        /**
         * Example: "03/15/2021 10:20:30" splits on "/" into month 03, day 15 and "2021 10:20:30",
         * which gives "0315". The year before the space is then put in front and the rest
         * appended, giving "20210315 10:20:30". "15.03.2021 10:20:30" rebuilds to the same key.
         */
        private String convertDateFromString(String str) {
            boolean alternate_format = false;
            String delimiter = "/", token;
            StringBuffer sb = new StringBuffer();
            int index;

            // A dot or dash marks day-first order; if both appear, the dash wins because it is
            // checked last.
            if (str.indexOf(".") != -1) {
                delimiter = ".";
                alternate_format = true;
            }
            if (str.indexOf("-") != -1) {
                delimiter = "-";
                alternate_format = true;
            }

            StringTokenizer st =
                new StringTokenizer(str, delimiter);
            String day = "";
            String month = "";

            if (alternate_format) {
                if (st.hasMoreTokens()) {
                    day = st.nextToken();
                }
                if (st.hasMoreTokens()) {
                    month = st.nextToken();
                }
            } else {
                if (st.hasMoreTokens()) {
                    month = st.nextToken();
                }
                if (st.hasMoreTokens()) {
                    day = st.nextToken();
                }
            }
            sb.append(month);
            sb.append(day);
            // The third token carries the year followed by everything after it, such as the time.
            if (st.hasMoreTokens()) {
                token = st.nextToken();
                index = token.indexOf(" ");
                if (index != -1) {
                    sb.insert(0, token.substring(0, index));
                    sb.append(token.substring(index));
                } else {
                    // Without a space, the first four characters are taken as the year.
                    sb.insert(0, token.substring(0, 4));
                    sb.append(token.substring(4));
                }
            }

            return sb.toString();
        }
    }


    /**
     * Four columns that match ElementEntry's date, category, severity and description; the date
     * column text also carries the time.
     */
    private static class ElementTableModel extends NBTableModel {
        public ElementTableModel() {
            //    date, category, severity, description
            super(new String[] {
                NLS.getString("massconfig.elog.date"),
                NLS.getString("massconfig.elog.category"),
                NLS.getString("massconfig.elog.severity"),
                NLS.getString("massconfig.elog.desc")
            });
        }

        public Object getValueAt(int row, int col) {
            // Rows past the end, and columns other than 0 to 3, give null.
            if (row < getRowCount()) {
                ElementEntry entry = (ElementEntry) get(row);

                if (entry != null) {
                    switch (col) {
                        case 0:
                            return entry.getDate();
                        case 1:
                            return entry.getCategory();
                        case 2:
                            return entry.getSeverity();
                        case 3:
                            return entry.getDescription();
                        default:
                            break;
                    }
                }
            }
            return null;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }


    /**
     * Background task that builds one /elog.txt URL from its own page, reset flag and command,
     * sends it, and for command 0 parses the reply into table rows; its _page is fixed at
     * construction and is separate from the frame's field.
     */
    private class LoadElog implements Runnable {
      
        private int     _page;
        private boolean _reset;
        private int     _command;

        public LoadElog(int page, boolean reset, int command) {
            _page = page;
            _reset = reset;
            _command = command;
        }

        public void run() {
            InputStream input = null;
            HttpResult result = null;
            Document doc = null;
            // A scratch text area's Document is the buffer that decoded text is appended to; it is
            // read back whole for parsing.
            NBTextArea textArea = new NBTextArea(40, 60);

            doc = textArea.getDocument();

            try {
                StringBuffer sb = new StringBuffer("/elog.txt");
                // Command 1 gives /elog.txt?action=info, and any other positive command gives bare
                // /elog.txt. For command 0, page 2 gives ?page=2, page 2 with reset gives
                // ?page=2&action=clearall, and page 0 with reset gives ?action=clearall.
                if (_command > 0) {
                    if (_command == 1)
                        sb.append("?action=info");
                } else if (_page > 0) {
                    sb.append("?page=" + _page);
                    if (_reset) {
                        sb.append("&action=clearall");
                    }
                } else if (_reset) {
                    sb.append("?action=clearall");
                }

                _reset = false;

                URL url = _host.createURL(sb.toString());

                result = Http.execute(new HttpHints(url));

                // Only command 0 reads the body; any other reply is closed unread in the finally
                // block.
                if (result.isSuccess() && _command == 0) {
                    input = result.getInputStream();
                    int len = 0, start = 0;
                    int index = -1;
                    // fragment keeps the bytes after the last LF of the previous chunk. Text is
                    // decoded only up to an LF, and since a UTF-8 multi-byte character never
                    // contains byte 0x0A, each decoded piece ends on a whole character.
                    byte[] buf = new byte[2048], fragment = new byte[2048];
                    int fragmentSize = -1;
                    boolean hasFragment = false;

                    // delete all of doc
                    doc.remove(0, doc.getLength());
                    // Example: the chunk "ab\ncd" inserts "ab\n" and keeps "cd". The next chunk
                    // "e\nf" completes the fragment as "cde", then inserts "\n" and keeps "f".
                    while ((len = input.read(buf)) != -1) {
                        try {
                            // see if we have a fragment
                            if (hasFragment && fragmentSize >= 0) {
                                // see if the new buffer has a LF
                                index = findFirstLF(buf, len);
                                if (index != -1) {
                                    // combine fragment -> buf
                                    System.arraycopy(buf, 0, fragment, fragmentSize, index);
                                    doc.insertString(doc.getLength(),
                                            new String(fragment, 0, fragmentSize + index, "UTF-8"), null);
                                    // start points at the LF just found, so the insert below
                                    // writes that LF along with the rest of the chunk's complete
                                    // lines.
                                    start = index;
                                } else {
                                    // If this chunk has no LF, the whole chunk is added to the
                                    // held fragment and carried forward.
                                    byte[] grown = new byte[fragmentSize + len + buf.length];
                                    System.arraycopy(fragment, 0, grown, 0, fragmentSize);
                                    System.arraycopy(buf, 0, grown, fragmentSize, len);
                                    fragment = grown;
                                    fragmentSize += len;
                                    // Skips the last-LF search, because this chunk had no LF and
                                    // all of it now sits in the fragment.
                                    continue;
                                }
                                hasFragment = false;
                            } else {
                                start = 0;
                            }
                            // check to see if we need to save the remainder
                            index = findLastLF(buf, len);
                            // An LF before the final byte, or no LF at all, leaves a tail to keep;
                            // with index -1 nothing is inserted and the whole chunk becomes the
                            // fragment.
                            if (index < (len - 1)) {
                                doc.insertString(doc.getLength(),
                                        new String(buf, start, index - start + 1, "UTF-8"), null);
                                fragmentSize = len - index - 1;
                                System.arraycopy(buf, index + 1, fragment, 0, fragmentSize);
                                hasFragment = true;
                            } else {
                                // The chunk ends in LF, so everything from start is inserted and
                                // no fragment is kept.
                                doc.insertString(doc.getLength(),
                                        new String(buf, start, len - start, "UTF-8"), null);
                                hasFragment = false;
                                fragmentSize = -1;
                            }
                        } catch (UnsupportedEncodingException uee) {
                            // Every Java platform is required to support UTF-8, so this case is
                            // raised as an Error rather than handled.
                            throw new Error("Cannot find UTF-8 encoding", uee);
                        }
                    }
                    //  parse doc and create elements; the table is filled on the event thread, which paints it
                    final List<ElementEntry> entries = new ArrayList<ElementEntry>();
                    try {
                        String date = null;
                        String category = null;
                        String severity = null;
                        String line = null;
                        String token = null;
                        StringTokenizer st1 = null, st =
                            new StringTokenizer(doc.getText(0, doc.getLength()), "\n");

                        while (st.hasMoreTokens()) {
                            line = st.nextToken();
                            st1 = new StringTokenizer(line, " ");
                            // Example: "03/15/2021 10:20:30 System Info : Device started" gives
                            // date "03/15/2021 10:20:30", category System, severity Info and
                            // description "Device started". Lines with fewer than five
                            // space-separated tokens are dropped.
                            if (st1.countTokens() >= 5) {
                                ElementEntry entry = new ElementEntry();

                                date = st1.nextToken();
                                token = st1.nextToken();
                                // Date and time are joined with one space into the date column,
                                // which DateComparator later takes apart again.
                                date = date + " " + token;
                                entry.setDate(date);
                                category = st1.nextToken();
                                entry.setCategory(category);
                                severity = st1.nextToken();
                                entry.setSeverity(severity);
                                token = st1.nextToken();
                                // remove the first ": "
                                if (!token.equals(":") || !st1.hasMoreTokens()) {
                                    entry.setDescription(line);
                                } else {
                                    String desc = "";

                                    // Words are rejoined with single spaces, so runs of spaces in
                                    // the original text are not kept.
                                    while (st1.hasMoreTokens()) {
                                        desc += st1.nextToken();
                                        // add the space if we have more
                                        if (st1.hasMoreTokens()) {
                                            desc += " ";
                                        }
                                    }
                                    entry.setDescription(desc);
                                }
                                //now add the entry
                                entries.add(entry);
                            }
                        }

                    } catch (Exception e) {
                        // just ignore
                    }
                    // Entries parsed before any exception are still posted. The rows are replaced
                    // on the event thread so the Swing model changes only there, and clear then
                    // addAll swaps in the whole page.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _elements.clear();
                            _elements.addAll(entries);
                        }
                    });

                }

            } catch (BadLocationException e) {
                // An exception here skips the row update, so the table keeps its previous rows.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream and the HTTP result are closed on every path, and failures while
                // closing are ignored.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (result != null) {
                        result.close();
                    }
                }
                catch (IOException e) {
                }
            }

        }

    }

    /**
     * Scans only the first length bytes, because the buffer can still hold bytes from an earlier,
     * longer read past that point; returns -1 when there is no LF.
     */
    public int findFirstLF(byte[]buf, int length)
    {
        int i, index = -1;

        for (i = 0; i < length; i++)
        {
            if (buf[i] == '\n')
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same scan run from the end: the index of the last LF within the first length bytes, or -1.
     */
    public int findLastLF(byte[]buf, int length)
    {
        int i, index = -1;

        for (i = length - 1; i >= 0; i--)
        {
            if (buf[i] == '\n')
            {
                index = i;
                break;
            }
        }
        return index;
    }

}
