package com.calvator.parser;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A wrapper for a list of variables to be written to the server.
 */
public class VariableWrite {

  /**
   * All lists and maps stay null until first used, so toXml emits a section only for operation
   * kinds that were requested at least once.
   */
  private ArrayList _varAddList;
  private ArrayList _varDeleteList;
  private ArrayList _varIdDeleteList;
  private ArrayList _varUpdateList;
  /**
   * Keyed by variable id; each value is an ArrayList of MetaData, so slots for one variable group
   * under a single meta-add element.
   */
  private HashMap _metaAddList;
  private HashMap _metaUpdateList;
  private ArrayList _metaDeleteList;

  /**
   * Creates a new VariableWrite.
   */
  public VariableWrite() {
  }

  /**
   * Adds a new variable to be created by this variable set.
   *
   * @param var  the new variable to create
   */
  public void add(Variable var) {
    if (_varAddList == null) {
      _varAddList = new ArrayList();
    }
    _varAddList.add(var);
  }

  /**
   * Returns the variables to create in this new variable set.
   *
   * @return an iterator of Variables to create
   */
  public Iterator getAddVariables() {
    // Getters create the empty list on demand, so after any getter call toXml emits an empty
    // section for that kind.
    if (_varAddList == null) {
      _varAddList = new ArrayList();
    }
    return _varAddList.iterator();
  }

  /**
   * Clears out all of the variable add entries in this object.
   */
  public void clearAddVariables() {
    // Clears without nulling, so a later toXml still writes an empty variable-add element.
    if (_varAddList != null) {
      _varAddList.clear();
    }
  }

  /**
   * Specifies a variable that should be updated in this variable set.
   *
   * @param var  the variable to update
   */
  public void update(Variable var) {
    if (_varUpdateList == null) {
      _varUpdateList = new ArrayList();
    }
    _varUpdateList.add(var);
  }

  /**
   * Returns the variables to update in this variable set.
   *
   * @return an iterator of Variables to update
   */
  public Iterator getUpdateVariables() {
    if (_varUpdateList == null) {
      _varUpdateList = new ArrayList();
    }
    return _varUpdateList.iterator();
  }

  /**
   * Deletes a variable from this variable set.
   *
   * @param var  the variable to delete
   */
  public void delete(Variable var) {
    // Variables without an id are dropped silently, because toXml writes only the id for a delete.
    if ((var != null) && (var.getId() != null)) {
      if (_varDeleteList == null) {
        _varDeleteList = new ArrayList();
      }
      _varDeleteList.add(var);
    }
  }
  
  /**
   * Deletes a variable from this variable set.
   *
   * @param varId  the variable id of the variable to delete
   */
  public void deleteById(String varId) {
      // No null or duplicate check; each call writes its own variable-delete element, even for a
      // repeated id.
      if (_varIdDeleteList == null) {
          _varIdDeleteList = new ArrayList();
      }
      _varIdDeleteList.add(varId);
  }

  /**
   * Returns the variables to delete in this variable set.
   *
   * @return an iterator of Variables to delete
   */
  public Iterator getDeleteVariables() {
    if (_varDeleteList == null) {
      _varDeleteList = new ArrayList();
    }
    return _varDeleteList.iterator();
  }
  
  /**
   * Returns the variable ids (as String objects) to delete in this variable 
   * set.
   *
   * @return an iterator of variable ids to delete.
   */
  public Iterator getDeleteVariableIds() {
      if (_varIdDeleteList == null) {
          _varIdDeleteList = new ArrayList();
      }
      return _varIdDeleteList.iterator();
  }

  /**
   * Specifies metadata that should be added to a given variable.
   *
   * @param var   the variable that this metadata is for
   * @param slot  the metadata slot to add
   */
  public void add(Variable var, String slot) {
    // Uses the variable's current value for the slot, which may be null; null values are skipped
    // in toXml.
    add(var, slot, var.get(slot));
  }

  /**
   * Specifies metadata that should be added to a given variable.
   *
   * @param var    the variable that this metadata is for
   * @param slot   the metadata slot to add
   * @param value  the metadata value to add
   */
  public void add(Variable var, String slot, DataType value) {
    add(var.getId(), slot, value);
  }

  /**
   * Specifies metadata that should be added to a given variable.
   *
   * @param varid  the variable id that this metadata is for
   * @param slot   the metadata slot to add
   * @param value  the metadata value to add
   */
  public void add(String varid, String slot, DataType value) {
    if (_metaAddList == null) {
      _metaAddList = new HashMap();
    }
    // A varid of null is a valid HashMap key here and is written as the text "null".
    ArrayList list = (ArrayList)_metaAddList.get(varid);
    if (list == null) {
      list = new ArrayList();
      _metaAddList.put(varid, list);
    }
    list.add(new MetaData(varid, slot, value));
  }

  /**
   * Specifies metadata that should be updated for a given variable.
   *
   * @param var   the variable that this metadata is for
   * @param slot  the metadata slot to update
   */
  public void update(Variable var, String slot) {
    update(var, slot, var.get(slot));
  }

  /**
   * Specifies metadata that should be updated for a given variable.
   *
   * @param var    the variable that this metadata is for
   * @param slot   the metadata slot to update
   * @param value  the metadata value to update
   */
  public void update(Variable var, String slot, DataType value) {
    update(var.getId(), slot, value);
  }

  /**
   * Specifies metadata that should be updated for a given variable.
   *
   * @param varid  the variable id that this metadata is for
   * @param slot   the metadata slot to update
   * @param value  the metadata value to update
   */
  public void update(String varid, String slot, DataType value) {
    if (_metaUpdateList == null) {
      _metaUpdateList = new HashMap();
    }
    ArrayList list = (ArrayList)_metaUpdateList.get(varid);
    if (list == null) {
      list = new ArrayList();
      _metaUpdateList.put(varid, list);
    }
    list.add(new MetaData(varid, slot, value));
  }

  /**
   * Clears out the meta data list
   */
  public void clearMetaAddList() {
    // Empties the map but keeps it, so toXml still writes nothing for meta adds unless entries are
    // added again.
    if (_metaAddList != null)
      _metaAddList.clear();
  }

  /**
   * Specifies metadata that should be deleted from a given variable.
   *
   * @param var   the variable that this metadata is for
   * @param slot  the metadata slot to delete
   * @param type  The type of metadata, either: user, system, internal
   */
  public void delete(Variable var, String slot, String type) {
    delete(var.getId(), slot, type);
  }

  /**
   * Specifies metadata that should be deleted from a given variable.
   *
   * @param varid  the variable id that this metadata is for
   * @param slot   the metadata slot to delete
   * @param type   The type of metadata, either: user, system, internal
   */
  public void delete(String varid, String slot, String type) {
    if (_metaDeleteList == null) {
      _metaDeleteList = new ArrayList();
    }
    _metaDeleteList.add(new MetaData(varid, slot, type));
  }

  /**
   * Get meta delete list 
   *
   * @return The list of meta data to delete
   */
  public ArrayList getMetaDeleteList() {
    // Returns the live list, or null if no delete was ever requested; callers changing it change
    // what toXml writes.
    return _metaDeleteList;
  }
  
  /**
   * Get meta add list 
   *
   * @return The list of meta data to add
   */
  public ArrayList getMetaAddList() {
      // Returns a new list of the per-variable lists, or null if no meta add was ever requested.
      // Order follows HashMap iteration.
      ArrayList temp = null;
      if (_metaAddList != null) {
          temp = new ArrayList(_metaAddList.values());
      }
    return temp;
  }
  
  /**
   * Get meta update list 
   *
   * @return The list of meta data to update
   */
  public ArrayList getMetaUpdateList() {
      ArrayList temp = null;
      if (_metaUpdateList != null) {
          temp = new ArrayList(_metaUpdateList.values());
      }
    return temp;
  }
  
  /**
   * Returns an XML representation of this variable write.
   *
   * @return an XML element representing this variable write
   */
  public String toXml() {
    // Sections are written in a fixed order: variable add, update, delete by object, delete by id,
    // meta add, meta update, meta delete. Values are appended without XML escaping.
    StringBuffer buf = new StringBuffer();
    buf.append("<variable-write>");
    if (_varAddList != null) {
      buf.append("<variable-add updateifexists=\"yes\">");
      for (int i = 0; i < _varAddList.size(); i++) {
        buf.append(((Variable)_varAddList.get(i)).toXml());
      }
      buf.append("</variable-add>");
    }

    if (_varUpdateList != null) {
      buf.append("<variable-update mergestruct=\"yes\">");
      for (int i = 0; i < _varUpdateList.size(); i++) {
        buf.append(((Variable)_varUpdateList.get(i)).toXml());
      }
      buf.append("</variable-update>");
    }

    if (_varDeleteList != null) {
      for (int i = 0; i < _varDeleteList.size(); i++) {
        buf.append("<variable-delete varid=\"");
        buf.append(((Variable)_varDeleteList.get(i)).getId());
        buf.append("\"/>");
      }
    }

    if (_varIdDeleteList != null) {
        for (int i = 0; i < _varIdDeleteList.size(); i++) {
            buf.append("<variable-delete varid=\"");
            buf.append((String)_varIdDeleteList.get(i));
            buf.append("\"/>");
        }
    }
    
    if (_metaAddList != null) {
      // HashMap order means meta-add elements for different variables appear in no fixed order
      // between runs.
      Iterator keys = _metaAddList.keySet().iterator();
      while (keys.hasNext()) {
        String varid = (String)keys.next();
        ArrayList list = (ArrayList)_metaAddList.get(varid);
        buf.append("<meta-add updateifexists=\"yes\" varid=\"");
        buf.append(varid);
        buf.append("\">");
        for (int i = 0; i < list.size(); i++) {
          MetaData meta = (MetaData)list.get(i);
          // Entries with null data are skipped, but the enclosing meta-add is still written,
          // possibly empty.
          if (meta.getData() != null) {
            buf.append("<metadata slotid=\"");
            buf.append(meta.getSlotId());
            buf.append("\">");
            buf.append(meta.getData().toXml());
            buf.append("</metadata>");
          }
        }
        buf.append("</meta-add>");
      }
    }

    if(_metaUpdateList != null) {
        Iterator keys = _metaUpdateList.keySet().iterator();
        while (keys.hasNext()) {
          String varid = (String)keys.next();
          ArrayList list = (ArrayList)_metaUpdateList.get(varid);
          buf.append("<meta-update mergestruct=\"yes\" varid=\"");
          buf.append(varid);
          buf.append("\">");
          for (int i = 0; i < list.size(); i++) {
            MetaData meta = (MetaData)list.get(i);
            if (meta.getData() != null) {
              buf.append("<metadata slotid=\"");
              buf.append(meta.getSlotId());
              buf.append("\">");
              buf.append(meta.getData().toXml());
              buf.append("</metadata>");
            }
          }
          buf.append("</meta-update>");
        }
    }

    if (_metaDeleteList != null) {
      for (int i = 0; i < _metaDeleteList.size(); i++) {
        MetaData meta = (MetaData)_metaDeleteList.get(i);
        buf.append("<meta-delete varid=\"");
        buf.append(meta.getVarId());
        buf.append("\" slotid=\"");
        buf.append(meta.getSlotId());
        buf.append("\" type=\"");
        buf.append(meta.getTypeId());
        buf.append("\"/>");
      }
    }

    buf.append("</variable-write>");
    String xml_string = buf.toString();
    // Every char 176 in the output, including those inside values, becomes a space (char 32).
    xml_string = xml_string.replace((char)176, (char)32);
    return xml_string;
  }
}
