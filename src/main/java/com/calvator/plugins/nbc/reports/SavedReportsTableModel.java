package com.calvator.plugins.nbc.reports;

import com.apc.isxc.util.TimeUtils;
import com.calvator.gui.nbc.CronSchedulePanel;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.model.report.ReportEntry;
import com.calvator.nls.NLS;
import com.calvator.threadsched.CronSchedule;
import com.calvator.widgets.NBTableModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Displays list of saved reports.
 */
public class SavedReportsTableModel extends NBTableModel {
    
    /**
     * Constructor for saved reports table model. 
     * Passes the column names to the base class.
     */
    public SavedReportsTableModel() {
        super(new String[] {
                NLS.getString("plugin.report"), //$NON-NLS-1$
                NLS.getString("plugin.report.schedule.days"), //$NON-NLS-1$
                NLS.getString("plugin.report.schedule.time"), //$NON-NLS-1$
                NLS.getString("plugin.report.scheduled"), //$NON-NLS-1$
        });
    }
    
    /**
     * Override get value. To return values from NBTableModel.
     *
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {
        // Rows must hold ReportEntry objects, or the cast fails.
        ReportEntry entry = (ReportEntry)super.get(row);
        
        switch(column) {
            case 0:
                return entry.getLabel();    
                
            // Days and time both come from the same cron; an entry with no cron shows empty cells.
            case 1: case 2: {
                String cronSched = entry.getCron();
                if(cronSched != null) {
                    CronSchedule cron = new CronSchedule(entry.getCron()); 
                    if(column == 1) {
                        return CronSchedulePanel.getDaysString(cron);
                    }
                    try {
                        // The time string is parsed with the US short format and 12-hour form to
                        // match getTimeString(cron, false); a parse failure shows "--".
                        return new SmallDate(DateFormat.getTimeInstance(
                            DateFormat.SHORT, Locale.US).parse(
                                CronSchedulePanel.getTimeString(cron, false)));
                    } catch(ParseException e) {}
                    return "--";
                }
                return "";
            }
             
            case 3:
                if(entry.isEnabled()) {
                    return NLS.tr("plugin.report.yes");
                } else {
                    return NLS.tr("plugin.report.no");
                }
            default:
                return null;
        }
    }
    
    /**
     * Extended date class for sorting column.
     */
    private class SmallDate extends Date {
        private Date date;
        
        /**
         * Creates date object with time in milliseconds.
         * @param date date object to compare.
         */
        public SmallDate(Date date) {
            super(date.getTime());
            this.date = date;
        }
        
        /**
         * Formats the time in the user's preferred 12 or 24 hour form.
         * @see java.util.Date#toString()
         */
        @Override
        public String toString() {
            if(UserPreferences.getInstance().is24HourTime()) {
                return TimeUtils.time24(date);
            } else {
                return TimeUtils.time(date);
            }
        }
    }
}
