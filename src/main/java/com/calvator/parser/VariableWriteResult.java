package com.calvator.parser;

import com.apc.isxc.util.XmlUtils;
import com.calvator.nls.NLS;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * This object contains information about the success or failure of a
 * VariableWrite operation.
 */
public class VariableWriteResult {

  /* Operation results */
  public static final short SUCCESS = 1;
  public static final short DOES_NOT_EXIST = 2;
  public static final short ALREADY_EXISTS = 3;
  public static final short NOT_PERMITTED = 4;
  public static final short TYPE_MISMATCH = 5;
  public static final short READ_ONLY = 6;
  public static final short PARSE_ERROR = 7;
  public static final short GENERAL_ERROR = 8;
  public static final short ROLLBACK = 9;

  /* Operations */
  public static final short VARIABLE_ADD = 1;
  public static final short VARIABLE_UPDATE = 2;
  public static final short VARIABLE_DELETE = 3;
  public static final short META_ADD = 4;
  public static final short META_UPDATE = 5;
  public static final short META_DELETE = 6;
  public static final short CLASSDEF = 7;
  public static final short PARSE = 8;
  public static final short TRANSACTION = 9;

  private short _operation;
  private String _varid;
  private String _slotId;
  private String _slotType;
  private String _class;
  private short _result;

  /**
   * The default constructor.
   *
   * @param node  the XML DOM node to create this from
   */
  VariableWriteResult(Element node) throws ParserException {
    // Only variable-write-result elements are accepted; any other tag is rejected and not skipped.
    if (!"variable-write-result".equals(node.getTagName())) {
      throw new ParserException(NLS.getString("parser.result_bad_tag",
          node.getTagName()));
    }
    NamedNodeMap attrs = node.getAttributes();
    // op is required: a missing or unknown op throws, while a bad result attribute does not.
    _operation = getOperation(XmlUtils.getXmlAttribute(attrs, "op"));
    _result = getResult(XmlUtils.getXmlAttribute(attrs, "result"));
    _varid = XmlUtils.getXmlAttribute(attrs, "varid");
    _slotId = XmlUtils.getXmlAttribute(attrs, "slotid");
    _slotType = XmlUtils.getXmlAttribute(attrs, "slottype");
    _class = XmlUtils.getXmlAttribute(attrs, "class");
  }

  /**
   * Returns whether this operation was a success.
   *
   * @return true if successful, false if not
   */
  public boolean isSuccess() {
    return (_result == SUCCESS);
  }

  /**
   * Returns the result code of the operation.
   *
   * @return the result code
   */
  public short getResult() {
    return _result;
  }

  /**
   * Returns the operation for this result.
   *
   * @return the operation
   */
  public short getOperation() {
    return _operation;
  }

  /**
   * Returns the slot id for this result.
   *
   * @return the slot id, null if the operation was not on a slot
   */
  public String getSlotId() {
    return _slotId;
  }

  /**
   * Returns the slot type for this result.
   *
   * @return the slot type
   */
  public String getSlotType() {
    return _slotType;
  }

  /**
   * Returns the variable id for this result.
   *
   * @return the varid
   */
  public String getVariableId() {
    return _varid;
  }

  /**
   * Returns the variable class for this variable.
   *
   * @return the class name
   */
  public String getVariableClass() {
    return _class;
  }

  /**
   * Returns a string representation of this object.
   *
   * @return the string representation
   */
  public String toString() {
    // Each field sits on its own tab-indented line, with padding so the equals signs line up.
    return "operation = " + getOperationString()
         + "\n\t   varid = " + getVariableId()
         + "\n\t  slotid = " + getSlotId()
         + "\n\tslottype = " + getSlotType()
         + "\n\t   class = " + getVariableClass()
         + "\n\t  result = " + getResultString() + "\n";
  }

  /**
   * Returns a String version of the result code.
   *
   * @return the String version of the result
   */
  public String getResultString() {
    switch (_result) {
      case SUCCESS:
        return "SUCCESS";
      case DOES_NOT_EXIST:
        return "DOES_NOT_EXIST";
      case ALREADY_EXISTS:
        return "ALREADY_EXISTS";
      case NOT_PERMITTED:
        return "NOT_PERMITTED";
      case TYPE_MISMATCH:
        return "TYPE_MISMATCH";
      case READ_ONLY:
        return "READ_ONLY";
      case PARSE_ERROR:
        return "PARSE_ERROR";
      case GENERAL_ERROR:
        return "GENERAL_ERROR";
      case ROLLBACK:
        return "ROLLBACK";
      default:
        return "Unknown";
    }
  }

  /**
   * Returns a String version of the operation.
   *
   * @return the String version of the operation
   */
  public String getOperationString() {
    switch (_operation) {
      case VARIABLE_ADD:
        return "VARIABLE_ADD";
      case VARIABLE_UPDATE:
        return "VARIABLE_UPDATE";
      case VARIABLE_DELETE:
        return "VARIABLE_DELETE";
      case META_ADD:
        return "META_ADD";
      case META_UPDATE:
        return "META_UPDATE";
      case META_DELETE:
        return "META_DELETE";
      case CLASSDEF:
        return "CLASSDEF";
      case PARSE:
        return "PARSE";
      case TRANSACTION:
        return "TRANSACTION";
      default:
        return "Unknown";
    }
  }

  /**
   * Returns the operation id correlating with the operation string given.
   *
   * @param op  the operation
   * @return the operation id
   * @throws ParserException  thrown if no operation is given
   */
  private short getOperation(String op) throws ParserException {
    if ("variable-add".equals(op)) {
      return VARIABLE_ADD;
    } else if ("variable-update".equals(op)) {
      return VARIABLE_UPDATE;
    } else if ("variable-delete".equals(op)) {
      return VARIABLE_DELETE;
    } else if ("meta-add".equals(op)) {
      return META_ADD;
    } else if ("meta-update".equals(op)) {
      return META_UPDATE;
    } else if ("meta-delete".equals(op)) {
      return META_DELETE;
    } else if ("classdef".equals(op)) {
      return CLASSDEF;
    } else if ("parse".equals(op)) {
      return PARSE;
    } else if ("transaction".equals(op)) {
      return TRANSACTION;
    } else {
      throw new ParserException(NLS.getString("parser.result_no_operation",
          op));
    }
  }

  /**
   * Returns the integer result code corresponding to the string result.
   *
   * @param result  the string result code
   * @return the integer result code
   */
  private short getResult(String result) {
    // A missing result attribute counts as success.
    if ((result == null) || "success".equals(result)) {
      return SUCCESS;
    } else if ("does-not-exist".equals(result)) {
      return DOES_NOT_EXIST;
    } else if ("already-exists".equals(result)) {
      return ALREADY_EXISTS;
    } else if ("not-permitted".equals(result)) {
      return NOT_PERMITTED;
    } else if ("type-mismatch".equals(result)) {
      return TYPE_MISMATCH;
    } else if ("read-only".equals(result)) {
      return READ_ONLY;
    } else if ("parse-error".equals(result)) {
      return PARSE_ERROR;
    } else if ("general-error".equals(result)) {
      return GENERAL_ERROR;
    } else if ("rollback".equals(result)) {
      return ROLLBACK;
    } else {
      return GENERAL_ERROR;
    }
  }
}
