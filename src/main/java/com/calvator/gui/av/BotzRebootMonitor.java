/*
 * Follows an appliance through a reboot and shows progress dialogs. start() shows a progress
 * dialog on the Swing event thread and schedules this job, wrapped in a CancellableJob, on the
 * ThreadPool. doJob() polls BotzVerifier until the host stops answering (at most 20 tries), then
 * until it answers again and, if a pre-reboot startup time was set, until the enclosure reports a
 * later one. Unless the job was cancelled, the progress dialog is then disposed and an online
 * dialog is shown. Pressing OK on either dialog reports completion to the Listener, and OK on the
 * progress dialog also cancels the job.
 */
package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.request.EnclosureRequester;
import com.calvator.threadsched.CancellableJob;
import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;
import com.calvator.util.BotzVerifier;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** 
 Class to monitor the reboot of an appliance, and present the appropriate
 progress messages.
 */
public class BotzRebootMonitor
    implements ThreadJob
{
    public interface Listener
    {
        void botzRebootComplete(Host host, boolean closed);
    }

    private Window              _owner;
    private Host                _host;
    private StatusDialog        _dialog;
    private Listener            _listener;
    private String              _onlineMsg;
    /**
     * Static, so shared by every monitor: set while a doJob is polling and read through
     * getRebootInProgress.
     */
    private static boolean      _rebootInProgress;
    private CancellableJob      _job;
    /**
     * Long.MAX_VALUE means no startup-time check, so polling ends at the first successful verify.
     */
    private long                _preRebootUptime = Long.MAX_VALUE;

    public BotzRebootMonitor(Dialog owner, Host host)
    {
        _owner = owner;
        _host = host;
        _job = new CancellableJob(this);
        _onlineMsg = NLS.getString("av.reboot.online", _host);
        // Default reboot messages; setMessages can replace both.
        _dialog = new StatusDialog(owner, false,
                                   NLS.getString("av.reboot.trying", _host));
    }

    public BotzRebootMonitor(Frame owner, Host host)
    {
        _owner = owner;
        _host = host;
        _job = new CancellableJob(this);
        _onlineMsg = NLS.getString("av.reboot.online", _host);
        _dialog = new StatusDialog(owner, false,
                                   NLS.getString("av.reboot.trying", _host));
    }

    /** 
        Accepts a pre-reboot system up time and keeps polling until it finds the new up time
        @param startuptimeBeforeReboot
     */
    public void setCheckStartUpTime(long startuptimeBeforeReboot) {
        // Takes effect only if called before the job's polling reaches the return check.
        _preRebootUptime = startuptimeBeforeReboot;
    }

    public void setTitle(String title)
    {
        _dialog.setTitle(title);
    }

    public void setMessages(String trying, String online)
    {
        _dialog.setMessage(trying);
        _onlineMsg = online;
    }

    public void setListener(Listener listener)
    {
        _listener = listener;
    }

    public void start()
    {
        Runnable    runnable;

        runnable = new Runnable()
        {
            public void run()
            {
                _dialog.setVisible(true);
            }
        };
        // The dialog is shown on the event thread while the job runs on a pool thread, so the two
        // start in no fixed order.
        SwingUtilities.invokeLater(runnable);
        ThreadPool.getInstance().scheduleJob(_job);
    }

    // ThreadJob implementation

    public void doJob()
    {
        // While another monitor is polling this returns at once, and the dialog shown by start()
        // stays until its OK is pressed.
        if (_rebootInProgress)
            return;

        _rebootInProgress = true;
        try {
            boolean connection = false;
            
            /* Wait (at most 20 tries) until the box stops answering */
            for (int x=0; x<20; x++) {
                // Exits as soon as a check fails; if the host keeps answering all 20 checks, 5
                // seconds apart, polling goes on anyway.
                int rc = BotzVerifier.verify(_host, true, 4000);
                
                if (rc != BotzVerifier.SUCCESS) {
                    break;
                }

                Thread.sleep(5000);
            }

            // A further 5-second pause before waiting for the host to come back.
            Thread.sleep(5000);

            /* We should be OK now */

            while(true) {

                Thread.sleep(1000);

                connection = (BotzVerifier.verify(_host, true) == BotzVerifier.SUCCESS);

                // With a pre-reboot time of 1000, a reported startup time of 1000 keeps polling
                // and 1200 ends it; -1 (request failed) also keeps polling.
                if (connection && _preRebootUptime < Long.MAX_VALUE) {
                    long boottime = getCurrentStartupTime();
                    
                    if (boottime == -1) {
                        // if boot time value is not retrievable, cont with the reboot process
                        continue;
                    } else if(boottime > _preRebootUptime) {
                        break;
                    } else 
                        continue;
                } else if ( connection && _preRebootUptime == Long.MAX_VALUE) {
                    break;
                } else {
                    continue;
                }
            }
        } catch (InterruptedException ex) {
        } finally {
            // Cleared even when the sleep is interrupted.
            _rebootInProgress = false;
        }

        // An interrupted poll also reaches this point; a cancelled job touches no dialogs.
        if (!_job.isCancelled()) {
            this.hideDialog();
            this.showOkDialog();
        }
    }

    private long getCurrentStartupTime() {

        // Runs the enclosure request synchronously on the pool thread; -1 signals failure.
        EnclosureRequester ereq = new EnclosureRequester(_host, "nbBaseEnclosure");
                ereq.run();
        if (ereq.isSuccess()) {
            return ereq.getEnclosure().getStartupTime();
                } else {
                    return -1;
               }
        }

    public String getKey()
    {
        return("");
    }

    public static boolean getRebootInProgress()
    {
        return(_rebootInProgress);
    }

    // Private

    private void showOkDialog()
    {
        Runnable    runnable;

        runnable = new Runnable()
        {
            public void run()
            {
                StatusDialog    dialog = null;

                // Builds the online dialog with the same owner type the constructor received.
                if (_owner instanceof Dialog)
                    dialog = new StatusDialog((Dialog)_owner, true, _onlineMsg);
                else
                    dialog = new StatusDialog((Frame)_owner, true, _onlineMsg);
                dialog.setVisible(true);
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    private void hideDialog()
    {
        Runnable    runnable;

        runnable = new Runnable()
        {
            public void run()
            {
                _dialog.setVisible(false);
                // The progress dialog is disposed and never shown again.
                _dialog.dispose();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    private class StatusDialog
        extends NBDialog
    {
        /**
         * Tells the online dialog apart from the progress dialog in ok().
         */
        private boolean _isOnline;
        private JLabel  _label;

        public StatusDialog(Dialog owner, boolean online, String msg)
        {
            super(owner, NLS.getString("av.reboot.title"), true, 8);

            this.init(online);
            this.setMessage(msg);
        }

        public StatusDialog(Frame owner, boolean online, String msg)
        {
            super(owner, NLS.getString("av.reboot.title"), true, 8);

            this.init(online);
            this.setMessage(msg);
        }

        public void setMessage(String msg)
        {
            _label.setText(msg);
            this.pack();
            this.centerInFrame();
        }

        public void ok()
        {
            // OK on the progress dialog cancels polling; both kinds report closed as false, so
            // AddressBar reloads the host either way.
            super.ok();
            if (!_isOnline)
                _job.cancel(true);
            if (_listener != null)
                _listener.botzRebootComplete(_host, false);
        }

        // Private

        private void init(boolean isOnline)
        {
            _isOnline = isOnline;
            _label = new JLabel();
            _label.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            // The online dialog shows a static logo and the progress dialog a spinning one.
            if (isOnline)
                _label.setIcon(ImageMgr.getImage("/com/calvator/gui/images/logo.png"));
            else
                _label.setIcon(ImageMgr.getImage("/com/calvator/gui/images/spinLogo.gif"));
            this.getContentPane().add(_label);
        }
    }
    public Host getHost() {
        return _host;
    }

    /**
     * Changes the host used by later verify and enclosure requests and the one passed to the
     * listener; AddressBar calls this to follow a port change.
     */
    public void setHost(Host _host) {
        this._host = _host;
    }
}
