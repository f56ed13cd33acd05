/*
 * Shows a table of e-mail addresses, each paired with a locale id, and keeps it in step with an
 * optional second table of locales. On load, a LocaleRequester result fills the locale combo box
 * that the add dialog offers. Reset calls copy a comma-separated locale string onto the existing
 * rows by position. Adds and removes are mirrored into the panel stored by setLocalePanel when
 * that panel is an EmailVariableTablePanel, so row i of both tables refers to the same entry.
 * Export code reads the addresses back with getCommaSeparatedString.
 */
package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.alert.AlertAction;
import com.calvator.plugins.config.alert.AlertElement;
import com.calvator.request.DeleteRequester;
import com.calvator.request.LocaleRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBValidate;
import com.zookitec.event.EventInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;

public class EmailAddressTablePanel extends EmailVariableTablePanel
{
    /**
     * Set by postReset(Object) from the "locale" alert element; it is mirrored only when it is an
     * EmailVariableTablePanel, otherwise adds and removes touch only this table.
     */
    private Object _localePanel;
    /**
     * Filled by handleLoad and handed to AddAddressDialog so the user picks from the host's
     * locales.
     */
    private NBComboBox _locales = new NBComboBox();

    public EmailAddressTablePanel(Host host,
                                  String title,
                                  String text,
                                  String icon)
    {
        super(host, title, text, icon);
        
        buildTablePanel(new AddressTableModel(), 5, null);
        setBorder(BorderFactory.createEmptyBorder());
        // The sample strings size the columns by text width: about 30 characters for the address
        // and 8 for the locale.
        String[] widths = {"012345678901234567890123456789",
                           "01234567"};
        getTable().setColumnPreferredWidthsByString(widths);
        getTable().setVisibleRowCount(5);
        
        EventInitializer.addEventListeners(this);
        // Runs after listeners are registered; getLoadRequester below supplies the LocaleRequester
        // that handleLoad consumes.
        load();
    }
    
    public EmailAddressTablePanel(Host host)
    {
	    this(host,
		     NLS.getString("config.action"),
		     NLS.getString("config.action.help"),
		     "/com/calvator/plugins/config/images/action.png");
    }
    
    /**
     * Turns each entry's toString into an address row, and every row gets the fixed locale
     * "en-US".
     */
    public void set(Object[] objs)
    {
        getModel().clear();
        for(int i=0;i<objs.length;i++)
        {
            Address address = new Address(objs[i].toString(), "en-US");
            getModel().add(address);
        }
    }
    
    /**
     * Adds the list's objects unchanged, so callers must pass Address rows for the Address-based
     * methods below to see them.
     */
    public void set(List list)
    {
        getModel().clear();
        for(int i=0; i<list.size(); i++)
            getModel().add(list.get(i));
    }
    
    /**
     * Applies the "locale" element's comma list to rows by position, keeping each address. For
     * example, "en-US,fr-FR" over three rows gives en-US, fr-FR and "" because the third row finds
     * no token. Nothing changes when the first row is not an Address.
     */
    public void postReset(Object action)
    {
        if(action != null &&
           action instanceof AlertAction)
        {
            AlertElement[] elements = ((AlertAction)action).getElements();
            if(getModel() != null)
            {
                Object[] o = getModel().toArray();
                for(int i=0; i<elements.length; i++)
                {
                    if(elements[i].getClassParameter()
                           .getId().equals("locale"))
                    {
                        // Remembers this element's panel so later adds and removes can be mirrored
                        // into it.
                        setLocalePanel(elements[i].getPanel());
                        String value = elements[i].getValue().getStringValue();
                        StringTokenizer st = new StringTokenizer(value, ",");
                        if(o != null)
                        {
                            if(o.length > 0 && o[0] instanceof Address)
                            {
                                for(int j=0; j<o.length; j++)
                                {
                                    Address address = (Address)o[j];
                                    String token = "";
                                    if(st.hasMoreTokens())
                                        token = st.nextToken();
                                    getModel().set(j,
                                                   new Address(address.getAddress(),
                                                               token));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Same positional locale assignment as postReset(Object), taking the string from the action
     * parameter's setting instead of an alert element.
     */
    public void postReset(NbAlertActionClass.Parameter classParm,
                          NbAlertAction.Parameter actionParm)
    {
        if(getModel() != null)
        {
            Object[] o = getModel().toArray();
            if(classParm.getId().equals("locale"))
            {
                String value = null;
                if(classParm != null && actionParm != null)
                {
                    DataType dt = actionParm.getSetting();
                    if(dt != null)
                    {
                        value = dt.getStringValue();
                        StringTokenizer st = new StringTokenizer(value, ",");
                        if(o != null)
                        {
                            if(o.length > 0 && o[0] instanceof Address)
                            {
                                for(int j=0; j<o.length; j++)
                                {
                                    Address address = (Address)o[j];
                                    String token = "";
                                    if(st.hasMoreTokens())
                                        token = st.nextToken();
                                    getModel().set(j,
                                                   new Address(address.getAddress(),
                                                               token));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Joins the address part only, without locales. For example, rows a@x/en-US and b@y/fr-FR give
     * "a@x,b@y"; a non-Address row contributes its toString.
     */
    public String getCommaSeparatedString()
    {
        StringBuffer buf = new StringBuffer();
        for(int i=0; i<getModel().size(); i++)
        {
            Object o = getModel().get(i);
            if(o instanceof Address)
                buf.append(((Address)o).getAddress());
            else
                buf.append(o);
                
            if(i < getModel().size()-1)
                buf.append(',');
        }
        return buf.toString();
    }
    
    public VariableSetRequester getLoadRequester()
    {
        return new LocaleRequester(getHost());
    }
    
    public void requestFinished(Requester req,
                                Throwable exception)
    {
        if (req instanceof LocaleRequester)
            handleLoad((LocaleRequester)req);
    }
    
    /**
     * Rebuilds the combo box from the NbLocaleSettings variable in the result. If several are
     * present, the last one wins.
     */
    private void handleLoad(LocaleRequester req)
    {
	    if (req.isSuccess())
        {
            NbLocaleSettings settings = null;
            
            ((DefaultComboBoxModel)_locales.getModel()).removeAllElements();
            
            VariableSet set = req.getVariableSet();
            for (int i = 0; i < set.getVariableSize(); i++)
            {
                Variable var = set.getVariable(i);

                if(var instanceof NbLocaleSettings)
                    settings = (NbLocaleSettings)var;
            }
            
            // Stays -1 when no listed id equals the current language.
            int index = -1;
            ArrayList list = new ArrayList();
            
            List locales = settings.getLanguageSelections();
            for(int i=0; i<locales.size(); i++)
            {
                String id = locales.get(i).toString();
                // Ids containing '@' are skipped and never offered.
                if(id.indexOf('@') == -1)
                    list.add(new LocaleItem(id));
            }
            
            // Sorting before adding makes the selected index refer to the sorted order.
            Collections.sort(list);
            
            for(int i = 0; i < list.size(); i++)
            {
                LocaleItem item = (LocaleItem)list.get(i);
                _locales.addItem(item);
                if(item.getId().equals(settings.getLanguage()))
                    index = i;
            }
            
            _locales.setSelectedIndex(index);
        }
    }
    
    protected void handleSetRequest(VariableSetRequester req)
    {
        if (req instanceof LocaleRequester)
            handleLoad((LocaleRequester)req);
    }
    
    protected void handleWriteRequest(VariableWriteRequester req)
    {
        if (req instanceof DeleteRequester)
            removeSelectedObjects();
    }
    
    protected void doSelection(int row, Object selected)
    {
        int selectCount = getTable().getSelectedRowCount();
        setEditEnabled(selectCount == 1 && isEditable(selected));
    }
    
    protected void doAdd()
    {
        // The dialog blocks until closed; isOk distinguishes confirm from cancel.
        AddAddressDialog dialog = new AddAddressDialog(GuiUtils.findParentDialog(this), _locales);
        dialog.setVisible(true);
        if(dialog.isOk())
        {
            Address address = dialog.getAddress();

            String emailAddress = address.getAddress();
            // An empty or invalid address is kept only if the user answers YES to the warning.
            if(!NBValidate.isValidEmail(emailAddress) || emailAddress.length() == 0)
            {
                // give the user a chance to change their mind
                int rc = AlertDialog.ask(this,
                                         NLS.getString("emailAddressList.badEmail.msg"),
                                         NLS.getString("emailAddressList.badEmail.info", emailAddress));
                if(rc != AlertDialog.YES_OPTION)
                {
                    return;
                }
                address.setAddress(emailAddress);
            }
       
            // Duplicate check, case-insensitive, against the whole entered text before any comma
            // split. Every row is cast to Address.
            Object[] o = getModel().toArray();
            boolean found = false;
            for(int i=0; i<o.length; i++)
            {
                Address item = (Address)o[i];
                if(address.getAddress().equalsIgnoreCase(item.getAddress()))
                {
                    found = true;
                    break;
                }
            }
    	
    	    if(!found)
	        {
                String tmpaddress = address.getAddress();
                String tmplocale = address.getLocaleId();
                if( tmpaddress != null)
                {
                    // Text such as "a@x,b@y" becomes one row per token, all with the chosen
                    // locale. Each row is also added to the locale panel, and the method returns
                    // so the unsplit text is not added too.
                    if( tmpaddress.indexOf(",") != -1){
                        StringTokenizer st = new StringTokenizer(tmpaddress, ",");
                        while (st.hasMoreTokens()) {
                            String token = st.nextToken();
                            Address splitaddress = new Address(token,tmplocale);
                            getModel().add(splitaddress);
                            if(getLocalePanel() instanceof EmailVariableTablePanel)
                            {
                                EmailVariableTablePanel localePanel = (EmailVariableTablePanel)_localePanel;
                                localePanel.getModel().add(splitaddress);
                            }
                        }
                        return;
                    }
                    
                }
            
                getModel().add(address);
                // Adding to both models keeps row indices aligned, which doRemove relies on.
                if(getLocalePanel() instanceof EmailVariableTablePanel)
                {
                    EmailVariableTablePanel localePanel = (EmailVariableTablePanel)_localePanel;
                    localePanel.getModel().add(address);
                }
	        }
        }
    }
    
    protected void doRemove(int row, Object selected)
    {
        int rc =
            AlertDialog.remove(this,
                               NLS.getString("emailAddressList.remove.msg"),
                               NLS.getString("emailAddressList.remove.info"));
    
        if(rc == AlertDialog.YES_OPTION)
        {
            // Failures removing the mirrored row are swallowed, so the address row is still
            // removed.
            int [] rows = getTable().getSelectedRows();
            EmailVariableTablePanel localePanel = null;
            if(getLocalePanel() instanceof EmailVariableTablePanel)
                localePanel = (EmailVariableTablePanel)getLocalePanel();
            // remove from the highest row down so earlier removals don't shift later indices
            for(int i=rows.length-1; i>=0; i--)
            {
                getModel().remove(rows[i]);
                if(getLocalePanel() != null)
                {
                    try
                    {
                        localePanel.getModel().remove(rows[i]);
                    }
                    catch(Exception e) {}
                }
            }
        }
    }
    
    public Object getLocalePanel()
    {
        return _localePanel;
    }
    
    public void setLocalePanel(Object panel)
    {
        _localePanel = panel;
    }
    
    public NBComboBox getLocales()
    {
        return _locales;
    }
}
