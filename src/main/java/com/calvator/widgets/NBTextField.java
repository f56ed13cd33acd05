package com.calvator.widgets;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Document;

/**
 * Class representing a single-line text field with a text document context menu.
 */
public class NBTextField extends JTextField {
	/**
	 * Returns a non-editable, borderless NBTextField with the label background,
	 * for use as a label.
	 */
	public static NBTextField createLabel() {
		return createLabel(null);
	}

	/**
	 * Returns a non-editable, borderless NBTextField with the label background,
	 * for use as a label.
	 */
	public static NBTextField createLabel(
		String text)
	{
		NBTextField field = new NBTextField(text);

		// A basic UI is set before the background and border so the look and feel cannot override
		// the label appearance.
		field.setUI(new BasicTextFieldUI());
		field.setBackground(UIManager.getColor("Label.background"));
		// A null border removes the field frame so it reads as plain text.
		field.setBorder(null);
		field.setEditable(false);

		return field;
	}

	/**
	 * Returns a 20-column NBTextField whose document is a LengthLimitDocument
	 * limited to maxCharLen characters.
	 */
	public static NBTextField createMaxLengthTextField(
		int maxCharLen)
	{
		// The field starts empty with 20 columns of preferred width; LengthLimitDocument bounds
		// what can be entered.
		return new NBTextField(
			new LengthLimitDocument(maxCharLen), "", 20);
	}

	/**
	 * Returns a 20-column NBTextField whose document is a LengthLimitDocument
	 * built from maxCharLen and exclusion.
	 */
	public static NBTextField createMaxLengthTextField(
		int maxCharLen,
		String exclusion)
	{
		return new NBTextField(
			new LengthLimitDocument(maxCharLen, exclusion), "", 20);
	}

	/**
	 * Returns an NBTextField with the given number of columns whose document
	 * is a LengthLimitDocument built from maxCharLen and exclusion.
	 */
	public static NBTextField createMaxLengthTextField(
		int maxCharLen,
		String exclusion,
		int columns)
	{
		return new NBTextField(
			new LengthLimitDocument(maxCharLen, exclusion), "", columns);
	}

	/**
	 * Constructs a new NBTextField. A default model is created, the initial string
	 * is set to null, and the number of columns is set to 0.
	 */
	public NBTextField() {
		super();
		// Every constructor installs the shared text component mouse listener for the context
		// menu.
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new NBTextField that uses the given text storage model
	 * and the given number of columns.
	 * 
	 * @param doc The text document to use
	 * @param text The initial string to display
	 * @param columns The number of columns to use to calculate the preferred 
	 *        width; if columns is set to 0, the preferred width will be whatever
	 *        naturally results from the component implementation
	 */
	public NBTextField(Document doc, String text, int columns) {
		super(doc, text, columns);
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new empty NBTextField with the specified number of columns.
	 * A default model is created, and the initial string is set to null.
	 * 
	 * @param columns The number of columns to use to calculate the preferred 
	 *        width; if columns is set to 0, the preferred width will be whatever
	 *        naturally results from the component implementation
	 */
	public NBTextField(int columns) {
		super(columns);
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new NBTextField initialized with the specified text. A default 
	 * model is created and the number of columns is 0.
	 * 
	 * @param text 
	 */
	public NBTextField(String text) {
		super(text);
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Constructs a new NBTextField initialized with the specified text and columns.
	 * A default model is created.
	 * 
	 * @param text The text to be displayed, or null
	 * @param columns The number of columns to use to calculate the preferred 
	 *        width; if columns is set to zero, the preferred width will be whatever
	 *        naturally results from the component implementation
	 */
	public NBTextField(
		String text,
		int columns)
	{
		super(text, columns);
		addMouseListener(TextComponentHelper.getMouseListener());
	}

	/**
	 * Overriden to move the caret to position zero, so the beginning of the
	 * text is visible.
	 */
	public void setText(
		String text)
	{
		super.setText(text);
		// Without this the caret sits at the end, and text longer than the field would scroll so
		// its start is hidden.
		setCaretPosition(0);
	}

	/**
	 * Sets the popup menu items for this text field.
	 */
	public void setPopupMenuItems(
		JMenuItem[] popupItems)
	{
		_items = popupItems;
	}

	/**
	 * Returns the popup menu items for this text field.
	 */
	public JMenuItem[] getPopupMenuItems() {
		return _items;
	}

	private JMenuItem[] _items;
}
