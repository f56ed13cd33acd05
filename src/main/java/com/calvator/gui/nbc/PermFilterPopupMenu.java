package com.calvator.gui.nbc;

import com.apc.varlib.model.security.Permission;
import com.calvator.widgets.NBPopupMenu;

import java.util.ArrayList;

import javax.swing.JMenuItem;

/**
 * This class is concerned with JMenuItems that need to be displayed
 * to a user based on provided permissions.  The intent is to decide
 * initially which group of items should be permission filtered.
 * Then for each prepared set of items, separate sets of permissions
 * can be applied.
 */
public class PermFilterPopupMenu extends NBPopupMenu{
   
   private ArrayList<PopupMenuFilter> filters;
   
   public PermFilterPopupMenu(String [] filterItems, Permission p){
      this(filterItems,new Permission[]{p});  
   }
   
   
   public PermFilterPopupMenu(String [] filterItems, Permission [] p){
      filters = new ArrayList<PopupMenuFilter>();
      filters.add((new PopupMenuFilter(filterItems, p)));
   }
   
   
   /**
    * Add additional filtered menu items with separate permissions.
    * @param filterItems
    *           - the menu items to set permissions upon.
    * @param p
    *           - the permission that will enable the filtered items.
    */
   public void addFilter(String [] filterItems, Permission p){
      addFilter(filterItems, new Permission []{p});
   }
   
   /**
    * Add additional filtered menu items with separate permissions.
    * @param filterItems
    *           - the menu items to set permissions upon.
    * @param p
    *           - the array of permissions that will enable the filtered items.
    */
   public void addFilter(String [] filterItems, Permission [] p){
      filters.add(new PopupMenuFilter(filterItems, p));
   }
   
   /**
    * An item is added when no filter lists its text, or when a filter listing it grants at least
    * one permission; otherwise null is returned and nothing is added.
    */
   public JMenuItem add(JMenuItem item){
      
      JMenuItem results = null;
      // Filters are null while the superclass constructor runs, so items added then are never
      // added.
      if(null!=filters){
         boolean filterItem = false;
         for(int i = 0; i < filters.size(); i++){
            if(filters.get(i).contains(item)){
               filterItem = true;
               results = filters.get(i).evaluate(item);
               if(null!=results){
                  break; //we found a permission to add the item, break out
               }
            }else{
               // Set only after the last filter has been checked without a text match.
               if(!filterItem && ((i+1)==filters.size())){
                  results = item;
               }
            }
         }
      }
      if(null!=results){
         return super.add(item);
      }else{
         return null;
      }
   }
   
   private class PopupMenuFilter{
      private String [] filter;
      private Permission [] perms;
      
      public PopupMenuFilter(String [] filterItems, Permission p){
         this(filterItems,new Permission[]{p}); 
      }
      public PopupMenuFilter(String [] filterItems, Permission [] p){
         filter = filterItems;
         perms = p;
      }
      
      public boolean contains(JMenuItem item){
         boolean result = false;
         for(int i = 0; i < filter.length; i++){
            if(filter[i].equals(item.getText())){
               result = true;
               break;
            }
         }
         return result;
      }
      
      /**
       * Returns the item if its text is unfiltered or the user holds any listed permission; null
       * if it is listed and no permission matches or none are given.
       */
      public JMenuItem evaluate(JMenuItem item){
         JMenuItem result = null;
         if(null!=filter){
            boolean filterItem = false;
            for(int i = 0; i < filter.length; i++){
               if(filter[i].equals(item.getText())){
                  filterItem = true;
                  if(null!=perms && perms.length > 0){
                     for(int index = 0; index < perms.length; index++){
                        if(BCApp.hasPermission(perms[index])){
                           return item;
                        }
                     }
                  }
               }else{
                  // A text listed in this filter sets filterItem first and then blocks this
                  // return.
                  if(!filterItem && ((i+1)==filter.length)){
                     return item;
                  }
               }
            }
         }
         return result;
      }
   }
}
