/*
 * Keeps one process-wide preferences tree and converts it to and from XML with the DOM and
 * Transformer APIs. load parses a file and merges it into the current values through read. save
 * builds a new document from the whole tree through write and writes it with indentation. Both
 * methods recurse into nested maps. Both hold the instance lock only while they touch the values,
 * never during file input or output.
 */
package com.calvator.util;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The application's preferences: one shared map of values, loaded from and saved to an
 * XML file in the user's home directory.
 * <pre>
 * &lt;preferences&gt;
 *   &lt;entry key="toolBar.icons"&gt;true&lt;/entry&gt;
 *   &lt;list key="servers"&gt;&lt;item&gt;10.0.0.1|ssl&lt;/item&gt;&lt;/list&gt;
 *   &lt;map key="10.0.0.1|ssl"&gt;&lt;entry key="port"&gt;443&lt;/entry&gt;&lt;/map&gt;
 * &lt;/preferences&gt;
 * </pre>
 */
public class Preferences extends PreferencesMap {
    private static final Logger LOG = Logger.getLogger(Preferences.class);

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Preferences _instance;

    private Preferences() {
    }

    /**
     * Synchronized so that two threads calling it at the same time still get the same instance.
     */
    public static synchronized Preferences getInstance() {
        if (_instance == null) {
            _instance = new Preferences();
        }
        return _instance;
    }

    /**
     * Listeners are registered on the root map only. A nested map returned by getMap has its own
     * change support, so puts made on it are not reported here.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changes.removePropertyChangeListener(listener);
    }

    /**
     * Adds the values saved in the file. A missing file leaves the preferences as they are;
     * an unreadable one is logged.
     */
    public void load(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            // Parsing happens outside the lock, and only the merge into the values is
            // synchronized.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            synchronized (this) {
                // Keys found in the file overwrite current values, and keys absent from the file
                // keep their current values.
                read(doc.getDocumentElement(), this);
            }
        } catch (Exception e) {
            // Any failure, whether in parsing or in reading the structure, is logged. Values
            // merged before the failure stay in place.
            LOG.warn("Cannot load preferences from " + file, e);
        }
    }

    /**
     * Writes all values to the file, creating its folder if needed; a failure is logged.
     */
    public void save(File file) {
        try {
            // Each save builds a new document from scratch, so the file ends up holding exactly
            // the current tree.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("preferences");
            doc.appendChild(root);
            // The lock covers copying the tree into the DOM, and the slower file write runs after
            // it is released.
            synchronized (this) {
                write(doc, root, this);
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // A default Transformer copies the DOM unchanged, and the INDENT property puts each
            // element on its own line.
            Transformer out = TransformerFactory.newInstance().newTransformer();
            out.setOutputProperty(OutputKeys.INDENT, "yes");
            out.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            LOG.warn("Cannot save preferences to " + file, e);
        }
    }

    /**
     * Walks only the element children of parent, skipping text and whitespace nodes, and
     * dispatches on the tag name. Elements with an unknown tag are ignored.
     */
    private static void read(Element parent, PreferencesMap map) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element el = (Element) nodes.item(i);
            String key = el.getAttribute("key");
            if ("entry".equals(el.getTagName())) {
                // Entries go straight into the values map instead of through put, so loading fires
                // no property change events.
                map._values.put(key, el.getTextContent());
            } else if ("list".equals(el.getTagName())) {
                // getList creates the list if it is missing, and clearing it makes the file's
                // items replace the old ones instead of adding to them.
                List list = map.getList(key);
                list.clear();
                // getElementsByTagName searches all descendants, so nested item elements are
                // collected as well.
                NodeList items = el.getElementsByTagName("item");
                for (int j = 0; j < items.getLength(); j++) {
                    list.add(items.item(j).getTextContent());
                }
            } else if ("map".equals(el.getTagName())) {
                // A map element recurses into the nested map, which getMap creates if needed. For
                // example, a port entry inside the map keyed by a server ends up as the value
                // "443" under "port" in that server's map.
                read(el, map.getMap(key));
            }
        }
    }

    /**
     * Writes entries in key order, because the values map is a TreeMap. Each value's Java type
     * picks the tag, and read expects these same tags back.
     */
    private static void write(Document doc, Element parent, PreferencesMap map) {
        for (Map.Entry<String, Object> e : map._values.entrySet()) {
            Object value = e.getValue();
            Element el;
            if (value instanceof List) {
                el = doc.createElement("list");
                for (Object item : (List) value) {
                    Element itemEl = doc.createElement("item");
                    // String.valueOf writes a null item as the text "null".
                    itemEl.setTextContent(String.valueOf(item));
                    el.appendChild(itemEl);
                }
            } else if (value instanceof PreferencesMap) {
                el = doc.createElement("map");
                write(doc, el, (PreferencesMap) value);
            } else {
                el = doc.createElement("entry");
                el.setTextContent(value.toString());
            }
            // The key is set after the content is built, once the element type has been chosen, so
            // all three element kinds share one setAttribute call.
            el.setAttribute("key", e.getKey());
            parent.appendChild(el);
        }
    }
}
