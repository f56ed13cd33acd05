/*
 * Sets the recipients of the appliance's primary e-mail alert action through a chain of
 * asynchronous requests, all of which return to requestFinished. load calls start, which lists the
 * alert actions and classes. The handler picks the action with the primary id, else the first
 * action of the e-mail class, else a new action of that class. It shows the locale-aware address
 * table if the primary action has a locale parameter, and the plain address list otherwise. A
 * parameter request then prefills that panel. checkInput writes the action only when the
 * comma-separated addresses differ from the last value read or written; it disables Next until the
 * write result arrives, and a successful write advances the wizard.
 */
package com.calvator.plugins.av.wizard.setup;

import com.apc.isxc.util.Host;
import com.calvator.parser.Severity;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.request.AlertActionListRequester;
import com.calvator.request.AlertActionWriteRequester;
import com.calvator.request.AlertParameterRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.EmailAddressListPanel;
import com.calvator.widgets.EmailAddressTablePanel;
import com.calvator.widgets.EmailLocaleTablePanel;
import com.calvator.widgets.FormPanel;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * A page for configuring the primary e-mail alert action.
 */
public class EmailAlertPage extends AVWizardPage implements RequesterWorker.Listener2
{
    /**
     * Every NbAlertActionClass from the latest action list. getActionClass searches it, and it is
     * passed to the parameter request.
     */
    private ArrayList _nbAlertClasses;
    private List _alertParms;
    private NbAlertActionClass _actionClass;
    /**
     * Recipients parsed by setInitialValue from the stored notify value: trimmed, and empty when
     * there is no value.
     */
    private String []_initialValue;
    /**
     * The addresses as last read from or successfully written to the appliance. checkInput
     * compares against it to decide whether a write is needed.
     */
    private String _lastGoodCommaSeparated;
    private NbAlertAction _action;

    private EmailAddressTablePanel _eatp;
    private EmailAddressListPanel _ealp;
    private EmailLocaleTablePanel _eltp;
    private FormPanel _form;
    /**
     * The panel currently in use, either _eatp or _ealp. It is disabled while a write is pending
     * and enabled again when the write result arrives.
     */
    private Component _emailform;
    private boolean _changes;
    private Component _topLabel = new JLabel("<html>" + NLS.getString("avwizard.emailalert.toptext"));
    private JLabel _topLabel2;
    private JLabel _bottomLabel;
    private JLabel _warningLabel;
    /**
     * Selects the address table with locale over the plain list. It is recomputed from the primary
     * action's parameters each time the action list arrives.
     */
    private boolean _needsLocale;

    public EmailAlertPage()
    {
        super(NLS.getString("avwizard.pagetitle.emailalert"));
        _contentPane.add(_topLabel);
        _contentPane.add(Box.createVerticalStrut(10));
        _topLabel2 = new JLabel("<html><b>" +
                NLS.getString("avwizard.general.note") +
                "</b> " +
                NLS.getString("avwizard.emailalert.toptext2"));
        _contentPane.add(_topLabel2);
        _contentPane.add(Box.createVerticalStrut(10));
                        
        _form = new FormPanel();
        
        // If the application frame is not an AVAppFrame, host stays null and the table panels are
        // built without one.
        Host host=null;
        AVApp app = (AVApp) AVApp.getInstance();
        NBAppFrame frame = app.getAppFrame();
        if ( frame instanceof AVAppFrame )
        {
            AVBotz botz = ((AVAppFrame) frame).getSelectedBotz();
            host = botz.getHost();
        }
    
        _ealp = new EmailAddressListPanel();
        _eatp = new EmailAddressTablePanel(host);
        _eltp = new EmailLocaleTablePanel(host);
        // Links the address table to the locale table; the locale table's comma-separated string
        // later becomes the action's locale parameter.
        _eatp.setLocalePanel(_eltp);
        // Provisional choice; the form stays empty until the action list decides which panel to
        // show.
        _emailform = _eatp;
     
        _form.setAlignmentX(Box.LEFT_ALIGNMENT);
        _contentPane.add(_form);
        _warningLabel = new JLabel("<html><b>"+NLS.getString("avwizard.emailalert.warningtext")); 
        // Made visible only in handlePrimaryEmailAlertGone; each processed action list hides it
        // again.
        _warningLabel.setVisible(false);
        _warningLabel.setForeground(Color.red);
        _contentPane.add(_warningLabel);

        _contentPane.add(Box.createVerticalStrut(10));

        _bottomLabel = new JLabel("<html><b>" +
                NLS.getString("avwizard.general.note") +
                "</b> " +
                NLS.getString("avwizard.emailalert.bottomtext"));
        _contentPane.add(_bottomLabel);
        
        // assume true until proven otherwise...
        _needsLocale = true;
    }


    public void notifyPageAboutToBeDisplayed()
    {
        if (_actionClass == null) {
        }
        super.notifyPageAboutToBeDisplayed();
    }

    public void start()
    {
        // The reply is handled in requestFinished, which then starts the parameter request.
        AlertActionListRequester req = new AlertActionListRequester(getAVWizard().getHost());
        new RequesterWorker(this, req, this).start();
    }


    public void requestFinished(RequesterWorker.Event ev)
    {
        // Any interrupted or failed request, whichever kind it is, stops here with no state
        // change.
        if (ev.isInterrupted() || RequesterErrorHandler.error(ev))
        {
            return;
        }
        Requester requester = ev.getRequester();
        if (requester instanceof AlertActionListRequester)
        {
            AlertActionListRequester aalr = (AlertActionListRequester) requester;
            VariableSet vs = aalr.getVariableSet();
            vs.getVariables();
            NbAlertAction action;
            NbAlertActionClass actionClass;
            // Reset for every list. Only a primary action that carries a locale parameter turns it
            // back on.
            _needsLocale = false;

            _nbAlertClasses = new ArrayList();
            // The classes are stored before the loop because getActionClass searches this list for
            // each action.
            _nbAlertClasses.addAll(aalr.getVariableList(NbAlertActionClass.class));
            NbAlertAction firstEmailAction = null;

            boolean found = false;
            for (int i = 0; i < vs.getVariableSize(); i++)
            {
                Variable var = vs.getVariable(i);
                if (var instanceof NbAlertAction)
                {
                    action = (NbAlertAction) var;
                    actionClass = getActionClass(action);
                    String id = action.getId();

                    // The primary action wins outright and ends the scan, even if an e-mail action
                    // was seen before it; that earlier candidate is then ignored because _action
                    // is set.
                    if (id.equals("nbAlertAct_nbSendEmail_primary"))
                    {
                        /// there's one setup already, so use it
                        _actionClass = actionClass;
                        _action = action;

                        //check to see if nbSendEmail_primary has locale parameter
                        for (int j = 0; j < action.getParameterSize(); j++)
                        {
                            // Ids are compared ignoring case here, while the parameter loops later
                            // match "notify" and "locale" exactly.
                            if (action.getParameter(j).getId().equalsIgnoreCase("locale"))
                            {
                                found = true;
                                _needsLocale = true;
                                break;
                            }
                        }
                        break;
                    }
                    else if (firstEmailAction == null)
                    {
                        // it's an email action,and we don't have the default one.
                        if (actionClass.getId().equals("nbAlertActCls_nbSendEmail"))
                        {
                            // Only the first non-primary action of the e-mail class is kept,
                            // together with its class.
                            firstEmailAction = action;
                            _actionClass = actionClass;
                        }
                    }
                }
            }
            
            if (!found){
               _needsLocale = false;
            }
           
            if ( _needsLocale ){
                _emailform = _eatp;
            }
            else{
                _emailform = _ealp;
            }

            // The form is rebuilt rather than updated, so it holds exactly one row with the chosen
            // panel even when the list is fetched again on a later load.
            _contentPane.remove(_form);
            _form = new FormPanel();
            _form.addRow(new JLabel(NLS.getString("avwizard.emailalert.emaillabel")),
                _emailform, true, true);
            _emailform.setEnabled(true);
            _form.setAlignmentX(Box.LEFT_ALIGNMENT);
            _contentPane.add(_form);
            

            // No primary action: fall back to the first e-mail action, or create a new one.
            if (_action == null)
            {
                if (firstEmailAction != null)
                {
                    _action = firstEmailAction;
                }
                else
                {
                    // With no e-mail action at all, the e-mail class is looked up directly among
                    // the listed classes.
                    if (_actionClass == null)
                    {
                        for(int i=0; i < _nbAlertClasses.size(); i++) 
                        {
                             NbAlertActionClass aac = (NbAlertActionClass)_nbAlertClasses.get(i);
                             if( aac.getId().equals( "nbAlertActCls_nbSendEmail" ) )
                             {
                                 _actionClass = aac;
                                 break;
                             }
                        }
                    }
                    if ( _actionClass == null )
                    {
                        Logger.getLogger( getClass() ).info("Couldn't get email action class. Will mark self as inappropriate for this wizard and complete. (Appliance doesn't support actions of this type)");
                        // An appliance without the e-mail action class makes the page
                        // inapplicable. Marking it complete and returning skips the parameter
                        // request entirely.
                        isAppropriate = false;
                        setDataState(STATE_COMPLETE);
                        return;
                    }
                    
                    // A fresh action has no parameters, so handleAlertParameterRequest finds
                    // nothing to prefill, and updateActionEmails later adds the full parameter set
                    // before the first write.
                    _action = new NbAlertAction(_actionClass);
                    _action.setId("nbAlertAct_*");                       
                }
            }
            
            // Hidden again because the action list has just been re-read.
            _warningLabel.setVisible(false);           
            // Fetch the alert parameters for the known action classes
            AlertParameterRequester apr = new AlertParameterRequester(
                getAVWizard().getHost(), _nbAlertClasses);
            new RequesterWorker(this, apr, this).start();
        }
        else if (requester instanceof AlertParameterRequester)
        {
            handleAlertParameterRequest((AlertParameterRequester) requester);
        }
        else if (requester instanceof AlertActionWriteRequester)
        {
            AlertActionWriteRequester aawr = (AlertActionWriteRequester)requester;
            
            // Uses the same rule as the list handler to pick the panel to enable again after the
            // write.
            if ( _needsLocale ){
                _emailform = _eatp;
            }
            else{
                _emailform = _ealp;
            }
            //enable the email form back.
            _emailform.setEnabled(true);
            
            // checkInput turned Next off for the duration of the write; it is restored before the
            // result is examined.
            isNextEnabled = true;
            AVSetupWizardFrame wiz = getAVWizard();
            wiz.determineNextEnabled();            
            // A failed write leaves _lastGoodCommaSeparated unchanged, so the next checkInput sees
            // a difference and tries the write again; the wizard does not advance.
            if (!aawr.isSuccess())
            {
                // This is a problem
                Logger.getLogger(getClass()).error(NLS.getString("avwizard.emailalert.writeerror"));
                setDataState(STATE_INCOMPLETE_OR_INVALID);
            }
            else
            {
               if ( _needsLocale ){
                   _lastGoodCommaSeparated = _eatp.getCommaSeparatedString();
               }
               else{
                   _lastGoodCommaSeparated = _ealp.getCommaSeparatedString();
               }
               // An empty recipient list is marked incomplete even though the write succeeded.
               if (_lastGoodCommaSeparated.length() > 0) {
                   setDataState(STATE_COMPLETE);
               }
               else {
                   setDataState(STATE_INCOMPLETE_OR_INVALID);
               }

               // Write was sucessful, go to next page...
               wiz.next();
            }
        }
    }

    /**
     * Warns that the primary action is gone, disables the address panel, shows the red warning and
     * marks the page complete.
     */
    private void handlePrimaryEmailAlertGone(){        
        String msg = NLS.getString("avwizard.emailalert.primaryactiongonetitle");
        String info = NLS.getString("avwizard.emailalert.primaryactiongonetext");
     
        AlertDialog.warn(this,msg,info);
        
        _emailform.setEnabled(false);
        setDataState(STATE_COMPLETE);
        _warningLabel.setVisible(true);
    }
    
    
    private void handleAlertParameterRequest(AlertParameterRequester requester)
    {
        _alertParms = requester.getVariableSet().getVariables();

        // An action without parameters, such as the new one built in requestFinished, has nothing
        // to prefill, so _lastGoodCommaSeparated keeps its earlier value.
        if (_action.getParameterSize() == 0)
        {
            // There's no action saved for this parm set yet, so there is
            // nothing to prefill.
            for (int i = 0; i < _actionClass.getParameterSize(); i++)
            {
                NbAlertActionClass.Parameter classParm;

                classParm = _actionClass.getParameter(i);

            }
        }
        else
        {
            // There is an existing action defined
            for (int i = 0; i < _actionClass.getParameterSize(); i++)
            {
                NbAlertAction.Parameter actionParm;
                NbAlertActionClass.Parameter classParm;

                classParm = _actionClass.getParameter(i);

                // For "notify", the stored recipients (or the class default when the action lacks
                // the parameter) are split and loaded into the active panel. The panel's own
                // string then becomes the baseline for detecting changes.
                if (classParm.getId().equals("notify"))
                {
                    actionParm = _action.getParameter(classParm.getId());
                    setInitialValue(actionParm, classParm);
    
                    if (_needsLocale){
                        _eatp.set(_initialValue);
                        _lastGoodCommaSeparated = _eatp.getCommaSeparatedString();
                    }
                    else {
                        _ealp.set(_initialValue);
                        _lastGoodCommaSeparated = _ealp.getCommaSeparatedString();
                    }
                    if (_lastGoodCommaSeparated.length() > 0) {
                        setDataState(STATE_COMPLETE);
                    }
                    else {
                        setDataState(STATE_INCOMPLETE_OR_INVALID);
                    }
                    
                }
                else if (classParm.getId().equals("locale")) {
                    actionParm = _action.getParameter(classParm.getId());
                    // The stored locale parameter goes to the address table together with its
                    // class definition.
                    _eatp.postReset(classParm, actionParm);
                } 
            }        
        }

        // Still null when no notify parameter was processed, as for a new action. An empty
        // baseline means any entered address counts as a change.
        if (_lastGoodCommaSeparated == null)
        {
            _lastGoodCommaSeparated = "";
        }
        if (_lastGoodCommaSeparated.length() > 0)
        {
            setDataState(STATE_COMPLETE);            
        }
        else
        {
            // With no recipients yet, the page takes the default state rather than being marked
            // invalid.
            setDataState(STATE_DEFAULT);
        }
    }


    /**
     * Copies the panel contents into _action before a write. An existing notify parameter only
     * gets its new value. When the parameter is absent, the method sets the label, clears the
     * schedule and adds a fixed parameter set: locale only when the table panel is in use, a
     * picture limit of ten, graph included, sound excluded, and every severity.
     */
    private void updateActionEmails()
    {
        NbAlertAction.Parameter actionParm;
        NbAlertActionClass.Parameter classParm;

        for (int i = 0; i < _actionClass.getParameterSize(); i++)
        {
            classParm = _actionClass.getParameter(i);
            if (classParm.getId().equals("notify"))
            {
                actionParm = _action.getParameter(classParm.getId());
                String newString = null;
                if (_needsLocale){
                     newString = _eatp.getCommaSeparatedString();
                }else{                
                     newString = _ealp.getCommaSeparatedString();
                }

                if (actionParm != null)
                {
                    setCurrentValue(actionParm, classParm, newString);
                }
                else
                { // gotta go create one!
                    _action.setLabel(NLS.getString("avwizard.emailalert.alertlabel"));
                    _action.setSchedule(null);

                    _action.addParameter(5, null, "notify", new StringType(newString));

                    if ( _needsLocale ){
                        _action.addParameter(5, null, "locale", new StringType(_eltp.getCommaSeparatedString()));
                    }
                    _action.addParameter(5, null, "incerrornotify", BoolType.valueOf(true));
                    _action.addParameter(5, null, "nortn", BoolType.valueOf(false));
                    _action.addParameter(5, null, "minhdrs", BoolType.valueOf(false));
                    _action.addParameter(5, null, "picseqexp", new StringType("nbClipExportFormat_JPEG"));
                    _action.setMaximumPictureCount(10);

                    _action.setIncludeGraph(true);
                    _action.setIncludeSound(false);
              
                    // Copies Severity.ALL_SEVERITIES element by element into an array of
                    // getSeverityCount entries, so the new action lists every severity.
                    Severity[] sevs = new Severity[Severity.getSeverityCount()];
                    for( int j=0; j < Severity.getSeverityCount(); j++ )
                    {
                        sevs[j] = Severity.ALL_SEVERITIES[j];
                    }
                    _action.setSeverityList( sevs );
                   
                    
                }
            }
            else if ( classParm.getId().equals("locale"))
            {
               // A missing locale parameter is not created here; only the notify branch adds one
               // when it builds the parameter set.
               actionParm = _action.getParameter(classParm.getId());
               String newString = null;
               newString = _eltp.getCommaSeparatedString() ;

               if (actionParm != null)
               {
                  actionParm.getSetting().setStringValue(newString);
               }

            }
        }
    }


    
    /**
     * Writes the new string into an existing parameter's setting; a null parameter does nothing.
     */
    private void setCurrentValue(NbAlertAction.Parameter actionParm,
        NbAlertActionClass.Parameter classParm, String newString)
    {
        if (actionParm != null)
        {
            actionParm.getSetting().setStringValue(newString);
        }
    }


    /**
     * Example: a stored value "a, b" splits into "a" and " b", and trimming yields "a" and "b". A
     * null or empty value, or a missing parameter whose class has no default, yields an empty
     * array.
     */
    private void setInitialValue(NbAlertAction.Parameter actionParm,
        NbAlertActionClass.Parameter actionClassParm)
    {
        String value = null;
        if (actionParm != null)
        {
            value = actionParm.getSetting().getStringValue();
        }
        else
        {
            DataType def = actionClassParm.getDefault();
            value = def == null ? "" : def.getStringValue();
        }

        if (value == null || value.length() == 0)
        {
            _initialValue = new String[0];
        }
        else
        {
            _initialValue = value.split(",");
        }

        for (int i = 0; i < _initialValue.length; i++)
        {
            _initialValue[i] = _initialValue[i].trim();
        }
    }

    /**
     * Returns the first class in _nbAlertClasses that the action is an instance of, or null if
     * none matches, so the list order decides when several classes match.
     */
    private NbAlertActionClass getActionClass(NbAlertAction action){
        for (int i = 0; i < _nbAlertClasses.size() ; i++){
            NbAlertActionClass aClass = (NbAlertActionClass) _nbAlertClasses.get(i);
            if (action.isInstanceOf(aClass)){
                return aClass;
            }
        }
        return null;
    }
    
    public synchronized boolean checkInput()
    {
        if (_actionClass == null)
        {
            // No e-mail action class, so there is nothing to write.
            return true;
        }

        // Write the action only if the addresses changed since the last successful write.
        String newCommaSeparated = null;
        if (_needsLocale) {
            newCommaSeparated =_eatp.getCommaSeparatedString();
        }
        else {
            newCommaSeparated = _ealp.getCommaSeparatedString();
        }
         
         // For a new action the baseline is "", so any non-empty entry triggers a write. The
         // string comparison is exact, so reordering the addresses also counts as a change.
         _changes = !newCommaSeparated.equals(_lastGoodCommaSeparated);

        if (_changes)
        {
            // Next stays off and the panel stays disabled until requestFinished handles the write
            // result. Returning false means this check does not pass now; a successful write calls
            // wiz.next itself.
            isNextEnabled = false;
            
            AVSetupWizardFrame wiz = getAVWizard();

            wiz.determineNextEnabled();
            _emailform.setEnabled(false);

            updateActionEmails();
         
            AlertActionWriteRequester req = new AlertActionWriteRequester(wiz.getHost(), _action);
            new RequesterWorker(this, req, this).start();
            _changes=false;
            return false;
        }
        else
        {
            // Unchanged addresses need no write, so the base class's check decides.
            return super.checkInput();
        }
    }


    public void load()
    {
        // Every load fetches the action list again, so the page's data is re-read from the
        // appliance each time it is loaded.
        start();
    }
}
