/*
 * Deletes the enclosure folder held by this plugin action once the user confirms, then announces
 * the change. actionPerformed shows a remove confirmation and, on YES, gives a DeleteRequester to
 * a RequesterWorker with this action as its listener. When the worker finishes, requestFinished
 * sends an EnclosureEvent on the shared EventChannel unless the request was interrupted or
 * reported as an error.
 */
package com.calvator.plugins.av;

import com.calvator.event.EventChannel;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.request.DeleteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class DeleteFolderAction
extends AVPluginAction
implements RequesterWorker.Listener2
{

    ////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////

    public DeleteFolderAction()
    {
        super(NLS.getString("av.folder.delete"));
    }


    ////////////////////////////////////////////////////////////////
    // AbstractAction
    ////////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent ev)
    {
        NbEnclosureSet encSet = getEnclosureSet();
        // The event source is cast to Component so the dialog and the worker are placed relative
        // to the control that fired; a source that is not a Component throws ClassCastException
        // here.
        Component src = (Component)ev.getSource();

        int rc = AlertDialog.remove(
          src,
          NLS.getString("av.folder.delete.msg", encSet.getLabel()),
          NLS.getString("av.folder.delete.info"));
        // Any answer other than YES, including closing the dialog, leaves the folder untouched and
        // starts no request.
        if(rc == AlertDialog.YES_OPTION)
        {
            Requester req = new DeleteRequester(getHost(), encSet);
            new RequesterWorker(src, req, this).start();
        }
    }

    ////////////////////////////////////////////////////////////////
    // RequesterWorker.Listener2
    ////////////////////////////////////////////////////////////////

    public final void requestFinished(RequesterWorker.Event ev)
    {
        // RequesterErrorHandler.error is only evaluated when the request was not interrupted; when
        // it returns true, no event is sent.
        if(!ev.isInterrupted() && !RequesterErrorHandler.error(ev))
        {
            //Send event so that the enclosure tree can be updated.
            EventChannel.getInstance().send(new EnclosureEvent(getEnclosureSet(), 0));
            
        }
    }


    ////////////////////////////////////////////////////////////////
    // AVPluginAction
    ////////////////////////////////////////////////////////////////

    public boolean isAvailable()
    {
        // Availability depends only on the current user's admin flag, and isEnabled returns true
        // unconditionally, so an available action is always clickable.
        return getBotz().getUser().isAdmin();
    }

    public boolean isEnabled()
    {
        return true;
    }
}
