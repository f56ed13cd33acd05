package com.calvator.plugins.nbc.massconfig;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.RequestJob;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.nbc.BCApp;
import com.calvator.nls.NLS;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.AlertActionEditDialog;
import com.calvator.plugins.config.MassConfigPanel;
import com.calvator.plugins.config.alert.AlertAction;
import com.calvator.request.AlertActionClassListRequester;
import com.calvator.request.AlertActionListRequester;
import com.calvator.request.AlertActionListWriteRequester;
import com.calvator.request.AlertActionWriteRequester;
import com.calvator.request.AlertParameterRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigAlertActionRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.request.nbc.SensorListWriteRequester;
import com.calvator.request.nbc.alert.TestAlertRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBWizardDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/*
 * This entire revolves around tabs that are the action classes list from the
 * Raptor.  So loading is in 2 steps.  First is to load
 * the action classes list from the bot, next is to load each of the action classes'
 * actions from the bot.  This means that the setup request must go until it has 
 * collected all the data that it can possibly need to fill the config screen.
 * 
 * Further, when an ActionPanel is displayed, it uses _alertAction as the basis 
 * of the edit display.
 * 
 * Within the context of Mass Configuration, Alert Actions will be accumulated
 * for EVERY device and every action for those devices.  This means that 
 * _realRaptorTargets must be initialized when the action list requests
 * are allocated.
 */
public class MassConfigAlertActionPanel extends JPanel implements MassConfigPanel,
      RequesterWorker.Listener, FeedbackListener, ConfigureBotsOnly
{
   private static final String _title = NLS.getString("config.action.title"); //$NON-NLS-1$
   
   private MassConfigDialog _parent;
   private List _actionClasses = new ArrayList(); //NbAlertActionClass
   private Map _actionClassMap = new HashMap(); // id->NbAlertActionClass
   private List<Bot> _bots = new ArrayList<Bot>();  // the Bots that we are configuring
   private List<Pod> _pods = new ArrayList<Pod>();  // the Pods that we are configuring

   //list of MassConfigTarget. This is the initial list of host to be requested.
   private List _raptorTargets = new ArrayList();
   //list of MassConfigTarget. This is the initial list of host to be requested.
   private List _podTargets = new ArrayList();

   //2-d, first level by action class type, second level contains the actual containers
   private List<List<MassConfigDataContainer>> _realRaptorTargets;
   private AlertAction _alertAction; //this is the working action.
   private List _actionParms;  //for generic support, list of Variable
   private Host _target;  // for the server config
   private int _numTargets;  // tells you how many bots were selected to get all the data
   private NBCAlertPostConfigPanel _nbcPanel;  // this is the server action config panel
   private AlertActionEditDialog _avDialog; // this is the generic alert action config panel
   private boolean _parentAborted; // if the parent aborted, don't act on anything else

   
   public MassConfigAlertActionPanel(Frame parent)
   {
   }

   
   /**
    * Returns the class of the SET requester that should be called by the framework
    * when this panel has been successfully configured, and the data is being 
    * collected to send to the server.  However, for this panel and the sensors
    * panel, the compiled results were already saved to this set of classes.
    * 
    */
   public Class getSetRequester(int tab)
   {
      // The same write requester class is returned for every tab. Per-action writes come from
      // getWriteRequester instead.
      return SensorListWriteRequester.class;
   }



   /**
    * returns the title of the dialog.  if for some reason the subclass wants to 
    * change the title of the dialog as a whole.
    */
   public String getDialogTitle()
   {
      return _title;
   }


   /**
    * normally we do pack() but for this we want to override that since that would
    * result in grossly incorrect sizes.
    */
   public void pack()
   {
      //do nothing
   }
   
   /**
    * the request that manages the compiled data from the Bot(s) is complete.
    */
   public void requestFinished(Requester requester, Throwable exception, boolean setVisible)
   {
      if ( requester instanceof MassConfigAlertActionRequester ) {
         MassConfigAlertActionRequester req = (MassConfigAlertActionRequester)requester;
         NbAlertActionClass actionClass = (NbAlertActionClass)_actionClasses.get(req.getTabNum());
         _target = req.getHost();
         // The first read builds the working AlertAction. Later reads only reset the existing one
         // and the server panel, so the editor keeps its component.
         if ( _alertAction == null ) {
            _alertAction = new AlertAction(actionClass, req.getActionParms(),
                  req.getAlertAction());
         }
         else {
            //nothing happens to the panel yet
            _alertAction.getComponent();
            _alertAction.reset();
            if ( _nbcPanel != null )
               _nbcPanel.reset();
         }
      }
   }


   /**
    * called when this action panel object is going to be queued up to be deleted
    * so release graphic objects before possibly entering the dead pile.
    */
   public void clearData()
   {
      _alertAction = null;
      _target = null;
      // The target count goes back to 1, not 0.
      _numTargets = 1;
      _nbcPanel = null;
      if ( _avDialog != null ) {
         _avDialog.dispose();
         _avDialog = null;
      }
   }
   
   /**
    * return an appropriate write requester to write the current object to a Bot
    */
   public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
   {
      // The server panel, when present, supplies the new values. Otherwise the generic editor
      // does. Either way, one template is applied to every target's container.
      NbAlertAction newAction;
      if ( _nbcPanel != null )
         newAction = _nbcPanel.getAction().getNbAlertAction();
      else
         newAction = getAlertAction().createNbAlertAction();
      // Existing actions are edited in place so that their id and other fields not copied here
      // survive. Only the listed attributes and the parameter settings are overwritten. A row
      // added in this dialog (addAction) carries no listed action; its own read holds it.
      NbAlertAction oldAction = data.getExtraneousData() != null ? (NbAlertAction)data.getExtraneousData()
            : ((MassConfigAlertActionRequester)data.getReadRequester()).getAlertAction();
      if ( oldAction != null ) { //update with new info keeping parameters, etc.
         oldAction.setLabel(newAction.getLabel());
         oldAction.setSeverityList(newAction.getSeverityList());
         oldAction.setSchedule(newAction.getSchedule());
         oldAction.setIncludeGraph(newAction.isIncludeGraph());
         oldAction.setIncludeSound(newAction.isIncludeSound());
         oldAction.setIncludeMaps(newAction.isIncludeMaps());
         oldAction.setMaximumPictureCount(newAction.getMaximumPictureCount());
         oldAction.setRemoteServers(newAction.getRemoteServers());
         //we play parameter smoke-n-mirror looking for changes and only overlay what is
         //really different
         int i;
         // The first pass updates parameters present on both sides and adds new ones. The second
         // pass removes parameters missing from the new set. It runs backwards so that removal
         // does not shift indices that have not been visited yet.
         for ( i = 0; i < newAction.getParameterSize(); i ++ ) {
            NbAlertAction.Parameter newParm = newAction.getParameter(i);
            NbAlertAction.Parameter oldParm = oldAction.getParameter(newParm.getId());
            if ( oldParm != null ) {
               oldAction.updateParameterSetting(oldParm.getId(), newParm.getSetting());
            }
            else { //new parameter, add it.
               oldAction.addParameter(0, null, newParm.getId(), newParm.getSetting());
            }
         }
         for ( i = oldAction.getParameterSize() - 1; i >= 0; i -- ) {
            NbAlertAction.Parameter oldParm = oldAction.getParameter(i);
            NbAlertAction.Parameter newParm = newAction.getParameter(oldParm.getId());
            if ( newParm == null ) {
               //the parm is no longer present in the new list, so it must be deleted.
               oldAction.removeParameter(oldParm.getId());
            }
         }
      }
      else //it was newly added, so just use it.
         oldAction = newAction;
      
      
      AlertActionWriteRequester blockWriter = new AlertActionWriteRequester (data.getHost(), oldAction);
      AlertActionListWriteRequester writer = new AlertActionListWriteRequester(data.getHost());
      writer.addAlertWriteRequester(blockWriter);
      return writer;
   }


   /**
    * return an appropriate get request to get data from the indicated tab if the
    * indicated panel object supplies it.
    */
   public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
   {
      NbAlertActionClass actionClass;
      
      // Tab 0 reads its data using the class at index 1, the first Bot class after the server post
      // class. This only happens when Bots are selected; pod-only selections use the tab's own
      // class.
      if ( tab == 0 && _bots.size() > 0 )
         actionClass = getActionClass(1);
      else 
         actionClass = getActionClass(tab);
      String actionId = (String)attr;
      MassConfigAlertActionRequester worker = 
         new MassConfigAlertActionRequester(host, actionClass, tab);
      worker.setActionId(actionId);
      return worker;
   }


   /**
    * returns true if the given panel within the mass config plugin can be set to
    * a server or not.  Obviously if no tab can, then this always returns false.
    */
   public boolean canBeSetToServer(int tab)
   {
      // Only tab 0, the server post class tab, can be set to a server.
      if ( tab == 0 )
         return true;
      else
         return false;
   }



   /**
    * if this plugin can be set to a server, this method does so.  Has no effect
    * on plugins that cannot be set to a server.
    */
   public void setToServer(Host[] server, int httpPort, int httpsPort)
   {
      if ( _nbcPanel != null ) {
         _nbcPanel.setToServer(server, httpPort, httpsPort);
      }
   }



   /**
    * if this is set to false, then this panel's components are disabled so that the 
    * user knows that selecting the devices in the other plugins is a prerequisite
    * to being able to make changes with the panel.
    */
   public void setPanelEnabled(boolean enabled)
   {
      // this method does not task any useful propose in this context      
   }
   
   /**
    * this method returns true if this panel can be used to configure multiple Bots
    * simultaneously.
    */
   public boolean supportsMassConfig()
   {
      return true;
   }



   /**
    * this tells the plugin to override any normal behavior of using data from a 
    * sample Host or Pod and to use mass-config data instead.  Before this is set,
    * any call to setSampleHost is to be ignored.
    */
   public void setIsMassConfig()
   {
      // this method does not task any useful propose in this context      
   }



   /**
    * InfoConfigDialog uses 1 SampleHost for configuration, but we need
    * that functionality without changing the plugin interface.  The
    * sample host should have as much as possible set within the input host.  Most
    * likely it will use the ID information and verify that it is compatible with
    * the host(s) list that this plugin may need to send a write request to.
    * Note: before the host is set, this plugin should verify that all panels are
    * showing and are currently populated from values returned from the same type
    * of bot.
    */
   public void setSampleHost(Host bot)
   {
      // this method does not task any useful propose in this context         
   }


   public void setNumTargets(int count)
   {
      _numTargets = count;
   }

   /**
    * most subclass plugin panels need to release resource requester data and th
    * likes. this tells them that they are coming to there end of usefulness so
    * they should disconect from their resources.
    */
   public boolean willBecomeInvisible()
   {
      return true;
   }


   
   public int getNumPanels()
   {
      return _actionClasses.size();
   }


   /**
    * this should be able to return whatever panel object is currently being displayed.
    */
   public JPanel getPanelForTab(int tab)
   {
      // Tabs above 0 reuse the single shared _alertAction component inside a fresh edit dialog.
      // _avDialog is replaced without disposing the old one, and clearData disposes only the
      // latest.
      if ( tab > 0 ) {
         _nbcPanel = null;
         NbAlertActionClass actionClass = (NbAlertActionClass)_actionClasses.get(tab);
         _avDialog = new AlertActionEditDialog(_parent, _target, actionClass,
               _actionParms, _alertAction.getNbAlertAction().getId(),
               true, this.getPanelKey());
         _alertAction.setDoingMassConfig(true);
         _avDialog.getContentPane().add(_alertAction.getComponent());
         return (JPanel)_avDialog.getContentPane();
      }
      else {
         if ( _avDialog != null ) {
            _avDialog.dispose();
            _avDialog = null;
         }
         // The server tab is built from the class at index 1 and from the parameters of
         // _alertAction. _alertAction must already have been set by an earlier requestFinished for
         // a MassConfigAlertActionRequester.
         int realTab = 1;
         NbAlertActionClass actionClass = (NbAlertActionClass)_actionClasses.get(realTab);
         //have to determine if this alert class infers signed avi or not
         ArrayList selectedRaptors = _parent.getActiveRaptors();
         int incPicSig = 0;
         int incAudio  = 0;
         int numRaptors = 0;
         if ( selectedRaptors != null ) {
            numRaptors = selectedRaptors.size();
            for ( int i = 0; i < numRaptors; i ++ ) {
               MassConfigDataContainer container = (MassConfigDataContainer)selectedRaptors.get(i);
               MassConfigAlertActionRequester req = (MassConfigAlertActionRequester)container.getReadRequester();
               if ( req.getVariableSet().getVariable("nbClipExportFormat_SignedAVI") != null ) //$NON-NLS-1$
                  incPicSig ++;
               Bot bot = _parent.getBot(container.getBotId());
               // A Bot counts toward audio support only when its model starts with "500". getBot
               // must find the container's bot id, or this line throws.
               if ( bot.getModel().startsWith("500") ) //$NON-NLS-1$
                  incAudio ++;
            }
         }
         // 0 = none support it, 1 = all support it, 2 = mixed
         _nbcPanel = new NBCAlertPostConfigPanel(actionClass, _actionParms,
               _alertAction.getNbAlertAction(),
               incAudio == 0 ? NBCAlertPostConfigPanel.SUPPORTED_BY_NONE : 
                  incAudio == numRaptors ? NBCAlertPostConfigPanel.SUPPORTED_BY_ALL : 
                     NBCAlertPostConfigPanel.SUPPORTED_BY_SOME, 
                     incPicSig == 0 ? NBCAlertPostConfigPanel.SUPPORTED_BY_NONE : 
                        incPicSig == numRaptors ? NBCAlertPostConfigPanel.SUPPORTED_BY_ALL : 
                           NBCAlertPostConfigPanel.SUPPORTED_BY_SOME);
         return _nbcPanel;
      }
   }

   
   
   /**
    * when the MassConfigRequest is returned to the MassConfig plugin framework,
    * then each panel has it's opportunity to look at the inner data and use it
    * for whatever purpose is most suitable.
    */
   public void requestFinished(Requester requester, Throwable exception)
   {
      if ( requester instanceof MassConfigRequester ) {
         MassConfigRequester massConfig = (MassConfigRequester)requester;
         MassConfigPayload payload = massConfig.getMassConfigReq();
         List<MassConfigDataContainer> requesters = payload.getRequestContainers();
         MassConfigDataContainer data = requesters.get(0);
         if ( massConfig.getRequestType().equals("getMassConfigSettings")) { //$NON-NLS-1$
            MassConfigSetRequester req = data.getReadRequester();
            // A failed read is ignored only when nothing is left to configure. A failure with
            // targets remaining falls through and continues the chain.
            if ( !req.isSuccess() && getTargetCount() == 0 )
               return; //it will be discarded
            // Step one of setup has finished. Tab 0 is always the server post class read from the
            // bundled defaults file, added first. The preferred classes follow in a fixed order,
            // then whatever is left in the map, in HashMap order. If reading the defaults fails,
            // nothing is added at index 0 and every tab index shifts by one.
            if ( req instanceof AlertActionClassListRequester ) { //only getting the definitions
               URL classUrl = this.getClass().getResource("/com/calvator/plugins/nbc/massconfig/defaults/nbcAlertPostClassDefaults.xml"); //$NON-NLS-1$
               try {
                  InputStream in = classUrl.openStream();
                  VariableSet newSet = RaptorParser.parseVariableSet(in);
                  NbAlertActionClass temp = (NbAlertActionClass)newSet.getVariable(0);
                  Bot targetBot = _parent.getBot(data.getHost().getBotId());
                  // The server post class can be loaded from bundled XML that is shared by all
                  // Bots, so this copy is altered to forbid sound when the class-list source Bot
                  // is a 420 or 320 model.
                  if ( targetBot != null && (targetBot.getModel().startsWith("420") || //$NON-NLS-1$
                        targetBot.getModel().startsWith("320")) ) { //$NON-NLS-1$
                     temp.setCanIncludeSound(false);
                  }
                  _actionClasses.add(temp);
               } catch (IOException e) {
                  e.printStackTrace();
               } catch (ParserException e) {
                  e.printStackTrace();
               }
               //first picks will be HTTP, Email, SMS Email, FTP, SNMP
               NbAlertActionClass actClass = (NbAlertActionClass)
               _actionClassMap.remove("nbAlertActCls_nbSendHTTP");  //this is name most likely to match //$NON-NLS-1$
               if ( actClass != null )
                  _actionClasses.add(actClass);
               actClass = (NbAlertActionClass)
               _actionClassMap.remove("nbAlertActCls_nbSendEmail");  //this is name most likely to match //$NON-NLS-1$
               if ( actClass != null )
                  _actionClasses.add(actClass);
               actClass = (NbAlertActionClass)
               _actionClassMap.remove("nbAlertActCls_nbSendSMSEmail");  //this is name most likely to match //$NON-NLS-1$
               if ( actClass != null )
                  _actionClasses.add(actClass);
               actClass = (NbAlertActionClass)
               _actionClassMap.remove("nbAlertActCls_nbSendFTPAlert");  //this is name most likely to match //$NON-NLS-1$
               if ( actClass != null )
                  _actionClasses.add(actClass);
               actClass = (NbAlertActionClass)
               _actionClassMap.remove("nbAlertActCls_nbSendSNMPV1Trap");  //this is name most likely to match //$NON-NLS-1$
               if ( actClass != null )
                  _actionClasses.add(actClass);
               Collection remainder = _actionClassMap.values();
               if ( remainder != null )
                  _actionClasses.addAll(remainder);
               // Parameters are loaded only when Raptors are selected, using the same host that
               // supplied the class list. With pods only, the flow goes straight to loading
               // actions and _actionParms stays unset.
               if ( _bots.size() > 0 ) { //there are raptors in the selection list
                  loadAlertParms(data.getHost());
               }
               else 
                  loadAlertActions();
            }
            else if ( req instanceof AlertParameterRequester ) {
               loadAlertActions();
            }
            else if ( req instanceof AlertActionListRequester) {
               if ( !_parentAborted )
                  _parent.panelSetupComplete(_realRaptorTargets, true, true);
            }
         }
         else if ( massConfig.getRequestType().equals("doMassConfig")) { //$NON-NLS-1$
            MassConfigWriteRequester writer = data.getWriteRequester();
            if ( writer instanceof AlertActionListWriteRequester ) {
               //if there are any results that were unsuccessful, then report them?  for now no.
            }
         }
      }
   }
   

   /*
    * this method creates and starts the AlertParameter request for the
    * collected action classes.
    */
   private void loadAlertParms(Host sampleHost)
   {
      AlertParameterRequester req = new AlertParameterRequester(sampleHost, _actionClasses);
      MassConfigDataContainer data = new MassConfigDataContainer(sampleHost, req, null,
            this.getPanelKey(), 0, -1);
      List<MassConfigDataContainer> all = new ArrayList<MassConfigDataContainer>(1);
      all.add(data);
      MassConfigPayload payload = new MassConfigPayload(all);
      MassConfigRequester job = new MassConfigRequester(null, payload,
            "getMassConfigSettings", this); //$NON-NLS-1$
      RequesterWorker helper = new RequesterWorker(this, job, this);
      helper.start();
   }


   /*
    * this method creates and loads the AlertActionList requests for the variable 
    * sets that contain alert action definitions.
    */
   private void loadAlertActions()
   {
      // One inner list per action class, indexed like _actionClasses. feedbackReceived fills them
      // by tab number, so the size must match before any AlertActionList feedback arrives. For
      // example, 7 classes gives 7 empty lists.
      _realRaptorTargets = new ArrayList<List<MassConfigDataContainer>>();
      for ( int cnt = 0; cnt < _actionClasses.size(); cnt ++ ) {
         _realRaptorTargets.add(new ArrayList<MassConfigDataContainer>());
      }
      List<MassConfigDataContainer> allBots = new ArrayList<MassConfigDataContainer>();
      //this is to supply the server tab with a list of every host that needs server 
      //actions loaded/configured.
      Map<String, Host> raptorBots = new HashMap<String, Host>();
      // Every Bot target gets its own AlertActionList request. Its IP is recorded so that a pod on
      // the same Bot does not cause a second request below.
      for ( int cnt = 0; cnt < _raptorTargets.size(); cnt ++ ) {
         MassConfigTarget target = (MassConfigTarget)_raptorTargets.get(cnt);
         Host bot = target.getTargetHost();
         AlertActionListRequester req = new AlertActionListRequester(bot);
         MassConfigDataContainer data = new MassConfigDataContainer(bot, req, 
               target.getDevice(), this.getPanelKey(), -1, -1);
         data.setBotId(target.getParentBot().getId());
         if ( target.getDevice() != null )
            data.setPodId(target.getDevice().getId());
         allBots.add(data);
         raptorBots.put(bot.getIpAddress().toString(), bot);
      }
      // A pod target only adds a request when no Bot or earlier pod with the same IP address has
      // already been queued. A pod whose owner Bot was selected is therefore covered by that Bot's
      // request. Its container then carries the Bot's container ids, not the pod id.
      for ( int cnt = 0; cnt < _podTargets.size(); cnt ++ ) {
         MassConfigTarget target = (MassConfigTarget)_podTargets.get(cnt);
         Host bot = target.getTargetHost();
         if ( raptorBots.get(bot.getIpAddress().toString()) == null ) {
            raptorBots.put(bot.getIpAddress().toString(), bot);
            AlertActionListRequester req = new AlertActionListRequester(bot);
            MassConfigDataContainer data = new MassConfigDataContainer(bot, req, 
                  target.getDevice(), this.getPanelKey(), -1, -1);
            data.setBotId(target.getParentBot().getId());
            if ( target.getDevice() != null )
               data.setPodId(target.getDevice().getId());
            allBots.add(data);
         }
      }
      // With no hosts to query, setup completes right away with the empty per-tab lists. Otherwise
      // completion waits for the AlertActionListRequester branch of requestFinished.
      if ( allBots.size() > 0 ) {
         MassConfigPayload payload = new MassConfigPayload(allBots);
         MassConfigRequester job = new MassConfigRequester(null, payload,
               "getMassConfigSettings", this); //$NON-NLS-1$
         new RequesterWorker(this, job, this).start();
      }
      else if ( !_parentAborted )
         _parent.panelSetupComplete(_realRaptorTargets, true);
   }
   
   
   
   /**
    * finds the selected Bot matching the host, or the Bot that owns the Pod.
    */
   private Bot getTargetBot(Host host, Device dev)
   {
      Iterator<Bot> it = _bots.iterator();
      while ( it.hasNext() ) { //first check against Raptors.
         Bot sourceBot = it.next();
         Host bot = sourceBot.getHost();
         if ( bot.equals(host)) //it is a raptor, so yeah.
            return sourceBot;
      }
      
      if ( dev instanceof Pod ) {
         //now it is an enclosure on top of a raptor determine which one
         return _parent.getBot((Pod)dev);
      }
      else
         return null;
   }
   
   /**
    * get the number of targets to display for the purpose of determing if the main
    * dialog should be aborted entirely since there are single operation errors that
    * cannot be handled in the proper manner.
    */
   private int getTargetCount()
   {
      int count = 0;
      if ( _bots != null )
         count += _bots.size();
      if ( count == 0 && _pods != null )
         count += _pods.size();
      return count;
   }
   
   /*
    * feedbackReceived
    */
   public void feedbackReceived(NBCRequester source, Object event)
   {
      if ( source instanceof MassConfigRequester ) {
         MassConfigRequester req = (MassConfigRequester)source;
         String request = req.getRequestType();
         MassConfigDataContainer data = (MassConfigDataContainer)event;
         if ( request.equals("getMassConfigSettings") ) { //$NON-NLS-1$
            MassConfigSetRequester job = data.getReadRequester();
            if ( job instanceof AlertActionClassListRequester ) {
               AlertActionClassListRequester preq = (AlertActionClassListRequester)job;
               // With a single target, a failed class list leaves nothing to show, so the whole
               // dialog is aborted. With several targets, only this panel's Bot lists are cleared.
               // _pods and _podTargets stay, so requestFinished can continue with pods only.
               if ( !preq.isSuccess() ) {
                  // _parentAborted stops requestFinished from reporting completion to a parent
                  // that has already been told to abort.
                  if ( this.getTargetCount() == 1 ) {
                     _parentAborted = true;
                     Logger logger = Logger.getLogger(getClass());
                     logger.error(NLS.getString("plugin.massconfig.setupRequestFailed",  //$NON-NLS-1$
                           "getAlertActionClasses", data.getHost().getHostString(),  //$NON-NLS-1$
                           getDialogTitle(), data.getRequestStatusString()));
                     _parent.abortRequest();
                  }
                  _bots.clear();
                  _raptorTargets.clear();
                  return;
               }
               VariableSet vars = preq.getVariableSet();
               for ( int cnt = 0; cnt < vars.getVariableSize(); cnt ++ ) {
                  Variable var = vars.getVariable(cnt);
                  if ( var instanceof NbAlertActionClass ) {
                     NbAlertActionClass pclass = (NbAlertActionClass)var;
                     _actionClassMap.put(pclass.getId(), pclass);
                  }
               }
            }
            else if ( job instanceof AlertParameterRequester ) {
               AlertParameterRequester preq = (AlertParameterRequester)job;
               if ( !preq.isSuccess() ) {
                  // Only a lone Bot target aborts on a parameter failure. In every failure case
                  // this returns without setting _actionParms, and requestFinished still moves on
                  // to loading actions.
                  if ( this.getTargetCount() == 1 && _bots.size() > 0 ) {
                     _parentAborted = true;
                     Logger logger = Logger.getLogger(getClass());
                     logger.error(NLS.getString("plugin.massconfig.setupRequestFailed",  //$NON-NLS-1$
                           "getAlertParameters", data.getHost().getHostString(),  //$NON-NLS-1$
                           getDialogTitle(), data.getRequestStatusString()));
                     _parent.abortRequest();
                  }
                  return;
               }
               VariableSet vars = preq.getVariableSet();
               _actionParms = vars.getVariables();
            }
            else if ( job instanceof AlertActionListRequester ) {
               AlertActionListRequester reader = (AlertActionListRequester)job;
               if ( !reader.isSuccess() ) {
                  if ( this.getTargetCount() == 1 ) {
                     _parentAborted = true;
                     Logger logger = Logger.getLogger(getClass());
                     logger.error(NLS.getString("plugin.massconfig.setupRequestFailed",  //$NON-NLS-1$
                           "getAlertActions", data.getHost().getHostString(),  //$NON-NLS-1$
                           getDialogTitle(), data.getRequestStatusString()));
                     _parent.abortRequest();
                  }
                  return;
               }
               Host target = reader.getHost();
               VariableSet vars = reader.getVariableSet();
               // A host that returns no variable set or no actions adds nothing to any tab. This
               // is not treated as an error.
               if ( vars == null ) { //what happened?  no host with actions?
                  return;
               }
               ArrayList actions = new ArrayList(vars.getVariables());
               if ( actions.size() == 0 ) //what happened?  no host with actions?
                  return;
               //now the host has a list of actions, so each needs to be placed into its matching tab
               for ( int tab = 0; tab < _actionClasses.size(); tab ++ ) {
                  NbAlertActionClass actionClass = (NbAlertActionClass)_actionClasses.get(tab);
                  //any of these that match the class go in that class list.
                  for ( int cnt = 0; cnt < actions.size(); cnt ++ ) {
                     Variable var = (Variable)actions.get(cnt);
                     if ( !(var instanceof NbAlertAction ) )
                        continue;
                     NbAlertAction action = (NbAlertAction)var;
                     // Tab 0 is the server post tab. It takes only actions whose id ends in
                     // "HTTPnbc", whatever their class. Every other tab takes instances of its
                     // class but never an "HTTPnbc" action, so that one action does not appear on
                     // both the HTTP tab and the server tab.
                     if ( action.isInstanceOf(actionClass) || (
                           tab == 0 && action.getId().endsWith("HTTPnbc") ) ) { //$NON-NLS-1$
                        boolean addAction = true;
                        if ( (tab != 0 && action.getId().endsWith("HTTPnbc") ) ||
                              (tab == 0 && !action.getId().endsWith("HTTPnbc"))) { //$NON-NLS-1$//counter pass
                           addAction = false;
                        }
                        else if ( tab == 0 && action.getId().endsWith("HTTPnbc") && _bots != null ) { //check for server Bots //$NON-NLS-1$
                           Iterator iterator = _bots.iterator();
                           while ( iterator.hasNext() ) {
                              // Tab 0 skips an "HTTPnbc" action on any selected Bot that
                              // isServer(). Only Bots are checked here, so pod-derived containers
                              // of a server Bot still get their tab 0 entries.
                              Bot bot = (Bot)iterator.next();
                              if ( bot.getId().equals(data.getBotId())
                                    && bot.isServer() ) {
                                 addAction = false;
                                 break;
                              }
                           }
                        }
                        if ( addAction ) {
                           //build the package based on the discrete ID
                           String attrs = action.getId(); 
                           // A read requester is built for each matching action, and the action
                           // itself is stored as extra data. getWriteRequester later finds it
                           // there and updates it in place.
                           MassConfigAlertActionRequester readReq = (MassConfigAlertActionRequester)getGetRequester(target, attrs, tab);
                           readReq.setActionId(action.getId());
                           MassConfigDataContainer dataJob = new MassConfigDataContainer(target, 
                                 readReq, attrs, getPanelKey(), tab, -1);
                           dataJob.setBotId(data.getBotId());
                           dataJob.setPodId(data.getPodId());
                           dataJob.setExtraneousData(action);
                           _realRaptorTargets.get(tab).add(dataJob);
                        }
                     }
                  }
               }
            }
         }
      }
   }


   /**
    * this method starts the instanced panel class to populate itself for mass 
    * config based on the input objects selected for the type 
    */
   public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog dlg)
   {
      // _raptorTargets and _podTargets are not cleared here. Repeated setups on the same panel
      // append to the targets that are already there.
      _parentAborted = false;
      _parent = dlg;
      _bots = new ArrayList();
      _pods = new ArrayList();
      _actionClasses.clear();
 
      Iterator it = selectedDevices.iterator();
      while ( it.hasNext() ) {
         Device dev = (Device)it.next();
         if ( dev instanceof Bot )
            _bots.add((Bot)dev);
         else if ( dev instanceof Pod ) {
            _pods.add((Pod)dev);
         }
      }

      //remove any 220 bots since they are incompatable
      for ( int i = _bots.size() - 1; i >= 0; i -- ) {
         Bot bot = _bots.get(i);
         if ( bot.getModel().equals("220")) { //$NON-NLS-1$ 
            _bots.remove(i);
         }
      }
      
      it = _bots.iterator();
      while ( it.hasNext() ) {
         Bot bot = (Bot)it.next();
         MassConfigTarget raptorTarget = new MassConfigTarget(bot, null);
         _raptorTargets.add(raptorTarget);
      }

      // A pod is a target only when its owner Bot can be found. Orphan pods are dropped silently.
      it = _pods.iterator();
      while ( it.hasNext() ) {
         Pod pod = (Pod)it.next();
         Bot ownerBot = _parent.getBot(pod);
         if ( ownerBot != null ) {
            MassConfigTarget enclosureTarget = new MassConfigTarget(pod, null, ownerBot);
            _podTargets.add(enclosureTarget);
         }
      }
      
      // The class list is read from one Bot only. A Bot with isServer() is preferred, and the
      // first Bot in the list is used otherwise. With pods only, setup finishes immediately with
      // no tabs.
      Bot sourceBot = null;
      if ( _bots.size() > 0 ) {
         it = _bots.iterator();
         while ( it.hasNext() ) {
            Bot bot = (Bot)it.next();
            if ( bot.isServer() ) { //use it only if can, otherwise move on
               sourceBot = bot;
               break;
            }
         }
         if ( sourceBot == null ) {
            sourceBot = _bots.get(0);
         }
      }
      if ( sourceBot  != null ) {
         Host bot = sourceBot.getHost();
         AlertActionClassListRequester req = new AlertActionClassListRequester(bot);
         MassConfigDataContainer data = new MassConfigDataContainer(bot, req, null,
               this.getPanelKey(), 0, -1);
         List<MassConfigDataContainer> allBots = new ArrayList<MassConfigDataContainer>(1);
         allBots.add(data);
         MassConfigPayload payload = new MassConfigPayload(allBots);
         MassConfigRequester job = new MassConfigRequester(null, payload,
               "getMassConfigSettings", this); //$NON-NLS-1$
         new RequesterWorker(this, job, this).start();
      }
      else {
         _parent.panelSetupComplete(new ArrayList<List<MassConfigDataContainer>>(), true);
      }
   }
   

   // this returned list is what will be used to determine what tabs are involved
   // in the data classes that this implementation manages.
   public ArrayList getTabTitles()
   {
      ArrayList retval = new ArrayList();
      for ( int cnt = 0; cnt < _actionClasses.size(); cnt ++ ) {
         NbAlertActionClass pclass = (NbAlertActionClass)_actionClasses.get(cnt);
         retval.add(pclass.getDisplayLabel());
      }
      return retval;
   }


   /**
    * @see com.calvator.plugins.config.MassConfigPanel#canAdd()
    */
   public boolean canAdd()
   {
      return true;
   }


   /**
    * @see com.calvator.plugins.config.MassConfigPanel#canTest()
    */
   public boolean canTest()
   {
      return true;
   }


   /**
    * @see com.calvator.plugins.config.MassConfigPanel#canDelete()
    */
   public boolean canDelete()
   {
      return true;
   }


   /**
    * add will give the panel object an opportunity to configure an instance of the
    * panel, backed with an instance implementation of the action, and add it to a 
    * target.  This allows the implementor to configure one template and then add
    * that to as many targets as they wish.  If the Add occurs successfully, then it
    * returns an array of MassConfigDataContainers for each host added.  This 
    * mechanism should then use it's data selection framework to allow the user to
    * go through the usual configuration of the entity, save it and then return the
    * data array so that the main dialog can insert the new container with all that
    * work already executed and saved.  If the add was aborted, then the method 
    * should return null.
    */
   public MassConfigDataContainer[] addAction(int tab, Host[] servers,
         int httpPort, int httpsPort)
   {
      // Tab 0 adds use the class at index 1, matching getGetRequester and getPanelForTab.
      NbAlertActionClass actionClass;
      if ( tab > 0 ) {
         actionClass = (NbAlertActionClass)_actionClasses.get(tab);
      }
      else {
         actionClass = (NbAlertActionClass)_actionClasses.get(1);
      }
      ArrayList raptors = _parent.getSelectedBotTargets();
      // Adding to a Bot class needs at least one selected Bot target. Tab 0 goes on to the dialog,
      // which reports an error itself when no target is eligible.
      if ( tab > 0 && raptors.size() == 0 ) {
         AlertDialog.error(this, NLS.getString("plugin.massconfig.actionAddNotAllowed", //$NON-NLS-1$
               actionClass.getDisplayLabel()));
         return null;
      }
      MassConfigAddActionDialog dialog = 
         new MassConfigAddActionDialog(_parent, this, actionClass, this.getDialogTitle(), 
               tab, servers, httpPort, httpsPort, (List)_realRaptorTargets.get(tab));
      // The wizard is modal, so this line runs only after it closes. getNewActions is filled only
      // by feedback from a successful write.
      if ( dialog.isCancelled() )
         return null; //the dialog never updates this except if it finished.
      
      ArrayList newActions = dialog.getNewActions();
      MassConfigDataContainer[] retval = new MassConfigDataContainer[newActions.size()];
      for ( int cnt = 0; cnt < newActions.size(); cnt ++ ) {
         TempActionContainer thresh = (TempActionContainer)newActions.get(cnt);
         MassConfigAlertActionRequester req = 
            new MassConfigAlertActionRequester(thresh.getTarget(), actionClass, tab);
         req.setActionId(thresh.getActionId());
         retval[cnt] = new MassConfigDataContainer(thresh.getTarget(), req, 
               thresh.getActionId(), this.getPanelKey(), tab, -1);
         retval[cnt].setBotId(thresh.getSourceBot().getId());
         retval[cnt].setPodId(thresh.getSourceBot().getId());
      }
      return retval;
   }


   /**
    * being that the target for this object is a list of MassConfigDataContainer,
    * then it should be easy simply delete them from the screen when this operation
    * succeeds.
    */
   public boolean deleteAction(int tab, Object target)
   {
      if ( !(target instanceof ArrayList) ) {
         //this is not supposed to be happening main cause is a program error.
         AlertDialog.error(this, NLS.getString("massconfig.unexpectedDeleteContents")); //$NON-NLS-1$
         return false;
      }
      
      // A return value of 1 is taken as the user's confirmation. Anything else cancels with no
      // request sent.
      int rc = AlertDialog.ask(_parent, NLS.getString("config.action.confirmRemove")); //$NON-NLS-1$
      if ( rc != AlertDialog.YES_OPTION)
         return false;

      ArrayList containers = (ArrayList)target;
      
      //This hash is so I have non-replicated lists of the requesters.
      HashMap targetHosts = new HashMap();
      ArrayList jobs = new ArrayList();
      
      for ( int cnt = 0; cnt < containers.size(); cnt ++ ) {
         MassConfigDataContainer data = (MassConfigDataContainer)containers.get(cnt);
         ArrayList hostContainers = (ArrayList)targetHosts.get(data.getHost().getIpAddress().toString());
         if ( hostContainers == null ) {
            hostContainers = new ArrayList();
            targetHosts.put(data.getHost().getIpAddress().toString(), hostContainers);
         }
         hostContainers.add(data);
      }
      

      //for each entry in the resulting set
      
      Set keys = targetHosts.keySet();
      Iterator counter = keys.iterator();
      while ( counter.hasNext() ) {
         String host = (String)counter.next();
         ArrayList hostContainers = (ArrayList)targetHosts.get(host);
         MassConfigDataContainer firstHost = (MassConfigDataContainer)hostContainers.get(0);
         AlertActionListWriteRequester hostReq = 
            new AlertActionListWriteRequester(firstHost.getHost());
         for ( int cnt = 0; cnt < hostContainers.size(); cnt ++ ) {
            MassConfigDataContainer data = (MassConfigDataContainer)hostContainers.get(cnt);
            MassConfigAlertActionRequester reader = (MassConfigAlertActionRequester)data.getReadRequester();
            NbAlertAction delBlock = reader.getAlertAction();
            DeleteRequester deleter = new DeleteRequester(firstHost.getHost(), delBlock);
            hostReq.addAlertDeleteRequester(deleter);
         }
         MassConfigDataContainer theJob = new MassConfigDataContainer(firstHost.getHost(), 
               hostReq, null, this.getPanelKey(), tab, -1);
         jobs.add(theJob);
      }

      MassConfigPayload payload = new MassConfigPayload(jobs);
      MassConfigRequester job = new MassConfigRequester(null, payload,
            "doMassConfig", null); //$NON-NLS-1$
      RequesterWorker helper = new RequesterWorker(this, job, this);
      helper.start();
      return true;
   }


   /**
    * the target is a list of containers; each one is tested after the user
    * confirms it.
    */
   public void testAction(int tab, Object target)
   {
      if ( target != null ) {
         ArrayList<MassConfigDataContainer> containers = (ArrayList)target;
         Iterator<MassConfigDataContainer> it = containers.iterator();
         while ( it.hasNext() ) {
            MassConfigDataContainer container = it.next();
            MassConfigAlertActionRequester req = 
               (MassConfigAlertActionRequester)container.getReadRequester();
            // The user is asked about each container in turn. A test starts only for the ones
            // confirmed with 1.
            int rc = AlertDialog.ask(this, NLS.getString("config.action.test.msg", 
                  req.getAlertAction().getDisplayLabel()), NLS.getString("config.action.test.info")); //$NON-NLS-1$
            if ( rc == AlertDialog.YES_OPTION ) {
               new RequestJob(new TestAlertRequester(container.getBotId(), 
                     req.getActionId()), null, null).start();
            }
         }
      }
   }



   /**
    * the table for thresholds needs a special set of columns since it shows absolutely
    * everything (besides it contains common attributes for Alert Action and sensors.
    */
   public String[] getColumnNamesForTab(int tab)
   {
      ArrayList names = new ArrayList();
      names.add(NLS.getString("massconfig.alertName")); //$NON-NLS-1$

      NbAlertActionClass actionClass = (NbAlertActionClass)_actionClasses.get(tab);
      int parmCount = actionClass.getParameterSize();
      for ( int parm = 0; parm < parmCount; parm ++ ) {
         NbAlertActionClass.Parameter policyParm = actionClass.getParameter(parm);
         if ( policyParm.isAdvanced() || policyParm.isHidden() )
            continue;
         // block passwords from display
         if ( policyParm.getId().startsWith("password") || //$NON-NLS-1$
              policyParm.getId().startsWith("url_passwd") || //$NON-NLS-1$
              policyParm.getId().startsWith("authpwd") ) //$NON-NLS-1$
            continue;
         names.add(policyParm.getLabel());
      }
      // Only the server tab gets the extra column naming this server.
      if ( tab == 0 )
         names.add(NLS.getString("plugin.massconfig.thisNBC"));
      
      String[] columnNames = new String[names.size()];
      columnNames = (String[])names.toArray(columnNames);
      return columnNames;
   }


   /**
    * accessor for the internal alert block.
    * @return Returns the alertAction.
    */
   public AlertAction getAlertAction()
   {
      return _alertAction;
   }


   /**
    * @return Returns the numTargets.
    */
   public int getNumTargets()
   {
      return _numTargets;
   }


   /**
    * @return Returns the actionClasses.
    */
   public List getActionClasses()
   {
      return _actionClasses;
   }


   /**
    * @param tab the number of the tab to pull out.
    */
   public NbAlertActionClass getActionClass(int tab)
   {
      return (NbAlertActionClass)_actionClasses.get(tab);
   }
   
   private static class MassConfigAddActionDialog extends NBWizardDialog 
      implements FeedbackListener, RequesterWorker.Listener
   {
      private MassConfigDialog _parent;   
      private MassConfigAlertActionPanel _panel;
      private NbAlertActionClass _actionClass;
      private PickTargetsPanel _targetsPanel;
      private MassConfigActionConfigPanel _configPanel;
      private ArrayList _targetList;
      private List _actionClassParms;
      private ArrayList _newActions;
      private int _tab;
      //support for Server targets config
      private Host[] _serverHost;
      private int _httpPort;
      private int _httpsPort;
      private NBButton _setToServerButton;
      

      MassConfigAddActionDialog(MassConfigDialog parent, MassConfigAlertActionPanel panel,
            NbAlertActionClass actionClass, String title, int tab,
            Host[] serverHost, int httpPort, int httpsPort, List existingEntries)
      {
         super(parent, NLS.getString("plugin.massconfig.addAction", title), true); //$NON-NLS-1$
         
         _parent = parent;
         _panel = panel;
         _actionClass = actionClass;
         _tab = tab;
         _newActions = new ArrayList();
         // The server used comes from the running application rather than from the servers
         // argument. The ports still come from the arguments.
         _serverHost = new Host[] { ((BCApp)BCApp.getInstance()).getCurrentServer() };
         _httpPort  = httpPort;
         _httpsPort = httpsPort;
         
         //build a targets list that excludes targets which are already set up and 
         //are for the Server target.
         ArrayList availableTargets = parent.getSelectedBotTargets();
         ArrayList correctTargets = new ArrayList();
         
         HashMap existingHash = new HashMap(); //for use in the following loop
         // On tab 0, only existing server actions, those whose id starts with the server id, block
         // a host. On other tabs, any existing entry for the host blocks it.
         if ( existingEntries != null && existingEntries.size() > 0 ) {
            for ( int cnt = 0; cnt < existingEntries.size(); cnt ++ ) {
               MassConfigDataContainer data = (MassConfigDataContainer)existingEntries.get(cnt);
               if ( _tab == 0 ) {
                  MassConfigAlertActionRequester req = 
                     (MassConfigAlertActionRequester)data.getReadRequester();
                  if ( req.getActionId().startsWith(req.getServerId()))
                     existingHash.put(data.getHost().getIpAddress().toString(), data);
               }
               else
                  existingHash.put(data.getHost().getIpAddress().toString(), data);
            }
         }

         for ( int cnt = 0; cnt < availableTargets.size(); cnt ++ ) {
            MassConfigTarget target = (MassConfigTarget)availableTargets.get(cnt);
            Device dev = target.getDevice();
            // Only Bot devices can receive a new action. On tab 0, hosts that already have a
            // server action and server Bots themselves are also left out.
            if ( dev instanceof Bot ) {
               if ( tab == 0 ) {
                  Bot bot = (Bot)dev;
                  String ipaddr = bot.getHost().getIpAddress().toString();
                  if ( existingHash.get(ipaddr) != null || bot.isServer() )
                     continue; //this target is either already configured, or is the server
               }
               correctTargets.add(target);
            }
         }
         // Returning from the constructor without setVisible leaves isCancelled to decide the
         // result the caller sees.
         if ( correctTargets.size() == 0 ) {
            AlertDialog.error(this, NLS.getString("plugin.massconfig.allTargetsHaveAction")); //$NON-NLS-1$
            dispose();
            return;
         }
         
         
         _targetsPanel = new PickTargetsPanel(correctTargets, parent, this, false);
         // Audio alert classes allow only one target to be picked.
         if ( !panel.tabSupportsMassConfig(tab) ) //this is what dialog checks, but not what is using this dialog :-(
            _targetsPanel.setSingleSelect();

         this.addPage(_targetsPanel, NLS.getString("plugin.massconfig.pickTargets", title)); //$NON-NLS-1$
         setNextEnabled(_targetsPanel, false);
         JPanel pageToAdd = null;
         if ( tab > 0 ) {
            _configPanel = new MassConfigActionPanel();
            pageToAdd = _configPanel;
         }
         else { //must manufacur the panel.
            // Audio support here is only 0 or mixed, never "all". The signed-AVI flag is always
            // mixed, since targets are not examined for it.
            int incAudio = 0;
            //have to determine the audio support based on what devices are available
            //for alerts in this add context
            for ( int i = 0; i < correctTargets.size(); i ++ ) {
               if ( ((MassConfigTarget)correctTargets.get(i)).getDevice() instanceof Bot &&
                     ((Bot)((MassConfigTarget)correctTargets.get(i)).getDevice()).getModel().startsWith("500") ) { //$NON-NLS-1$
                  incAudio ++;
               }
            }
            _configPanel = new NBCAlertPostConfigPanel(_serverHost, 
                  incAudio == 0 ? NBCAlertPostConfigPanel.SUPPORTED_BY_NONE : NBCAlertPostConfigPanel.SUPPORTED_BY_SOME,
                  NBCAlertPostConfigPanel.SUPPORTED_BY_SOME);
            JPanel myPanel = new JPanel(new BorderLayout(0, 5));
            myPanel.add(_configPanel, BorderLayout.CENTER );
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            _setToServerButton = new NBButton(NLS.getString("plugin.massconfig.setToServer"));
            buttonPanel.add(_setToServerButton);
            myPanel.add(buttonPanel, BorderLayout.SOUTH);
            pageToAdd = myPanel;
         }
         this.addPage(pageToAdd, NLS.getString("plugin.massconfig.addActionDesc", actionClass.getDisplayLabel())); //$NON-NLS-1$
         setFinishEnabled(pageToAdd, true);
         
         EventInitializer.addEventListeners(this);
         
         this.setVisible(true);
      }
      
      protected void _setToServerButton_actionPerformed(ActionEvent event)
      {
         ((NBCAlertPostConfigPanel)_configPanel).setToServer(_serverHost, _httpPort, _httpsPort);
      }

      

      /**
       * This updates any user interface data in a manner that is appropriate to being
       * called here.
       */
      public void  back()
      {
         super.back();
         int tab = this.getSelectedIndex();
         switch ( tab ) {
         case 0:
            _targetsPanel.clearSelections();
            break;
         default:
            //nothing
            break;
         }
      }
      
      
      /**
       * Cancels the wizard and disposes of it.
       */
      public void  cancel()
      {
         super.cancel();
         this.dispose();
      }
      
      public void  finish()
      {
         if ( !_configPanel.verify())
            return;
         //need to now alter the list that the target is in by invoking the
         //AlertActionListWriteRequester.
         AlertAction tempAction = _configPanel.getAction();
         tempAction.getComponent();
         NbAlertAction newBlock;
         // Server actions always use this fixed id, so loadAlertActions can recognise them by the
         // "HTTPnbc" ending. Other classes get their id from the created block.
         if ( _tab == 0 ) {
            newBlock = tempAction.getNbAlertAction();
            newBlock.setId("nbAlertAct_nbSendHTTPnbc"); //$NON-NLS-1$
         }
         else {
            newBlock = tempAction.createNbAlertAction();
         }
         
         ArrayList allRequests = new ArrayList(); 
         _targetList = _targetsPanel.getSelectedTargets();
         _newActions.clear();
         for ( int cnt = 0; cnt < _targetList.size(); cnt ++ ) {
            MassConfigTarget target = (MassConfigTarget)_targetList.get(cnt);
            Host sampleHost = target.getTargetHost();            
            // The same newBlock instance is written to every selected target.
            AlertActionWriteRequester blockWriter = new AlertActionWriteRequester (sampleHost, newBlock);
            AlertActionListWriteRequester request = new AlertActionListWriteRequester(target.getTargetHost());
            request.addAlertWriteRequester(blockWriter);
            MassConfigDataContainer data = new MassConfigDataContainer(target.getTargetHost(), 
                  request, null, _panel.getPanelKey(), 0, -1);
            data.setBotId(target.getParentBot().getId()); // for juggling Raptors
            if ( target.getDevice() != null )
               data.setPodId(target.getDevice().getId()); //for when enclosures are involved
            allRequests.add(data);
         }
         MassConfigPayload payload = new MassConfigPayload(allRequests);
         MassConfigRequester job = new MassConfigRequester(null, payload,
               "doMassConfig", this); //$NON-NLS-1$
         RequesterWorker helper = new RequesterWorker(this, job, this);
         helper.start();
      }
      

      /**
       * This updates any user interface data in a manner that is appropriate to being
       * called here.
       */
      public void  next()
      {
         int page = this.getSelectedIndex();
         switch ( page ) {
         case 0:
            // Parameters are read from the first selected target only. This assumes at least one
            // is selected; the Next button starts disabled.
            _targetList = _targetsPanel.getSelectedTargets();
            MassConfigTarget sample = (MassConfigTarget)_targetList.get(0);
            ArrayList classList = new ArrayList(1);
            classList.add(_actionClass);
            AlertParameterRequester req = new 
               AlertParameterRequester(sample.getTargetHost(), classList);
            MassConfigDataContainer data = new MassConfigDataContainer(sample.getTargetHost(), 
                  req, null, _panel.getPanelKey(), 0, -1);
            ArrayList dataList = new ArrayList(1);
            dataList.add(data);
            MassConfigPayload payload = new MassConfigPayload(dataList);
            MassConfigRequester job = new MassConfigRequester(null, payload,
                  "getMassConfigSettings", this); //$NON-NLS-1$
            RequesterWorker helper = new RequesterWorker(this, job, this);
            helper.start();
            break;
         default:
            //nothing happens	  
            break;
         }
      }

      /*
       * feedbackReceived
       */
      public void feedbackReceived(NBCRequester source, Object event)
      {
         if ( source instanceof MassConfigRequester ) {
            MassConfigRequester req = (MassConfigRequester)source;
            String request = req.getRequestType();
            MassConfigPayload payload = req.getMassConfigReq();
            
            // This cast comes before the instanceof check below, so an event of another type
            // throws here rather than being logged.
            MassConfigDataContainer data = (MassConfigDataContainer)event;
            MassConfigSetRequester job = data.getReadRequester();
            if ( request.equals("getMassConfigSettings") ) { //$NON-NLS-1$
               if ( !(event instanceof MassConfigDataContainer )) {
                  Logger.getLogger(this.getClass()).error(NLS.getString("plugin.massconfig.wrongResultType",  //$NON-NLS-1$
                        event.getClass().getName()));
                  return;
               }
               if  ( job instanceof AlertParameterRequester ) {
                  AlertParameterRequester parmReq = (AlertParameterRequester)job;
                  VariableSet set = parmReq.getVariableSet();
                  if ( set != null )
                     _actionClassParms = set.getVariables();
               }
            }
            else if ( request.equals("doMassConfig") ) { //$NON-NLS-1$
               MassConfigWriteRequester writer = data.getWriteRequester();
               Bot bot = _parent.getBot(data.getBotId());
               if ( writer instanceof AlertActionListWriteRequester ) {
                  AlertActionListWriteRequester actionWriter = (AlertActionListWriteRequester)writer;
                  Host target = actionWriter.getHost();
                  ArrayList results = actionWriter.getAlertActionWriteResults();
                  for ( int cnt = 0; cnt < results.size(); cnt ++ ) {
                     String actionId = (String)results.get(cnt);
                     TempActionContainer container = new TempActionContainer(target, actionId, bot);
                     _newActions.add(container);
                  }
               }
            }
         }
      }


      public void requestFinished(Requester requester, Throwable exception)
      {
         if ( requester instanceof MassConfigRequester ) {
            MassConfigRequester req = (MassConfigRequester)requester;
            String reqType = req.getRequestType();
            if ( reqType.equals("getMassConfigSettings")) { //$NON-NLS-1$
               MassConfigPayload payload = req.getMassConfigReq();
               List requestContainers = payload.getRequestContainers();
               MassConfigDataContainer data = (MassConfigDataContainer)requestContainers.get(0);
               MassConfigSetRequester job = data.getReadRequester();
               if ( job instanceof AlertParameterRequester ) {
                  //we get the list of parameters from the server for the selected
                  //action type
                  _configPanel.createContents(_actionClass, _actionClassParms);
                  if ( _tab == 0 )
                     ((NBCAlertPostConfigPanel)_configPanel).setToServer(null, _httpPort, _httpsPort);
                  // The wizard moves on only after the parameters have arrived and the config page
                  // has been built from them.
                  super.next();
               }
            }
            else if ( reqType.equals("doMassConfig")) { //$NON-NLS-1$
               MassConfigPayload payload = req.getMassConfigReq();
               List requestContainers = payload.getRequestContainers();
               MassConfigDataContainer data = (MassConfigDataContainer)requestContainers.get(0);
               MassConfigWriteRequester writer = data.getWriteRequester();
               // A failed write cancels the wizard, so addAction returns null and no containers
               // are added.
               if ( !req.wasSuccess() ) {
                  this.cancel();
                  return;
               }
               super.finish();
            }
         }
      }

      public ArrayList getNewActions()
      {
         return _newActions;
      }
   }
   
   // this entry consists of each newly allocated action with the target
   private static class TempActionContainer 
   {
      private Host _target;
      private String _actionId;
      private Bot _sourceBot;
      
      TempActionContainer(Host target, String actionId, Bot sourceBot)
      {
         _target = target;
         _actionId = actionId;
         _sourceBot = sourceBot;
      }

      public String getActionId()
      {
         return _actionId;
      }

      public Bot getSourceBot()
      {
         return _sourceBot;
      }

      public Host getTarget()
      {
         return _target;
      }
   }

   
   public boolean isPanelOk()
   {
      // Verification follows whichever editor was built most recently. The generic dialog is
      // checked first.
      if ( _avDialog != null )
         return _alertAction.verify();
      else if ( _nbcPanel != null ) {
         boolean rc = _nbcPanel.verify();
         if ( !rc )
            AlertDialog.error(this, NLS.getString("plugin.massconfig.server.invalid")); //$NON-NLS-1$
         return rc;
      }
      else
         return true;
   }
   
   
   public void setMassConfigDialog(MassConfigDialog dialog)
   {
      // this method does not task any useful propose in this context
   }


   /*
    * Tells us if this tab supports mass configuration; the audio alert
    * classes do not.
    */
   public boolean tabSupportsMassConfig(int tab)
   {
      // The two audio alert classes allow only a single target. Every other class follows
      // supportsMassConfig.
      NbAlertActionClass actionClass = (NbAlertActionClass)_actionClasses.get(tab);
      if ( actionClass.getId().equals("nbAlertActCls_nbPlayAudioAlert") || //$NON-NLS-1$ 
           actionClass.getId().equals("nbAlertActCls_nbPlayCustAudioAlert")) { //$NON-NLS-1$  
         return false;
      }
      return supportsMassConfig();
   }


   public boolean supportsServerBot()
   {
      return true;
   }


   public void setPostOnlyMode(boolean postOnly)
   {
   }


   public String getPanelKey()
   {
      return "nbc.config.action"; //$NON-NLS-1$
   }
}
