/*
 * Email periodic report that adds two string lists to the base struct: delivery targets and
 * locales. The copy constructor creates both lists empty right after the base copy gives it a
 * fresh struct. Targets and locales are then appended one StringType at a time. The protected
 * constructor creates neither list.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;

import java.util.List;

public class NbPeriodicReportEmail
    extends NbPeriodicReport
{
    private static final String FIELD_TARGETS = "targets";
    private static final String FIELD_LOCALES = "locale";

    //-----------------------------------------------------------------------
    //
    //  CTOR
    //
    //-----------------------------------------------------------------------
    
    public NbPeriodicReportEmail(NbPeriodicReport report)
    {
        super(report);
        // super(report) leaves an empty struct, so these puts are what make addTarget and
        // addLocale have a list to append to.
        getStruct().put(FIELD_TARGETS, new StringListType());
        getStruct().put(FIELD_LOCALES, new StringListType());
    } 
    
    protected NbPeriodicReportEmail()
    {
        super();
    }
    
    //-----------------------------------------------------------------------
    
    public List getTargets()
    {
        // There is no null check, so the targets list must already be in the struct, as the copy
        // constructor ensures.
        return ((StringListType)getStruct().get(FIELD_TARGETS)).getList();        
    }
    
    public void addTarget(String target)
    {
        StringListType list = 
            (StringListType)getStruct().get(FIELD_TARGETS);
        // Appends a new StringType wrapping the target. Duplicates are not checked.
        list.add(new StringType(target));
    }
    
    //-----------------------------------------------------------------------
    
    public List getLocales()
    {
        // Unlike getTargets, a missing locale list gives null rather than failing.
        List rc = null;
        StringListType list = 
            (StringListType)getStruct().get(FIELD_LOCALES);
        if (list != null)
        {
            rc = list.getList();
        }
        return rc;
    }
    
    public void addLocale(String locale)
    {
        StringListType list = 
            (StringListType)getStruct().get(FIELD_LOCALES);
        list.add(new StringType(locale));
    }
    
    //-----------------------------------------------------------------------
}
