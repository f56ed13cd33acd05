package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.Variable;
import com.calvator.request.DeleteRequester;
import com.calvator.request.LocaleRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Displays a combo box of all the languages that the bot can handle
 */
public class LocaleEditPanel
  extends VariableEditPanel
{
  private NBComboBox _locales = null;

  private String _initialValue;

  /**
   * Creates a new <code>LocaleEditPanel</code> object.
   *
   * @param host a <code>Host</code> value
   * @param title a <code>String</code> value
   * @param text a <code>String</code> value
   * @param icon a <code>String</code> value
   */
  public LocaleEditPanel(Host host, String title, String text, String icon)
  {
    super(host, title, text, icon);
  }

  /**
   * Creates a new <code>LocaleEditPanel</code> object.
   *
   * @param layout a <code>LayoutManager</code> value
   * @param host a <code>Host</code> value
   * @param title a <code>String</code> value
   * @param text a <code>String</code> value
   * @param icon a <code>String</code> value
   */
  public LocaleEditPanel(LayoutManager layout, Host host, String title, String text, String icon)
  {
    super(layout, host, title, text, icon);
  }

  /**
   * Creates a new <code>LocaleEditPanel</code> object.
   */
  public LocaleEditPanel(Host host)
  {
    this(host, NLS.getString("config.action"), NLS.getString("config.action.help"), "/com/calvator/plugins/config/images/action.png");

    // Construct combo component
    // Note:
    // We do not have value here, we can not reset the component size or value here
    // So, we do set a prefer size here.
    _locales = new NBComboBox();

    Dimension d = _locales.getPreferredSize();

    // A fixed 10x30 preferred size is used because no value exists yet to size the combo box.
    d.setSize(10, 30);

    _locales.setPreferredSize(d);
    
    load();
  }

  /**
   * Gets the value of the variable.
   *
   * @return an <code>Object</code> value
   */
  public Object getValue()
  {
    // When there is no combo box or no selection, "en_US" is returned.
    LocaleItem item = null;

    if ((_locales != null) && (_locales.getSelectedItem() != null))
      // Returns the selected Id of the locals combo item
      item = (LocaleItem)_locales.getSelectedItem();
    else
      // Returns the default selection, that is, English
      item = new LocaleItem("en_US");

    return item.getId();
  }

  /**
   * Sets the value of the variable.
   *
   * @param value a <code>String</code> value
   */
  public void setValue(String value)
  {
    // When set, save the initial value and set the selection after load
    _initialValue = value;
  }

  /**
   * Gets the "EditorComponent" for the panel.
   *
   * @return a <code>Component</code> value
   */
  public Component getComponent()
  {
    return _locales;
  }

  /**
   * Enable/disable the entire panel.  Note that the label is
   * separate so child components do not get disabled to make
   * the label color change.
   *
   * @param enabled a <code>boolean</code> value
   */
  public void setEnabled(boolean enabled)
  {
    if (_locales != null)
      _locales.setEnabled(enabled);
    super.setEnabled(enabled);
  }

  public VariableSetRequester getLoadRequester()
  {
    return new LocaleRequester(getHost());
  }

  public void requestFinished(Requester req, Throwable exception)
  {
    if (req instanceof LocaleRequester)
    {
      handleLoad((LocaleRequester) req);
    }
  }

  private void handleLoad(LocaleRequester req)
  {
    if (req.isSuccess())
    {
      NbLocaleSettings settings = null;

      ((DefaultComboBoxModel) _locales.getModel()).removeAllElements();

      VariableSet set = req.getVariableSet();

      for (int i = 0; i < set.getVariableSize(); i++)
      {
        Variable var = set.getVariable(i);

        if (var instanceof NbLocaleSettings)
        {
          settings = (NbLocaleSettings) var;
        }
      }
      
      // Called on load
      // Save this for the selection to use
      int index = -1;
      
      // Use a temporary list so we can sort it
      ArrayList list = new ArrayList();
      
      // Get complete list of languages
      List locales = settings.getLanguageSelections();  

      // Add each element to a sort of unique list
      for (int i = 0; i < locales.size(); i++)
      {
        // Create a string of the locals bean
        String id = locales.get(i).toString();
        
        // Skip language names carrying extra information,
        // e.g. "en_US.utf-8@abc", to avoid duplicate languages in the combo box.
        if (id.indexOf('@') == -1)
          // Add an Id-String pair based on the string
          list.add(new LocaleItem(id.trim()));
      }
      
      // Sort the complete list of languages
      Collections.sort(list);

      // Add each language to the combo box
      for (int i = 0; i < list.size(); i++)
      {
        // Store item in variable for easier debugging
        LocaleItem item = (LocaleItem) list.get(i);
        
        _locales.addItem(item);

        // A non-empty initial value wins over the language currently set on the device. Duplicate
        // ids select the last match.
        if ((_initialValue != null) && (_initialValue.length() > 0))
        {
          // Called on load
          // Check for last saved value provided on construction
          
          // Make item the selected one if it is the same as last selection
          if (item.getId().equals(_initialValue))
          {
            // Make this the selected item above, that's the index
            index = i;
          }
        }
        else
        {
          // Called on load
          // Check for current  selection

          // Make item the selected one if it is the same as current bot selection
          if (item.getId().equals(settings.getLanguage()))
          {
            // Make this the selected item above, that's the index
            index = i;
          }
        }
      }
      
      // If nothing matches, index stays -1 and the combo box is left with no selection.
      _locales.setSelectedIndex(index);
      
      _locales.setEnabled(true);
    }
  }

  protected void handleSetRequest(VariableSetRequester req)
  {
    if (req instanceof LocaleRequester) {
      handleLoad((LocaleRequester)req);
    }
  }

  protected void handleWriteRequest(VariableWriteRequester req)
  {
    if (req instanceof DeleteRequester)
    {
    }
  }
}
