package com.calvator.plugins.config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The area of one object on the map being edited in ConfigMapDialog. The object's icon itself
 * is drawn by the map's overlay image; this transparent component lies over it, at the bounds
 * the map layout gives, so the object can be dragged to a new place and offers its context
 * menu (change label, remove) through the dialog.
 */
public class MapIconRenderer extends JComponent
{
   private ConfigMapDialog _dialog;
   private int _id;  // Index of the object in the map's object lists

   public MapIconRenderer(ConfigMapDialog dialog, int id)
   {
      _dialog = dialog;
      _id = id;
      setOpaque(false);
      // Swing reports the popup trigger on press on some platforms and on release on others, so
      // both events are checked.
      addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent ev)
         {
            showMenu(ev);
         }

         public void mouseReleased(MouseEvent ev)
         {
            showMenu(ev);
         }
      });
   }

   public int getId()
   {
      return _id;
   }

   private void showMenu(MouseEvent ev)
   {
      if (ev.isPopupTrigger()) {
         // Only a popup trigger reaches the dialog; this listener does nothing with plain clicks,
         // and drags arrive through a separate listener type, not this one.
         _dialog.childIconSelected(this);
      }
   }
}
