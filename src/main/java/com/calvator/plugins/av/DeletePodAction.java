/*
 * Deletes an enclosure pod after confirmation, with a separate branch for a coordinator pod that
 * deletes its child pods in one request. actionPerformed confirms, builds a DeleteRequester and
 * starts a RequesterWorker with this action as listener. requestFinished casts the finished
 * requester back to DeleteRequester and either broadcasts an enclosure event and a forced sensor
 * update for the host, or reports an error. The action is available only to an admin user and
 * enabled only for a disconnected pod.
 */
package com.calvator.plugins.av;

import com.calvator.event.EventChannel;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVUser;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.gui.av.ForceSensorUpdateEvent;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.request.DeleteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

public class DeletePodAction
extends AVPluginAction
implements RequesterWorker.Listener
{

    ////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////

    public DeletePodAction()
    {
        super(NLS.getString("av.pod.delete"));
    }


    ////////////////////////////////////////////////////////////////
    // AbstractAction
    ////////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent ev)
    {
        NbEnclosure enc = getEnclosure();
        Component src = (Component)ev.getSource();

        int rc = AlertDialog.remove(
          src,
          NLS.getString("av.pod.delete.msg", enc.getLabel()),
          NLS.getString("av.pod.delete.info"));
        if(rc != AlertDialog.YES_OPTION) return;

        //Special case where NbArgusCoordinator pod
        //is being deleted, all the child pods have to be deleted as well.
        if((enc.getClassPath().indexOf("nbArgus") != -1) && enc.getClassPath().endsWith("nbArgusCoordinatorEnc")) {
            NBAppFrame frame = getAppFrame(ev);
            // When the frame is not an AVAppFrame, the coordinator is deleted on its own by the
            // code after this block.
            if(frame instanceof AVAppFrame) {            
                List list = ((AVAppFrame)frame).getEnclosures();
                DeleteRequester req = new DeleteRequester(getHost());
                for(int i=0;i<list.size();i++) {
                    NbEnclosure e = (NbEnclosure)list.get(i);
                    // Every enclosure in the frame whose class path contains "nbArgusEnc" is
                    // queued into the same request, so all matches are deleted by one worker run.
                    if(e.getClassPath().indexOf("nbArgusEnc") != -1)
                        req.add(e);
                }
                // The worker starts when the frame lists any enclosure. The method returns here in
                // both cases, so the single-pod delete below never runs for this branch.
                if(list.size() > 0)
                    new RequesterWorker(src, req, this).start();
                return;                
            }
        }
            
        Requester req = new DeleteRequester(getHost(), enc);
        new RequesterWorker(src, req, this).start();
    }

    ////////////////////////////////////////////////////////////////
    // RequesterWorker.Listener
    ////////////////////////////////////////////////////////////////

    public void requestFinished(Requester req, Throwable exception)
    {
        // The cast holds because every requester this action starts is a DeleteRequester.
        DeleteRequester delete = (DeleteRequester)req;
        // The success event and the error message both use the enclosure currently held by the
        // action, not anything read back from the requester.
        NbEnclosure enc = getEnclosure();

        if(delete.isSuccess())
        {
            EventChannel.getInstance().send(new EnclosureEvent(enc, 0));
            EventChannel.getInstance().send(new ForceSensorUpdateEvent(getHost()));
        }
        else
        {
            // The exception passed by the worker is handed to error together with a message that
            // contains the held enclosure's label.
            error(NLS.getString("av.pod.delete.error", enc.getLabel()),  exception);
        }
    }


    ////////////////////////////////////////////////////////////////
    // AVPluginAction
    ////////////////////////////////////////////////////////////////

    public boolean isAvailable()
    {
        boolean isAvailable = false;

        AVBotz bot = getBotz();
        // A null bot or a null user leaves the action unavailable instead of throwing.
        if(bot != null)
        {
            AVUser user = bot.getUser();
            if(user != null && user.isAdmin()) isAvailable = true;
        }
        return isAvailable;
    }

    public boolean isEnabled()
    {
        // Deletion is offered only for a pod reported as disconnected.
        return getEnclosure().isDisconnected();
    }
}
