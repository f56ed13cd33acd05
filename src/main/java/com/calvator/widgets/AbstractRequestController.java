package com.calvator.widgets;

import com.calvator.image.ImageUtils;
import com.calvator.nls.NLS;

import java.io.IOException;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.validation.Errors;

/**
 * A base class for a RequestController that provides common controller
 *          services.
 */
public abstract class AbstractRequestController implements RequestController {
	protected final Logger log = Logger.getLogger(getClass());

	private String _label;
	private Icon _icon;
	private ModelUI _ui;

	public AbstractRequestController(String label, String icon, ModelUI ui) {
		_label = label;
		_ui = ui;

		try {
			// A missing or unreadable icon fails construction with IllegalArgumentException, not
			// later when the icon is shown.
			_icon = new ImageIcon(ImageUtils.read(getClass(), icon));
		} catch (IOException e) {
			throw new IllegalArgumentException("Unable to load icon: " + icon,
					e);
		}
	}

	/**
	 * @see RequestController#getLabel()
	 */
	public String getLabel() {
		// The label is translated on every call, not once at construction.
		return NLS.tr(_ui, _label);
	}

	/**
	 * @see RequestController#getIcon()
	 */
	public Icon getIcon() {
		return _icon;
	}

	/**
	 * @see RequestController#getUI()
	 */
	public ModelUI getUI() {
		return _ui;
	}

	public void setModel(Object model) {
		_ui.setModel(model);
	}

	/**
	 * Validates the model before allowing an item to be state handled. If
	 * an error occurs it will be displayed and state will not be handled.
	 */
	public boolean validate() {
		Errors errors = _ui.validate();

		// Returns on the first error, so only one dialog is shown even when several errors were
		// recorded.
		for (Object obj : errors.getAllErrors()) {
			MessageSourceResolvable error = (MessageSourceResolvable) obj;

			AlertDialog.error(_ui.getComponent(), _ui.getMessage(error, Locale
					.getDefault(Locale.Category.FORMAT)));
			return false;
		}
	
		return true;
	}
}
