/*
 * Shows a modal dialog with a single-selection list of languages and hands back the picked entry.
 * The entries come from the language settings when these are given. If the settings already hold
 * at least their maximum count of languages, those are listed; otherwise the supplied locale items
 * are listed, each id cut at its first dot. Opening an entry in the list confirms the dialog the
 * same way as OK.
 */
package com.calvator.widgets;

import com.jgoodies.forms.factories.Borders;
import com.calvator.parser.variable.NbLanguageSettings;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

/**
 * Prompts user for a language.
 * A dialog with a list box full of languages.
 */
public class LanguageSelectDialog
  extends NBDialog
{
  private NBList _languageList;

  public LanguageSelectDialog(Dialog owner, List<LocaleItem> list, String title, String heading, NbLanguageSettings languageSettings)
  {
    // Initialize Dialog
    super(owner, title, true, 10);

    NBListModel ll = new NBListModel();
    
    // With null settings the list stays empty, even when a locale list is passed.
    if(languageSettings != null)
    {
      List botlist = languageSettings.getLanguages();

      
      // size > maximum - 1 is the same as size >= maximum; for example, with a maximum of 3, three
      // or more languages take this branch.
      if(botlist.size() > languageSettings.getMaximum() - 1)
      {
        for(int i = 0; i < botlist.size(); i++)
        {
          ll.add(new LocaleItem(botlist.get(i).toString()));
        }
      }
      else if(list != null)
      {
        for (int i = 0; i < list.size(); i++) 
        {
          String filename = list.get(i).getId();  
          // Keeps only the part before the first dot, so "de_DE.txt" becomes "de_DE"; an id
          // without a dot is used whole.
          int index = filename.indexOf(".");
          String item = filename;
          
          if (index != -1)
            item = filename.substring(0,index);
    
          ll.add(new LocaleItem(item));
        }
      }
    }

    _languageList = new NBList(ll);
    _languageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    FormPanel pane = new FormPanel();

    pane.setBorder(Borders.DIALOG_BORDER);
    pane.addRow(Box.createVerticalStrut(10), true);
    pane.addRow(new JLabel(heading), true);
    pane.addRow(_languageList, true);

    getContentPane().add(pane, BorderLayout.CENTER);

    pack();
    centerInFrame();

    EventInitializer.addEventListeners(this);
  }

  /**
   * Returns the selected language.
   *
   * @return an <code>Object</code> value
   */
  public Object getSelectedLanguage()
  {
    return _languageList.getSelectedValue();
  }

  /**
   * Returns true if the user confirmed the dialog.
   *
   * @return a <code>boolean</code> value
   */
  public boolean isOk()
  {
    return super.isOk();
  }

  ////////////////////////////////////////////////////////////////////////////
  // Event listeners
  ////////////////////////////////////////////////////////////////////////////
  private void _list_nbListEvent(NBList.Event ev)
  {
    if (ev.getType() == NBList.Event.OPEN)
      ok();
  }

}
