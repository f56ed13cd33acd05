package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.alert.AlertAction;
import com.calvator.plugins.config.alert.AlertElement;
import com.calvator.request.DeleteRequester;
import com.calvator.request.LocaleRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.zookitec.event.EventInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;

public class PlainTextEmailAddressTablePanel extends EmailAddressTablePanel
    {
    private Object _localePanel;
	
    private NBComboBox _locales = new NBComboBox();
    
    // Create A Table Panel to hold the list of Email Addresses
    public PlainTextEmailAddressTablePanel(Host host, String title, String description, String icon)
        {
        super(host, title, description, icon);
        // Five rows visible; the string widths size the address and locale columns by sample text.
        buildTablePanel(new AddressTableModel("smsEmailAddressList.add.col1.title"), 5, null);
        
        String[] widths = { "012345678901234567890123456789", "01234567" };
        getTable().setColumnPreferredWidthsByString(widths);
        getTable().setVisibleRowCount(5);
        
    	EventInitializer.addEventListeners(this);
    	
    	// Load with the given data
        load();
        }
    
    // Create A Table Panel to hold the list of Email Addresses
    public PlainTextEmailAddressTablePanel(Host host)
        {
        this(host, NLS.getString("config.action"), NLS.getString("config.action.help"), "/com/calvator/plugins/config/images/action.png");
        }
    
    // Set the data into the table model 
    public void set(Object[] objs)
        {
    	getModel().clear();
    	for (int i = 0; i < objs.length; i++) 
    		{
    		// Addresses set from a plain array get the locale "en-US" until postReset applies the
    		// stored locales.
    		Address address = new Address(objs[i].toString(), "en-US");
    		
    		// Add the address into the model
    		getModel().add(address);
    		}
        }

	// Set the data into the table model 
    public void set(List list)
        {
    	getModel().clear();
    	for (int i = 0; i < list.size(); i++) 
    		{
    		getModel().add(list.get(i));
    		}
        }
    
    public void postReset(Object action) 
    	{
		if(action != null && action instanceof AlertAction) 
			{
			AlertElement[] elements = ((AlertAction) action).getElements();
			if(getModel() != null)
				{
				Object[] o = getModel().toArray();
				for(int i = 0; i < elements.length; i++) 
					{
					if(elements[i].getClassParameter().getId().equals("locale")) 
						{
					    setLocalePanel(elements[i].getPanel());
					    String value = elements[i].getValue().getStringValue();
					    // Locales are stored as one comma list in the same order as the addresses,
					    // e.g. "en-US,de" pairs with the first two rows.
					    StringTokenizer st = new StringTokenizer(value, ",");
					    
					    // Make sure we have a list of emails (to make Locales in correspondent order ) 
					    if(o != null && o.length > 0 && o[0] instanceof Address) 
					    	{
					    	for(int j = 0; j<o.length; j++)
					    		{
					    		Address address = (Address)o[j];
					    		String token = "";
					    		// Rows beyond the number of locale tokens get an empty locale.
					    		if(st.hasMoreTokens())
					    			{
					    			token = st.nextToken();
					    			}
					    			getModel().set(j, new Address(address.getAddress(), token));
					    		}
					    	}
						}
					}
				}
			}
    	}
	
    // Normal Operation, return a comma separated string if in plain list of strings.
    public String getCommaSeparatedString() 
    	{
    	StringBuffer buf = new StringBuffer();
        for(int i=0; i < getModel().size(); i++)
            {
            Object o = getModel().get(i);
            if(o instanceof Address)
    		    buf.append(((Address)o).getAddress());
            else
                buf.append(o);
            // No trailing comma: three addresses give "a,b,c"; locales are not included.
            if(i < getModel().size() - 1)
    	        buf.append(',');
            }
    	return buf.toString();
    	}
    
    /**
     * Return the load requester needed to load the current locale from 
     * the calvator server
     * 
     * @return The local requester
     */
    public VariableSetRequester getLoadRequester() 
    	{
        return new LocaleRequester(getHost());
    	}
    
    /**
     * Called when a request is finished. If the request was a locale 
     * request, the response is passed to the handleLoad method for 
     * processing.
     * 
     * @param req The request which finishd
     * @param exception An exception that may have been thrown
     */
    public void requestFinished(Requester req, Throwable exception) 
	    {
	    if(req instanceof LocaleRequester) 
			{
			handleLoad((LocaleRequester)req);
			}
	    }
    
    /**
     * Process the request to load the locale settings. If it was successful,
     * the locale settings object is found in the response and the locale
     * dropdown is initialized to the given setting.
     *  
     * @param req The request to parse
     */
    private void handleLoad(LocaleRequester req) 
    {
    	if(req.isSuccess()) 
	    	{
		    NbLocaleSettings settings = null;
		    ((DefaultComboBoxModel)_locales.getModel()).removeAllElements();
		    VariableSet set = req.getVariableSet();
			for(int i = 0; i < set.getVariableSize(); i++) 
		    	{
		        Variable var = set.getVariable(i);
		        if(var instanceof NbLocaleSettings) 
		        	{
					settings = (NbLocaleSettings)var;
		        	}
		    	}
			
			// Find the corresponding locale
			int index = -1;
			ArrayList list = new ArrayList();
			// If no NbLocaleSettings is in the response, settings stays null and this line throws.
			List locales = settings.getLanguageSelections();
		
			for(int i = 0; i < locales.size(); i++) 
		    	{
				String id = locales.get(i).toString();
				// Locale ids containing '@' are left out of the dropdown.
				if(id.indexOf('@') == -1) 
				    {
					list.add(new LocaleItem(id));
				    }
				}
		    Collections.sort(list);
		    for(int i = 0; i < list.size(); i++)
		      {
				LocaleItem item = (LocaleItem)list.get(i);
				_locales.addItem(item);
				// Index is taken after sorting, so it matches the combo box row; if nothing
				// matches, -1 clears the selection.
				if(item.getId().equals(settings.getLanguage()))
					{
					index = i;
					}
		      }
				
		    // Set the selected item
		    _locales.setSelectedIndex(index);
	    	}
    }

    
    /**
     * Process the request to load the locale settings that was finished
     */
    protected void handleSetRequest(VariableSetRequester req)
    {
    	if(req instanceof LocaleRequester) 
		    {
			handleLoad((LocaleRequester)req);
		    }
    }

    /**
     * Process the request that was finished
     */
    protected void handleWriteRequest(VariableWriteRequester req) 
	    {
	    if(req instanceof DeleteRequester) 
	    	{
	    	removeSelectedObjects();
	    	}
	    }
        
    protected void doSelection(int row, Object selected) 
    	{
		int selectCount = getTable().getSelectedRowCount();
		setEditEnabled(selectCount == 1 && isEditable(selected));
    	}
    
    protected void doAdd() 
    	{
		AddAddressDialog dialog = new AddAddressDialog(
				GuiUtils.findParentDialog(this), getLocales(),
				NLS.getString("smsEmailAddressList.add.title"),
				NLS.getString("smsEmailAddressList.add.msg"));
	
		dialog.setVisible(true);
	
		if (dialog.isOk()) 
			{
			Address address = dialog.getAddress();
			boolean found = false;
			String emailAddress = address.getAddress();
			address.setAddress(emailAddress);
			Object[] o = getModel().toArray();
			
	
			// Make sure it's not already in the table
			for (int i = 0; i < o.length; i++) 
				{
				Address item = (Address) o[i];
				// Duplicates are matched ignoring case, and against the whole entered text, not
				// each comma-separated part.
				if (address.getAddress().equalsIgnoreCase(item.getAddress())) 
					{
					found = true;
					break;
					}
				}
	
			// If it's not in the table, add it
			if (!found) 
				{
				// add each address individually after the comma separated list
				// is read in
				String tmpaddress = address.getAddress();
				String tmplocale = address.getLocale();
				if (tmpaddress != null
						&& tmpaddress.indexOf(",") != -1) 
					{
					// Text with commas becomes one row per part, all with the same locale; the
					// parts are not checked against existing rows.
					StringTokenizer st = new StringTokenizer(tmpaddress, ",");
					while (st.hasMoreTokens()) 
						{
						String token = st.nextToken();
						Address splitaddress = new Address(token, tmplocale);
		
						getModel().add(splitaddress);
						
						// Each row also goes to the linked locale panel so both tables keep the
						// same order.
						if(getLocalePanel() instanceof EmailVariableTablePanel) 
							{
					        EmailVariableTablePanel localePanel = (EmailVariableTablePanel)_localePanel;
							localePanel.getModel().add(splitaddress);
							}
						}
					} 
				else 
					{
					getModel().add(address);
					if(getLocalePanel() instanceof EmailVariableTablePanel) 
						{
				        EmailVariableTablePanel localePanel = (EmailVariableTablePanel)_localePanel;
						localePanel.getModel().add(address);
						}
					}
			} 
		}
    }
    
	// Function Removes the Object and calls the parents remove button
    protected void doRemove(int row, Object selected) 
	    {
		// ask user if he wants to remove the currently selected addresses
		int rc = AlertDialog.remove(this, NLS
				.getString("emailAddressList.remove.msg"), NLS
				.getString("emailAddressList.remove.info"));
		
		if(rc == AlertDialog.YES_OPTION) 
			{
			// remove every selected item from table, last row first so the
			// remaining indices stay valid
			int[] rows = getTable().getSelectedRows();
			EmailVariableTablePanel localePanel = null;
			if(getLocalePanel() instanceof EmailVariableTablePanel) 
				{
		        localePanel = (EmailVariableTablePanel)getLocalePanel();
				}

			for(int i = rows.length - 1; i >= 0; i--) 
		    	{
				getModel().remove(rows[i]);
				// The null check guards the panel, not its type; if it is not an
				// EmailVariableTablePanel, localePanel is null and the exception is swallowed.
				if(getLocalePanel() != null) 
					{
					try {
						// Removing from the linked panel by the same row keeps the two tables
						// aligned; a failure there does not stop this table's removal.
						localePanel.getModel().remove(rows[i]);
					} catch (Exception ex) {}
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
