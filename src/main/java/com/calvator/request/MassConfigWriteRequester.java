/*
 * Base for requesters that write variables to one host as part of a mass-configuration job, with a
 * 15-second timeout set at construction. Variables, variable writes and whole requesters are
 * copied by encoding them to XML and decoding them back. Each copy method returns null when that
 * round trip throws an IOException. Subclasses must say how to clone themselves for another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.variable.Variable;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.Encoder;

import java.io.IOException;

public abstract class MassConfigWriteRequester extends VariableWriteRequester {
    public MassConfigWriteRequester(Host host) {
        super(host);
        setTimeout(15000);
    }

    public abstract MassConfigWriteRequester cloneRequester(Host host);

    public void setLoginUserPass(String userid, String password) {
        // Not relevant to MassConfig.
    }
    
    public boolean isRebooting() {
        // True when this requester has actually kicked off the reboot.
        return false;
    }
    
    private Object extraneousData;
    public Object getExtraneousData() {
        return extraneousData;
    }
    
    public void setExtraneousData(Object data) {
        extraneousData = data;
    }
    
    public Variable cloneVariable(Variable old) {
        Variable newVar = null;
        try {
            newVar = (Variable)Decoder.staticFromXml(Encoder.staticToXml(old));
        } catch (IOException ioe) {       
        }
        return newVar;
    }
    
    /**
     * _varWrite is an inherited field. setVariableWrite(String) replaces it with a parsed write,
     * or with null when parsing fails.
     */
    public final VariableWrite getVariableWrite() { return _varWrite; }
    public final void setVariableWrite(String xml) { _varWrite = getVariableWrite(xml); }

    /**
     * Parses XML into a variable write. A parser error is printed to standard output and null is
     * returned.
     */
    public static final VariableWrite getVariableWrite(String xml) {
        VariableWrite varWrite = null;
        try {
            varWrite = RaptorParser.parseVariableWrite(xml);
        } catch (ParserException pe) {
            System.out.println("Parser Exception: " + pe);
        }
        return varWrite;
    }               
    
    public MassConfigWriteRequester cloneWriteRequester(MassConfigWriteRequester old) {
        MassConfigWriteRequester newReq = null;
        try {
            newReq = (MassConfigWriteRequester)Decoder.staticFromXml(Encoder.staticToXml(old));
        }  catch (IOException ioe) {            
        }
        return newReq;
    }
    
    public VariableWrite cloneVariableWrite(VariableWrite old) {
        
        VariableWrite retval = null;
        try {
            retval = (VariableWrite)Decoder.staticFromXml(Encoder.staticToXml(old));
        }  catch (IOException ioe) {            
        }
        return retval;
    }
    
    /**
     * The same host means the same request, whatever variables are being written.
     */
    public boolean isSameRequest(MassConfigWriteRequester other) {
        boolean retval = false;
        
        if (((Object) other.getHost()).equals(getHost()))
            retval = true;
        
        return retval;
    }
}
