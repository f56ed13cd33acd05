/*
 * Stores a privilege flag string as an octet value under "privflags" in the struct of a variable
 * with id "nbPrivSet_*", and getPrivs reads it back as a string.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.StructType;

public class NbPrivSet extends Variable {
	private static final String NEW_VARID = "nbPrivSet_*";
	
	private static final String FIELD_PRIVS = "privflags";
	
	public NbPrivSet () {}
	
	public NbPrivSet (String privflags)
	{
		super(NEW_VARID, "/nbPrivSet");

		StructType struct = this.getStruct();

		OctetType privs = new OctetType();
		privs.setStringValue(privflags);

		struct.put(FIELD_PRIVS, privs);
	}

	public String getPrivs ()
	{
		StructType struct = this.getStruct();
		return struct.getStringValue(FIELD_PRIVS);
	}
}
