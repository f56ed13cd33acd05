/*
 * Fetches the variables that policy parameters refer to, plus enclosure labels, from one host, and
 * labels each fetched variable with the name of its enclosure. The constructor gathers the
 * distinct class names named by selection and alert-profile parameter subtypes. getXMLQuery turns
 * those names into type queries. run then resolves each variable's nbEncID against the ids in the
 * same result set. It defines no table columns.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;
import java.util.Iterator;

public class PolicyParameterRequester extends MassConfigSetRequester
{
    private static final String SLOT_ENC_ID     = "nbEncID";
    /**
     * Distinct class names in first-seen order; a class named by several parameters is queried
     * once.
     */
    private ArrayList           _varClasses     = new ArrayList();

    public PolicyParameterRequester( Host target, Iterator policyClasses )
    {
        super( target );
        // The iterator is consumed here and must yield NbPolicyClass objects, or the cast fails.
        while( policyClasses.hasNext() )
        {
            NbPolicyClass policy = ( NbPolicyClass )policyClasses.next();
            for( int i=0; i<policy.getParameterSize(); i++ )
            {
                String subtype = policy.getParameter(i).getSubType();

                String varClass = getVariableClass( subtype );
                if( varClass != null && !_varClasses.contains( varClass ) ) {
                    _varClasses.add(varClass);
                }
            }
        }
    }

    public void run()
    {
        // Labels are set only after a successful fetch, because they are looked up in that same
        // result.
        super.run();
        if( isSuccess() )
        {
            VariableSet set = getVariableSet();
            for( int i=0; i<set.getVariableSize(); i++ )
            {
                Variable var = set.getVariable( i );
                String encId = var.getStringValue(SLOT_ENC_ID);
                if( encId != null ) {
                    var.setDisplayLabel(getEnclosure(encId));
                }
            }
        }
    }

    protected String getXMLQuery()
    {
        StringBuffer buf = new StringBuffer( 128 );

        // Enclosures are always queried, without values, for their nbLabel and nbEncID metadata;
        // with no collected classes they are the only query.
        buf.append( "<variable-query><result-filter incvalue=\"no\"><incmeta slotid=\"nbLabel\"/><incmeta slotid=\"nbEncID\"/></result-filter><type-class-query class=\"nbEnclosure\"/>" );

        for( int i=0; i<_varClasses.size(); i++ )
        {
            buf.append( "<type-class-query class=\"" );
            buf.append( _varClasses.get(i));
            buf.append( "\"/>" );
        }
        buf.append( "</variable-query>" );

        return buf.toString();
    }

    private String getVariableClass( String subtype )
    {
        // The "singlesel", "multisel" and "alertprofile" subtypes name a class, as the text after the
        // first colon; for example "singlesel:nbFoo" gives "nbFoo". A missing or empty suffix gives null.
        if( subtype != null && ( subtype.startsWith( "singlesel" ) || subtype.startsWith("multisel")
            || subtype.startsWith("alertprofile")) )
        {
            int colon = subtype.indexOf(':');
            if( colon != -1 && colon < subtype.length()-1 )
            {
                return( subtype.substring( colon+1 ) );
            }
        }
        return( null );
    }

    /**
     * Returns the label of the first variable of any type whose id equals encId, or null when none
     * matches, in which case run sets a null display label.
     */
    private String getEnclosure( String encId )
    {
        VariableSet set = getVariableSet();
        for( int i=0; i<set.getVariableSize(); i++ )
        {
            Variable var = set.getVariable(i);
            if( var.getId().equals(encId) ) {
                return( var.getLabel() );
            }
        }
        return( null );
    }

    public Class getColumnClass( int column ) {
        return( null );
    }

    public Object getColumnValue( int column, boolean success ) {
        return( null );
    }

    public String[] getMassConfigColumnNames() {
        return( null );
    }

    public int getVisibleColumnCount() {
        return( 0 );
    }
}
