/*
 * Provides a button that opens a TimeScheduleDialog when clicked. If the dialog ends with OK, it
 * stores the edited schedule string and announces the change to listeners as the "schedule"
 * property.
 */
package com.calvator.widgets;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TimeScheduleButton extends NBButton implements ActionListener
{
    public static final String SCHEDULE_PROPERTY = "schedule";

    private String _title;
    private String _schedule;
    private String _contextHelpString;

    public TimeScheduleButton(String text, String title)
    {
        super(text);

        _title = title;

        addActionListener(this);
    }

    public void setHelpContext(String val)
    {
        _contextHelpString = val;
    }

    /**
     * Returns true if any character is neither a space nor 'F'. For example, "FF F" gives false
     * and "FTF" gives true; null gives false.
     */
    public boolean isScheduled()
    {
        if (_schedule == null)
            return false;

        for (int i = 0 ; i < _schedule.length() ; i++)
        {
            char ch = _schedule.charAt(i);

            if ((ch != ' ') && (ch != 'F'))
                return true;
        }

        return false;
    }


    public String getSchedule()
    {
        return _schedule;
    }


    /**
     * Setting the schedule directly fires no property change; only edits made in the dialog notify
     * listeners.
     */
    public void setSchedule(String schedule)
    {
        _schedule = schedule;
    }


    @Override
	public void actionPerformed(ActionEvent ev)
    {
        TimeScheduleDialog dialog;
        Window parent = GuiUtils.getWindow(this);

        if (parent instanceof Dialog)
            dialog = new TimeScheduleDialog((Dialog)parent, _title);
        else
            dialog = new TimeScheduleDialog((Frame)parent, _title);
        if (_contextHelpString != null)
            dialog.setHelpContext(_contextHelpString);

        dialog.setSchedule(_schedule);
        dialog.centerInFrame();
        dialog.setVisible(true);

        // A cancelled dialog leaves the stored schedule untouched.
        if (dialog.isOk())
        {
            String old = _schedule;

            _schedule = dialog.getSchedule();

            // Listeners receive the previous and the new schedule strings.
            firePropertyChange(SCHEDULE_PROPERTY, old, _schedule);
        }
    }
}
