/*
 * Queries a device for its advanced-view, SMTP and enclosure settings, and reads the base
 * enclosure's product model out of the variable set the query filled. getProductModel depends on
 * the request having populated that set.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbEnclosure;

public class AVBotSettingsRequester extends VariableSetRequester
{
    
    public AVBotSettingsRequester(Host host)
    {
        super(host);
        setIgnoreBadClassError(true);
    }
    
    public String getProductModel()
    {
        String result = null;
        NbEnclosure enc = 
            getVariableSet().getVariable(NbEnclosure.class);
        // The result stays null when there is no enclosure, when the enclosure is not the base
        // one, or when it has no product data.
        if(enc != null && enc.isBaseEnclosure())
        {
            StructType data = enc.getProductData();
            if(data != null)
                result = data.getString("model");
        }
        return result;
    }
    
    /**
     * Three type classes are requested with guid, type flags and metadata; a later filter asks for
     * nbProductData metadata with values excluded.
     */
    protected String getXMLQuery()
    {
        return
            "<variable-query>"+
                "<result-filter incguid=\"yes\" inctypeflags=\"yes\">"+
                "<incmeta/>"+
                "</result-filter>"+
                "<type-class-query class=\"nbAdvancedViewSettings\"/>"+
                "<type-class-query class=\"nbSMTPSettings\"/>"+
                "<type-class-query class=\"nbEnclosure\"/>"+
                "<result-filter incvalue=\"no\">"+
                "<incmeta slotid=\"nbProductData\"/>"+
                "</result-filter>"+
            "</variable-query>";    
    }

}
