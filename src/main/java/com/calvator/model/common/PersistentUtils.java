/*
 * Static helpers for objects that carry a string ID, and for turning parsed data-type values into
 * nbVar values. createId builds new IDs from a prefix plus random characters, while contains,
 * getIds, getById and predicateById all match objects by comparing getId() with a wanted ID
 * through String.equals. toNbVar walks an instanceof chain over the DataType subclasses and calls
 * the matching VarUtils factory. It recurses into struct fields, rebuilds lists item by item, and
 * finally copies the source's null flag onto the result. The class is abstract and holds no state,
 * so its methods are used only statically.
 */
package com.calvator.model.common;

import com.apc.botzware.interfaces.nbVarNLSStringList;
import com.apc.botzware.interfaces.nbVarStringList;
import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.botzware.interfaces.nbVarUTCMsecTimeList;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.botzware.interfaces.nbVarVarIDList;
import com.apc.isxc.util.Predicate;
import com.apc.varlib.Persistent;
import com.apc.varlib.VarUtils;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.FloatType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.datatype.UtcMsecListType;
import com.calvator.parser.datatype.UtcMsecType;
import com.calvator.parser.datatype.UtcType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.util.NBUtils;

import java.util.Collection;
import java.util.HashSet;

/**
 * A set of utility methods for the Persistent interface.
 */
public abstract class PersistentUtils
{

    /**
     * Upper bound on ID length, applied both to the prefix alone and to the finished ID.
     */
    private final static int MAX_ID_LENGTH = 64;

    /**
     * Generate an ID made of the given prefix followed by 8 random alphanumeric characters,
     * truncated to MAX_ID_LENGTH.
     * 
     * @param prefix Short, ASCII portion of ID. Useful for debugging purposes.
     * @return A human-readable ASCII ID, like prefix + "7Q0MnwL3"
     */
    static public String createId( String prefix )
    {
        StringBuilder id = new StringBuilder( 32 );
        id.append( prefix );
        // The prefix is checked before any random characters go in, so a prefix longer than 64 is
        // rejected rather than cut short.
        if ( id.length() > MAX_ID_LENGTH )
        {
            throw new IllegalArgumentException( "Non-random portion of ID exceeds 64 characters: " + id );
        }
        // Adds 8 random alphanumeric characters after the prefix.
        NBUtils.appendRandomAlphaNumeric( id, 8 );
        // A 60-character prefix gives 68 here, so the ID is cut to 64 and keeps only 4 of the
        // random characters; a prefix of exactly 64 keeps none of them.
        if ( id.length() > MAX_ID_LENGTH )
        {
            return id.substring( 0, MAX_ID_LENGTH );
        }
        return id.toString();
    }

    /**
     * Linear scan that returns true at the first object whose ID equals the given one; the given
     * id is the receiver of equals, so it must not be null.
     */
    static public boolean contains( Iterable<? extends Persistent> objs, String id )
    {
        for ( Persistent obj : objs )
        {
            if ( id.equals( obj.getId() ) )
            {
                return true;
            }
        }
        return false;
    }

    static public Collection<String> getIds( Collection<? extends Persistent> objs )
    {
        // Uses a HashSet, so objects sharing an ID give one entry and the result has no set order.
        Collection<String> rc = new HashSet<String>();
        for ( Persistent obj : objs )
        {
            rc.add( obj.getId() );
        }
        return rc;
    }

    static public <T extends Persistent> T getById( Collection<T> objs, String id )
    {
        // A null id returns null at once without scanning; otherwise the first match in iteration
        // order wins.
        if ( id != null )
        {
            for ( T obj : objs )
            {
                if ( id.equals( obj.getId() ) )
                {
                    return obj;
                }
            }
        }
        return null;
    }

    static public <T extends Persistent> Predicate<T> predicateById( String id )
    {
        // Wraps the ID in an IdPredicate; the ID is fixed when the predicate is built.
        return new IdPredicate<T>( id );
    }

    // Test for ID equality
    private static class IdPredicate<T extends Persistent> implements Predicate<T>
    {
        /**
         * ID that each evaluated object is compared against.
         */
        private String _id;

        public IdPredicate( String id )
        {
            _id = id;
        }

        @Override
        public boolean evaluate( T input )
        {
            // The object's ID is the receiver here, so a null _id yields false for any object
            // whose ID is non-null.
            return input.getId().equals( _id );
        }

        @Override
        public String toString()
        {
            // Fixed label; the target ID is not included.
            return "IdPredicate";
        }
    }

    /**
     * Convert a DataType object to a concrete nbVarXxx type.
     * 
     * @param dt The DataType object to convert (may be null).
     * @return The nbVarXxx value corresponding to the given DataType object, or null if the given
     *         DataType object is null.
     */
    public static nbVarValue toNbVar( DataType dt )
    {
        // Stays null when dt is null.
        nbVarValue o = null;

        if ( dt != null )
        {

            // Branches are tested in order and the first matching subclass picks the factory; a
            // DataType that matches none leaves o null.
            if ( dt instanceof Int32Type )
            {
                o = VarUtils.makeInt32( ( (Int32Type) dt ).getValue() );
            }
            else if ( dt instanceof UInt32Type )
            {
                o = VarUtils.makeUInt32( ( (UInt32Type) dt ).getValue() );
            }
            else if ( dt instanceof Int64Type )
            {
                o = VarUtils.makeInt64( ( (Int64Type) dt ).getValue() );
            }
            else if ( dt instanceof DoubleType )
            {
                o = VarUtils.makeDouble( ( (DoubleType) dt ).getValue() );
            }
            else if ( dt instanceof FloatType )
            {
                o = VarUtils.makeFloat( ( (FloatType) dt ).getValue() );
            }
            else if ( dt instanceof StringType )
            {
                o = VarUtils.makeString( ( (StringType) dt ).getValue() );
            }
            else if ( dt instanceof NlsStringType )
            {
                o = VarUtils.makeNLSString( ( (NlsStringType) dt ).getValue() );
            }
            else if ( dt instanceof VaridType )
            {
                o = VarUtils.makeVarID( ( (VaridType) dt ).getValue() );
            }
            else if ( dt instanceof BoolType )
            {
                o = VarUtils.makeBoolean( ( (BoolType) dt ).getValue() );
            }
            else if ( dt instanceof OctetType )
            {
                // Each byte is widened as unsigned, so 0xFF becomes 255.
                byte[] byteVal = ( (OctetType) dt ).getValue();
                // Same length as the byte array, one short per byte.
                short[] shortVal = new short[byteVal.length];
                for ( int i = 0; i < byteVal.length; i++ )
                {
                    shortVal[i] = (short) ( byteVal[i] & 0xFF );
                }
                o = VarUtils.makeOctetString( shortVal );
            }
            else if ( dt instanceof UtcType )
            {
                // UtcType is converted through intValue(), while UtcMsecType below passes
                // getValue().
                o = VarUtils.makeUTCTime( ( (UtcType) dt ).intValue() );
            }
            else if ( dt instanceof UtcMsecType )
            {
                o = VarUtils.makeUTCMsecTime( ( (UtcMsecType) dt ).getValue() );
            }
            else if ( dt instanceof StructType )
            {
                // Starts from an empty struct and fills it one key at a time.
                nbVarStruct varStruct = VarUtils.makeStruct( null );
                StructType dtStruct = (StructType) dt;
                for ( String key : dtStruct.keySet() )
                {
                    // Each field goes through toNbVar again, so nested structs convert depth-first
                    // and a null field value becomes a null entry.
                    varStruct.put( key, toNbVar( dtStruct.get( key ) ) );
                }
                o = varStruct;
            }
            else if ( dt instanceof VaridListType )
            {
                VaridListType listType = (VaridListType) dt;
                // The list branches share one pattern: create an empty list, then add one new
                // nbVar element per item, built from that item's getValue().
                nbVarVarIDList varList = VarUtils.makeVarIDList( null );
                for ( VaridType item : listType )
                {
                    varList.add( VarUtils.makeVarID( item.getValue() ) );
                }
                o = varList;
            }
            else if ( dt instanceof StringListType )
            {
                StringListType listType = (StringListType) dt;
                nbVarStringList varList = VarUtils.makeStringList( null );
                for ( StringType item : listType )
                {
                    varList.add( VarUtils.makeString( item.getValue() ) );
                }
                o = varList;
            }
            else if ( dt instanceof NlsStringListType )
            {
                NlsStringListType listType = (NlsStringListType) dt;
                nbVarNLSStringList varList = VarUtils.makeNLSStringList( null );
                for ( NlsStringType item : listType )
                {
                    varList.add( VarUtils.makeNLSString( item.getValue() ) );
                }
                o = varList;
            }
            else if ( dt instanceof UtcMsecListType )
            {
                UtcMsecListType listType = (UtcMsecListType) dt;
                nbVarUTCMsecTimeList varList = VarUtils.makeUTCMsecTimeList( null );
                for ( UtcMsecType item : listType )
                {
                    varList.add( VarUtils.makeUTCMsecTime( item.getValue() ) );
                }
                o = varList;
            }

            // Runs after the type-specific value is built, so a DataType flagged null still yields
            // a value of the matching type, only marked null.
            if ( dt.isNull() )
            {
                o.setToNull();
            }
        }
        // Null when dt is null or when dt matched no branch.
        return o;
    }

}
