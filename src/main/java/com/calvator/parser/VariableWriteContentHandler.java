package com.calvator.parser;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DataTypeFactory;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.VariableFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Generates a VariableWrite object by ingesting ISXC's XML language.
 */
public class VariableWriteContentHandler extends DefaultHandler {
  
  private static final String NODE_VARIABLE = "variable";

  private static final String NODE_VARIABLE_ADD = "variable-add";

  private static final String NODE_VARIABLE_UPDATE = "variable-update";

  private static final String NODE_VARIABLE_DELETE = "variable-delete";

  private static final String NODE_VARIABLE_WRITE = "variable-write";

  private static final String NODE_METADATA = "metadata";

  private static final String NODE_METADATA_ADD = "meta-add";

  private static final String NODE_METADATA_DELETE = "meta-delete";

  /**
   * Elements whose text content is not buffered in startElement.
   */
  private static final Set<String> NO_TEXT_NODES = new HashSet<>();

  private static final Set<String> DATA_TYPE_NODES = new HashSet<>();

  private static final Set<String> LIST_TYPE_NODES = new HashSet<>();

  /**
   * Non-final statics used only as constants for _varType.
   */
  private static int VAR_ADD = 0;

  private static int VAR_UPDATE = 1;

  private static int VAR_DELETE = 2;
  
  static {
    NO_TEXT_NODES.add("struct-element");
    NO_TEXT_NODES.add("struct-val");
    NO_TEXT_NODES.add("bool-val");
    NO_TEXT_NODES.add("varid-list-val");
    NO_TEXT_NODES.add("string-list-val");
    NO_TEXT_NODES.add("nls-string-list-val");
    NO_TEXT_NODES.add("utc-msec-list-val");
    NO_TEXT_NODES.add(NODE_METADATA);
    NO_TEXT_NODES.add(NODE_METADATA_ADD);
    NO_TEXT_NODES.add(NODE_METADATA_DELETE);
    NO_TEXT_NODES.add(NODE_VARIABLE);
    NO_TEXT_NODES.add(NODE_VARIABLE_ADD);
    NO_TEXT_NODES.add(NODE_VARIABLE_UPDATE);
    NO_TEXT_NODES.add(NODE_VARIABLE_DELETE);
    NO_TEXT_NODES.add(NODE_VARIABLE_WRITE);
    NO_TEXT_NODES.add("u32-list-val");
    NO_TEXT_NODES.add("double-list-val");

    DATA_TYPE_NODES.add("i32-val");
    DATA_TYPE_NODES.add("u32-val");
    DATA_TYPE_NODES.add("i64-val");
    DATA_TYPE_NODES.add("u64-val");
    DATA_TYPE_NODES.add("float-val");
    DATA_TYPE_NODES.add("double-val");
    DATA_TYPE_NODES.add("bool-val");
    DATA_TYPE_NODES.add("utc-val");
    DATA_TYPE_NODES.add("utc-msec-val");
    DATA_TYPE_NODES.add("utc-msec-list-val");
    DATA_TYPE_NODES.add("string-val");
    DATA_TYPE_NODES.add("password-val");
    DATA_TYPE_NODES.add("octet-val");
    DATA_TYPE_NODES.add("string-list-val");
    DATA_TYPE_NODES.add("nls-string-val");
    DATA_TYPE_NODES.add("nls-string-list-val");
    DATA_TYPE_NODES.add("varid-val");
    DATA_TYPE_NODES.add("varid-list-val");
    DATA_TYPE_NODES.add("struct-val");
    DATA_TYPE_NODES.add("double-list-val");
    DATA_TYPE_NODES.add("i32-list-val");
    DATA_TYPE_NODES.add("u32-list-val");

    LIST_TYPE_NODES.add("nls-string-list-val");
    LIST_TYPE_NODES.add("string-list-val");
    LIST_TYPE_NODES.add("utc-msec-list-val");
    LIST_TYPE_NODES.add("varid-list-val");
    LIST_TYPE_NODES.add("double-list-val");
    LIST_TYPE_NODES.add("i32-list-val");
    LIST_TYPE_NODES.add("u32-list-val");
  }

  /* The entire set of variable writes */
  private VariableWrite _set;

  /* The current variable being created */
  private Variable _var;

  private DataType _varDataType;
  
  /* The current metadata being created */
  private String _metadataId;
  
  /* Tracks the structs that are being created */
  private ArrayList _structs = new ArrayList();

  /* Tracks the lists that are being created */
  private ListType _listType;

  /* Tracks the type that is being built */
  private DataType _dataType;

	/* Buffers for instantiating a data type */
	private StringBuffer _buffer;

	/* Tracks the type of variable being created */
	private int _varType;

	/* Keep track of meta data add operations */
        private boolean _metaAdd;
        private String _varid;

  /**
   * Returns the set of variables that were just parsed.
   *
   * @return the set of new variables
   */
  public VariableWrite getVariableWrite() {
    return _set;
  }

  /**
   * A SAX handler method.
   *
   * @param uri    the namespace of this element
   * @param localName  the name of this element if namespaces are being used
   * @param qName  the xml name with the namespace
   * @param attrs  the xml attributes available
   * @throws SAXException  thrown if there is a processing error
   */
  public void startElement(String uri, String localName, String qName,
      Attributes attrs) throws SAXException {
		// A fresh buffer starts on every text-bearing element, so text from an earlier sibling
		// never carries over.
		if(!NO_TEXT_NODES.contains(qName)) {
			_buffer = new StringBuffer();
		}

    // A value element goes to the open list, struct field, metadata slot or variable value through
    // addDataType before it becomes the current type.
    if (DATA_TYPE_NODES.contains(qName)) {
      DataType data = DataTypeFactory.createFromXmlId(qName, attrs);
      addDataType(data);
      if (data instanceof StructType) {
        _structs.add(data);
      } else if (data instanceof ListType) {
        _listType = (ListType)data;
      }
      _dataType = data;
    } else if ("struct-element".equals(qName)) {
      // The field name is pushed onto the same stack as structs, and addDataType pops it when the
      // field's value arrives.
      _structs.add(attrs.getValue("fieldid"));
    } else if (NODE_METADATA.equals(qName)) {
      _metadataId = attrs.getValue("slotid");
    } else if (NODE_METADATA_ADD.equals(qName)) { 
      // Inside meta-add, metadata values go to _set under _varid and not into a variable.
      _var = null;
      _metaAdd = true;
      _varid = attrs.getValue("varid");   
    } else if (NODE_METADATA_DELETE.equals(qName)) {
	  _var = null;
      _metaAdd = false;
	  String varid = attrs.getValue("varid");
	  String slotid = attrs.getValue("slotid");
	  String type = attrs.getValue("type");
      // Assumes _set is already created; a meta-delete before any unrecognised element would cause
      // a NullPointerException.
      _set.delete(varid, slotid, type);
    } else if (NODE_VARIABLE_ADD.equals(qName)) {
      _varType = VAR_ADD;
      _metaAdd = false;
    } else if (NODE_VARIABLE_UPDATE.equals(qName)) {
      _varType = VAR_UPDATE;
      _metaAdd = false;
    } else if (NODE_VARIABLE_DELETE.equals(qName)) {
      _varType = VAR_DELETE;
      _metaAdd = false;
    } else if (NODE_VARIABLE.equals(qName)) {
      // The variable is recorded in the set right away; its value and metadata are filled in later
      // through the same object.
      _var = VariableFactory.parse(attrs);
      if (_varType == VAR_ADD) {
        _set.add(_var);
      } else if (_varType == VAR_UPDATE) {
        _set.update(_var);
      } else if (_varType == VAR_DELETE) { 
        _set.delete(_var);
      }
    } else if (_set == null) {
      _set = new VariableWrite();
    }
  }
  
  /**
   * A SAX handler method.
   *
   * @param ch    an array of characters
   * @param start  the start index
   * @param length  the number of characters
   * @throws SAXException  thrown if there is a processing error
   */
  public void characters(char[] ch, int start, int length) throws SAXException {
		if(_buffer != null) {
    	_buffer.append(ch, start, length);
		}
  }

  /**
   * A SAX handler method.
   *
   * @param uri    the namespace of this element
   * @param localName  the name of this element if namespaces are being used
   * @param qName  the xml name with the namespace
   * @throws SAXException  thrown if there is a processing error
   */
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    // Pops the struct, or a field name left on top if the struct received no value.
    if ("struct-val".equals(qName)) {
      _structs.remove(_structs.size() - 1);
    } else if (LIST_TYPE_NODES.contains(qName)) {
      _listType = null;
    } else if (NODE_VARIABLE.equals(qName)) {
      // The variable's value is set only when the variable element closes, after its nested
      // metadata is parsed.
      if (_varDataType != null) {
        _var.setValue(_varDataType);
        _varDataType = null;
      }
      _var.finishParse();
		} else {
      // Empty text leaves the type's default value; the buffer is always cleared so following text
      // is not appended.
      if(_buffer != null) {
        if(_buffer.length() > 0) {
    	    _dataType.setStringValue(_buffer.toString());
        }
        _buffer = null;
      }
      _dataType = null;
    }
  }

  /**
   * Controller in the event that a new data type is to be added.  This method
   * figures out where the data type belongs, a struct, a list, or a variable's
   * value and adds it there.
   *
   * @param data  the data to be added
   */
  private void addDataType(DataType data) {
    // Inside a list, every value element is a list item, even a struct.
    if (_listType != null) {
      _listType.add(data);
    } else {
      int size = _structs.size();
      Object obj = (size == 0) ? null : _structs.get(size - 1);

      if (obj instanceof String) {
        // Pops the field name so the struct beneath it is on top again; the field must sit
        // directly above a struct.
        String field = (String)_structs.remove(size - 1);
        StructType struct = (StructType)_structs.get(size - 2);
        struct.put(field, data);
      } else if (_metadataId != null) {
        if (_metaAdd) {
          _set.add(_varid, _metadataId, data);
        } else {
          // Metadata outside meta-add and outside any variable is discarded.
          if (_var != null) {
            _var.put(_metadataId, data);
          }
        }
        _metadataId = null;
      } else {
        _varDataType = data;
      }
    }
    _dataType = data;
  }
}
