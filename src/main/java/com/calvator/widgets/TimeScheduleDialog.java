/*
 * Provides a modal dialog for editing a weekly time schedule through a TimeSchedulePanel. At
 * construction it queries the currently selected device's host for locale settings, to decide
 * whether the panel shows 12-hour or 24-hour times. getSchedule and setSchedule delegate to the
 * panel. ok() asks for confirmation while a cell is still selected before the dialog closes.
 */
package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.request.LocaleRequester;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Dialog that allows a user to enter a weekly time schedule
 */
public class TimeScheduleDialog extends NBDialog
{
    private TimeSchedulePanel _timePanel;
    private boolean           _is12HourFormat;

    public TimeScheduleDialog(Dialog owner, String title)
    {
        super(owner, title, true);

        init();

        setHelpContext(owner.getClass().getName());
    }

    public TimeScheduleDialog(Frame owner, String title)
    {
        super(owner, title, true);

        init();
        
        setHelpContext(owner.getClass().getName());
    }

    public void ok()
    {
        // While a panel cell is still selected, closing requires a yes answer; any other answer
        // keeps the dialog open.
        if (_timePanel.isCellSelected())
        {
            int rc =
                AlertDialog.ask(this,
                                NLS.getString("timeSchedule.warn.msg"),
                                NLS.getString("timeSchedule.warn.info"));

            if (rc != AlertDialog.YES_OPTION)
                return;
        }

        super.ok();
    }

    public String getSchedule()
    {
        return _timePanel.getSchedule();
    }

    public void setSchedule(String schedule)
    {
        _timePanel.setSchedule(schedule);
    }

    private void init()
    {
        // The locale request has to run first, because the panel is built with the 12-hour flag it
        // sets.
        requestLocaleInfo();

        _timePanel = new TimeSchedulePanel(_is12HourFormat);

        JPanel pane = (JPanel)getContentPane();

        pane.setBorder(Borders.DIALOG_BORDER);
        pane.add(_timePanel);

        pack();
    }
    
    private void requestLocaleInfo() 
    {
        AVApp app = (AVApp)AVApp.getInstance();
        NBAppFrame frame = app.getAppFrame();
    
        // If the application frame is not an AVAppFrame, or the request fails, _is12HourFormat
        // stays false and the panel uses 24-hour format.
        if (frame instanceof AVAppFrame) {
            Host host = ((AVAppFrame)frame).getSelectedBotz().getHost();
            LocaleRequester locale_req = new LocaleRequester(host);
            locale_req.run();
        
            if (locale_req.isSuccess())
            {
                VariableSet set = locale_req.getVariableSet();

                for (int i=0;i<set.getVariableSize();i++) 
                {
                    Variable variable = set.getVariable(i);
                
                    // Every NbLocaleSettings variable is checked in turn, so the last one in the
                    // set decides the format.
                    if (variable instanceof NbLocaleSettings) 
                    {
                        NbLocaleSettings nbLocaleSettings = null;
    
                        nbLocaleSettings = (NbLocaleSettings)variable;
                        _is12HourFormat = nbLocaleSettings.is12HourMode();
                    }
                }
            }
        }
    }
}
