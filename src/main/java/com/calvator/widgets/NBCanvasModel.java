package com.calvator.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
  * This is a special purpose model that is optimized to improve operations on the model.  Cells are kept
  * both in a list and in a map keyed by their icon for fast lookup.
  */
public class NBCanvasModel<T extends NBCanvasIcon> {
   private ArrayList<NBCanvas.Cell<T>> _list = new ArrayList<NBCanvas.Cell<T>>();
   private Comparator                  _comparator;
   private Map<T,NBCanvas.Cell<T>>     _map;
   
   NBCanvasModel() {
      _map = new HashMap<T,NBCanvas.Cell<T>>();
   }
   
   public void setComparator(Comparator comparator) {
      _comparator = comparator;
   }
   
   public void add(T icon) {
      if (find(icon) == null) {
         final NBCanvas.Cell<T> cell = new NBCanvas.Cell<T>(icon);
         
         _list.add(cell);
         _map.put(icon, cell);
      }
   }
   
   public void remove(T icon) {
      // Removal goes through the map first, so removing an unknown icon changes nothing.
      final NBCanvas.Cell<T> cell = _map.remove(icon);
      
      if (cell != null) {
         _list.remove(cell);
      }
   }
   
   public void clear() {
      _list.clear();
      _map.clear();
   }
   
   public int size() {
      return _list.size();
   }
   
   public T get(int index) {
      return getCell(index).item;
   }
   
   protected void sort() {
      if (_comparator != null) {
         Collections.sort(_list, _comparator);
      }
      else {
         // Without a comparator, the cells must be Comparable, or the sort throws
         // ClassCastException.
         Collections.sort(_list);
      }
   }
   
   protected NBCanvas.Cell<T> find(T icon) {
      return _map.get(icon);
   }
   
   /**
     * Looks through the cell collection for a cell at the specified location.
     *
     * @param x, y positions to look for a cell.
     * @return The cell, if found, otherwise null.
     */
   protected NBCanvas.Cell<T> find(final int x, final int y) {
      Iterator<NBCanvas.Cell<T>> it = _list.iterator();
      
      while (it.hasNext()) {
         NBCanvas.Cell<T> cell = it.next();
         
         if (cell.inside(x, y)) {
            return cell;
         }
      }
      return null;
   }
   
   protected NBCanvas.Cell<T> getCell(int index) {
      return _list.get(index);
   }
   
}
