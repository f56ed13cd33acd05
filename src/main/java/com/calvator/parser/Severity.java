package com.calvator.parser;

import com.calvator.nls.NLS;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the severity of an alert source.
 */
public final class Severity implements Comparable{
    
    private static final int ID_BLOCKED = -3;
    private static final int ID_NONE = -2;
    private static final int ID_OK = -1;
    private static final int ID_INFO = 0;
    private static final int ID_WARN = 1;
    private static final int ID_ERROR = 2;
    private static final int ID_CRITICAL = 3;
    private static final int ID_FAIL = 4;
    
    
    public static final Severity BLOCKED = new Severity(ID_BLOCKED);
    public static final Severity NONE = new Severity(ID_NONE);
    public static final Severity OK = new Severity(ID_OK);
    public static final Severity INFO = new Severity(ID_INFO);
    public static final Severity WARN = new Severity(ID_WARN);
    public static final Severity ERROR = new Severity(ID_ERROR);
    public static final Severity CRITICAL = new Severity(ID_CRITICAL);
    public static final Severity FAIL = new Severity(ID_FAIL);
    
    /**
     * Only real alert levels belong here, so getSeverityCount returns 5.
     */
    public static final Severity[] ALL_SEVERITIES = {
        INFO, WARN, ERROR, CRITICAL, FAIL //Don't include none or ok
    };
    
    /**
     * Built once at class load, so the strings use the locale in effect at that time.
     */
    private static Map _strings = new HashMap();
    static{
        _strings.put(BLOCKED, BLOCKED.toString());
        _strings.put(NONE, NONE.toString());
        _strings.put(OK, OK.toString());
        _strings.put(INFO, INFO.toString());
        _strings.put(WARN, WARN.toString());
        _strings.put(ERROR, ERROR.toString());
        _strings.put(CRITICAL, CRITICAL.toString());
        _strings.put(FAIL, FAIL.toString());
    }
    
    public static final String toStringWithDefaultLocale(Severity severity){
        return (String)_strings.get(severity);
    }
    
    public static final int getSeverityCount(){
        return ALL_SEVERITIES.length;
    }
    
    /**
     * @param sev
     * @return <tt>INFO</tt>, <tt>WARN</tt>, <tt>ERROR</tt>, <tt>CRITICAL</tt>,
     * <tt>FAIL</tt>, or <tt>NONE</tt>
     */
    public static Severity getInstance(String sev){
        // Takes XML ids. "ok" has no XML form and is rejected with IllegalArgumentException, as
        // are null and unknown strings.
        if("info".equals(sev)){
            return INFO;
        }else if("warn".equals(sev)){
            return WARN;
        }else if("err".equals(sev)){
            return ERROR;
        }else if("crit".equals(sev)){
            return CRITICAL;
        }else if("fail".equals(sev)){
            return FAIL;
        }else if("none".equals(sev)){
            return NONE;
        }else{
            throw new IllegalArgumentException("Invalid severity: " + sev);
        }
    }
    
    /**
     * @param id
     * @return an instance for the given id.  The valid ids are
     *    <tt>ID_NONE</tt>, <tt>ID_OK</tt>, <tt>ID_INFO</tt>, <tt>ID_WARN</tt>,
     *    <tt>ID_ERROR</tt>, <tt>ID_CRITICAL</tt>, and <tt>ID_FAIL</tt>
     */
    public static Severity getInstance(int id){
        switch(id){
        case ID_BLOCKED:
            return BLOCKED;
        case ID_NONE:
            return NONE;
        case ID_OK:
            return OK;
        case ID_INFO:
            return INFO;
        case ID_WARN:
            return WARN;
        case ID_ERROR:
            return ERROR;
        case ID_CRITICAL:
            return CRITICAL;
        case ID_FAIL:
            return FAIL;
        default:
            throw new IllegalArgumentException("Invalid severity id: " + id);
        }
    }
    
    private int _id;
    
    private Severity(int id){
        _id = id;
    }
    
    /**
     * @return true if this is an actual alert, false otherwise
     */
    public boolean isAlert(){
        // Ordering follows the ids, so NONE (-2) and OK (-1) are not alerts, while INFO (0) and
        // above are.
        return compareTo(OK) > 0;
    }
    
    public boolean isNone(){
        return _id == ID_NONE;
    }
    
    /**
     * @return true if this alert is considered resolved
     */
    public boolean isOk(){
        return _id == ID_OK;
    }
    
    /**
     * @return true if this is an information alert, false otherwise
     */
    public boolean isInfo(){
        return _id == ID_INFO;
    }
    
    /**
     * @return true if this is a warning alert, false otherwise
     */
    public boolean isWarn(){
        return _id == ID_WARN;
    }
    
    /**
     * @return true if this is an error alert, false otherwise
     */
    public boolean isError(){
        return _id == ID_ERROR;
    }
    
    /**
     * @return true if this is a critical alert, false otherwise
     */
    public boolean isCritical(){
        return _id == ID_CRITICAL;
    }
    
    /**
     * @return true if this is a failed alert, false otherwise
     */
    public boolean isFail(){
        return _id == ID_FAIL;
    }
    
    /**
     * @return the integer value of this severity
     */
    public int intValue(){
        return _id;
    }

    /**
     * @return the XML ID value of the severity
     */
    public String getId(){
        // OK has no XML id, so it returns null here.
        switch(_id){
            case ID_NONE:
                return "none";
            case ID_INFO:
                return "info";
            case ID_WARN:
                return "warn";
            case ID_ERROR:
                return "err";
            case ID_CRITICAL:
                return "crit";
            case ID_FAIL:
                return "fail";
            default:
                return null;
        }
    }
    
    /**
     * @param o
     * @return a negative value if this is less severe than o, a positive value if it is more severe, and 0 if equal
     */
    public int compareTo(Object o){
        Severity s = (Severity)o;
        // A plain difference is safe because ids only range from -2 to 4; for example, CRITICAL
        // compared with WARN gives 3 - 1 = 2.
        return _id - s._id;
    }

    public boolean equals(Object obj){
        if(this == obj){
            return true;
        }else{
            // Only the fixed constants exist because the constructor is private, so equality by id
            // matches identity.
            if(obj != null && obj.getClass().equals(getClass())){
                Severity s = (Severity)obj;
                return _id == s._id;
            }else{
                return false;
            }
        }
    }

    public int hashCode(){
        return _id;
    }
    
    /**
     * @return the localized string value of this severity
     */
    public String toString(){
        String s = null;
        switch(_id){
            case ID_BLOCKED:
                s = NLS.getString("severity.blocked");
                break;
            case ID_NONE:
                s = NLS.getString("severity.none");
                break;
            case ID_OK:
                s = NLS.getString("severity.ok");
                break;
            case ID_INFO:
                s = NLS.getString("severity.info");
                break;
            case ID_WARN:
                s = NLS.getString("severity.warn");
                break;
            case ID_ERROR:
                s = NLS.getString("severity.error");
                break;
            case ID_CRITICAL:
                s = NLS.getString("severity.critical");
                break;
            case ID_FAIL:
                s = NLS.getString("severity.fail");
                break;
            default:
                break;
        }
        
        return s;
    }
}
