/*
 * Creates PolicyElement instances by reflection, using class names from a policy.properties
 * resource next to this class. The key is built from the parameter's type and subtype, tried from
 * most specific to least by dropping trailing '|' segments. Constructors are tried in the order
 * four-argument, two-argument, then three-argument. Any failure is printed and yields null.
 */
package com.calvator.plugins.config.policy;

import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;

//---------------------------------------------------------------------------
class PolicyElementFactory
{
	//-----------------------------------------------------------------------
	// Attributes
	//-----------------------------------------------------------------------
	private static final Class[] CONS_ARGS =
	{
		NbSensor.class,
		NbPolicyClass.Parameter.class
	};

	/**
	 * Constructor signature that also receives the policy parameter list.
	 */
	private static final Class[] CONS_LIST_ARGS =
	{
		NbSensor.class,
		NbPolicyClass.Parameter.class,
		List.class
	};

	/**
	 * Constructor signature that also receives the list and the owning Policy.
	 */
	private static final Class[] CONS_LIST_POLICY_ARGS =
	{
		NbSensor.class,
		NbPolicyClass.Parameter.class,
		List.class,
		Policy.class
	};
	/**
	 * Loaded on the first create and never reloaded; if loading fails it stays empty, so every
	 * lookup gives null.
	 */
	private static Properties _props;

	//-----------------------------------------------------------------------
	// Initialization
	//-----------------------------------------------------------------------
	private PolicyElementFactory()
	{
	}

	//-----------------------------------------------------------------------
	// Logic
	//-----------------------------------------------------------------------
	public static PolicyElement create(NbSensor sensor,
		NbPolicyClass.Parameter classParm, List policyParms,Policy policy)
	{
		if (_props == null)
		{
			loadProperties();
		}

		String type = classParm.getType();
		String subType = classParm.getSubType();

		if(subType != null)
		{
			// Colons in the subtype become '|'; for example, type "a" with subtype "b:c" gives the
			// key "a|b|c".
			type += '|' + subType.replace(':','|');
		}

		String key = type;
		String className = null;

		// Trace: "a|b|c" is tried, then "a|b", then "a"; "a" has no '|', so key becomes null and
		// className stays null.
		while(key != null && className == null)
		{
			className = _props.getProperty(key);
			if(className == null)
			{
				int i = key.lastIndexOf('|');
				key = (i == -1) ? null : key.substring(0,i);
			}
		}

		return create(className,sensor,classParm,policyParms,policy);
	}

	//-----------------------------------------------------------------------
	// Internal Methods
	//-----------------------------------------------------------------------
	private static PolicyElement create(String className,
		NbSensor sensor, NbPolicyClass.Parameter classParm,
		List policyParms,Policy policy)
	{
		PolicyElement element = null;

		try
		{
			// A null className means no class is mapped for this parameter, so no element is made.
			if(className == null)
			{
				return null;
			}
			Class clazz = Class.forName(className);

			// Check for this constructor
			Constructor cons = null;
			Object[] args = null;
			try
			{
				// getConstructor finds only public constructors.
				cons = clazz.getConstructor(CONS_LIST_POLICY_ARGS);
				args = new Object[] {sensor,classParm,policyParms,policy};
				element = (PolicyElement)cons.newInstance(args);
				return element;
			}
			catch(NoSuchMethodException e)
			{
				// Now check for this one
				try
				{
					cons = clazz.getConstructor(CONS_ARGS);
					args = new Object[] {sensor,classParm};
					element = (PolicyElement)cons.newInstance(args);
					return element;
				}
				catch(NoSuchMethodException e2)
				{
					// Check for the last constructor
					cons = clazz.getConstructor(CONS_LIST_ARGS);
					args = new Object[] {sensor,classParm,policyParms};
					element = (PolicyElement)cons.newInstance(args);
					return element;
				}
			}
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(InstantiationException e)
		{
			// The wrapped cause is printed when present, since it holds the constructor's real
			// error.
			Throwable other = e.getCause();
			if(other != null)
			{
				other.printStackTrace();
			}
			else
			{
				e.printStackTrace();
			}
		}
		catch(InvocationTargetException e)
		{
			Throwable other = e.getCause();
			if(other != null)
			{
				other.printStackTrace();
			}
			else
			{
				e.printStackTrace();
			}
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		// Every failure ends here, so the caller drops the parameter.
		return null;
	}

	private static void loadProperties()
	{
		_props = new Properties();
		InputStream in = null;
		try
		{
			in = PolicyElementFactory.class.getResourceAsStream(
				"policy.properties");
			// A missing resource is handled as an IOException, leaving _props empty.
			if(in == null)
			{
				throw new IOException();
			}
			_props.load(in);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Errors while closing are ignored.
				if(in != null)
				{
					in.close();
				}
			}
			catch(IOException e)
			{
			}
		}
	}
}
