package com.calvator.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
  * Describes a UI component that consists of an image and a string.  The component:
  * <LI>has four states (default, current, incomplete and complete).
  * <LI>contains an icon image for each state.
  *
  * <br><br><b>Usage Examples:</b><br>
  * <code><br>
  * &nbsp; &nbsp;NBWizardCheckItem ci = new NBWizardCheckItem("My item");<br>
  * &nbsp; &nbsp;if( ci != null )<br>
  * &nbsp; &nbsp;{<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;ci.setState(NBWizardCheckItem.STATE_COMPLETE);<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;ci.setState(NBWizardCheckItem.STATE_CURRENT);<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;ci.addMouseListener(new NBWizardCheckItemMouseAdapter());<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;// A simple mouse adapater<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;//<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;class NBWizardCheckItemMouseAdapter extends java.awt.event.MouseAdapter<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;{<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; public void mouseClicked(java.awt.event.MouseEvent me)<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; {<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; // check for child components containing text entry fields that may not have been entered correctly<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; // and update theirs states to indicate incomplete <br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; // or complete.<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; }<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;}<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;ci.addMouseMotionListener(new NBWizardCheckItemMouseMotionAdapter());<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;// Another simple mouse adapater<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;//<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;class NBWizardCheckItemMouseMotionAdapter extends java.awt.event.MouseMotionAdapter<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;{<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; public void mouseDragged(java.awt.event.MouseEvent me)<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; {<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; // Do nothing to disable editor jumping on mouse click<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; }<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; public void mouseMoved(java.awt.event.MouseEvent me)<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; {<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; // Do nothing to disable editor jumping on mouse click<br>
  * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; }<br>
  * &nbsp; &nbsp; &nbsp; &nbsp;}<br>
  * }<br>
  * </code>
  * 
  * @see NBWizardCheckItemListener
  */
public class NBWizardCheckItem extends JLabel {
   private int _currentState = STATE_DEFAULT;
   private ArrayList _listeners = new ArrayList();
   private ArrayList _icons = new ArrayList(4);
   public static final int STATE_COMPLETE = 3;
   public static final int STATE_INCOMPLETE_OR_SKIPPED = 2;
   public static final int STATE_DEFAULT = 0;
   public static final int STATE_CURRENT = 1;

   public NBWizardCheckItem(String text)
   {
      // The html prefix makes JLabel render the text as HTML, so it can wrap, and markup in the
      // text is interpreted.
      super("<html>" + text);
      addMouseListener(
         new MouseAdapter()
         {
            public void mouseClicked(MouseEvent me)
            {
               // Any click on the label is reported as a selection, whatever its state.
               notifyListenersSelectEvent();
            }
         }
      );

      loadDefaultIcons();
      setIcon((Icon)_icons.get(0));
      repaint();
   }

   private void loadDefaultIcons()
   {
      // add the default icon for each state

      _icons.add(STATE_DEFAULT, ImageMgr.getImage("/com/calvator/gui/images/ci_default.png"));
      _icons.add(STATE_CURRENT, ImageMgr.getImage("/com/calvator/gui/images/ci_current.png"));
      _icons.add(STATE_INCOMPLETE_OR_SKIPPED, ImageMgr.getImage("/com/calvator/gui/images/ci_incomplete.png"));
      _icons.add(STATE_COMPLETE, ImageMgr.getImage("/com/calvator/gui/images/ci_complete.png"));
   }

   public void setState(int newState)
   {
      // Setting the current state again fires no event, and unknown states are ignored without
      // error.
      if(_currentState != newState)
      {
         ImageIcon newIcon = null;
   
         switch(newState)
         {
            case STATE_DEFAULT:
            case STATE_CURRENT:
            case STATE_INCOMPLETE_OR_SKIPPED:
            case STATE_COMPLETE:
            {
               // This cast assumes ImageMgr.getImage returns ImageIcon instances.
               newIcon = (ImageIcon)_icons.get(newState);
               _currentState = newState;
               setIcon(newIcon);
               notifyListenersCheckEvent();
               repaint();
               break;
            }

            default:
               break;
         }
      }
   }

   public void addCheckItemListener(NBWizardCheckItemListener listener)
   {
      _listeners.add(listener);
   }

   /**
    * Listeners added during notification are reached as well, because the size is re-read on every
    * pass. Null entries are skipped.
    */
   private void notifyListenersCheckEvent()
   {
      if(_listeners.size() == 0)
         return;

      for(int i = 0; i < _listeners.size(); i++)
      {
         NBWizardCheckItemListener listener = (NBWizardCheckItemListener)_listeners.get(i);

         if(listener != null)
            listener.checkItemStateChanged(_currentState);
      }
   }

   private void notifyListenersSelectEvent()
   {
      if(_listeners.size() == 0)
         return;

      for(int i = 0; i < _listeners.size(); i++)
      {
         NBWizardCheckItemListener listener = (NBWizardCheckItemListener)_listeners.get(i);

         if(listener != null)
            listener.checkItemSelected(this);
      }
   }
}
