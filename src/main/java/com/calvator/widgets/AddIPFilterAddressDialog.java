/*
 * Shows a modal dialog for editing one IP filter entry. It fills the action, include/exclude and
 * protocol boxes either from the advanced filter options or, when those are off or any list comes
 * back empty, from fixed localized choices with most controls disabled. It then preselects every
 * control from the entry. While the dialog is open, picking protocol index 0 clears and locks the
 * port fields. getValue writes the selections back into the same entry object, isOk may fill in a
 * default address first, and PortDocument filters what can be typed into the port field.
 */
package com.calvator.widgets;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbIPFilterOptions;
import com.calvator.parser.variable.NbIPFilterSettings;
import com.calvator.plugins.config.IPFilterEditPanel;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AddIPFilterAddressDialog extends NBDialog
{
   /**
    * Each of the four mode boxes is handled only by index: when preselecting, a false entry flag
    * selects index 0 and a true flag selects index 1, and getValue maps index 0 back to false and
    * any higher index to true.
    */
   private NBComboBox _actionMode = new NBComboBox();
   private NBComboBox _ipActionMode = new NBComboBox();
   private NBComboBox _protocolActionMode = new NBComboBox();
   private NBComboBox _portActionMode = new NBComboBox();
   /**
    * Index 0 of this list is treated as the "all" protocol: it keeps the port controls disabled,
    * both here and in _protocolList_actionPerformed.
    */
   private NBComboBox _protocolList = new NBComboBox();

   private NBTextField _ipAddress = new NBTextField(16);
   /**
    * Its PortDocument screens every insert, so setText and typing both go through the same digit,
    * separator and range checks.
    */
   private NBTextField _port = new NBTextField(new PortDocument(), "", 8);
   /**
    * The object being edited; getValue changes and returns this same instance, so a caller that
    * passed an entry sees its fields overwritten.
    */
   private IPFilterEditPanel.FilterEntry _entry;



   public AddIPFilterAddressDialog(Dialog    parent,
                                   String    heading,
                                   String    msg,
                                   NbIPFilterSettings ipSettings,
                                   NbIPFilterOptions ipOptions,
                                   IPFilterEditPanel.FilterEntry entry)
   {
      super(parent, heading, true, 14);


      // With no entry given, a new FilterEntry supplies the starting values for every control.
      if (entry == null)
      {
         _entry = new IPFilterEditPanel.FilterEntry();

      } else {
         _entry = entry;
      }


      if (ipOptions.isAdvanced())
      {
          // populate list boxes using data from the filter options
          List list = ipOptions.getActionNames();
          // A null list skips the loop through its condition, leaving that box empty and forcing
          // the basic view below.
          for (int i=0; list != null && i<list.size(); i++)
             _actionMode.addItem(list.get(i));

          list = ipOptions.getExcludeNames();
          for (int i=0; list != null && i<list.size(); i++)
          {
             // Every exclude name goes into all three include/exclude boxes, so they share the
             // same choices and the same index-to-flag mapping.
             _ipActionMode.addItem(list.get(i));
             _protocolActionMode.addItem(list.get(i));
             _portActionMode.addItem(list.get(i));
          }

          list = ipOptions.getProtocolNames();
          for (int i=0; list != null && i<list.size(); i++)
             _protocolList.addItem(list.get(i));


          // if any of the lists are empty, default to basic view
          if (_actionMode.getItemCount() <= 0 ||
              _ipActionMode.getItemCount() <= 0 ||
              _protocolActionMode.getItemCount() <= 0 ||
              _portActionMode.getItemCount() <= 0 ||
              _protocolList.getItemCount() <= 0)
          {
             // This clears the flag on the caller's options object, not just in this dialog. Every
             // box is emptied first so the basic defaults below are not appended after partial
             // advanced items.
             ipOptions.setAdvanced(false);
             _actionMode.removeAllItems();
             _ipActionMode.removeAllItems();
             _protocolActionMode.removeAllItems();
             _portActionMode.removeAllItems();
             _protocolList.removeAllItems();
          }
      }



      // if basic view is defined, either by request or by lack of advanced filter data
      if (!ipOptions.isAdvanced())
      {
          // defaults for all dropdown lists
          _actionMode.addItem(NLS.getString("config.ipfilter.accept"));
          // In basic view each box gets exactly two items, so index 0 (accept or include) and
          // index 1 (reject or exclude) line up with the entry flags.
          _actionMode.addItem(NLS.getString("config.ipfilter.reject"));
          _actionMode.setEnabled(false);

          _ipActionMode.addItem(NLS.getString("config.ipfilter.include"));
          _ipActionMode.addItem(NLS.getString("config.ipfilter.exclude"));
          _ipActionMode.setEnabled(false);

          _protocolActionMode.addItem(NLS.getString("config.ipfilter.include"));
          _protocolActionMode.addItem(NLS.getString("config.ipfilter.exclude"));
          _protocolActionMode.setEnabled(false);

          // The only protocol item is wrapped in StringType, the type getValue casts the selection
          // to, and as index 0 it counts as "all".
          _protocolList.addItem(new StringType(NLS.getString("config.ipfilter.all")));
          _protocolList.setEnabled(false);

          _portActionMode.addItem(NLS.getString("config.ipfilter.include"));
          _portActionMode.addItem(NLS.getString("config.ipfilter.exclude"));
          _protocolActionMode.setEnabled(false);   // sync with protocol at "all"
          _portActionMode.setEnabled(false);
          _port.setEnabled(false);
      }
      else     // advanced view
      {
         // Port entry still starts disabled here and is enabled only when a protocol other than
         // index 0 is matched below or picked later.
         _protocolActionMode.setEnabled(true);
         _port.setEnabled(false);
      }


      // select defaults based on the FilterEntry
      _actionMode.setSelectedIndex((_entry.isAction()) ? 1 : 0);
      _ipActionMode.setSelectedIndex((_entry.isExcludeIP()) ? 1 : 0);
      _protocolActionMode.setSelectedIndex((_entry.isExcludeProtocol()) ? 1 : 0);

      if (_entry.getProtocol() != null && _entry.getProtocol().length() > 0)
      {
         // search for a protocol that is in the protocol dropdown list
         String p = _entry.getProtocol();
         // The first item whose text occurs anywhere in the entry's protocol wins. For example,
         // with items "all" and "tcp", an entry protocol "tcp" skips index 0 because
         // "tcp".indexOf("all") is -1 and selects index 1.
         for (int i=0; i<_protocolList.getItemCount(); i++)
         {
            String v = _protocolList.getItemAt(i).toString();
            if (p.indexOf(v) != -1)
            {
               _protocolList.setSelectedIndex(i);

               // check to see if entry has "all" as its protocol
               if (i != 0)
               {
                  // Only a specific protocol allows a port, so a matched index above 0 unlocks
                  // both port controls.
                  _port.setEnabled(true);
                  _portActionMode.setEnabled(true);
                  }
               break;
            }
         }

      } else {
         _protocolList.setSelectedItem(0);
      }
      // Port values are restored even when the port controls stay disabled, so an edited entry
      // keeps them.
      _portActionMode.setSelectedIndex((_entry.isExcludePort() ? 1 : 0));
      _port.setText(_entry.getPort());
      _ipAddress.setText(_entry.getAddress());



      FormLayout layout = new FormLayout("p, r:p, 4dlu, l:p, 4dlu, l:p, 4dlu, l:p", "");
      FormPanel pane = new FormPanel(false, false, layout);

      pane.setBorder(Borders.DIALOG_BORDER);
      pane.addRow(Box.createVerticalStrut(10), true);
      pane.addRow(new JLabel("Enter an IP address or IP address subnet range"), true);
      pane.addRow(new JLabel("(eg. 192.168.1.154, 192.168.1.0/24 or 192.168.1.*)"),true);
      pane.addSeparator("");
      pane.addRow(new JLabel(), new JLabel("Filter Action"), _actionMode, null);
      pane.addSeparator("");
      pane.addRow(new JLabel("IP Address"), _ipActionMode, _ipAddress, null);
      pane.addRow(new JLabel("Protocol"), _protocolActionMode, _protocolList, null);
      pane.addRow(new JLabel("Port"), _portActionMode, _port, null);
      // pack sizes the dialog to the finished form before centerInFrame positions it, so centering
      // uses the final size.
      getContentPane().add(pane, java.awt.BorderLayout.CENTER);

      pack();
      centerInFrame();

      // Called last, once every component exists; the private handler methods named after fields
      // have no other callers in this class.
      EventInitializer.addEventListeners(this);
   }


   /*==========================================================================
    * FUNCTION: AddIPFilterAddressDialog.getValue()
    *
    * PURPOSE:  return the user's selection FilterEntry.
    *==========================================================================
    */  
   public IPFilterEditPanel.FilterEntry getValue()
   {
       // Field text is copied as typed; if isOk ran first, the address may be the default it
       // filled in.
       _entry.setAddress(_ipAddress.getText());
       _entry.setPort(_port.getText());

       // set protocol program values
       Object o = _protocolList.getSelectedItem();
       // The selection is null only when the list is empty, and then the entry keeps its old
       // protocol.
       if (o != null)
          _entry.setProtocol(((StringType)o).toString());

       // set action flag
       if (_actionMode.getSelectedIndex() > 0)
          _entry.setAction(true);
       else
          _entry.setAction(false);

       
       // set ip filter mode (include or exclude)
       if (_ipActionMode.getSelectedIndex() > 0)
          _entry.setExcludeIP(true);
       else
          _entry.setExcludeIP(false);

       
       // set protocol filter mode (include or exclude)
       if (_protocolActionMode.getSelectedIndex() > 0)
          _entry.setExcludeProtocol(true);
       else
          _entry.setExcludeProtocol(false);

       
       // set port filter mode (include or exclude)
       if (_portActionMode.getSelectedIndex() > 0)
          _entry.setExcludePort(true);
       else
          _entry.setExcludePort(false);

       
       return _entry;
   }


   /*==========================================================================
    * FUNCTION: AddIPFilterAddressDialog._protocolList_actionPerformed(ActionEvent)
    *
    * PURPOSE:  check for enablement of dropdown entries to simplify filter
    *           management.
    *==========================================================================
    */  
   private void _protocolList_actionPerformed(ActionEvent ev)
   {
       // if "all" is selected, disable port filtering
       if (_protocolList.getSelectedIndex() == 0)
       {
          // Clearing the port and resetting both modes to index 0 keeps an "all" entry from
          // carrying a leftover port or exclude flag into getValue.
          _port.setText("");
          _portActionMode.setSelectedIndex(0);  // sync the port filter action
          _protocolActionMode.setSelectedIndex(0);  // sync the protocol filter action
          _port.setEnabled(false);
          _portActionMode.setEnabled(false);
          _protocolActionMode.setEnabled(false);

       } else {

          // Any specific protocol unlocks port entry and protocol exclusion together.
          _port.setEnabled(true);
          _portActionMode.setEnabled(true);
          _protocolActionMode.setEnabled(true);
       }
   }


   /*==========================================================================
    * FUNCTION: AddIPFilterAddressDialog.isOk()
    *
    * PURPOSE:  if a port is given without an address, fill in a default
    *           address before accepting the dialog.
    *==========================================================================
    */  
   public boolean isOk()
   {
      // if there is a port but no address, then assign 0.0.0.0/32 as default
      if ((_port.getText() != null) &&
          (_port.getText().length() > 0))
      {
         try
         {
            // Only a single plain number parses. Lists such as "80,443" or ranges such as
            // "1000:2000" throw, the exception is swallowed, and the address is left alone.
            int port = Integer.parseInt(_port.getText());
            if (((_ipAddress.getText() == null) ||
                ((_ipAddress.getText().length() == 0))) &&
                (port > 0))
            {
               _ipAddress.setText("0.0.0.0/32");
            }
            
         } catch (Exception ex) { }
      }

      // Acceptance also needs the base dialog's own check to pass and the dialog not to have been
      // cancelled.
      return super.isOk() && (_ipAddress.getText() != null) && !wasCancelled();
   }

   

   /* PortDocument restricts port entry to digits, colons and commas, with
    * each port number no greater than 65535.
    */
   private static class PortDocument extends PlainDocument
   {
      /**
       * Each inserted character is checked against the text already in the document, and the whole
       * insert is dropped with a beep on the first failure. A range takes the form "a:b" and a
       * list the form "a,b,c".
       */
      public void insertString(int offset, String text, AttributeSet attributes)
         throws BadLocationException
      {
         // Caps the whole field at 48 characters before any per-character check.
         if ((getLength() + text.length()) > 48)
             return;

         for(int i = 0; i < text.length(); i++)
         {
            char ch = text.charAt(i);
            int colon_index = getText(0, getLength()).indexOf(":");
            int comma_index = getText(0, getLength()).indexOf(",");
            StringTokenizer st = null;
            
            // only allow numbers, colons (:) and commas to be entered
            if (!Character.isDigit(ch))
            {
               // Only digits and the two separators are ever accepted.
               if ((ch != ':') && (ch != ','))
               {
                  Toolkit.getDefaultToolkit().beep();
                  return;
               }

               // no comma after a colon
               if ((ch == ',') && (colon_index != -1))
               {
                  Toolkit.getDefaultToolkit().beep();
                  return;
               }


               // check port / protocol formatting
               st = new StringTokenizer(getText(0, getLength()), ",");
               int comma_count = st.countTokens();
               // A colon is allowed once and only while there is at most one token: "80" plus ':'
               // is accepted, while "80,90" plus ':' beeps.
               if (ch == ':')
               {
                  // if no colons and multiple ports specified
                  if ((colon_index == -1) && (comma_count > 1))
                  {
                     Toolkit.getDefaultToolkit().beep();
                     return;


                  // if there has ever been a colon on the string
                  } else if (colon_index != -1) {

                     Toolkit.getDefaultToolkit().beep();
                     return;
                  }
               }


               // prevent users from entering too many ports
               if (st.countTokens() > 7)
               {
                  Toolkit.getDefaultToolkit().beep();
                  return;
               }
            }


            // check to see if the port is > 65535
            if (comma_index != -1 && ch != ',')
            {
               int index = getText(0, getLength()).lastIndexOf(',');
               String token = getText(0, getLength()).substring(index+1);
               int port = Integer.parseInt(token + text);
               if ((port > 65535) || (token.length() + 1 > 5))
               {
                  Toolkit.getDefaultToolkit().beep();
                  return;
               }
            }
            // The same limit applies to the upper end of a colon range: "1000:7000" plus "0" gives
            // 70000 and is refused.
            if (colon_index != -1 && ch != ':')
            {
               int index = getText(0, getLength()).lastIndexOf(':');
               String token = getText(0, getLength()).substring(index+1);
               int port = Integer.parseInt(token + text);
               if ((port > 65535) || (token.length() + 1 > 5))
               {
                  Toolkit.getDefaultToolkit().beep();
                  return;
               }
            }
         }

try
{
   // Parses the whole text as one number, which only succeeds before any separator is typed:
   // "6553" plus "6" is refused, and lists fail to parse and fall through.
   int port = Integer.parseInt(getText(0, getLength()) + text);
   if (port > 65535)
   {
      Toolkit.getDefaultToolkit().beep();
      return;
   }
}
catch (Exception ex)
{
}

         // if all tests pass
         super.insertString(offset, text, attributes);
      }
   }
}
