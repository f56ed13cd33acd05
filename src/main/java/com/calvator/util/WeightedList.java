package com.calvator.util;

import java.util.Collections;
import java.util.Vector;

/**
 * This list is a bare-bones priority listing of elements. The elements
 * are stored in a vector after they have been associated with a priority.
 * 
 */
public class WeightedList
{
  /**
   * The low weight denotes that the element will be placed at the end.
   */
   public static final short LOW_WEIGHT = 255;
  /**
   * The normal weight denotes that the element is of neither importance.
   * It will be placed in the "middle" of the list.
   */
   public static final short NORMAL_WEIGHT = 50;
  /**
   * The high weight denotes that the element will be placed at the
   * front of the list.
   */
   public static final short HIGH_WEIGHT = 0;

   /**
    * Kept sorted by weight in ascending order, so HIGH_WEIGHT (0) comes first and LOW_WEIGHT (255)
    * last.
    */
   private Vector<WeightedHolder> list = new Vector<WeightedHolder>();

   /**
    * This constructor will create an empty list. By creating an empty list
    * you will want to make sure that elements added to the list have 
    * appropriate priorities. 
    */
   public WeightedList()
   {
   }

   /**
    * This method will add a data element to the list, with the specified
    * weight for that data element.
    */
   
   public void add(Object element, short weight)
   {
      list.addElement(new WeightedHolder(element, weight));
      // Collections.sort is stable, so among equal weights the element added earlier stays in
      // front. Each add costs a full sort.
      Collections.sort(list);
   }

   /**
    * This method will remove the first instance of the element 
    * from the list.
    */
   
   public void remove(Object element)
   {
      WeightedHolder container = locateObject(element);
      // Removes the holder found by locateObject, the first one whose data equals the element.
      if(container != null) list.removeElement(container);
   }
   
   /**
    * This method will searchin the list for the element
    * and will return the existing element. This will return
    * the first instance of the element found in the list.
    */
   
   public Object find(Object element)
   {
      WeightedHolder container = locateObject(element);
      return ( (container == null) ? null: container.data);
   }

   /**
    * This will return true if the element has been found.
    */
   
   public boolean contains(Object element)
   {
      WeightedHolder container = locateObject(element);
      return (container != null);
   }

   /**
    * This will return the number of elements currently being 
    * held by the WeightedList.
    */
   public int size()
   {
      return list.size();
   }

   /**
    * This method will obtain an element at a particular position
    * in the list.
    */
   public Object get(int index)
   {
      WeightedHolder container = list.elementAt(index);
      // elementAt throws on a bad index rather than returning null; null holders are never stored.
      return ( (container == null) ? null: container.data);
   }

   /**
    * This method will turn the list into a vector.
    */
   public Vector<Object> toVector()
   {
      Vector<Object> retVal = new Vector<Object>();
      for(WeightedHolder wh : list)
      {
         retVal.addElement(wh.data);
      }
      return retVal;
   }

   //
   // this is a private method to locate the specified element from
   // the list. The object returned should not be presented to users
   // of the WeightedList, since they manage the object on a priority
   // basis, not knowing when it can be removed or invalidated, if invalid.
   //
   private WeightedHolder locateObject(Object obj)
   {
      for(WeightedHolder wh : list)
      {
         // Elements are compared with equals on the stored data, so a null element would throw
         // here.
         if(wh.data.equals(obj))
         {
            return wh;
         }
      }
      return null;
   }

   class WeightedHolder implements Comparable<WeightedHolder>
   {
      Object data;
      short weight;
      protected WeightedHolder(Object obj, short w)
      {
         this.data = obj;
         this.weight = w;
      }

      /**
       * Orders by weight alone; different data with the same weight compare as equal.
       */
      public int compareTo(WeightedHolder other)
      {
         if(this.weight < other.weight)
         {
            return -1;
         }
         if(this.weight == other.weight)
         {
            return 0;
         }
         return 1;
      }
   }

}
