package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.alert.AlertAction;
import com.calvator.request.AlertActionRequester;
import com.calvator.request.AlertActionWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.Requester;
import com.calvator.request.SMTPRequester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.widgets.NBDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A dialog used to edit an existing alert action or add a new one.
 */

public class AlertActionEditDialog 
  extends NBDialog
  implements RequesterWorker.Listener, FeedbackListener
{
  // Private data
  private Host           _host;       // Host/port CalvaTor appliance connection
  private String         _actionId;   // ID of the alert action to edit (null=add)
  private AlertAction    _action;     // The alert action
  private NbAlertAction  _nbAlertAction; // The NbAlertAction when either an edit or add happens
  private NbAlertActionClass _nbAlertActionClass;
  private List           _alertParms;
  private boolean        _doingMassConfig;
  private String         _massConfigKey;
  
//  CalvaTor Central fields
  private Host[] _remoteServerNames;
  private NbAlertAction _nbcNbAlertAction;
  private boolean        _hasNBCPost;

  /**
   * Creates a new dialog.
   *
   * @param owner    the dialog owner
   * @param loc      host/port CalvaTor appliance connection
   * @param nbAlertActionClass the NbAlertActionClass for the add dialog to display
   * @param alertParms the settings list from the alert parameter request for populating
   */
  public AlertActionEditDialog(
    Dialog owner, Host loc, NbAlertActionClass nbAlertActionClass, List alertParms, boolean doingMassConfig)
  {
    // A null id makes this an add, so the title and setVisible take the new-action path and no
    // load request is made.
    this(owner, loc, nbAlertActionClass, alertParms, null, doingMassConfig, null);
  }

  public AlertActionEditDialog(
    Dialog owner, Host loc, NbAlertActionClass nbAlertActionClass, List alertParms, String id, boolean doingMassConfig, String massConfigKey)
  {
    super(owner, true);
    _doingMassConfig = doingMassConfig;
    _massConfigKey = massConfigKey;
    if (id == null)
    {
      // Adding a new alert
      setTitle(NLS.getString("config.action.add.title"));
    }
    else
    {
      // Editing an existing alert
      setTitle(NLS.getString("config.action.edit.title"));
    }
    _host = loc;
    _actionId = id;
    _nbAlertActionClass = nbAlertActionClass;
    _alertParms = alertParms;
  }
  
  /**
   * Shows/hides this dialog.
   *
   * @param visible    if true, show dialog, otherwise hide
   */
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      // An edit only builds the form after the load returns; handleLoad creates _action and shows
      // the dialog, so _action stays null until then.
      if (_actionId != null)
      {
//        This is an existing alert, get the alert parameters from the alert first
        if (!_doingMassConfig)
        {
          AlertActionRequester req = new AlertActionRequester(_host, _actionId);
          new RequesterWorker(this, req, this).start();
        }
        else
        {
          AlertActionRequester req = new AlertActionRequester(_host, _actionId);
          // One container wraps this single host's read requester; the 0 and -1 arguments are
          // passed through unchanged to MassConfigDataContainer.
          MassConfigDataContainer container = new MassConfigDataContainer(_host, req, null, _massConfigKey, 0, -1);
          ArrayList allBots = new ArrayList(1);
          allBots.add(container);
          MassConfigPayload payload = new MassConfigPayload(allBots);
          MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
          new RequesterWorker(this, job, this).start();
          
          // The mass-config path shows the dialog right away, before any result arrives, and
          // handleLoad fills the content pane later when feedbackReceived passes the read
          // requester on.
          pack();
          centerInFrame();
          super.setVisible(true);
        }
      }
      else
      {
//        New alert; create it and get all the parameters from the alert
        _action = new AlertAction(_nbAlertActionClass, _alertParms);

//        Query for SMTP settings
        Requester req = new SMTPRequester(_host);
        // The SMTP reply goes to requestFinished, which handles only alert action read and write
        // requesters, so it changes nothing here.
        new RequesterWorker(this, req, this).start();

        // _action must exist before this line; for an add it is built from the class and parameter
        // list without any appliance round trip.
        getContentPane().add(_action.getComponent());

        pack();
        centerInFrame();
        super.setVisible(true);
      }
    }
    else
      super.setVisible(visible);
      
  }

  /**
   * Returns the alert action that was added or updated;
   * null if the edit was cancelled.
   */
  public NbAlertAction getAlertAction()
  {
      return _nbAlertAction;
  }

  /**
   * If there is an NBC version needed, that is,
   * the action is a picalerts post,
   * then return the NbAlertAction for updating
   * NBC.
   * If no NBC alert is needed, then the return value is
   * null
   *
   */
  public NbAlertAction getNBCAlertAction()
  {
      return _nbcNbAlertAction;
  }

  public void setHasNBCPost(boolean has)
  {
      _hasNBCPost = has;
  }

  /**
   * Verifies the user input.
   *
   * @return true if the user input is valid and can be used for
   *    the ok operation
   *
   */
  public boolean verify()
  {
    return _action.verify();
  }


  /**
   * Indicates that the user is done supplying input so
   * data can be taken from the GUI and used to update
   * or add the alert action
   */
  public void ok()
  {
    if (_doingMassConfig)
    {
      // In mass-config mode nothing is written here; the caller reads both actions back through
      // getAlertAction and getNBCAlertAction after the dialog closes.
      _nbAlertAction = _action.createNbAlertAction();
      _nbcNbAlertAction = _action.createNBCnbAlertAction();
      super.ok();
    }
    else
    {
      // The dialog stays open until handleSave succeeds, so a failed write leaves the user's input
      // in place for another try.
      if (_action.verify())
      {
        _action.createNbAlertAction();
        // createNbAlertAction runs twice here; the write uses the result of the second call.
        Requester req = new AlertActionWriteRequester(_host, _action.createNbAlertAction());
        new RequesterWorker(this, req, this).start();
      }
    }
  }

  /**
   * Handles a finished requester.
   *
   * @param requester the requester whose results need to be processed
   */
  public void requestFinished(Requester requester, Throwable exception)
  {
    // Other requester types, such as the SMTP query, are ignored.
    if (requester instanceof AlertActionRequester)
    {
//      The requester that found the information about the appliance's alert action
      handleLoad((AlertActionRequester)requester, exception);
    }
    else if (requester instanceof AlertActionWriteRequester)
      handleSave((AlertActionWriteRequester)requester, exception);
    else if (requester instanceof MassConfigRequester && !requester.isSuccess() && _action == null)
    {
      error(NLS.getString("config.action.error.load"), exception);
      setVisible(false);
    }
    
  }

  /**
   * A requester for the alert action has returned with data
   * Store the data and then put the edit gui up for the user
   * to edit the alert action
   *
   * @param rtn         data returned from the appliance
   * @param exception   exception thrown during request
   */
  private void handleLoad(AlertActionRequester rtn, Throwable exception)
  {
    if (rtn.isSuccess())
    {
      VariableSet vars = rtn.getVariableSet();
      for (int i = 0; i < vars.getVariableSize(); i++)
      {
        Variable v = vars.getVariable(i);
        if (v instanceof NbAlertAction)
        {
          _action = new AlertAction(_nbAlertActionClass, _alertParms, (NbAlertAction)v); 
          // Only HTTP send actions can post to the central picalerts or nonpicalerts paths, so
          // only they are checked for an NBC post.
          if (_nbAlertActionClass.getId().equals("nbAlertActCls_nbSendHTTP"))
          {
            NbAlertAction.Parameter parm = _action.getNbAlertAction().getParameter("url_0");
            if (parm != null)
            {
              StringType postURL = (StringType)parm.getSetting();
              // The test is "> 0", not ">= 0", so a URL that starts with the path does not count;
              // a host or scheme has to come first.
              if (postURL.getStringValue().indexOf("/central/picalerts") > 0 ||
                  postURL.getStringValue().indexOf("/central/nonpicalerts") > 0)
                _hasNBCPost = true;
            }
          }
        }
      }
  
      
      // If the variable set held no NbAlertAction, _action is still null here on an edit and this
      // line throws.
      _action.setDoingMassConfig(_doingMassConfig);
      if (_doingMassConfig)
        _action.setNbcServers(_remoteServerNames);
          
      getContentPane().add(_action.getComponent());
      
      pack();
      centerInFrame();
      // Show the dialog later on the event dispatch thread
      Runnable runner = new Runnable() {
        public void run()
        {
          AlertActionEditDialog.super.setVisible(true);
        }
      };
      
      // The dialog is modal, so showing it through invokeLater lets this callback return before
      // the modal loop blocks.
      SwingUtilities.invokeLater(runner);
    }
    else
    {
      error(NLS.getString("config.action.error.load"), exception);
      // On a failed load the dialog is hidden, and no edit is offered.
      setVisible(false);
    }
  }

  /**
   * The requester that updated the alert action has returned
   * process any user messages and close the dialog
   *
   * @param rtn         data returned from the appliance
   * @param exception   exception thrown during request
   */
  private void handleSave(AlertActionWriteRequester rtn, Throwable exception)
  {
    if (rtn.isSuccess())
    {
      _nbAlertAction = rtn.getNbAlertAction();
      // A new action gets its id only after the appliance replies, so the id is copied from the
      // write result.
      if (_action.isNew())
        _nbAlertAction.setId(rtn.getVariableId());
      
      super.ok();
    }
    else
      error(NLS.getString("config.action.error.save"), exception);
  }

  /**
   * Handles messages received from a NBCRequester.
   */
  public void feedbackReceived(NBCRequester requester, Object message)
  {
    if (requester instanceof MassConfigRequester)
    {
      MassConfigRequester mcRequester = (MassConfigRequester)requester;
      String type = mcRequester.getRequestType();
      if (type.equals("getMassConfigSettings"))
      {
        // The check has to run before the cast; a non-container reply is reported and dropped.
        if (!(message instanceof MassConfigDataContainer))
        {
          error(NLS.getString("plugin.massconfig.wrongResultType", 
            message.getClass().getName()));
          return;
        }
        
        MassConfigDataContainer data = (MassConfigDataContainer)message;
        
        // Server names are kept from the first reply only; later replies do not replace them.
        if (_remoteServerNames == null)
          _remoteServerNames = data.getServerHostnames();

        MassConfigSetRequester req = data.getReadRequester();
        if (req instanceof AlertActionRequester)
        {
          AlertActionRequester alertReq = (AlertActionRequester)req;
          // A null exception is passed because a mass-config reply carries no Throwable;
          // handleLoad uses the requester's own success flag.
          handleLoad(alertReq, null);
        }
      }
    }
  }
}
