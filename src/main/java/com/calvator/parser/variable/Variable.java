package com.calvator.parser.variable;

import com.calvator.nls.NLSComparator;
import com.calvator.parser.datatype.AbstractDataTypeMap;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.util.NBCRandom;
import com.calvator.util.StringUtil;

import java.util.Iterator;
import java.util.Set;

/**
 * A variable is a mapping from name (or slot) to a data type.
 * @see DataType
 * 
 */
public class Variable<T extends DataType> extends AbstractDataTypeMap implements Comparable
{

	/**
	 * The class path for Variables that don't have a class path.
	 */
	public static final String CLASS_PATH = "/";

	/**
	 * The maximum length (in characters) of a variable label.
	 */
	public static final int MAXIMUM_LABEL_LENGTH = 64;

	public static final String SLOT_DESCRIPTION = "nbDescription";
	public static final String SLOT_LABEL = "nbLabel";
	public static final String SLOT_SORT_PRIORITY = "nbSortPrio";

    /**
     * Variable has been marked as read only.
     */
    static final int TYPEFLAGS_READONLY = 1;
    
    /**
     * Variable has been marked as constant and may not be altered through the client APIs.
     */
    static final int TYPEFLAGS_CONSTANT = 2;

    /**
     * Variable has been marked as not delete-able. This does not control the unprivileged delete actions (like deleting a global id, deleting my user, deleting hotspots.)
     */
    static final int TYPEFLAGS_NODELETE = 4;
    
    /**
     * Variable is transient. It should not be stored to the registry.
     */
    static final int TYPEFLAGS_TRANSIENT = 8;
    
    /**
     * Variable is persistent. It should be stored to the registry.
     */
    static final int TYPEFLAGS_PERSISTENT = 16;

    /**
     * Variable is enabled for remote consumers. 
     */
    static final int TYPEFLAGS_REMOTE = 32;

	/**
	 * Variable has been marked as requiring an id must be globally unique. 
	 */
	static final int TYPEFLAGS_GLOBALID = 64;

	private String displayLabel;

	private int typeFlags;

	/**
	 * The variable id used to uniquely identify this variable. The id must be
	 * unique across all variables.
	 */
	private String uid;
    
    /** Globally unique id of this variable. */
    private String guid;

	/**
	 * The class of this variable. The class defines the basic contract for
	 * shared variables meaning and data members.
	 */
	private String classpath;

	/**
	 * The value of this variable, which may be a scalar or structure.
	 */
	private T value;


	public Variable(String id, String cls)
	{
		this();
		uid = id;
		classpath = cls;

	}
	
	public Variable(String id, String cls, T value)
	{
		this();
		uid = id;
		classpath = cls;

        this.value = value;
	}


	protected Variable()
	{
		// Every variable starts with the persistent flag set; other flags start cleared.
		setPersistent(true);
	}


	/**
	 * Copy constructor. 
	 */
	protected Variable(Variable source)
	{
		// Copies only the id, class path and flags. The value, guid, display label and metadata
		// slots are not copied.
		this(source.getId(), source.getClassPath());
		typeFlags = source.typeFlags;
	}
	
	public String getDisplayLabel()
	{
		if (displayLabel == null)
		    return getLabel();
		else
		    return displayLabel;
	}

	public void setDisplayLabel(String d)
	{
		 displayLabel = d;
	}
	
	/**
	 * @return Returns the uid.
	 */
	public String getId()
	{
		return uid;
	}
    
    public String getGuid()
    {
        return guid;
    }
    
    public void setId(String id)
    {
        this.uid = id;
    }
    
    public void setGuid(String id)
    {
        this.guid = id;
    }

    /**
     * Generate a varid if this Variable has been 
     * marked with _*
     */
    public void generateVarid()
    {
        // Only ids ending in "_*" get a random suffix. A suffix of up to 17 characters (underscore
        // plus 16 hex digits) can push the id past 32 characters, and the crop removes the excess.
        // For example, a 20-character id ending in "_*" becomes 35 characters and is cut to 32,
        // shortening the random part.
        if (uid != null && uid.endsWith("_*"))
        {
            // generate a random varid 
            NBCRandom.getInstance();
            String suffix = "_" + getRandom();
            StringBuffer temp = new StringBuffer(uid);
            temp = StringUtil.substitute(temp, "_*", suffix);

            // crop it at 32 characters
            final int MAX_LENGTH = 32;
            if (temp.length() > MAX_LENGTH)
                temp.delete(MAX_LENGTH, temp.length());

            uid = temp.toString();
        }
    }

    /**
     * @return a random number as an uppercase hex string
     */
    protected String getRandom()
    {
        NBCRandom rnd = NBCRandom.getInstance();
        // Long.toHexString omits leading zeros, so the suffix length varies from 1 to 16 hex
        // digits.
        return Long.toHexString(rnd.nextLong()).toUpperCase();
    }

	/**
	 * @return Returns the class path, or an empty string if none is set.
	 */
	public String getClassPath()
	{
		return (classpath != null ? classpath : "");
	}

	public void setClassPath(String path)
	{
		classpath = path;
	}

	public T getValue()
	{
		return value;
	}

	public void setValue(T v)
	{
		value = v;
	}

	/* (non-Javadoc)
	 * @see com.calvator.parser.datatype.DataType#getStringValue()
	 */
	public String getStringValue()
	{
		// Throws NullPointerException when no value is set.
		return value.getStringValue();
	}

	/**
	 * Gets the variable's label.
	 * @return a variable label.
	 */
	public String getLabel()
	{
		return getStringValue(SLOT_LABEL);
	}

	/**
	 * Sets a variable label.
	 * @param label the new label.
	 */
	public void setLabel(String label)
	{
		NlsStringType str = (NlsStringType)get(SLOT_LABEL);
		if (str == null)
		{
			str = new NlsStringType();
			put(SLOT_LABEL, str);
		}
		str.setValue(label);
	}

	/**
	 * Gets a Variable's description.
	 * @return all description entries, each followed by a newline, or null if there is no description.
	 */
	public String getDescription()
	{
		NlsStringListType l = (NlsStringListType) get(SLOT_DESCRIPTION);
		if (l != null)
		{
			// Every entry, including the last, is followed by a newline. An empty list returns "",
			// not null.
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < l.size(); i++)
			{
				buf.append(l.get(i).getValue());
				buf.append('\n');
			}
			return buf.toString();
		}
		return null;
	}
	

	/**
	 * Determines if this variable has an id that must be globally unique.
	 * @return true if this variable must have a global id, false otherwise.
	 */
    public boolean isGlobalId() 
    { 
		return (typeFlags & TYPEFLAGS_GLOBALID) == TYPEFLAGS_GLOBALID; 
	}

	/*
	 *  requires an id that is unique across all variables.
	 */
	public void setGlobalId(boolean b) 
	{ 
		setTypeFlag(b, TYPEFLAGS_GLOBALID);
	}

	public boolean isPersistent()
	{
		return (typeFlags & TYPEFLAGS_PERSISTENT) == TYPEFLAGS_PERSISTENT;
	}

	/*
	 * marks whether this variable should be stored to the registry.
	 */
	public void setPersistent(boolean b)
	{
		setTypeFlag(b, TYPEFLAGS_PERSISTENT);
	}

	/**
	 * Determines if this variable cannot be deleted without special privilege.
	 * @return true if this variable cannot be deleted, false otherwise.
	 */
	public boolean isNoDelete() 
	{ 
		return (typeFlags & TYPEFLAGS_NODELETE) == TYPEFLAGS_NODELETE; 
	}

	/**
	 * Determines if this variable is read-only
	 * @return true if this variable is read-only, false otherwise.
	 */
	public boolean isReadOnly() 
	{ 
		return (typeFlags & TYPEFLAGS_READONLY) == TYPEFLAGS_READONLY; 
	}

	/**
	 * Gets a slot's string value
	 * @param slotId the slot id.
	 * @return the slot's string value or null if the value could not be retrieved.
	 */
	public String getStringValue(String slotId)
	{
		DataType d = get(slotId);
		if (d != null)
			return d.getStringValue();
		return null;
	}

	
	public int compareTo(Object o)
	{
		Variable var = (Variable)o;
		int rc = 0;

		// Ordering is by class path, then display label, then id. A null own label skips the label
		// step, and null ids would throw here.
		rc = NLSComparator.getInstance().compare(getClassPath(), var.getClassPath());
		if (rc == 0)
		{
			String l = getDisplayLabel();
			if (l != null)
				rc = NLSComparator.getInstance().compare(l, var.getDisplayLabel());
			if (rc == 0)
				rc = NLSComparator.getInstance().compare(getId(), var.getId());
		}	// if equal class paths

		return rc;
	}


	/**
	 * Gets the variable's sort priority.
	 * @return the variable's sort priority.
	 */
	private int getSortPriority()
	{
		Int32Type dt = (Int32Type)get(SLOT_SORT_PRIORITY);
		if (dt != null)
			return dt.getValue();
		else
			return 0;
	}
	
	public String toString()
	{
		if (displayLabel == null)
		{
			String label = getLabel();
			if (label != null)
				return label;
			else
				return getId();
		}
		else
		    return displayLabel;
	}

	public boolean equals(Object obj)
	{
		// Equality requires the exact same runtime class and uid, matching hashCode, which also
		// uses only the id.
		if (obj == null || !obj.getClass().equals(getClass()))
			return false;
		else
		{
			Variable var = (Variable)obj;
			return uid != null ? uid.equals(var.uid) : var.uid == null;
		}
	}

	public int hashCode()
	{
	    String id = getId();
	    return (id != null ? id.hashCode() : 0);
	}

	
	public String toXml()
	{
		return toXml(false);
	}
	
	/**
	 * Provides an XML representation of the variable. The string will not
	 * include the xml or dtd include lines.
	 * @param utf8 if true, NLS string slots are written in their UTF-8 form.
	 * 
	 * @return an XML representation of this Variable. 
	 */
	public String toXml(boolean utf8)
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<variable varid=\"");
		buf.append(getId());
		// The guid attribute is written only when the guid is non-empty. The ids and labels are
		// appended without XML escaping.
		if (guid != null && guid.length() > 0)
		{
			buf.append("\" guid=\"");
			buf.append(getGuid());
		}
        buf.append("\" class=\"");
		buf.append(getVariableClass());
		buf.append("\" classpath=\"");
		buf.append(getClassPath());
        buf.append("\" persistent=\"");
        buf.append(isPersistent() ? "yes" : "no");
        if (isReadOnly())
        {
        	buf.append("\" readonly=\"");
        	buf.append("yes");
        }
        if (isNoDelete())
        {
        	buf.append("\" nodelete=\"");
        	buf.append("yes");
        }
		
		buf.append("\">");

		if (value != null)
		{
			buf.append(value.toXml());
		}

		Set names = keySet();
		for (Iterator iter = names.iterator(); iter.hasNext();)
		{
			String name = (String) iter.next();
			DataType d = get(name);
			buf.append("<metadata slotid=\"");
			buf.append(name);
			buf.append("\">");
			// Only NLS string slots honour the utf8 flag; a null slot value would throw here.
			if (d instanceof NlsStringType && utf8)
			{
				NlsStringType ns = (NlsStringType) d;
				buf.append(ns.toXml(utf8));
			}
			else
				buf.append(d.toXml());
			buf.append("</metadata>");
		}
		buf.append("</variable>");
		return buf.toString();
	}

	public boolean isVariableClass(String varClass)
	{
		if (this.classpath != null)
		{
			// Matches varClass as the last path segment or as a whole middle segment, never as a
			// partial name. For example, "/a/bc" matches "bc" but not "c".
			if (classpath.endsWith('/' + varClass))
			{
				return true;
			}
			// else look for item in middle of path
			return classpath.indexOf('/' + varClass + '/') != -1;
		}
		return false;
	}
	
	public String getVariableClass()
	{
		String temp = "";
		if (classpath != null)
		{
			// A path without a slash is returned whole; a path ending in "/" gives "".
			int lastSlash = classpath.lastIndexOf('/');
			if (lastSlash != -1)
				temp = classpath.substring(lastSlash+1);
			else
				temp = classpath;
		}
		return temp;
	}

	/**
	 * Called by the Parser when the parsing is complete. Subclasses may
	 * override this method to implement post-parsing operations.
	 */
	public void finishParse()
	{
	}


	private void setTypeFlag(boolean b, int flag)
	{
		// Sets or clears just the given bit and leaves the other flags unchanged.
		typeFlags = b ? (typeFlags | flag) : (typeFlags & ~ flag);
	}


	protected StructType getStruct()
	{
		// Lazily creates an empty struct. If the value already holds a non-struct type, the cast
		// throws ClassCastException.
		if (value == null)
			value = (T) new StructType();
		return (StructType) value;
	}

	/**
	 * Gets the Variable type flags.
	 * 
	 * @return The type flags that describe characteristics of the Variable.
	 * @see Variable#TYPEFLAGS_CONSTANT
	 * @see Variable#TYPEFLAGS_NODELETE
	 * @see Variable#TYPEFLAGS_PERSISTENT
	 * @see Variable#TYPEFLAGS_READONLY
	 * @see Variable#TYPEFLAGS_TRANSIENT
	 */
	public int getTypeFlags()
	{
		return typeFlags;
	}

	/**
	 * Sets the Variable type flags directly. Normally this should not be used
	 * directly.
	 * @param flags The typeFlags to set.
	 * @see Variable#TYPEFLAGS_CONSTANT
	 * @see Variable#TYPEFLAGS_NODELETE
	 * @see Variable#TYPEFLAGS_PERSISTENT
	 * @see Variable#TYPEFLAGS_READONLY
	 * @see Variable#TYPEFLAGS_TRANSIENT
	 */
	public void setTypeFlags(int flags)
	{
		// Replaces all flags at once, including the default persistent bit.
		typeFlags = flags;
	}
	

	public Variable clone()
	{
		return (Variable)super.clone();
	}

}
