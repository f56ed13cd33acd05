/*
 * Picks an AlertElement subclass for an action class parameter from a lazily loaded
 * alert.properties resource and builds it by reflection. The key is the parameter type plus its
 * sub-type, cut back one '|' segment at a time until a property matches. Construction then tries
 * the three-argument, two-argument and one-argument constructors in turn, and any failure in
 * lookup or construction prints a stack trace and falls back to a StringAlertElement.
 */
package com.calvator.plugins.config.alert;

import com.calvator.parser.variable.NbAlertActionClass;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;

/**
*	factory to create alert configurable elements depending on the type of parameter.
*/

public class AlertElementFactory
	{
	// for Class.getConstructor
	private static final Class[] CONS_ARGS = new Class[] {
		NbAlertActionClass.Parameter.class,
		};

	// for Class.getConstructor (list version)
	private static final Class[] CONS_LIST_ARGS = new Class[] {
		NbAlertActionClass.Parameter.class,
		List.class,
		};

	// list action version
	private static final Class[] CONS_LIST_ACTION_ARGS = new Class[] {
		NbAlertActionClass.Parameter.class,
		List.class,
		AlertAction.class,
		};

	/**
	 * Null until the first create call loads it; stays empty if the resource cannot be read.
	 */
	private static Properties _props;

	/**
	*	class is not intended to be instantiated.
	*/

	private AlertElementFactory()
		{
		}

	/**
	*	create and return an alert element based on the given action class parameter
	*	definition.
	*/

	public static AlertElement create(NbAlertActionClass.Parameter actionClassParm, List vars)
		{
		// A null AlertAction is passed on to elements that take the three-argument constructor.
		return create(actionClassParm, vars, null);
		}
	public static AlertElement create(NbAlertActionClass.Parameter actionClassParm, List vars, AlertAction action)
		{
		if (_props == null) {
			loadProperties();
			}
		String type = actionClassParm.getType();
		String subType = actionClassParm.getSubType();
		// Colons in the sub-type become '|', so type a with sub-type b:c gives key a|b|c and
		// lookup tries a|b|c, then a|b, then a. If none matches, className stays null and
		// construction falls back.
		if (subType != null) {
			type = type + '|' + subType.replace(':', '|');
			}

		String key = type;
		String className = null;
		while (key != null && className == null) {
			className = _props.getProperty(key);
			if (className == null) {
				int i = key.lastIndexOf('|');
				key = (i == -1) ? null : key.substring(0, i);
				}
			}

		return create(className, actionClassParm, vars, action);
		}

	/**
	*	creates an alert element of the given class and parameter.
	*/

	private static AlertElement create(String className,
		NbAlertActionClass.Parameter actionClassParm, List vars, AlertAction action)
		{
		AlertElement element = null;
		try {
			Class clazz = Class.forName(className);
			Constructor cons = null;
			Object[] args = null;

			try {
				// The richest constructor found wins; NoSuchMethodException moves on to the next,
				// and a miss on the last reaches the outer catch.
				cons = clazz.getConstructor(CONS_LIST_ACTION_ARGS);
				args = new Object[] {
					actionClassParm, vars, action
					};
				element = (AlertElement) cons.newInstance(args);
				return element;
				}
			catch(NoSuchMethodException ex) {	// not new
				try {
					cons = clazz.getConstructor(CONS_LIST_ARGS);
					args = new Object[] {
						actionClassParm, vars,
					};
					element = (AlertElement) cons.newInstance(args);
					return element;
					}
				catch(NoSuchMethodException exx) {	// not with lists either
					cons = clazz.getConstructor(CONS_ARGS);
					args = new Object[] {
						actionClassParm,
					};
					element = (AlertElement) cons.newInstance(args);
					return element;
					}
				}
			}

		catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			}
		catch (IllegalAccessException ex) {
			ex.printStackTrace();
			}
		catch (InstantiationException ex) {
			ex.printStackTrace();
			}
		catch (InvocationTargetException ex) {
			ex.printStackTrace();
			}
		catch (NoSuchMethodException ex) {
			ex.printStackTrace();
			}
		catch (Exception ex) {
			ex.printStackTrace();
			}

		// failed so just return string
		return new StringAlertElement(actionClassParm);
		}

	/**
	*	load the properties file.
	*/

	private static void loadProperties()
		{
		_props = new Properties();
		InputStream in = null;
		try {
			in = AlertElementFactory.class.getResourceAsStream("alert.properties");
			// A missing resource is treated as a read failure so it is reported the same way.
			if (in == null) {
				throw new IOException();
				}
			_props.load(in);
			}
		catch (IOException ex) {
			ex.printStackTrace();
			}
		finally {
			// Close errors are ignored since the properties are already loaded or the load has
			// failed.
			try {
				if (in != null) {
					in.close();
					}
				}
			catch (IOException ignore) {
				;
				}
			}
		}
	}
