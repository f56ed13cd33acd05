package com.calvator.widgets;

import java.util.Locale;

import javax.swing.JComponent;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * A component that lets a user view and enter data for a model using a UI and
 * validate the results.
 * 
 * @param <T>
 *                The model class that's managed by this object.
 * 
 * @see ModelUI
 */
public abstract class AbstractModelUI<T> implements ModelUI<T> {

	private JComponent _component;
	private String _objectName;
	private MessageSource _messageSource;
	private Validator _validator;

	/**
	 * Constructs an instance with a Validator and a message bundle.
	 * 
	 * @param objectName
	 *                The name to use in the Errors instance returned by
	 *                validate.
	 * @param bundleBaseName
	 *                The bundle to use for messages.
	 * 
	 * @param validator
	 *                A validator to use to validate the object. In addition to
	 *                this validator, validate also calls validateUI to allow the
	 *                UI layer to validate values when needed.
	 * 
	 * @see Validator
	 * @see #validate()
	 */
	public AbstractModelUI(String objectName, String bundleBaseName,
			Validator validator) {
		_objectName = objectName;
		_validator = validator;
		// Each instance has its own message source over the given bundle base name.
		ResourceBundleMessageSource rbms = new ResourceBundleMessageSource();
		rbms.setBasename(bundleBaseName);
		_messageSource = rbms;
	}

	public String getObjectName() {
		return _objectName;
	}

	/**
	 * The component is built on first request and cached. This method is final so subclasses
	 * cannot bypass the cache. A null result from createComponent means it is built again on the
	 * next call.
	 */
	public final JComponent getComponent() {
		if (_component == null) {
			_component = createComponent();
		}

		return _component;
	}

	protected abstract JComponent createComponent();

	public String getMessage(String code, Object[] args,
			String defaultMessage, Locale locale) {
		// Returns defaultMessage when the code has no entry in the bundle.
		return _messageSource.getMessage(code, args, defaultMessage, locale);
	}

	public String getMessage(String code, Object[] args, Locale locale)
			throws NoSuchMessageException {
		// Throws NoSuchMessageException when the code cannot be resolved.
		return _messageSource.getMessage(code, args, locale);
	}

	public String getMessage(MessageSourceResolvable resolvable, Locale locale)
			throws NoSuchMessageException {
		return _messageSource.getMessage(resolvable, locale);
	}

	/*
	 * Get the current component values and validate them using the Validator
	 * supplied on construct. Override this method to do any business logic you
	 * need for validation beyond the default behavior of calling the Validator.
	 * 
	 * @see org.springframework.validation.Validator#validate(java.lang.Object,
	 *      org.springframework.validation.Errors)
	 */
	public Errors validate() {
		T model = getModel();

		// BindException serves as the Errors collector, recording errors against the model under
		// getObjectName().
		BindException errors = new BindException(model, getObjectName());

		// First call the UI layer validation.
		validateUI(errors);

		// Second, call the model layer validation.
		_validator.validate(model, errors);

		// Empty when nothing failed; callers check it themselves.
		return errors;
	}

	/**
	 * Override this method to perform any UI validation required prior to
	 * model-level validation (which is handled by the Validator). In other
	 * words if you have ui-specific concerns over the state of the fields in
	 * the components, you can record them here.
	 */
	public void validateUI(Errors errors) {
	}
}
