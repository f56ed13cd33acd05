package com.calvator.parser;

import com.calvator.nls.NLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A wrapper for a list of VariableWriteResult objects.
 */
public class VariableWriteResults implements Iterable<VariableWriteResult> {
  
  /**
   * Keeps document order, so get(i) matches the i-th result element.
   */
  private List<VariableWriteResult> _results = new ArrayList<>();
  
  /**
   * Creates a new VariableWriteResults from the given DOM node structure.
   *
   * @param root  the DOM structure to parse
   */
  VariableWriteResults(Element root) throws ParserException {
    if (!"variable-write-results".equals(root.getTagName())) {
      throw new ParserException(NLS.getString("parser.results_bad_tag",
          root.getTagName()));
    }
    NodeList children = root.getChildNodes();
    // Text and comment nodes between results are skipped; a single bad child element throws for
    // the whole set.
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        _results.add(new VariableWriteResult((Element)child));
      }
    }
  }

  /**
   * Creates a new VariableWriteResults to be populated by overlying code.
   */
  public VariableWriteResults() {
  }

  /**
   * Adds a result to the list.
   *
   * @param res  the VariableWriteResult to add
   */
  public void add(VariableWriteResult res) {
    _results.add(res);
  }
  
  /**
   * Returns the number of results in this object.
   */
  public int size() {
    return _results.size();
  }

  /**
   * Returns the result at the given index.
   *
   * @param i  the index
   * @return the VariableWriteResult at the given index.
   */
  public VariableWriteResult get(int i) {
    return _results.get(i);
  }

  /**
   * Returns an iterator to the list of VariableWriteResult objects.
   *
   * @return an iterator
   */
  public Iterator<VariableWriteResult> iterator() {
    return _results.iterator();
  }
  
  /**
   * For an 'add variable' operation, returns the variable id of the variable
   * that was created.
   *
   * @return the variable id, null if there was no 'add variable' operation.
   */
  public String getVariableId() {
    // Returns the id from the first variable-add result, whether or not it succeeded.
    for (VariableWriteResult result : _results) {
      if (result.getOperation() == VariableWriteResult.VARIABLE_ADD) {
        return result.getVariableId();
      }
    }
    return null;
  }

  /**
   * Returns a string representation of this list.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (VariableWriteResult result : _results) {
      buf.append(result);
    }
    return buf.toString();
  }
}
