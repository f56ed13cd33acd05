package com.calvator.widgets;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Class representing a multi-line text area with a text document context menu.
 *
 */
public class NBTextArea extends JTextArea 
{
	/**
	 * Returns a non-editable, word-wrapping text area with the label
	 * background, for use as a multi-line label.
	 */
	public static NBTextArea createLabel(int rows, int columns) {
		return createLabel("", rows, columns);
	}

	/**
	 * Returns a non-editable, word-wrapping text area with the label
	 * background, for use as a multi-line label.
	 */
	public static NBTextArea createLabel(String text, int rows, int columns) {
		NBTextArea textArea = new NBTextArea(text, rows, columns);
		// The label background makes the read-only area blend in with surrounding labels.
		textArea.setBackground(UIManager.getColor("Label.background"));
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		// Wrapping at word boundaries keeps words whole when the label text spans lines.
		textArea.setWrapStyleWord(true);
		return textArea;
	}

	/**
	 * Creates a new TextArea with no argument.
	 */
	public NBTextArea() {
		super();
		// Every constructor installs the shared text component mouse listener, which provides the
		// context menu.
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new NBTextArea with the given document.
	 * 
	 * @param doc The text document to use
	 */
	public NBTextArea(Document doc) {
		super(doc);
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new NBTextArea with the given document.
	 * 
	 * @param doc The text document to use
	 * @param text The initial string to display
	 * @param rows The number of rows to use to determine the preferred size
	 * @param columns The number of columns to use to determine the preferred size
	 */
	public NBTextArea(Document doc, String text, int rows, int columns) {
		super(doc, text, rows, columns);
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new empty NBTextArea with the specified number of rows and columns. A default model is created, and the initial string is set to null.
	 * 
	 * @param rows The number of rows to use to determine the preferred size
	 * @param columns The number of columns to use to determine the preferred size
	 */
	public NBTextArea(int rows, int columns) {
		super(rows, columns);
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new NBTextArea with the specified text displayed. A default model is created. 
	 * 
	 * @param text The text to be displayed, or null
	 */
	public NBTextArea(String text) {
		super(text);
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new NBTextArea with the specified text and number of rows and columns. A default model is created. 
	 * 
	 * @param text The string to display
	 * @param rows The number of rows >= 0
	 * @param columns The number of columns >= 0
	 */
	public NBTextArea(String text, int rows, int columns) {
		super(text, rows, columns);
		addMouseListener(TextComponentHelper.getMouseListener());
	}


	/**
	 * Sets the popup menu items for this text area.
	 */
	public void setPopupMenuItems(
		JMenuItem[] popupItems)
	{
		// The array is kept as given; later changes to it show up through getPopupMenuItems.
		_items = popupItems;
	}

	/**
	 * Returns the popup menu items for this text area.
	 */
	public JMenuItem[] getPopupMenuItems() {
		return _items;
	}

	private JMenuItem[] _items;
}
